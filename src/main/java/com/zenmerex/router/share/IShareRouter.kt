/*
 * Extends IProtocol with a mutable LiveData through which share outcomes are passed.
 */
package com.zenmerex.router.share

import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.IProtocol

interface IShareRouter : IProtocol {
    fun sharePlatform(): MutableLiveData<ShareResultInfo>
}
