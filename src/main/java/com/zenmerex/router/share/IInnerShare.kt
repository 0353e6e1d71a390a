/*
 * Extends IProtocol with one call that shares string content to a named channel.
 */
package com.zenmerex.router.share

import com.zenmerex.router.IProtocol

interface IInnerShare : IProtocol {
    fun innerShare(
        channel: String,
        content: String
    )
}
