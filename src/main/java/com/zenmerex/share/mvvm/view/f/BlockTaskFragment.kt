/*
 * A fragment with no layout of its own that blocks or unblocks one user. setBlockArguments stores
 * an option, nickname and target id, and runBlockAction acts on them either at once, if the
 * fragment is added, or later from onCreate. For the block option it fetches the user's nickname,
 * shows a confirmation dialog through resolveBlockTarget and showBlockDialog, and onResult sends
 * the block request. Unblock is sent directly with no dialog. Every request runs in one MainScope
 * whose handler logs failures, and onDetach cancels it.
 */
package com.zenmerex.share.mvvm.view.f

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.navigation.ActivityUtils
import app.network.Http
import app.toast.ToastUtils
import app.util.ResourceUtils
import com.google.gson.JsonObject
import com.zenmerex.router.BaseModel
import com.zenmerex.router.im.UserInfoList
import com.zenmerex.router.loadServer
import com.zenmerex.router.share.IBlock
import com.zenmerex.share.R
import com.zenmerex.share.mvvm.view.dialog.MeteorBlockDialogFragment
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class BlockTaskFragment : Fragment(), MeteorBlockDialogFragment.BlockListener {

    private var option : String? = null
    private var nickname : String? = null
    private var targetId : String? = null
    /**
     * Time in milliseconds of the last dialog shown; starting at 0 lets the first call pass the
     * one-second throttle.
     */
    private var lastDialogTime : Long = 0
    /**
     * Retrofit service with form-encoded POSTs, each wrapping its payload in BaseModel with ec and
     * em fields.
     */
    interface BlockApi {


        @FormUrlEncoded
        @POST("/v1/user/infos")
        suspend fun getUserInfos(@Field("remote_ids") ids: String): BaseModel<UserInfoList>


        @FormUrlEncoded
        @POST("/v1/user/relation/block")
        suspend fun blockUser(@Field("remote_id") uid: String?): BaseModel<JsonObject>


        @FormUrlEncoded
        @POST("/v1/user/relation/unBlock")
        suspend fun unblockUser(@Field("remote_id") uid: String?): BaseModel<JsonObject>
    }


    override fun onResult(result: Boolean) {
        //direction reversal. so negative is confirm.
        MeteorBlockDialogFragment.dismiss(this)
        // The dialog's confirm button carries the cancel text and its cancel button the block
        // text, so false here means the user chose block.
        if (!result) {
            sendBlockRequest()
        }
    }

    /**
     * 解析拉黑目标
     * @block [nickname] 用户昵称
     */
    private fun resolveBlockTarget(nickname: String?) {
        // With no nickname, the first user returned for targetId supplies it; an empty list or
        // null nickname shows no dialog and no toast.
        if (nickname.isNullOrEmpty()) {
            scope.launch(Dispatchers.Main) {
                val targetId = targetId ?: return@launch
                val api = Http.instance.createService(BlockApi::class.java)
                val response = api.getUserInfos(targetId)
                if (response?.data?.users?.isNotEmpty() == true) {
                    val userNickname = response?.data?.users?.get(0)?.nickname
                    userNickname?.let {
                        showBlockDialog(it)
                    }
                }
            }
        } else {
            showBlockDialog(nickname)
        }
    }

    /**
     * The action runs at once if the fragment is already added. Otherwise onCreate calls
     * runBlockAction, so an option stored before creation is acted on there.
     */
    fun setBlockArguments(option: String, nickname: String?, targetId: String){
        this.option = option
        this.nickname = nickname
        this.targetId = targetId
        if (isAdded) runBlockAction()
    }

    /**
     * 发送拉黑请求
     */
    private fun sendBlockRequest() {
        scope.launch(Dispatchers.Main) {
            val targetId = targetId ?: return@launch
            val api = Http.instance.createService(BlockApi::class.java)
            val response = api.blockUser(targetId)
            if (response?.ec == 0) {
                ToastUtils.showToastCatching(ResourceUtils.getString(R.string.meteor_block_hint_Toast))
                // Observers of IBlock's block-state LiveData receive the target id; a successful
                // unblock posts the same way.
                loadServer(IBlock::class.java).blockStateLiveData()?.postValue(targetId)
            } else {
                ToastUtils.showToastCatching(response?.em)
            }
        }
    }

    /*
    * 显示拉黑对话框
    * @block [nickname] 要操作的用户昵称
    *  desc：防止短时间内重复弹框
   */
    private fun showBlockDialog(nickname: String?) {
        // Example: a second call 600 ms after a shown dialog returns here; the timestamp is only
        // updated once a dialog is actually shown.
        if (System.currentTimeMillis() - lastDialogTime < 1000) return
        ActivityUtils.logObject("---handleMeteorBlockDialog-----$nickname")
        val title = getString(R.string.meteor_block_hint)
        val confirm = getString(R.string.collection_new_folder_cancel)
        val cancel = getString(R.string.meteor_block)
        // The request code lets the dialog deliver its choice back to this fragment's onResult.
        MeteorBlockDialogFragment.show(this,dialogRequestCode,"CacheClearDialogFragment", nickname.orEmpty(), title, confirm, cancel)
        lastDialogTime = System.currentTimeMillis()
    }

    /**
     * 执行对应的拉黑操作
     */
    private fun runBlockAction() {
        // With no option stored nothing runs, which is why the call from onCreate is harmless when
        // no arguments were set beforehand.
        val option = this.option ?: return
        scope.launch(Dispatchers.Main) {
            // The option is matched against localized resource strings; a value equal to neither
            // does nothing.
            if (option == ResourceUtils.getString(R.string.meteor_block)) {
                val targetId = targetId ?: return@launch
                val api = Http.instance.createService(BlockApi::class.java)
                val response = api.getUserInfos(targetId)
                //拉黑需要用用户的nickname来显示对话框
                if (response?.ec == 0) {
                    if (response?.data?.users?.isNotEmpty() == true) {
                        val userNickname = response?.data?.users?.get(0)?.nickname
                        // A null fetched nickname falls back to the stored one; if that is also
                        // empty, resolveBlockTarget queries the user info a second time.
                        if (userNickname != null) {
                            resolveBlockTarget(userNickname)
                        } else {
                            resolveBlockTarget(nickname)
                        }
                    }
                } else {
                    ToastUtils.showToastCatching(response?.em)
                }
            } else if (option == ResourceUtils.getString(R.string.meteor_cancel_block)) {
                val targetId = targetId ?: return@launch
                val api = Http.instance.createService(BlockApi::class.java)
                val response = api.unblockUser(targetId)
                if (response?.ec == 0) {
                    loadServer(IBlock::class.java).blockStateLiveData()?.postValue(targetId)
                    ToastUtils.showToastCatching(ResourceUtils.getString(R.string.meteor_cancel_block_success))
                } else {
                    ToastUtils.showToastCatching(response?.em)
                }
            }
        }
    }

    /**
     * Exceptions thrown by any launched request, such as network errors from the suspend Retrofit
     * calls, reach this handler and are only logged.
     */
    private val scope = MainScope() + CoroutineExceptionHandler { _, e ->
        ActivityUtils.logObject("---BlockTaskFragment request failed-----$e")
    }
    override fun onDetach() {
        super.onDetach()
        // Cancelling stops requests still in flight, so no toast or LiveData post happens after
        // detach; launches on the cancelled scope do not run.
        scope?.cancel()
    }

    private val dialogRequestCode = 1111
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Acts on arguments set before the fragment was added, when setBlockArguments skipped
        // running the action itself.
        runBlockAction()
    }
}
