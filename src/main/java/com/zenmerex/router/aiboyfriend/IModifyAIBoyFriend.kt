package com.zenmerex.router.aiboyfriend

import com.zenmerex.router.IProtocol

/**
 * Tells the open screens that the current companion was edited: with its new info, or with the id
 * of the companion whose look changed.
 */
interface IModifyAIBoyFriend : IProtocol {
    fun modifyBFInfo(info: IAiBoyFriend.Lover?)

    fun modifyBFInfo(msg: String?)
}
