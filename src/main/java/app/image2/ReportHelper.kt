/*
 * Shows a report dialog whose choices come from the remote config, then posts the chosen reason to
 * the server. reportWithReasons reads the string list under report_reasons and then the given
 * group from AdjectiveInitiator.configLiveData, and passes it to ReportDialog. When a reason is
 * selected, it submits a form through ReportApi in a GlobalScope coroutine. The returned LiveData
 * gets true for ec 0 and false on failure, and stays unset if the dialog is never shown. The
 * shortcut methods fix the target type and reason group, and several types share a group; for
 * example, reportTopic uses the collection reasons.
 */
package app.image2

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import app.network.Http
import app.toast.ToastUtils
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.router.BaseModel
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.zenmerex.ui.ReportDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.ArrayList

object ReportHelper {

    interface ReportApi {
        @FormUrlEncoded
        @POST("/v1/report")
        suspend fun submitReport(@FieldMap params: @JvmSuppressWildcards Map<String, String>): BaseModel<JSONObject>
    }

    /**
     * 核心方法：根据配置中 report_reasons 下对应分组的举报原因列表展示 ReportDialog
     *
     * @param targetId   被举报的目标 ID
     * @param targetType 被举报的目标类型
     * @param reasonGroup report_reasons 中的原因分组
     * @param extra      可选的额外字段
     */
    fun reportWithReasons(
        targetId: String,
        targetType: String,
        reasonGroup: String,
        extra: String? = null
    ): MutableLiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        // If the config has not loaded yet, the LiveData is returned at once and is never set.
        val config = AdjectiveInitiator.configLiveData.value ?: return result

        // 1. 从配置的 report_reasons -> [reasonGroup] 获取对应的 String 数组
        val reportReasons = ArrayList<String>()
        // A missing report_reasons object or a missing group also returns an unset LiveData, and
        // no dialog appears.
        if (config.has("report_reasons")) {
            val report_reasons = config.getAsJsonObject("report_reasons")
            if (report_reasons.has(reasonGroup)) {
                val groupReasons = report_reasons.getAsJsonArray(reasonGroup)
                for (j in 0 until groupReasons.size()) {
                    val reason = groupReasons.get(j).asString
                    reportReasons.add(reason)
                }
            } else return result
        } else return result

        // 2. 拿到当前的 Activity，弹出 ReportDialog
        val curActivity = loadServer(IActivityOwner::class.java).curActivity()?.get()
        ReportDialog().apply {
            arguments = Bundle().apply {
                // A copy of the collected reasons is passed in the dialog arguments under the key
                // post_all.
                putStringArrayList("post_all", ArrayList(reportReasons))
            }
            onReportSelected = { selectReason ->
                GlobalScope.launch(Dispatchers.Main) {
                    val map = mutableMapOf<String, String>()
                    map["target_id"]   = targetId
                    map["target_type"] = targetType
                    map["reason"]      = selectReason
                    // The extra field is added only when it is non-null, so reportMessage is the
                    // only shortcut that sends it.
                    if (extra != null) map["extra"] = extra

                    val resp = try {
                        val api = Http.instance.createService(ReportApi::class.java)
                        api.submitReport(map)
                    } catch (e: Exception) {
                        // An exception from creating the service or from the request posts false
                        // and ends the coroutine before resp is read.
                        result.postValue(false)
                        return@launch
                    }
                    // For example, ec 0 posts true and shows the success toast, while any other
                    // code, such as 1, posts false with no message.
                    if (resp.ec == 0) {
                        result.postValue(true)
                        ToastUtils.showToastNoGravity("举报成功")
                    } else {
                        result.postValue(false)
                    }
                }
            }
        }.show(curActivity?.supportFragmentManager ?: return result, "reportComment")

        return result
    }

    // ─── 各类型举报快捷方法 ────────────────────────────────────────────────────────────────────────

    /** 举报内容弹幕 */
    fun reportContentBarrage(targetId: String) =
        reportWithReasons(targetId, "content_barrage", "comment_reply")

    /** 举报合集 */
    fun reportCollection(targetId: String) =
        reportWithReasons(targetId, "collection", "collection")

    /** 举报内容评论 */
    fun reportContentComment(targetId: String) =
        reportWithReasons(targetId, "content_comment", "comment_reply")

    /** 举报内容回复 */
    fun reportContentReply(targetId: String) =
        reportWithReasons(targetId, "content_reply", "comment_reply")

    /** 举报内容本体 */
    fun reportContent(targetId: String) =
        reportWithReasons(targetId, "content", "content")

    /** 举报帖子 */
    fun reportPost(targetId: String) =
        reportWithReasons(targetId, "post", "post")

    /** 举报帖子评论 */
    fun reportPostComment(targetId: String) =
        reportWithReasons(targetId, "post_comment", "post")

    /** 举报帖子评论回复 */
    fun reportPostReply(targetId: String) =
        reportWithReasons(targetId, "post_reply", "post")

    /** 举报小组 */
    fun reportGroup(groupId: String) =
        reportWithReasons(groupId, "group", "post")

    /**
     * 举报聊天消息
     * @param msgId 消息ID
     * @param extra 额外字段
     */
    fun reportMessage(msgId: String, extra: String) =
        reportWithReasons(msgId, "im_message", "im_message", extra)

    /** 举报话题 */
    fun reportTopic(targetId: String) =
        reportWithReasons(targetId, "topic", "collection")

    /** 举报用户 */
    fun reportUser(targetId: String) =
        reportWithReasons(targetId, "user", "user")
}
