package com.zenmerex.router

/**
 * 路由协议中的内容
 * 默认优先级为 DEFAULT
 */
interface IProtocol {
    /**
     * Override this to change the call order. A higher level is called earlier by proxies.
     */
    fun priority() = MoudlePriority.DEFAULT
}
