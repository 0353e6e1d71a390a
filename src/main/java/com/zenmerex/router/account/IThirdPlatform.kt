/*
 * Declares IProtocol accessors that return the WeChat SDK IWXAPI instance and the Tencent SDK
 * instance, with no parameters.
 */
package com.zenmerex.router.account

import com.zenmerex.router.IProtocol
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.Tencent

interface IThirdPlatform:IProtocol {
    /**
     * 获取微信实例
     */
    fun getIWXAPIInstance(): IWXAPI
    /**
     * 获取腾讯实例
     */
    fun getTencentIntance(): Tencent
}
