/*
 * Declares a routing protocol with two calls that open discovery screens.
 */
package com.zenmerex.router.discover

import com.zenmerex.router.IProtocol

interface IDiscover:IProtocol {
    /**
     * 开启发现页
     */
    fun startCloudCollect()
    /**
     * 开启发现页-精选项目
     */
    fun startFeaturedVideos()
}
