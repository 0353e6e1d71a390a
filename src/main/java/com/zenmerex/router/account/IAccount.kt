/*
 * Declares the account contract under IProtocol: login, logout, binding and user lookups return
 * MutableLiveData for callers to observe, while isLogged answers synchronously and uploadUserInfo
 * returns nothing.
 */
package com.zenmerex.router.account

import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.IProtocol

interface IAccount:IProtocol {
    /**
     * 登录
     */
    fun doLogin(): MutableLiveData<UserLiteModel?>
    /**
     * 当前用户以及之前用户回调
     */
    fun fetchCurAndPreUser():MutableLiveData<Pair<UserLiteModel,UserLiteModel?>>
    /**
     * 初始化用户信息
     */
    fun uploadUserInfo()
    /**
     * 绑定
     */
    fun doBind():MutableLiveData<Boolean>
    /**
     * 获取用户信息
     */
    fun fetchCurUser():MutableLiveData<UserLiteModel>
    /**
     * 是否登录
     */
    fun isLogged():Boolean
    /**
     * 退出登录
     */
    fun <T> doLogout(): MutableLiveData<Result<T>>
    /**
     * 是否绑定
     */
    fun isBind():MutableLiveData<Boolean>
}
