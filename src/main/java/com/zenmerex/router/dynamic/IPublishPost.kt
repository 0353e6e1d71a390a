package com.zenmerex.router.dynamic

import com.zenmerex.router.IProtocol

interface IPublishPost : IProtocol {
    /**
     * name is a non-null String, so Kotlin callers cannot pass null.
     */
    fun publishPostWithTopics(name:String)
}
