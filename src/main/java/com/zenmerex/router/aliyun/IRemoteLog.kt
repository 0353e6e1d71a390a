/*
 * Declares an IProtocol log upload that takes a custom name, a scene and content.
 */
package com.zenmerex.router.aliyun

import com.zenmerex.router.IProtocol

interface IRemoteLog:IProtocol {
    /**
     * 上传日志
     */
    fun reportLog(customName:String,scene:String,content:String)
}
