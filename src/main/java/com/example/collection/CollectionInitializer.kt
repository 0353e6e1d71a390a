/*
 * Registers itself at cold start as the provider for three router interfaces. It forwards the
 * topic-picker and favorite-picker requests to their fragments. Topic details are fetched on the
 * main dispatcher and posted to the LiveData created by the latest topicDetailLiveData call. That
 * call must come first: until then topicLiveData is null and fetched results are dropped.
 */
package com.example.collection

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.galravan.mmutil.Constant
import com.example.collection.view.fragment.SelectFavoritesFragment
import com.example.collection.view.fragment.dialog.TopicSelectorDialogFragment
import app.network.Http
import com.zenmerex.handsome.model.TopicApi
import com.zenmerex.router.collection.IFavoriteSelector
import com.zenmerex.router.collection.ITopicSelector
import com.zenmerex.router.collection.TopicInfo
import com.zenmerex.router.content.ITopicDetails
import com.zenmerex.router.global.MoudleInitiator
import com.zenmerex.router.registeServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CollectionInitializer: MoudleInitiator(), ITopicSelector, ITopicDetails, IFavoriteSelector {
    override fun coldStart(application: Application) {
        super.coldStart(application)
        // The same instance is registered for all three interfaces, so callers of any of them
        // reach this object.
        registeServer(this, ITopicSelector::class.java, this)
        registeServer(this, ITopicDetails::class.java, this)
        registeServer(this, IFavoriteSelector::class.java, this)
    }

    override fun coldStartForUserAgreement(application: Application) {
        super.coldStartForUserAgreement(application)
    }

    override fun enterForeground() {
        super.enterForeground()
    }

    override fun enterBackground() {
        super.enterBackground()

    }

    override fun showDialogFragment(mFragmentActivity: FragmentActivity, selectedTopicId: String, mFragmentFlag: String) {
        TopicSelectorDialogFragment.show(mFragmentActivity, selectedTopicId, mFragmentFlag)
    }

    override fun showSelectDialogFragment(
        mFragmentActivity: FragmentActivity,
        selectedId: String,
        selectMode: Int,
        multiSelect: Boolean?
    ) {
        SelectFavoritesFragment.LAUNCHER.launchForResult(mFragmentActivity, selectedId, selectMode, multiSelect)
    }

    override fun fetchTopicDetail(topicId: String) {
        // GlobalScope is not tied to any lifecycle, so the request finishes even if the caller has
        // gone.
        GlobalScope.launch(Dispatchers.Main){
            val params = mutableMapOf<String, String>(Constant.TOPIC_ID to topicId)
            val request = Http.createService(TopicApi::class.java)
            val rep = request.fetchTopicDetails(params)
            // A null response, or any non-zero ec, posts nothing.
            if (rep?.ec == 0) {
                topicLiveData?.postValue(rep.data?.topic)
            }
        }
    }

    /**
     * Holds only the most recently created LiveData. Earlier callers stop receiving results once
     * it is replaced.
     */
    var topicLiveData: MutableLiveData<TopicInfo>? = null

    override fun topicDetailLiveData(): MutableLiveData<TopicInfo> {
        // Each call creates a fresh LiveData and stores it as the target for later fetches.
        return MutableLiveData<TopicInfo>().also { topicLiveData = it }
    }
}
