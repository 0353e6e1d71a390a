/*
 * Router protocol whose one call returns a MutableLiveData holding a list of strings.
 */
package com.zenmerex.router.collection

import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.IProtocol

interface ICooperateHandle : IProtocol {

    fun handleActorInfo(): MutableLiveData<List<String>>
}
