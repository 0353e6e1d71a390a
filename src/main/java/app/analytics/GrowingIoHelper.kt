/*
 * Sends analytics events to the GrowingIO SDK and, in the background, as a form post to the app's
 * own /v1/log/growing endpoint. Every tracking entry point ends in sendCustomEvent or
 * trackEventJson. The companion holds one shared Configuration, which init fills before starting
 * the SDK, and a map of page names that setPageName2 records for each fragment. trackPage and
 * getPageName read that map to label events, climbing to parent fragments when a fragment has no
 * name. The login-gated variants ask the account service before sending.
 */
package app.analytics

import android.app.Application
import android.util.Log
import androidx.fragment.app.Fragment
import app.network.Http as PageDataProvider
import com.google.gson.JsonElement
import com.growingio.android.sdk.collection.AbstractGrowingIO
import com.growingio.android.sdk.collection.Configuration
import com.growingio.android.sdk.collection.GrowingIO
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class GrowingIoHelper {

    interface GrowingLogApi {
        @FormUrlEncoded
        @POST("/v1/log/growing")
        suspend fun postLog(
            @Field("event") event: String,
            @Field("content") content: String
        ): BaseModel<JsonElement>?
    }

    companion object {
        private var configuration = Configuration()
        /**
         * Keyed by fragment.toString(). Only setPageName2 writes entries, and nothing in this
         * class removes them.
         */
        private var pageNames: MutableMap<String, String> = mutableMapOf()
        fun getConfiguration() = configuration

        fun getPageName(fragment: Fragment?): String =
            fragment?.let { it ->
                pageNames[it.toString()] ?: ""
            }.let {
                // Null here means the fragment itself was null, so the result is "other". An empty
                // string means no name was recorded, so the lookup retries on the parent. Example:
                // an unnamed child inside a fragment named "home" yields "home". An unnamed
                // fragment with no named ancestor ends at a null parent and yields "other".
                if (it == null) {
                    "other"
                } else if (it.isEmpty()) {
                    getPageName(fragment?.parentFragment)
                } else {
                    it
                }
            }

        fun getPageNames() = pageNames


        fun getDeviceId(): String = AbstractGrowingIO.getInstance().deviceId


        /**
         * The shared configuration is filled before startWithConfiguration receives it, and
         * getConfiguration keeps returning that same object.
         */
        fun init(application: Application) {
            getConfiguration().setDebugMode(false)
            getConfiguration().setTestMode(false)
            getConfiguration().setChannel("xiaomi")
            getConfiguration().setImeiEnable(true)
            getConfiguration().setTrackWebView(true)
            GrowingIO.startWithConfiguration(application, getConfiguration())

        }

        fun setUserId(mUserId: String) {
            AbstractGrowingIO.getInstance().setUserId(mUserId)

        }

        /**
         * Registers the name with the SDK, stores it for getPageName, then reports a page_show
         * event carrying the same name.
         */
        fun setPageName2(fragment: Fragment, name: String) {
            AbstractGrowingIO.getInstance().setPageName(fragment, name)
            pageNames[fragment.toString()] = name
            sendCustomEvent("page_show", mapOf("page_name" to name))
        }

        fun clearUserId() {
            val instance = AbstractGrowingIO.getInstance();
            instance.clearUserId()
        }


        fun trackPage(
            eventId: String,
            fragment: Fragment?,
            element: JsonElement?,
            ext: Map<String, Any?> = mutableMapOf()
        ) {
            // Later writes win: the activity intent's from_page_name overwrites the one from the
            // fragment's arguments, ext overrides both, and fields of element override everything.
            // Example: ext mapping page_name to "cart" replaces the looked-up name unless element
            // also has page_name.
            val map = mutableMapOf<String, Any?>()
            map["page_name"] = GrowingIoHelper.getPageName(fragment)
            fragment?.arguments?.getString("from_page_name")?.let {
                map["from_page_name"] = it
            }
            fragment?.activity?.intent?.getStringExtra("from_page_name")?.let {
                map["from_page_name"] = it
            }
            map.putAll(ext)
            element?.let {
                // Arrays, primitives and JSON null are ignored. An object's top-level fields are
                // copied by reparsing its string form with org.json, so nested objects arrive as
                // JSONObject values.
                if (it.isJsonObject) {
                    val json = JSONObject(it.toString())
                    json.keys().forEach { key ->
                        val value = json.get(key)
                        map[key] = value
                    }
                }
            }
            GrowingIoHelper.sendCustomEvent(eventId, map)
        }


        /** The names callers also know sendCustomEvent, setPageName2, trackPage and trackIfNotLogged by. */
        fun track(eventId: String, params: Map<String, Any?>) = sendCustomEvent(eventId, params)
        fun trackEvent(eventId: String, params: Map<String, Any?>) = sendCustomEvent(eventId, params)
        fun reportPage(fragment: Fragment, name: String) = setPageName2(fragment, name)
        fun trackPageView(fragment: Fragment, name: String) = setPageName2(fragment, name)
        fun trackPage(fragment: Fragment, name: String) = setPageName2(fragment, name)
        fun reportClick(eventId: String, fragment: Fragment?, element: JsonElement?) = trackPage(eventId, fragment, element)
        fun trackGuest(eventId: String, params: Map<String, Any?>) = trackIfNotLogged(eventId, params)

        fun sendCustomEvent(
            eventId: String,
            params: Map<String, Any?>
        ) {
            Log.e("customEvent", "$eventId $params")
            // Shadows the map parameter; from here on params is the JSONObject used by both the
            // SDK call and the server post.
            val params = JSONObject(params);
            AbstractGrowingIO.getInstance().track(
                eventId,
                params
            )
            // Runs on GlobalScope, so the caller returns at once. A failed post is only logged,
            // and the SDK event has already been sent either way.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    PageDataProvider.instance.createService(GrowingLogApi::class.java)
                        .postLog(eventId, params.toString())
                } catch (e: Exception) {
                    Log.e("customEvent", "postLog failed for $eventId", e)
                }
            }
        }

        /**
         * 事件追踪
         *
         * @param eventId 事件Id
         * @param eventLevelVariables 事件参数集合
         */
        fun trackEventJson(eventId: String, eventLevelVariables: JSONObject) {
            // Takes the same two-destination path as sendCustomEvent, but uses the JSONObject as
            // given and logs nothing before sending.
            AbstractGrowingIO.getInstance().track(eventId, eventLevelVariables)
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    PageDataProvider.instance.createService(GrowingLogApi::class.java)
                        .postLog(eventId, eventLevelVariables.toString())
                } catch (e: Exception) {
                    Log.e("customEvent", "postLog failed for $eventId", e)
                }
            }
        }


        fun trackIfNotLogged(eventId: String, params: Map<String, Any?>) {
            // Sends only for guests; trackIfLogged below does the opposite.
            if (loadServer(IAccount::class.java).isLogged()) return
            sendCustomEvent(eventId, params)
        }

        fun trackIfLogged(eventId: String, params: Map<String, Any?>) {
            if (!loadServer(IAccount::class.java).isLogged()) return
            sendCustomEvent(eventId, params)
        }
    }
}
