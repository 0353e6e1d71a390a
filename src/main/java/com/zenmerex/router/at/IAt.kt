/*
 * Opens the follow list for @ mentions and exposes the picked String pair as LiveData.
 */
package com.zenmerex.router.at

import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.IProtocol

interface IAt:IProtocol {
    /**
     * 打开 关注人列表
     */
    fun startAtFollow()
    /**
     * 获取@页面的用户id
     */
    fun atFollowUserId():MutableLiveData<Pair<String,String>>
}
