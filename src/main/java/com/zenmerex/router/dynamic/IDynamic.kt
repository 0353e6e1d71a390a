/*
 * Router protocol for opening the dynamic list, user list and dynamic detail screens, and for
 * handing out post changes as LiveData.
 */
package com.zenmerex.router.dynamic

import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.IProtocol

interface IDynamic : IProtocol {
    fun starDynamicList()
    fun starUserList()
    fun startDynamicDetail(params: Map<String, String>)

    fun dynamicChange(operation: Operation, post_id: String): MutableLiveData<DynamicOperation>
    fun dynamicDetailsChange(operation: Operation, post_id: String): MutableLiveData<DynamicOperation>

    /**
     * These overloads take no operation or post id, yet return the same LiveData type.
     */
    fun dynamicChange(): MutableLiveData<DynamicOperation>
    fun dynamicDetailsChange(): MutableLiveData<DynamicOperation>

}
