/*
 * Builds the app's HTTP clients and Retrofit instances and reacts to special server result codes.
 * ClientConfig turns timeouts, dispatcher limits and interceptors into one client plus one
 * Retrofit, and the default config backs okHttpClient, createService and all of its aliases. The
 * code handlers run in GlobalScope on the main dispatcher: reLogin and encryptionErr request the
 * app config with the public key from getCommonParams, and fetchAppConfigState only records the
 * outcome, all through the shared volatile flags. createJsonService wraps every call so that extra
 * or paging params are merged into form bodies, and PagingState carries cursor values from each
 * response into later requests.
 */
package app.network

import android.os.Build
import androidx.lifecycle.MutableLiveData
import app.image2.BuildConfig
import app.crypto.CryptoHelper
import app.log.DebugLog
import app.util.AppContextHolder as AppContext
import app.util.AppInfo
import app.util.DeviceInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Dispatcher
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.POST
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

object Http {
    @Volatile
    var deviceToken: String? = null
    var sessionId: String? = null
    @Volatile
    var sessionValid: Boolean = false
    //app配置是否获取成功
    @Volatile
    var appConfigFetchSuccess = false
    /**
     * Declared before defaultConfig, so this is set to a lenient Gson while Http initializes, and
     * every later ClientConfig replaces it with a new instance.
     */
    var gson: Gson? = null

    /**
     * Official builds use the fixed host; other builds read an override from the owner_kv MMKV
     * store under the cache dir and fall back to the beta host when the key or the store is
     * missing.
     */
    fun getBaseUrl(): String {
        return if(BuildConfig.HTTP_OFFICIAL) {
            "https://api.service.example"
        } else {
            //测试环境从mmkv读取调试地址
            val mmkv = MMKV.mmkvWithID("owner_kv", "${AppContext.sContext.cacheDir}/mmkv_3")
            mmkv?.decodeString("key_base_url", "http://beta-api.service.example") ?: "http://beta-api.service.example"
        }
    }

    /**
     * Same lookup as getBaseUrl, with key_base_h5_url and its own beta fallback.
     */
    fun getH5BaseUrl(): String {
        return if(BuildConfig.HTTP_OFFICIAL) {
            "https://m.service.example"
        } else {
            val mmkv = MMKV.mmkvWithID("owner_kv", "${AppContext.sContext.cacheDir}/mmkv_3")
            mmkv?.decodeString("key_base_h5_url", "http://beta-m.service.example") ?: "http://beta-m.service.example"
        }
    }

    /**
     * onResult copies cursor fields from each response's data object into params, and buildParams
     * turns them into the next request's offset; postValue lets onResult run off the main thread.
     */
    class PagingState(val hasMore: MutableLiveData<Boolean>): PagingCallback {
        val params = mutableMapOf<String, String>()

        override fun onResult(result: JSONObject) {
            // A response with no data key leaves params and hasMore untouched; org.json's
            // getJSONObject throws if data exists but is not an object.
            result.takeIf { it.has("data") }?.getJSONObject("data")?.apply {
                if (has("last_score")) {
                    params["last_score"] = optString("last_score")
                }
                if (has("next_offset")) {
                    params["next_offset"] = optString("next_offset")
                }
                // has_more is an int flag where only 1 means more, and has_next is a boolean; when
                // both exist only has_more is used.
                if (has("has_more")) {
                    hasMore.postValue(optInt("has_more") == 1)
                }else if (has("has_next")) {
                    hasMore.postValue(optBoolean("has_next"))
                }
            }
        }

        /**
         * Example: after data with next_offset 20 and last_score 7.5 this gives offset=20 and
         * last_score=7.5; before any response it gives 0 and 0. next_offset is then removed, so if
         * the next response lacks it, the following build sends offset 0 again.
         */
        override fun buildParams(): Map<String, String> {
            //需要获取下一页其实就是offset
            params["offset"] = params["next_offset"] ?: "0"
            params["last_score"] = params["last_score"] ?: "0"
            params.remove("next_offset")

            // This is the live map, not a snapshot, so later onResult calls change what holders of
            // it see.
            return params
        }
    }

    /**
     * createPagedService reads buildParams once, when it builds the service.
     */
    interface PagingCallback: JsonCallback<JSONObject> {
        fun buildParams(): Map<String, String>
    }

    interface JsonCallback<T> {
        fun onResult(result: T)
    }

    /**
     * Timeouts are in seconds. If expand is given, the builder it returns is the one that gets
     * built.
     */
    class ClientConfig(val maxRequests: Int = 50,
                       val maxRequestsPerHost: Int = 10,
                       val expand: ((OkHttpClient.Builder) -> OkHttpClient.Builder)? = null,
                       val readTimeout: Long = 15L,
                       val writeTimeout: Long = 15L,
                       val connectTimeout: Long = 10L) {
        /**
         * CustomHeadInterceptor is on every client from every config, and redirects are followed.
         */
        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .dispatcher(Dispatcher().apply {
                this.maxRequests = this@ClientConfig.maxRequests
                this.maxRequestsPerHost = this@ClientConfig.maxRequestsPerHost
            })
            .addInterceptor(CustomHeadInterceptor())
            .followRedirects(true)

        val client: OkHttpClient = if (expand == null) {
            clientBuilder.build()
        } else {
            expand!!(clientBuilder).build()
        }

        /**
         * Property initializers and init blocks run in source order, so client is built before
         * gson is set and retrofit after it.
         */
        init {
            Http.gson = GsonBuilder().setLenient().create()
        }

        /**
         * The base URL is read once here, so a changed debug URL in MMKV reaches only configs
         * built later; defaultConfig and createJsonService keep the value from Http
         * initialization.
         */
        val retrofit = Retrofit.Builder()
            .baseUrl(getBaseUrl())
            .addConverterFactory(
                ResponseConverterFactory(GsonConverterFactory.create())
            )
            .client(client)
            .build()
    }

    private val defaultConfig = ClientConfig()
    /**
     * Sixty-second timeouts, at most 10 concurrent requests, and a RetryInterceptor built with
     * 1000 on top of the common interceptor.
     */
    val timeoutConfig =
        ClientConfig(maxRequests = 10, expand = { it.addInterceptor(RetryInterceptor(1000)) },
            readTimeout = 60L, writeTimeout = 60L, connectTimeout = 60L)

    /**
     * createJsonService also sends its calls through this client.
     */
    val okHttpClient: OkHttpClient = defaultConfig.client

    private val retrofit: Retrofit = defaultConfig.retrofit
    private const val deviceModel = "xiaomi"
    /**
     * Read fresh on each call: wao/versionName Android/versionCode, then model, Android release,
     * language_country, manufacturer and the fixed device label in parentheses.
     */
    fun getUserAgent(): String {
        val appVersion = AppInfo.getVersionName(AdjectiveInitiator.context)
        val appVersionCode = AppInfo.getVersionCode(AdjectiveInitiator.context)
        URLEncoder.encode(AppInfo.getChannelName(AdjectiveInitiator.context), "UTF-8")
        val androidVersion = Build.VERSION.RELEASE
        val language = Locale.getDefault().language
        val country = Locale.getDefault().country
        return "wao/$appVersion Android/$appVersionCode (${DeviceInfo.getModel()}; Android $androidVersion; ${language}_${country}; ${DeviceInfo.getManufacturer()}; $deviceModel)"
    }

    var userToken = ""
    //初始化keyPair并带上公钥
    private fun getCommonParams(): Map<String, String> {
        CryptoHelper.init(AppContext.sContext)
        val params = mutableMapOf<String, String>()
        params["cPublicKey"] = CryptoHelper.getPublicKey()

        return params
    }
    /**
     * Each branch looks up the account service again through loadServer.
     */
    private fun toggleLogin() {
        if (loadServer(this, IAccount::class.java).isLogged()) {
            loadServer(this, IAccount::class.java).doLogout<Any>()
        } else {
            loadServer(this, IAccount::class.java).doLogin()
        }
    }
    /**返回值900001 需要绑定手机号*/
    fun needBindPhoneNumber(code: Int) {
        // Other codes do nothing, and the bind call is launched on the main dispatcher, so the
        // caller returns without waiting for it.
        if (code == 900001) {
            GlobalScope.launch(Dispatchers.Main) {
                loadServer(this, IAccount::class.java).doBind()
            }
        }
    }
    /**需要执行请求app配置服务*/
    //返回值900002 请求app配置服务
    fun encryptionErr(code: Int) {
        // If ec is not 0, the flag becomes false and the handler calls itself after 3 seconds, so
        // it keeps retrying until ec is 0. An IOException ends the loop without retrying. Example:
        // ec 5 and then 0 means false, a 3 second wait, then true.
        if (code == 900002) {
            GlobalScope.launch(Dispatchers.Main) {
                val configModel = try {
                    createService(AdjectiveInitiator.AppConfigApi::class.java).postAppConfig(getCommonParams())
                } catch (e: IOException) {
                    e.printStackTrace()
                    return@launch
                }
                appConfigFetchSuccess = configModel.ec == 0
                if (configModel.ec != 0) {
                    delay(3000)
                    encryptionErr(900002)
                }
            }

        }
    }
    /**返回403时重新请求app配置并切换登录状态*/
    fun reLogin(annotations: Array<Annotation>?, code: Int) {
        // The IM interval is stopped before the path check, so a 403 from the news counter still
        // stops it but does nothing else. For other paths the app config is requested, and the
        // login state is toggled only when ec is 0.
        GlobalScope.launch(Dispatchers.Main) {
            if (code != 403) {
                return@launch
            }
            loadServer(this, IIm::class.java).stopInterval()
            val postUrl = fetchResponseUrl(annotations)//请求的接口
            if (postUrl.contains("/v1/news/counter") || (postUrl == "/v1/news/counter")) {
                return@launch
            }
            val configModel = try {
                createService(AdjectiveInitiator.AppConfigApi::class.java).postAppConfig(getCommonParams())
            } catch (e: IOException) {
                e.printStackTrace()
                return@launch
            }
            if (configModel.ec == 0) {
                withContext(Dispatchers.Main) {
                    toggleLogin()
                }
            }
        }
    }

    suspend fun fetchResponseUrl(annotations: Array<Annotation>?): String = suspendCancellableCoroutine { continuation ->
        val postUrl: String? = (annotations?.firstOrNull { it is POST } as? POST)?.value
        postUrl?.let {
            DebugLog.log("fetchResponseUrl-------$it")
            continuation.resume(it)
        } ?: continuation.resume("")
    }
    /**请求app配置接口时记录是否获取成功*/
    fun fetchAppConfigState(annotations: Array<Annotation>?, code: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            val postUrl = fetchResponseUrl(annotations)//请求的接口
            // Only app-config paths update the flag, true only for code 0; other paths leave it as
            // it was.
            if (postUrl.contains("/v1/app/config") || (postUrl == "/v1/app/config")) {
                appConfigFetchSuccess = code == 0
                DebugLog.log("fetchAppConfigState-----isFetchAppConfigSuccess----${appConfigFetchSuccess}")
            }
        }

    }
    fun getPostUrl(annotations: Array<Annotation>?): String {
        return (annotations?.firstOrNull { it is POST } as? POST)?.value ?: ""
    }


    /**
     * Buffers the whole body and reads a clone of the buffer, so the body's own source is not
     * consumed. The charset comes from Content-Type and is UTF-8 when there is none or it is
     * unsupported. A null body gives null.
     */
    @Throws(IOException::class)
    fun readResponseBody(body: ResponseBody?): String? = body?.let {
        val charset = Charset.forName("UTF-8")
        val source = body.source()
        source.request(Long.MAX_VALUE) // Buffer the entire body.
        val buffer = source.buffer()

        val contentType = body.contentType()
        val responseCharset = if (contentType != null) {
            try {
                contentType.charset(charset)
            } catch (e: UnsupportedCharsetException) {
                e.printStackTrace()
                charset
            }
        } else {
            charset
        }
        buffer.clone().readString(responseCharset)
    }

    /**
     * Every service shares the default client and the base URL read at initialization.
     */
    fun <T> createService(service: Class<T>): T = retrofit.create(service)

    // Callers reach Http under other names (ServiceRegistry, ApiClient, KRetrofit, GsonHolder, ...)
    // and through these other forms of the same members.
    @JvmField val instance = this
    val GsonHolder get() = this
    fun <T> create(service: Class<T>) = createService(service)
    fun <T> createApi(service: Class<T>) = createService(service)
    fun <T> getApi(service: Class<T>) = createService(service)
    fun <T> getService(service: Class<T>) = createService(service)
    fun <T> service(service: Class<T>) = createService(service)
    fun <T> loadService(service: Class<T>) = createService(service)
    /**
     * Allows the indexing form Http[Api::class.java].
     */
    operator fun <T> get(service: Class<T>) = createService(service)
    fun gson() = gson
    @JvmName("gsonOf") fun getGson() = gson
    fun mediaHost() = getBaseUrl()
    @get:JvmName("baseUrl") val baseUrl get() = getBaseUrl()
    @get:JvmName("h5BaseUrl") val h5BaseUrl get() = getH5BaseUrl()
    @get:JvmName("userAgent") val userAgent get() = getUserAgent()

    /**
     * buildParams runs once, but the live map it returns is captured, so each later call sends the
     * map as it stands then, including values onResult has written since.
     */
    fun <T> createPagedService(service: Class<T>, paging: PagingCallback): T {
        return createJsonService(service, paging.buildParams(), paging)
    }

    /**
     * Builds a separate Retrofit on the default base URL whose converter hands parsed JSON to
     * callBack, with a call factory that rewrites each request before it is sent.
     */
    fun <T> createJsonService(service: Class<T>, params: Map<String, String>, callBack: JsonCallback<JSONObject>): T {
        val jsonFactory = JsonConverterFactory.create(callBack)
        return with(Retrofit.Builder()) {
            baseUrl(retrofit.baseUrl())
            addConverterFactory(ResponseConverterFactory(jsonFactory))
            callFactory(object: Call.Factory{
                override fun newCall(request: Request): Call {
                    return with(request.newBuilder()) {
                        val builder = FormBody.Builder()
                        if (params != null) {
                            val originalBody = request.body()
                            // Params are merged only into an existing FormBody: extra params
                            // first, then the original fields, added as already encoded. Example:
                            // params offset=20 and form a=1 give offset=20&a=1. Any other body, or
                            // none, becomes an empty form POST.
                            if (originalBody is FormBody) {
                                params.forEach { (k, v) ->
                                    builder.addEncoded(k, v)
                                }
                                for(i in 0 until originalBody.size()) {
                                    builder.addEncoded(originalBody.encodedName(i), originalBody.encodedValue(i))
                                }
                            }
                            post(builder.build())
                        }
                        // The rewritten request goes through the shared default client, so its
                        // interceptors and timeouts apply.
                        okHttpClient.newCall(build())
                    }
                }
            })
            build()
        }.create(service)
    }
}
