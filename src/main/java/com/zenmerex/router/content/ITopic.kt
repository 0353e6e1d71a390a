package com.zenmerex.router.content

import com.zenmerex.router.IProtocol

/**
 * The three startTopicDetails overloads add title, then an Int from. None uses default arguments.
 */
interface ITopic : IProtocol {

    /** 跳转到话题详情界面
     * @param topicId 话题ID
     */
    fun startTopicDetails(topicId: String)

    /** 跳转到话题详情界面
     * @param topicId 话题ID
     * @param title   标题
     */
    fun startTopicDetails(topicId: String, title: String?)

    /** 跳转到话题详情界面
     * @param topicId 话题ID
     * @param title   标题
     * @param from    来源
     */
    fun startTopicDetails(topicId: String, title: String?, from: Int)
}
