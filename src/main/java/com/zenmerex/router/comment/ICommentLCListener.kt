package com.zenmerex.router.comment

/***
 * 评论回调
 */

interface ICommentLCListener {
    /**
     * Called with the outcome as a string.
     */
    fun lcResult(result: String)
}
