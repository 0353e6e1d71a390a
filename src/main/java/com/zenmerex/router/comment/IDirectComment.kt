package com.zenmerex.router.comment

import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.IProtocol

/**
 * Carries a comment just published outside the comment list, for the lists that show it.
 */
interface IDirectComment : IProtocol {
    fun newComment(): MutableLiveData<Comment>
}
