package com.zenmerex.router.aiboyfriend

import com.zenmerex.router.IProtocol

/**
 * Tells the open screens that a new companion was created and is now the current one.
 */
interface ICreateChangeAIBoyFriend : IProtocol {
    fun createChangeBF(lover: IAiBoyFriend.Lover?)
}
