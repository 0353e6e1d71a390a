/*
 * Router protocol for following and unfollowing collections and users. The collection calls and
 * the Suspend user calls are coroutine functions that return a BaseModel wrapping a JSONObject.
 * doFollowUser and cancelFollowUser return a MutableLiveData of Boolean instead. followChange
 * emits id and Boolean pairs, and fetchFollowChangeRecord gives a mutable map from id to Boolean.
 */
package com.zenmerex.router.collection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.BaseModel
import com.zenmerex.router.IProtocol
import org.json.JSONObject

interface IFollowHandler : IProtocol {

    //关注收藏夹
    suspend fun doFollowFavorite(id: String): BaseModel<JSONObject>

    //取消关注收藏夹
    suspend fun cancelFollowFavorite(id: String): BaseModel<JSONObject>

    //关注状态变化的观察
    fun followChange(): LiveData<Pair<String, Boolean>>

    //关注和取关操作的记录
    fun fetchFollowChangeRecord(): MutableMap<String, Boolean>

    //kotlin协程关注用户
    suspend fun doFollowUserSuspend(id: String): BaseModel<JSONObject>

    //kotlin协程取消关注用户
    suspend fun cancelFollowUserSuspend(id: String): BaseModel<JSONObject>

    //关注用户
    fun doFollowUser(id: String): MutableLiveData<Boolean>

    //取消关注用户
    fun cancelFollowUser(id: String): MutableLiveData<Boolean>
}
