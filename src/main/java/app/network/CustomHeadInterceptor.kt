/*
 * Intercepts every OkHttp call to attach identity headers, optionally encrypt the outgoing body,
 * and rewrite the response so callers get HTTP 200 with a JSON envelope of ec, em and data. The
 * config endpoint's response sets the shared Http.sessionValid flag. While that flag is true,
 * other requests have their bodies encrypted into one form field and their successful responses
 * decrypted through CryptoHelper. Failed HTTP codes and thrown exceptions both become error
 * envelopes, and exceptions may also raise a toast.
 */
package app.network

import com.zenmerex.router.aliyun.IRemoteLog
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.image2.AppUiUtils
import app.crypto.CryptoHelper
import app.device.DeviceIdEncoder
import app.log.DebugLog
import app.util.NetworkUtils
import app.util.ResourceUtils
import app.util.AppContextHolder
import com.growingio.android.sdk.collection.AbstractGrowingIO
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.adventive.R
import com.zenmerex.router.ServerFinder
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.json.JSONObject
import java.net.HttpURLConnection
import java.nio.charset.Charset

/**
 * 请求头部的拦截处理
 *
 */
class CustomHeadInterceptor : Interceptor {
    //表单Form提交body的key
    val bodyParamKey = "mzip"
    /**
     * Keys read from the data.security object of the config response: enable sets
     * Http.sessionValid, while pubkey and sign go to signature verification.
     */
    val securityKey = "security"
    val publicKeyName = "pubkey"
    val signKeyName = "sign"
    val enableKeyName = "enable"

    /**
     * Requests whose path ends with this are never wrapped, and their responses are parsed for the
     * security block instead of being decrypted.
     */
    private val configPath = "/v1/app/config"

    /**
     * Launched without waiting on the main dispatcher; intercept calls this when a response fails
     * to decrypt.
     */
    fun fetchMCryptoInfo() {
        GlobalScope.launch(Dispatchers.Main) {
            Http.createService(AdjectiveInitiator.AppConfigApi::class.java).postAppConfig(getCryptoParams())
        }
    }

    //加密秘钥的相关配置参数
    private fun getCryptoParams(): Map<String, String> {
        //加密配置
        CryptoHelper.init(AppContextHolder.sContext)
        // init runs before getPublicKey, and the map holds the single entry cPublicKey.
        return mutableMapOf("cPublicKey" to CryptoHelper.getPublicKey())
    }

    /**
     * Serialises the body into a buffer and decodes it with the body's declared charset, falling
     * back to UTF-8; a missing body becomes an empty string before encryption.
     */
    private fun encryptBody(httpRequest: Request): String? {
        var body = httpRequest.body()?.let { body ->
            val buffer = Buffer()
            body.writeTo(buffer)
            val charset = body.contentType()?.charset(Charset.forName("utf-8")) ?: Charset.forName("utf-8")
            buffer.readString(charset)
        } ?: ""

        return CryptoHelper.encrypt(body)
    }

    /**
     * Replaces the builder's body in place, so it must run after the headers are added and before
     * the request is built for proceed. Nothing changes while Http.sessionValid is false or for
     * the config path; the upload path goes to multipart handling, and every other path gets a
     * form body with one mzip field.
     */
    private fun wrapFormBody(request: Request.Builder) {
        val valid = Http.sessionValid
        if (!valid) {
            return
        }

        val bodyParams = FormBody.Builder()
        // Uses the path only, so query strings do not affect the endsWith checks.
        val url = request.build().url().url().path
        if (url.endsWith(configPath)) {
            return
        }

        if (url.endsWith("/v1/media/upload")) {
            wrapMultipartBody(request)
        } else {
            val httpRequest = request.build()
            val ebody = encryptBody(httpRequest)
            bodyParams.add(bodyParamKey, ebody)
            // The decrypt round-trip is only logged, as a view of what was sent.
            if (ebody != null) {
                DebugLog.log("发送的body解密---" + CryptoHelper.decrypt(ebody))
            }
            //更新request的body
            request.post(bodyParams.build())
        }
    }

    /**
     * Joins every text part into key=value&key=value, encrypts that into one mzip part, and then
     * copies the file parts unchanged after it. For example, fields a=1 and b=2 give a=1&b=2
     * before encryption. A body that is not a MultipartBody is left alone.
     */
    private fun wrapMultipartBody(request: Request.Builder) {
        val currentThread = Thread.currentThread()
        val nameStr = "------------Thread---" + currentThread.name
        DebugLog.log(nameStr)

        val bodyParams = MultipartBody.Builder()
        val requestBody = request.build().body()
        if (requestBody is MultipartBody) {
            val buffWriter = Buffer()
            var bodyEncryptStr = ""
            val parts = requestBody.parts()
            parts.forEach { part ->
                val contentType = part.body().contentType().toString()
                // Any content type string other than exactly multipart/form-data counts as a text
                // field, including a missing type, which prints as null.
                if (contentType != "multipart/form-data") {
                    part.headers()?.let {
                        for (i in 0 until it.names().size) {
                            val value = it.value(i)
                            // Only the first header value containing form-data; name=" is used,
                            // and the prefix and all quotes are stripped to leave the field name.
                            if (it.value(i).contains("form-data; name=\"")) {
                                val keyName =
                                    value.replace("form-data; name=\"", "").replace("\"", "")
                                // readString empties the shared buffer each time, so value holds
                                // only this part's bytes.
                                part.body().writeTo(buffWriter)
                                val charset = Charset.forName("utf-8")
                                val value = buffWriter.readString(charset)
                                if (bodyEncryptStr.isEmpty()) {
                                    bodyEncryptStr += (keyName + "=" + value)
                                } else {
                                    bodyEncryptStr += ("&" + keyName + "=" + value)
                                }
                                break
                            }
                        }
                    }
                }
            }

            // When no text part was found, the mzip part is left out.
            if (bodyEncryptStr.isNotEmpty()) {
                val ebodyEncryptStr = CryptoHelper.encrypt(bodyEncryptStr)
                bodyParams.addFormDataPart(bodyParamKey, ebodyEncryptStr)
            }

            parts.forEach { part ->
                val contentType = part.body().contentType().toString()
                if (contentType == "multipart/form-data") {
                    bodyParams.addPart(part)
                }
            }

            // MultipartBody.Builder generates its own boundary, so the original boundary is not
            // kept.
            bodyParams.setType(MediaType.parse("multipart/form-data"))
            request.post(bodyParams.build())
        }
    }

    /**
     * Toasts the error text, not the path. It does so only when the error does not mention
     * NullPointerException, the path is not the news counter, the process is resumed, and an
     * activity owner and current activity exist. LogExceptionHandler logs failures inside the
     * coroutine.
     */
    private fun showToast(content: String?, log: String?) {
        if (log?.contains("NullPointerException") == true) {
            return
        }

        GlobalScope.launch(Dispatchers.Main + LogExceptionHandler()) {
            if (content?.endsWith("/v1/news/counter") == true || content == "/v1/news/counter") {
                return@launch
            }

            val lifeCycle = ProcessLifecycleOwner.get().lifecycle
            if (lifeCycle.currentState != Lifecycle.State.RESUMED) {
                return@launch
            }

            // Checks that an IActivityOwner service is registered before loadServer is asked for
            // it.
            if (ServerFinder.load(IActivityOwner::class.java).isNullOrEmpty()) {
                return@launch
            }

            val activity = loadServer(IActivityOwner::class.java).curActivity()?.get()
                ?: return@launch
            AppUiUtils.showSafely(Toast.makeText(activity, log, Toast.LENGTH_SHORT))
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Declared before try so the catch block can log and toast the path; it stays null if the
        // failure comes earlier.
        var replacePath: String? = null

        try {
            // An empty Http.userToken is filled from the GrowingIO device id, which is later sent
            // as the Uuid header.
            if (Http.userToken.isNullOrEmpty()) {
                val instance = AbstractGrowingIO.getInstance()
                if (instance != null) {
                    instance.deviceId?.let {
                        Http.userToken = it
                    }
                }
            }
            val request = chain.request()
            val builder = request.newBuilder()

            // An empty Http.deviceToken is restored from the user info stored in MMKV under
            // key_user_info and then sent as the api_session cookie.
            if (Http.deviceToken.isNullOrEmpty()) {
                var userInfo = MMKV.defaultMMKV().decodeParcelable<UserLiteModel.Result>(
                    "key_user_info",
                    UserLiteModel.Result::class.java
                )
                DebugLog.log("session已空------->" + request.url().url().path + "----userInfo--" + (userInfo != null))
                if (userInfo != null) {
                    userInfo.session?.let {
                        Http.deviceToken = it
                    }
                }
            }

            val sessionId = Http.deviceToken
            if (sessionId != null) {
                // addHeader appends rather than replaces, and the built Request is discarded, so
                // only the builder's state matters.
                builder.addHeader("Cookie", "api_session=$sessionId").build()
            }

            // Http.sessionId is overwritten on every request with the user agent string before it
            // is sent as User-Agent.
            Http.sessionId = Http.getUserAgent()
            builder.addHeader("User-Agent", Http.sessionId!!)
                .addHeader("Net", NetworkUtils.getNetworkType())
                .addHeader("Uuid", Http.userToken)
                .build()

            var context = AdjectiveInitiator.context
            if (null != context) {
                builder.addHeader("Aliyun-DeviceId", DeviceIdEncoder.encode(context))
            }

            // Runs after all headers are set because it rebuilds from this builder and may switch
            // the method to POST.
            wrapFormBody(builder)

            val urlPath = request.url().url().path
            replacePath = urlPath

            loadServer(IRemoteLog::class.java).reportLog("key_net_data_record", "->", "$replacePath")

            var response = chain.proceed(builder.build())
            var newResponse: Response? = null

            // Non-2xx responses become 200 with ec set to the HTTP code and em set to the quoted
            // message. For example, 404 Not Found gives {"ec":404,"em": "Not Found","data": {}}.
            if (!response.isSuccessful) {
                val rMediaType = response.body()?.contentType()
                response.body()?.close()
                val content = "{\"ec\":${response.code()},\"em\": ${JSONObject.quote(response.message())},\"data\": {}}"
                newResponse = response.newBuilder()
                    .code(HttpURLConnection.HTTP_OK) // 修改 code 为 200 表示成功，业务内错误信息根据 ec 字段自行处理
                    .body(ResponseBody.create(rMediaType, content))
                    .build()
            } else if (response.isSuccessful) {
                // The path of the request as sent, after wrapFormBody.
                val newPath = builder.build().url().url().path
                if (newPath.endsWith(configPath)) {
                    // string() consumes the body, so a new response body is built from result.
                    val result = response.body()?.string()
                    if (result != null) {
                        val json = JSONObject(result)
                        // getJSONObject throws if data is missing, which leads to the catch block
                        // and an ec -1 envelope.
                        val data = json.getJSONObject("data")
                        val rMediaType = response.body()?.contentType()
                        if (data.has(securityKey)) {
                            val security = data.getJSONObject(securityKey)
                            // This flag drives encryption of every later request and decryption of
                            // later responses; a config without a security block leaves it
                            // unchanged.
                            Http.sessionValid = security.getBoolean(enableKeyName)
                            if (Http.sessionValid) {
                                val pubKey = security.getString(publicKeyName)
                                val sign = security.getString(signKeyName)
                                // The verification result only affects this log line, because
                                // sessionValid is already set from enable.
                                if (CryptoHelper.verifySignature(pubKey, sign)) {
                                    DebugLog.log("创建加密密钥成功-----")
                                }
                            }
                        }
                        newResponse = response.newBuilder()
                            .code(HttpURLConnection.HTTP_OK) // 修改 code 为 200 表示成功，业务内错误信息根据 ec 字段自行处理
                            .body(ResponseBody.create(rMediaType, result))
                            .build()
                    }
                } else {
                    // While sessionValid is false, successful non-config responses pass through
                    // untouched.
                    if (Http.sessionValid) {
                        //请求成功 然后对加密的响应解密
                        val rMediaType = response.body()?.contentType()
                        val result = response.body()?.string()
                        if (result != null) {
                            DebugLog.log(result)
                            val dcrypt = CryptoHelper.decrypt(result)
                            if (dcrypt != null) {
                                DebugLog.log("--url----->" + newPath + "----res-" + dcrypt)
                                newResponse = response.newBuilder()
                                    .code(HttpURLConnection.HTTP_OK) // 修改 code 为 200 表示成功，业务内错误信息根据 ec 字段自行处理
                                    .body(ResponseBody.create(rMediaType, dcrypt))
                                    .build()

                            } else {
                                // A null decrypt requests a fresh config and returns an ec -1
                                // envelope with a string resource message at once.
                                fetchMCryptoInfo()
                                DebugLog.log("--url--null->" + newPath)
                                val errorBody = "{\"ec\":-1,\"em\": \"" + ResourceUtils.getString(R.string.meteor_strive_load_data) + "\",\"data\": {}}"
                                newResponse = Response.Builder()
                                    .code(200) // 修改 code 为 200 表示成功，业务内错误信息根据 ec 字段自行处理
                                    .protocol(Protocol.HTTP_1_1)
                                    .message("")
                                    .request(chain.request())
                                    .body(ResponseBody.create(MediaType.get("application/json; charset=utf-8"), errorBody))
                                    .build()
                                return newResponse
                            }

                        }
                    }
                }
            }

            // newResponse is still null for successful responses that were left as they are.
            return newResponse ?: response
        } catch (ee: Throwable) {
            // Any Throwable from header setup, wrapping, proceed or response handling becomes a
            // 200 envelope with ec -1 instead of reaching the caller.
            ee.printStackTrace()
            val errorContent = ee.toString()
            showToast(replacePath, errorContent)
            var errorBody = if (ee.message != null) {
                DebugLog.log(ee.message!!)
                var errMsg = ee.message!!
                // Messages that start, compared in lowercase, with failed to connect to or unable
                // to resolve host are replaced by one string resource; others are kept as they
                // are.
                if (ee.message!!.lowercase().startsWith("failed to connect to")) {
                    errMsg = ResourceUtils.getString(R.string.meteor_net_not)
                } else if (ee.message!!.lowercase().startsWith("unable to resolve host")) {
                    errMsg = ResourceUtils.getString(R.string.meteor_net_not)
                }
                // Only exceptions that have a message are reported to the remote log.
                loadServer(IRemoteLog::class.java).reportLog("key_net_data_record", "<-", replacePath + " ${ee.message}}")
                errMsg
            } else {
                errorContent
            }
            // A null or empty message falls back to a generic string resource.
            errorBody = if (errorBody.isNullOrEmpty()) {
                ResourceUtils.getString(R.string.meteor_fetch_data_err)
            } else {
                errorBody
            }

            // quote escapes the message, so any characters in it keep the JSON valid.
            val content = "{\"ec\":-1,\"em\": ${JSONObject.quote(errorBody)},\"data\": {}}"
            val newResponse = Response.Builder()
                .code(200) // 修改 code 为 200 表示成功，业务内错误信息根据 ec 字段自行处理
                .protocol(Protocol.HTTP_1_1)
                .message("")
                .request(chain.request())
                .body(ResponseBody.create(MediaType.get("application/json; charset=utf-8"), content))
                .build()
            return newResponse
        }
    }
}
