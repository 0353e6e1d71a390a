/*
 * Extends IProtocol with a call returning a mutable, observable string block state.
 */
package com.zenmerex.router.share

import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.IProtocol

interface IBlock : IProtocol {
    fun blockStateLiveData(): MutableLiveData<String>
}
