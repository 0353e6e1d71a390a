package com.zenmerex.router.aiboyfriend

import com.zenmerex.router.IProtocol

/**
 * Tells the open screens that the user switched to another companion.
 */
interface IChangeAIBoyFriend : IProtocol {
    fun changeAIBF(lover: IAiBoyFriend.Lover?)
}
