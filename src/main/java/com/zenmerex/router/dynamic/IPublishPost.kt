package com.zenmerex.router.dynamic

import com.zenmerex.router.IProtocol

interface IPublishPost : IProtocol {
    /**
     * name may be null: the post then starts with no topic.
     */
    fun publishPostWithTopics(name:String?)
}
