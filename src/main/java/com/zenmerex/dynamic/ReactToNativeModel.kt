/*
 * A React Native bridge whose @ReactMethod functions let JavaScript open native screens, read or
 * refresh the current account, upload log events, show toasts, send form POST requests and open
 * share panels. Navigation methods put their arguments into a Bundle and pass it to startPage or
 * openPage, and several first switch to the main thread through GlobalScope or MainScope. Results
 * reach JavaScript only through Promise arguments. These are resolved, including with error
 * messages, and never rejected. Toasts and share panels need a live activity from the
 * IActivityOwner service and do nothing when there is none.
 */
package com.zenmerex.dynamic

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.gson.Gson
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenmerex.adventive.BuriedPointULManager
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.zenmerex.router.scheme.SchemeGoto
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import app.util.AppUtils.logInfo
import app.network.Http as Restful
import app.navigation.startVisibleActivityWithBundle as openPage
import app.navigation.startVisibleActivityWithBundle as startPage
import app.util.logTag as TAG
import com.zenmerex.dynamic.view.activity.DynamicPublishActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class ReactToNativeModel : ReactContextBaseJavaModule() {

    /**
     * JavaScript looks up this module in NativeModules by the string returned here.
     */
    override fun getName(): String {
        return "ReactToNativeModel"
    }

    // react 跳到原生 home
    @ReactMethod
    fun skipHomePage() {
        // When homePageClass() returns null, nothing is opened; otherwise the page starts with an
        // empty Bundle.
        DynamicInitializer.homePageClass()?.let {
            val bundle = Bundle()
            openPage(it, bundle)
        }
    }

    // react 跳到原生发布动态
    @ReactMethod
    fun skipDynamicPublisher(position: Int) {
        // JavaScript positions 1, 2 and 4 become tab indexes 0, 1 and 2. For example, 4 stores
        // position=2. Any other value, such as 3, leaves the "position" key unset.
        GlobalScope.launch(Dispatchers.Main) {
            startPage(DynamicPublishActivity::class.java, Bundle().also {
                when (position) {
                     1 -> it.putInt("position", 0)
                     2 -> it.putInt("position", 1)
                     4 -> it.putInt("position", 2)
                }
            })
        }
    }


    // react 跳到原生帖子内容
    @ReactMethod
    @Throws(JSONException::class)
    fun skipMediaBrowsePage(position: Int, media: String) {
        Log.e(TAG(),"skipMediaBrowsePage..."+position+" "+media)
        // This runs on the calling thread, not the main thread, and non-array JSON throws
        // JSONException. Elements keep their order, so position indexes straight into
        // contentMutList.
        val mediaArray = JSONArray(media)
        val contentMutList = arrayListOf<String>()
        (0 until mediaArray.length()).forEach {
            contentMutList.add(mediaArray.optString(it))
        }
        val bundle = Bundle()
        bundle.putStringArrayList("react_model_params", contentMutList)
        bundle.putInt("position", position)
        startPage(ContentInfoActivity::class.java, bundle)
    }
    @ReactMethod
    fun openAppURL(schemeStr: String) {
        SchemeGoto.handleSchemeGoto(schemeStr)
    }

    // react 打开 ReactInnerActivity 并加载指定的 react 模块
    @ReactMethod
    fun skipReactNativePage(modelName: String, params: String) {
        Log.e(TAG(),"modelName: $modelName params:$params")
        GlobalScope.launch(Dispatchers.Main) {
            val bundle = Bundle()
            bundle.putString("react_model_name", modelName)
            // Each top-level key is copied as a string, so nested objects arrive as JSON text.
            // Because this copy happens after react_model_name is stored, a params key with that
            // name replaces modelName.
            val jsonobj: JSONObject = JSONObject(params)
            val iterator = jsonobj.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                bundle.putString(key, jsonobj.optString(key))
            }
            startPage(ReactInnerActivity::class.java, bundle)
        }
    }

    // 日志上报
    @ReactMethod
    fun mlog(event: String, log: String) {
        BuriedPointULManager.uploadLog(event, log)
    }

    @ReactMethod
    fun fetchUserInfo(promise: Promise) {
        val userLiteModel = loadServer(IAccount::class.java).fetchCurUser().value
        // The account is read at call time. JavaScript gets an empty string when no user is
        // loaded, and Gson JSON otherwise.
        val jsonResult = if (userLiteModel == null) "" else Gson().toJson(userLiteModel).toString()
        promise.resolve(jsonResult)
    }

    // 刷新用户信息
    @ReactMethod
    fun refreshUserInfo() {
        logInfo("refreshUserInfo")
        val iAccount = loadServer(IAccount::class.java)
        // Nothing is returned to JavaScript, so the caller cannot tell when the refresh ends.
        iAccount.uploadUserInfo()
    }

    // 显示 Toast
    @ReactMethod
    fun showToast(content: String) {
        Log.e(TAG(), "showToast")
        val iActivity = loadServer(IActivityOwner::class.java)
        // The activity reference may have been cleared, and then no toast is shown.
        iActivity.curActivity()?.get()?.apply {
            Toast.makeText(this, content, Toast.LENGTH_SHORT).apply {
                show()
                VdsAgent.showToast(this)
            }
        }
    }

    // 发起http请求
    @ReactMethod
    fun performNetworkRequest(url: String, params: String, promise: Promise) {
        Log.e(TAG(), "performNetworkRequest -> url:$url params:$params")
        // url is a path appended to Restful.getBaseUrl(), not a full address.
        var realUrl = Restful.getBaseUrl() + url
        logInfo(realUrl)
        GlobalScope.launch(Dispatchers.IO) {
            val formBuilder = FormBody.Builder()
            // When params is not a JSON object, the promise resolves with the parse message and no
            // request is sent.
            val jsonObj = try {
                JSONObject(params)
            } catch (e: JSONException) {
                promise.resolve(e.message)
                return@launch
            }
            val iterator = jsonObj.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // Each top-level key becomes one form field. For example, {"page":1} is sent as
                // page=1.
                formBuilder.add(key, jsonObj.optString(key))
            }
            val body = formBuilder.build()
            val request = Request
                    .Builder()
                    .url(realUrl)
                    .post(body)
                    .build()
            val call = Restful.okHttpClient.newCall(request)
            // The call runs on OkHttp's own threads. Network errors and every HTTP response,
            // including non-2xx statuses, both resolve the promise, so JavaScript must read the
            // returned string to tell success from failure.
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    promise.resolve(e.message)
                }

                override fun onResponse(call: Call, response: Response) {
                    promise.resolve(Restful.readResponseBody(response.body()))
                }
            })
        }
    }

    @ReactMethod
    fun showPostSharePanel(json: String, promise: Promise) {
        // handleRnShare observes LiveData and uses the activity, so it must run on the main
        // thread.
        MainScope().launch(Dispatchers.Main) {
            handleRnShare(json, promise)
        }
    }

    private fun handleRnShare(content: String?, promise: Promise) {
        content?.let { params ->
            logInfo(params)
            val jsonobj: JSONObject = JSONObject(params)
            // post_id must be present as a JSON string, and is_self must be a JSON boolean, for
            // these casts to succeed.
            val id: String = jsonobj.get("post_id") as String
            val isSelf: Boolean = jsonobj.get("is_self") as Boolean
            if (isSelf) {
                val iActivity = loadServer(IActivityOwner::class.java)
                iActivity.curActivity()?.get()?.apply {
                    val liveData = MeteorShareOrInviteDialogFragment.showSelfSharePanel(this, "post", id)
                    // The observer is tied to the activity's lifecycle. The non-empty check also
                    // stops the reset to "" below from resolving the promise a second time.
                    liveData?.observe(this, Observer {
                        if (!it.isNullOrEmpty()) {
                            promise.resolve(it)
                            logInfo(it)
                            // 清空结果，避免再次订阅时重复回调
                            (liveData as MutableLiveData<String>).value = ""
                        }
                    })
                }
            } else {
                val iActivity = loadServer(IActivityOwner::class.java)
                iActivity.curActivity()?.get()?.apply {
                    // Only the panel opened differs from the self branch; the result is handled
                    // the same way.
                    val liveData = MeteorShareOrInviteDialogFragment.showSharePanel(this, "post", id)
                    liveData?.observe(this, Observer {
                        if (!it.isNullOrEmpty()) {
                            promise.resolve(it)
                            logInfo(it)
                            // 清空结果，避免再次订阅时重复回调
                            (liveData as MutableLiveData<String>).value = ""
                        }
                    })
                }
            }
        }
    }
}
