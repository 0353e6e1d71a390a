/*
 * Declares fetching a topic's details by id, and exposes a MutableLiveData of TopicInfo for
 * observers.
 */
package com.zenmerex.router.content

import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.IProtocol
import com.zenmerex.router.collection.TopicInfo

interface ITopicDetails : IProtocol {

    fun fetchTopicDetail(topicId: String)

    fun topicDetailLiveData(): MutableLiveData<TopicInfo>
}
