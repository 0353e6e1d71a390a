/*
 * Holds the main screen's state: tab styling per theme, LiveData flags, and the three channel
 * lists that the tab and channel-editing views bind to. fetchSubscriptions fills the lists once
 * from the server. After that, add, delete and move change them only when the server answers with
 * ec 0. Add and delete send an analytics event whether or not the request succeeded.
 */
package app.content.label

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableList
import androidx.lifecycle.MutableLiveData
import app.analytics.GrowingIoHelper
import app.list.BaseResultViewModel
import app.network.Http
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.growingio.android.sdk.collection.AbstractGrowingIO
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.router.BaseModel
import com.yalantis.ucrop.R

class MainActivityViewModel : BaseResultViewModel<Any>() {
    /**
     * Four tabs per theme, in the same order: WHITE uses the chat_black text color with the _white
     * icons, and BLACK uses meteor_white with the _black icons.
     */
    val tabsByTheme = mapOf(
        Pair(
            ThemeColor.WHITE, listOf(
                TabResources(R.color.chat_black, R.mipmap.ic_tab_chat_white, "首页"),
                TabResources(R.color.chat_black, R.mipmap.ic_tab_content_white, "发现"),
                TabResources(R.color.chat_black, R.mipmap.ic_tab_boom_white, "消息"),
                TabResources(R.color.chat_black, R.mipmap.ic_tab_profile_white, "收藏")
            )
        ), Pair(
            ThemeColor.BLACK, listOf(
                TabResources(R.color.meteor_white, R.mipmap.ic_tab_chat_black, "首页"),
                TabResources(R.color.meteor_white, R.mipmap.ic_tab_content_black, "发现"),
                TabResources(R.color.meteor_white, R.mipmap.ic_tab_boom_black, "消息"),
                TabResources(R.color.meteor_white, R.mipmap.ic_tab_profile_black, "收藏")
            )
        )
    )

    val badgeCount = MutableLiveData<Int>(0)
    val theme = MutableLiveData<ThemeColor>(ThemeColor.WHITE)
    /**
     * No initial value, so reads return null and observers get nothing until a value is set.
     */
    val visibilities = MutableLiveData<Array<Visibility>>()
    val indexes = MutableLiveData<Array<Int>>()
    val loading = MutableLiveData<Boolean>(false)
    val guideShowing = MutableLiveData(false)
    val tabPosition = MutableLiveData<Int>(0)
    val editing = MutableLiveData(false)
    /**
     * Holds the subscribed channels first, in the same order as allSubscriptions, then the
     * recommended ones, which also sit in recommendedSubscriptions; the methods below keep this
     * layout.
     */
    val mySubscriptions = ObservableArrayList<HomeApi.Subscription>()
    val allSubscriptions = ObservableArrayList<HomeApi.Subscription>()
    val recommendedSubscriptions = ObservableArrayList<HomeApi.Subscription>()

    // 添加订阅
    suspend fun addSubscriptionToSelf(subscription: HomeApi.Subscription): Boolean {
        var resp =
            Http.instance.createService(HomeApi::class.java).addSubscription(subscription.key)
        // Puts the channel at the end of the subscribed block. Once it is removed from both lists,
        // allSubscriptions.size is the index where the recommended tail starts. Example: with 3
        // subscribed and 2 recommended, removing a recommended channel leaves 4 items, it is
        // inserted at index 3, and the result is 4 subscribed plus 1 recommended.
        val isSuccess = if (resp.ec == 0) {
            subscription.type = "type_my_subscription"
            mySubscriptions.remove(subscription)
            allSubscriptions.remove(subscription)
            mySubscriptions.add(allSubscriptions.size, subscription)
            allSubscriptions.add(subscription)
            recommendedSubscriptions.remove(subscription)
            true
        } else false
        // channel_source is operation for recommended channels and search otherwise; on failure
        // action_is_success is false.
        GrowingIoHelper.sendCustomEvent(
            "channel_add",
            mapOf(
                "action_is_success" to if (isSuccess) "true" else "false",
                "channel_source" to if (subscription.recommend) "operation" else "search",
                "channel_name" to subscription.text,
                "channel_id" to subscription.key
            )
        )
        return isSuccess
    }

    /**
     * Selection is exclusive across allSubscriptions; entity is marked even if it is not in that
     * list.
     */
    fun selectSubscription(entity: HomeApi.Subscription) {
        allSubscriptions.forEach {
            it.isSelected.set(false)
        }
        entity.isSelected.set(true)
    }

    suspend fun deleteSelfSubscription(subscription: HomeApi.Subscription): Boolean {
        var resp =
            Http.instance.createService(HomeApi::class.java).cancelSubscription(subscription.key)
        val isSuccess: Boolean = if (resp.ec == 0) {
            mySubscriptions.remove(subscription)
            allSubscriptions.remove(subscription)
            // If the removed channel was selected, selection passes to index 0 of the remaining
            // subscriptions; an empty list leaves none selected.
            if (subscription.isSelected.get()) {
                allSubscriptions.forEachIndexed { index, s ->
                    s.isSelected.set(index == 0)
                }
            }
            subscription.isSelected.set(false)
            // A recommended channel goes back to the recommended tail and to
            // recommendedSubscriptions; any other channel just leaves the lists.
            if (subscription.recommend) {
                subscription.type = "type_recommend_subscription"
                mySubscriptions.add(subscription)
                recommendedSubscriptions.add(subscription)
            }
            true
        } else false
        GrowingIoHelper.sendCustomEvent(
            "channel_delete",
            mapOf(
                "action_is_success" to if (isSuccess) "true" else "false",
                "channel_source" to if (subscription.recommend) "operation" else "search",
                "channel_name" to subscription.text,
                "channel_id" to subscription.key
            )
        )
        return isSuccess
    }

    suspend fun fetchSubscriptions(): ObservableList<HomeApi.Subscription> {
        //避免重复加载
        if (mySubscriptions.isNotEmpty()) {
            return mySubscriptions
        }
        val resp = Http.instance.createService(HomeApi::class.java)
            .fetchSubscriptionWithDefaults()
        //多人同时触发,仅加载一次
        if (mySubscriptions.isNotEmpty()) {
            return mySubscriptions
        }
        // On failure the still-empty list is returned, so the next call tries again.
        if (resp.ec != 0) return mySubscriptions
        val gson = Gson()
        // Each array is read only when data is a JSON object; a missing key gives null and that
        // part is skipped.
        val subscriptions = if (resp.data?.isJsonObject == true)
            resp.data?.asJsonObject?.get("subs")?.asJsonArray else null
        val recommends = if (resp.data?.isJsonObject == true)
            resp.data?.asJsonObject?.get("recommends")?.asJsonArray else null
        subscriptions?.let {
            val mySubscriptionsList = mutableListOf<HomeApi.Subscription>()
            it.forEachIndexed { index, jsonElement ->
                val subscription =
                    gson.fromJson(jsonElement.toString(), HomeApi.Subscription::class.java)
                subscription.isSelected = ObservableBoolean(false)
                //第一项不能删除固定选择
                subscription.type = "type_my_subscription"
                subscription.canDelete = index != 0
                subscription.isSelected.set(index == 0)
                mySubscriptionsList.add(subscription)
            }
            // Subscribed channels are added before the recommended ones are appended, which builds
            // the prefix layout the other methods rely on.
            mySubscriptionsList.toList().apply {
                mySubscriptions.addAll(this)
                allSubscriptions.addAll(this)
            }
        }
        recommends?.let {
            val recommendedSubscriptionsList = mutableListOf<HomeApi.Subscription>()
            it.forEach { jsonElement ->
                val subscription =
                    gson.fromJson(jsonElement.toString(), HomeApi.Subscription::class.java)
                subscription.type = "type_recommend_subscription"
                subscription.isSelected = ObservableBoolean(false)
                subscription.canDelete = true
                recommendedSubscriptionsList.add(subscription)
            }
            recommendedSubscriptionsList.toList().apply {
                mySubscriptions.addAll(this)
                recommendedSubscriptions.addAll(this)
            }

        }
        // Counts subscribed channels only, without recommendations.
        AbstractGrowingIO.getInstance().setPeopleVariable("channel_num", allSubscriptions.size)
        return mySubscriptions
    }

    /**
     * from and to index into mySubscriptions and are applied unchanged to allSubscriptions, so
     * both must lie inside the subscribed prefix to keep the lists aligned. An out-of-range from
     * throws before any request is sent.
     */
    suspend fun moveSubscriptions(from: Int, to: Int): Boolean {
        val key = mySubscriptions[from].key
        val resp = Http.instance.createService(HomeApi::class.java).sortSubscription(key, to)
        if (resp.ec == 0) {
            val fromItem = mySubscriptions.removeAt(from)
            mySubscriptions.add(to, fromItem)
            val fromAllItem = allSubscriptions.removeAt(from)
            allSubscriptions.add(to, fromAllItem)
            return true
        }
        return false
    }

    /**
     * Emptying mySubscriptions lifts the guard in fetchSubscriptions, so the next call loads from
     * the server again.
     */
    fun clearSubscriptions() {
        mySubscriptions.clear()
        allSubscriptions.clear()
        recommendedSubscriptions.clear()
    }

    suspend fun searchSubscription(keyword: String): List<HomeApi.Subscription> {
        val resp =
            Http.instance.createService(HomeApi::class.java).searchSubscription(
                keyword
            )
        // Missing data or a missing list gives an empty result, which is reported as is_null null.
        val results = resp.data?.lists ?: emptyList()
        GrowingIoHelper.sendCustomEvent(
            "channel_detail_search", mapOf(
                "query" to keyword,
                "is_null" to if (results.isEmpty()) "null" else "notnull"
            )
        )
        // Results are set up like subscribed channels: unselected, deletable, and typed as
        // my-subscription.
        results.forEach {
            it.isSelected = ObservableBoolean(false)
            it.type = "type_my_subscription"
            it.canDelete = true
        }
        return results
    }

    data class TabResources(
        val textColor: Int,
        val iconRes: Int,
        val content: String
    )

    enum class ThemeColor {
        BLACK, WHITE,
    }

    enum class Visibility {
        SHOW, HIDE
    }
}
