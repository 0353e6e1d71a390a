/*
 * Declares starting content publishing with an optional topics string.
 */
package com.zenmerex.router.content

import com.zenmerex.router.IProtocol

interface IPublishContent : IProtocol {
    fun publishContentWithTopics(topics: String?)
}
