/*
 * Loads topics for a picker, either the recommended set or a keyword search, and publishes the
 * result in topicList for observers.
 */
package collection.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.Http
import com.zenmerex.handsome.model.TopicApi
import com.zenmerex.router.collection.TopicInfo
import kotlinx.coroutines.launch

class TopicSelectorViewModel : ViewModel() {

    val topicList = MutableLiveData<List<TopicInfo>>()

    fun loadTopics() {
        viewModelScope.launch {
            val model = Http.service(TopicApi::class.java).fetchRecommendedTopics()
            // Both loaders write the same LiveData, so whichever request finishes last is shown;
            // missing data sets it to null.
            topicList.value = model.data?.lists
        }
    }

    fun searchTopic(query: String) {
        viewModelScope.launch {
            val param = mutableMapOf(Pair("kw", query))
            val model = Http.service(TopicApi::class.java).searchTopics(param)
            topicList.value = model.data?.lists
        }

    }
}
