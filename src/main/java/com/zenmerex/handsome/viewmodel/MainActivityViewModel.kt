/*
 * Holds the main screen's tab state and the user's subscription lists, exposing them as LiveData
 * and observable lists for the UI to bind to. fetchSubscriptions fills mySubscriptions and
 * recommendSubscriptions from the server once. The move, add and delete methods then change those
 * lists and their items, but only after the server answers with ec equal to 0. As an item moves
 * between the lists, its type string, can-delete flag and selected flag are changed together.
 * restSubscriptions empties both lists so the next fetch loads them again.
 */
package com.zenmerex.handsome.viewmodel

import androidx.annotation.Keep
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.growingio.android.sdk.collection.AbstractGrowingIO
import com.zenmerex.dynamic.model.DynamicApi
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.HomeApi
import app.network.Http as ServiceRegistry
import app.analytics.GrowingIoHelper as StatisticsTracker
import app.list.BaseResultViewModel as GroupViewModel

@Keep
class MainActivityViewModel : GroupViewModel<Any>() {

    var preFeedResult : DynamicApi.DynamicFeedResult? = null

    //各主题对应的Tab资源
    var styleToResourcesMap = mutableMapOf<TabStyle, List<TabResources>>().apply {
        // Both styles list the same four tabs in the same order, so one index picks the same tab
        // in either list.
        this[TabStyle.WHITE] = listOf(
            TabResources(R.color.textMainColor, R.drawable.tab_home_xuanxuan, "颜选"),
            TabResources(R.color.textMainColor, R.drawable.tab_home_shequ, "社区"),
            TabResources(R.color.textMainColor, R.drawable.tab_home_msg, "消息"),
            TabResources(R.color.textMainColor, R.drawable.tab_home_user_center, "云相册")
        )
        this[TabStyle.BLACK] = listOf(
            TabResources(R.color.main_bg, R.drawable.tab_home_xuanxuan_selected, "颜选"),
            TabResources(R.color.main_bg, R.drawable.tab_home_shequ_selected, "社区"),
            TabResources(R.color.main_bg, R.drawable.tab_home_msg_selected, "消息"),
            TabResources(R.color.main_bg, R.drawable.tab_home_user_center_selected, "云相册")
        )
    }
    var tabSelector = MutableLiveData<Int>(0)
    var tabStyle = MutableLiveData<TabStyle>(TabStyle.WHITE)
    var tabHotPoints = MutableLiveData<Array<HotPointVisibility>>()
    var tabHotNums = MutableLiveData<Array<Int>>()
    var tabContainerHide = MutableLiveData<Boolean>(false)
    var tabContainerHideElite = MutableLiveData<Boolean>(false)
    var tabClick = MutableLiveData<Int>(0)

    var subscribeDetailsDisplayTrigger = MutableLiveData<Boolean>(false)

    //请求网络后的，推荐订阅信息
    var recommendSubscriptions = ObservableArrayList<HomeApi.SubscriptionGroup>()
    //请求网络后的，我的订阅信息
    var mySubscriptions = ObservableArrayList<HomeApi.Subscription>()

    enum class HotPointVisibility {
        SHOW,
        HIDE
    }
    enum class TabStyle {
        BLACK,
        WHITE
    }
    data class TabResources(val textColor:Int, val iconRes:Int, val content:String)

    /**
     * 移动订阅：
     * @return 是否成功
     */
    suspend fun moveSubscriptions(fromPosition : Int, targetPos : Int): Boolean {
        val api = ServiceRegistry.createService(HomeApi::class.java)
        /**
         * fromPosition must be a valid index, or this throws before any request is sent.
         */
        val subValue = mySubscriptions[fromPosition].getKey()
        api.sortSubscription(subValue,targetPos).let {
            if (it.ec == 0) {
                // The list is reordered only after the server accepts the move, by removing the
                // item and then inserting it at targetPos; for example, moving from 1 to 3 turns
                // [A,B,C,D] into [A,C,D,B].
                mySubscriptions.add(targetPos, mySubscriptions.removeAt(fromPosition))
                return true
            }
        }
        return false
    }

    fun restSubscriptions(){
        mySubscriptions.clear()
        recommendSubscriptions.clear()
    }

    /**
     * 添加到我的订阅
     */
    suspend fun addSubscriptionToSelf(subscription : HomeApi.Subscription):Boolean{
        var isSuccess=false
        ServiceRegistry.createService(HomeApi::class.java).addSubscription(subscription.getKey()).apply {
            if(this.ec==0) {
                // On success the item becomes one of the user's own and is removed from every
                // recommend group, so it shows in only one place; it also becomes deletable.
                subscription.setType("type_my_subscription")
                mySubscriptions.add(subscription)
                recommendSubscriptions.forEach {
                    it.getItem().remove(subscription)
                }
                subscription.setCanDelete(true)
                isSuccess=true
            }
        }
        // The event is sent on failure as well as on success; channel_source is "operation" for
        // recommended items and "search" for others.
        StatisticsTracker.instance.track("channel_add", mapOf( "action_is_success" to if(isSuccess)"true"else"false",
            "channel_source" to if(subscription.getRecommend())"operation"else"search",
            "channel_name" to subscription.getText(),"channel_id" to subscription.getKey()))

        return isSuccess
    }
    suspend fun deleteSelfSubscription(subscription : HomeApi.Subscription):Boolean{
        var isSuccess=false
        ServiceRegistry.createService(HomeApi::class.java).cancelSubscription(subscription.getKey()).apply {
            if(ec==0){
                mySubscriptions.remove(subscription)
                // If the deleted item was the selected one, the selection moves to the new first
                // item; if the list is now empty, nothing is selected.
                if(subscription.isSelected().get()) {
                    mySubscriptions.forEachIndexed { index, d ->
                        d.isSelected().set(index == 0)
                    }
                }
                subscription.isSelected().set(false)
                // Only recommended items get the recommend type back; an item that came from
                // search keeps its current type.
                if(subscription.getRecommend()) {
                    subscription.setType("type_recommend_subscription")
                }
                recommendSubscriptions.forEach {
                    it.getItem().remove(subscription)
                }
                subscription.setCanDelete(false)
                isSuccess=true
            }
        }
        StatisticsTracker.instance.track("channel_delete", mapOf( "action_is_success" to if(isSuccess)"true"else"false",
            "channel_source" to if(subscription.getRecommend())"operation"else"search",
            "channel_name" to subscription.getText(),"channel_id" to subscription.getKey()))

        return isSuccess
    }
    suspend fun searchSubscription(value : String): List<HomeApi.Subscription>{
        // A missing data or lists field gives an empty result, which is reported with is_null set
        // to "null".
        val data = ServiceRegistry.createService(HomeApi::class.java).searchSubscription(value).data?.lists ?: emptyList()
        StatisticsTracker.instance.track("channel_detail_search", mapOf( "query" to value,"is_null" to if(data.isEmpty())"null"else"notnull"))
        // Search results get the same setup as the user's own subscriptions, unselected and
        // deletable, so they can be shown and added in the same way.
        data.forEach {
            it.setSelected(ObservableBoolean(false))
            it.setUiSelected(ObservableBoolean(false))
            it.setType("type_my_subscription")
            it.setCanDelete(true)
        }
        return data
    }

    /**
     * 获取订阅，订阅只会拉取一次
     */
    suspend fun fetchSubscriptions(){
        // The list is checked once here and again after the request, because another call may fill
        // it while this one is suspended; adding the results twice would duplicate every entry.
        if(recommendSubscriptions.isNotEmpty()) return
        ServiceRegistry.createService(HomeApi::class.java).getRecommendSubscriptions().run {
            if(recommendSubscriptions.isNotEmpty()) return
            if(ec!=0) return
            val gson = Gson()
            if(this.data != null && this.data?.isJsonObject == true){
                val subscribes = this.data?.asJsonObject?.get("subs")?.asJsonArray
                val recommendSubscribes = this.data?.asJsonObject?.get("recommends_v2")?.asJsonArray
                subscribes?.mapIndexed { index, jsonElement ->
                    val item = gson.fromJson(jsonElement.toString(), HomeApi.Subscription::class.java)
                    item.setSelected(ObservableBoolean(false))
                    item.setUiSelected(ObservableBoolean(false))
                    item.setType("type_my_subscription")
                    // The first subscription starts selected and cannot be deleted; the rest are
                    // deletable and unselected. With three subs, index 0 is the fixed, selected
                    // one, and indexes 1 and 2 can be removed.
                    item.setCanDelete(index != 0)
                    item.isSelected().set(index==0)
                    item
                }?.let {
                    mySubscriptions.addAll(it)
                }
                recommendSubscribes?.map { jsonElement ->
                    gson.fromJson(jsonElement.toString(),HomeApi.SubscriptionGroup::class.java).apply {
                        // Gson leaves item null when the JSON lacks it, so an empty list is put in
                        // its place before the loop below.
                        if(this.getItem()==null){
                            this.setItem(ArrayList())
                        }
                        this.getItem().forEach {
                            it.setType("type_recommend_subscription")
                            it.setSelected(ObservableBoolean(false))
                            it.setUiSelected(ObservableBoolean(false))
                            it.setCanDelete(true)
                        }
                    }
                }?.let {
                    recommendSubscriptions.addAll(it)
                }
            }
        }
        // This is reached only if neither early return fired; it records how many subscriptions
        // the user now has as a user attribute.
        AbstractGrowingIO.getInstance().setPeopleVariable("channel_num",mySubscriptions.size)
    }
    /**
     * All items are cleared first, so the given subscription ends up as the only selected one in
     * mySubscriptions.
     */
    fun clickSubscription(subscription : HomeApi.Subscription){
        mySubscriptions.forEach {
            it.isSelected().set(false)
        }
        subscription.isSelected().set(true)
    }
}
