/*
 * Loads one topic's details and follows or unfollows it, both in `viewModelScope` coroutines. The
 * details go out through `topicDetails`, and the follow outcome through `followCallback`.
 * `topicId` must be set before `fetchATopicDetails` runs, because the query is built from it at
 * call time.
 */
package app.content.label

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.list.BaseResultViewModel
import app.network.Http
import app.recycler.BaseItem
import com.galravan.mmutil.Constant
import com.zenmerex.handsome.model.Topic2Api
import com.zenmerex.handsome.model.TopicApi
import kotlinx.coroutines.launch

class TopicDetailsViewModel : BaseResultViewModel<List<BaseItem<*>>>() {

    var topicId: String = ""

    /**
     * Posted only when the response has data, so a failed fetch leaves the previous value in
     * place.
     */
    val topicDetails = MutableLiveData<TopicApi.TopicDetails>()

    /**
     * Receives the requested action and whether `ec` came back 0.
     */
    var followCallback: ((Boolean, Boolean) -> Unit)? = null


    /**
     * Builds a fresh map holding just the topic id under `Constant.TOPIC_ID`.
     */
    private fun buildParams(): Map<String, String> {
        val params: MutableMap<String, String> = mutableMapOf()
        params[Constant.TOPIC_ID] = topicId
        return params
    }


    /*
   * fetch topic detail info
   * */
    fun fetchATopicDetails() {
        // Runs until done or until the view model is cleared, which cancels the request.
        viewModelScope.launch {
            val apiService = Http.createService(TopicApi::class.java)
            val queryMap = buildParams()
            val result = apiService.fetchTopicDetails(queryMap)
            result.data?.let {
                topicDetails.postValue(it)
            }
        }
    }

    /**
     * 发起关注操作
     * @param needFollow true 需要关注，false 取消关注
     */
    fun followOptionTopic(
        needFollow: Boolean,
        mTopicId: String = this.topicId
    ) {
        viewModelScope.launch {
            // `needFollow` picks the endpoint: false calls unfollow, true calls follow.
            val result =
                if (!needFollow) Http.createService(Topic2Api::class.java).unfollowTopic(mTopicId)
                else Http.createService(Topic2Api::class.java).followTopic(mTopicId)
            // For example, a follow request answered with `ec` 0 invokes `(true, true)`, and an
            // unfollow answered with `ec` 5 invokes `(false, false)`.
            followCallback?.invoke(needFollow, result.ec == 0)
        }
    }

}
