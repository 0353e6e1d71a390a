/*
 * Declares a router protocol extending IProtocol that opens a comment list from either a
 * FragmentActivity or a Fragment host, taking the same post, comment, uid, title and content
 * arguments.
 */
package com.zenmerex.router.comment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zenmerex.router.IProtocol

/**
 * In both methods postId may be null, and the Boolean-pair callback is optional and defaults to
 * null.
 */
interface ICommentLC : IProtocol {

    /**
     * 从 FragmentActivity 打开评论列表
     */
    fun openCommentLcWithFActivity(
        postId: String?,
        commentId: String,
        activity: FragmentActivity,
        uid: String,
        title: String,
        content: String,
        callback: ((Pair<Boolean, Boolean>) -> Unit)? = null
    )

    /**
     * 从 Fragment 打开评论列表
     */
    fun openCommentLcWithFragment(
        postId: String?,
        commentId: String,
        fragment: Fragment,
        uid: String,
        title: String,
        content: String,
        callback: ((Pair<Boolean, Boolean>) -> Unit)? = null
    )
}
