/*
 * Shows a report dialog listing reasons from the loaded config, sends the picked reason to the
 * server, and returns a LiveData for the outcome. submitReport reads the reason list for a key
 * from configLiveData and hands it to a ReportDialog through its arguments bundle. On selection, a
 * coroutine posts the target id, type and reason to the inspect endpoint. The one-line wrappers
 * differ only in which target type and reason key they pass: topic uses the collection reasons,
 * and post comments and replies use the post reasons.
 */
package app.image2

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import app.network.Http
import app.util.ResourceUtils
import app.toast.ToastUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.adventive.R
import com.zenmerex.router.BaseModel
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.zenmerex.ui.ReportDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ReportRepository {

    /**
     * Retrofit interface, created anew by Http.instance.createService on each selection; the three
     * fields are sent form-encoded.
     */
    interface ReportApi {
        @FormUrlEncoded
        @POST("/v1/inspect")
        suspend fun inspect(
            @Field("target_id") targetId: String,
            @Field("target_type") targetType: String,
            @Field("reason") reason: String
        ): BaseModel<JSONObject?>
    }

    /**
     * The LiveData emits only after a reason is picked and the request ends: true when ec is 0,
     * false otherwise, including when the request fails. With no config loaded, or no current
     * activity, no dialog is shown and nothing is ever emitted.
     */
    fun submitReport(targetId: String, targetType: String, reasonKey: String): MutableLiveData<Boolean> {
        val liveData = MutableLiveData<Boolean>()
        val config = AdjectiveInitiator.configLiveData.value
        config?.apply {
            val reasons = mutableListOf<String>()
            // The reason key picks one array under report_reasons, and each entry is read as a
            // string, so an array of three strings gives a dialog with those three reasons in the
            // same order.
            val arr = getAsJsonObject("report_reasons").getAsJsonArray(reasonKey)
            repeat(arr.size()) {
                reasons.add(arr[it].asString)
            }
            // Null when no activity is tracked; the dialog is still built below but is never
            // shown.
            val host = this@ReportRepository.loadServer(IActivityOwner::class.java).curActivity()?.get()
            val reportDialog = ReportDialog()
            reportDialog.arguments = Bundle().apply {
                putStringArrayList("post_all", ArrayList(reasons))
                putString("report_title", ResourceUtils.getString(R.string.meteor_inspect))
            }
            reportDialog.onReportSelected = {
                GlobalScope.launch(Dispatchers.Main) {
                    // Any exception from creating the service or from the call becomes null, which
                    // the ec check below treats as failure.
                    val r = try {
                        Http.instance.createService(ReportApi::class.java).inspect(targetId, targetType, it)
                    } catch (e: Exception) {
                        null
                    }
                    // Only ec 0 shows the success toast; a failure posts false without any
                    // message.
                    if (r?.ec == 0) {
                        liveData.postValue(true)
                        ToastUtils.showToastNoGravity(ResourceUtils.getString(R.string.meteor_inspect_success))
                    } else {
                        liveData.postValue(false)
                    }
                }
            }
            host?.apply {
                val fragmentManager = supportFragmentManager
                reportDialog.show(fragmentManager, "reportComment")
                VdsAgent.showDialogFragment(reportDialog, fragmentManager, "reportComment")
            }
        }
        return liveData
    }

    fun reportUser(targetId: String) = submitReport(targetId, "user", "user")

    fun reportPost(targetId: String) = submitReport(targetId, "post", "post")

    fun reportContent(targetId: String) = submitReport(targetId, "content", "content")

    fun reportCollection(targetId: String) = submitReport(targetId, "collection", "collection")

    fun reportTopic(targetId: String) = submitReport(targetId, "topic", "collection")

    fun reportPostComment(targetId: String) = submitReport(targetId, "post_comment", "post")

    fun reportPostReply(targetId: String) = submitReport(targetId, "post_reply", "post")
}
