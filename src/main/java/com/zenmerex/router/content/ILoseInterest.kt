package com.zenmerex.router.content

import com.zenmerex.router.IProtocol

/**
 * Marks a content as one the user does not want to see.
 */
interface ILoseInterest : IProtocol {
    fun loseInterest(contentId: String)
}
