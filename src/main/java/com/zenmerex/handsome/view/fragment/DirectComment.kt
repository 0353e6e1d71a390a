package com.zenmerex.handsome.view.fragment

import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.comment.Comment
import com.zenmerex.router.comment.IDirectComment

/**
 * The IDirectComment service: one channel for the comments published outside a comment list, so
 * that the lists showing the same content can add them.
 */
object DirectComment : IDirectComment {
    private val comments = MutableLiveData<Comment>()

    override fun newComment(): MutableLiveData<Comment> = comments
}
