/*
 * Sends a not-interested mark for a target to the server when the account service reports a login,
 * and otherwise calls the account service's doLogin instead. The request runs in a GlobalScope
 * coroutine on the main dispatcher through a Retrofit service built from NotInterestApi. A short
 * toast appears only when a response arrives with ec equal to 0.
 */
package app.image2

import android.widget.Toast
import app.network.Http
import app.util.AppContextHolder
import app.util.ResourceUtils
import com.zenmerex.adventive.R
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object NotInterestHelper {

    /**
     * 标记内容不感兴趣，未登录时跳转登录
     *
     * @param targetId   目标 ID
     * @param targetType 目标类型
     * @param traceInfo  追踪信息，可为空
     */
    fun reportNotInterest(targetId: String, targetType: String, traceInfo: String?) {
        if (loadServer(IAccount::class.java).isLogged()) {
            GlobalScope.launch(Dispatchers.Main) {
                val api = Http.instance.createService(NotInterestApi::class.java)
                val resp: BaseModel<Any>? = try {
                    // A null traceInfo is sent as an empty trace_info field, so the form always
                    // carries all three fields.
                    api.postNotInterested(targetId, targetType, traceInfo ?: "")
                } catch (e: Exception) {
                    // A failed request becomes a null response, which skips the toast, so failures
                    // give the user no feedback.
                    null
                }
                if (resp != null && resp.ec == 0) {
                    Toast.makeText(
                        AppContextHolder.get(),
                        ResourceUtils.getString(R.string.meteor_not_interested),
                        Toast.LENGTH_SHORT
                    ).showSafely()
                }
            }
        } else {
            loadServer(IAccount::class.java).doLogin()
        }
    }

    // ─── API 接口 ───────────────────────────────────────────────

    interface NotInterestApi {
        @FormUrlEncoded
        @POST("/v1/notInterested")
        suspend fun postNotInterested(
            @Field("target_id")   targetId: String,
            @Field("target_type") targetType: String,
            @Field("trace_info")  traceInfo: String
        ): BaseModel<Any>
    }
}
