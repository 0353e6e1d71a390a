/*
 * Shows a bottom sheet with a top row of share channels and a bottom row of extra actions, then
 * carries out whatever the user taps. The companion's factories build labeled Option lists. Its
 * show helpers either pass share info straight in or fetch it on a background coroutine, and
 * ShareDialogBuilder then packs everything into the fragment's arguments under fixed keys. The
 * fragment reads the title and both lists in onAttach and lays them out as two horizontal lists.
 * It routes each tap by comparing the option's label with string resources: top-row taps go to
 * ShareHelper or the inner share service, bottom-row taps to download, report, block and similar
 * helpers. Results leave through a per-instance ShareMenuAction callback, ActionListener and one
 * static LiveData slot.
 */
package com.zenmerex.share.mvvm.view.dialog

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ResourceUtils as UIUtils
import app.util.AppContextHolder
import app.toast.ToastUtils
import app.navigation.ActivityUtils
import com.zenmerex.base.dialog.core.BaseDialogFragment
import com.zenmerex.base.dialog.core.DialogBuilder as BaseDialogBuilder
import app.image2.NotInterestHelper
import app.image2.ReportHelper
import app.image2.ReportRepository
import app.network.Http
import com.zenmerex.router.content.IContent
import com.zenmerex.share.helper.DownloadHelper
import com.zenmerex.router.loadServer
import com.zenmerex.router.share.IInnerShare
import com.zenmerex.share.R
import com.zenmerex.share.helper.BlockHelper
import com.zenmerex.share.helper.ShareHelper
import com.zenmerex.share.mvvm.model.IShare.ShareConfigV2
import com.zenmerex.share.mvvm.model.IShare.ShareInfo
import com.zenmerex.share.mvvm.model.Option
import app.share.ShareMenuAction
import app.share.items.CooperateOptionItem
import app.share.items.InviteCooperateItem
import app.recycler.BaseItem as CementModel
import app.recycler.ItemAdapter
import app.recycler.binder.CementBinder
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.zenmerex.share.mvvm.model.IShare
import com.zenmerex.share.mvvm.view.f.BlockTaskFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * The show helpers create this fragment through ShareDialogBuilder, whose buildArguments writes
 * every argument key read here. Without arguments the lists stay null, no rows are bound, and the
 * handlers find no scene or target id to act on.
 */
class MeteorShareOrInviteDialogFragment : BaseDialogFragment() {

    /**
     * Filled from "dialog_title" in readArguments and written into tv_title by bindViews.
     */
    private var dialogTitle: String? = null
    /**
     * Top-row options read in onAttach. Null and empty both make getDialogHeight choose the
     * shorter height, and both leave the top list without an adapter.
     */
    private var optionListOne: ArrayList<Option>? = null
    /**
     * Bottom-row options. This list can include the inspect entry that showDialogFragment appends
     * when the fetched or passed share info has show_inspect set.
     */
    private var optionListTwo: ArrayList<Option>? = null
    /**
     * Set by bindActionCallback after show, not through arguments, so a fragment the system
     * recreates has no callback. handleOptionClick invokes it once per labeled bottom-row tap.
     */
    private var actionCallback: ((ShareMenuAction) -> Unit)? = null
    /**
     * Posted to the shared LiveData by postDialogResult. It stays "none" until a channel or option
     * assigns it, so a cancel before any choice posts "none".
     */
    private var clickAction: String = "none"
    /**
     * Prefix for the log lines that qqListener writes for each QQ result.
     */
    val logTag = "MeteorShareOrInviteDialogFragment"

    /**
     * Called by notifyListeners with the tapped label; in this class only the delete option
     * triggers it.
     */
    interface ActionListener {
        fun onOptionAction(optionName: String?)
    }

    companion object {
        /**
         * A single slot for the whole process, shared by every instance. showInviteCooperate and
         * showCooperateInvite replace it, postDialogResult writes into it, and any instance's
         * onDestroyView sets it back to null, whichever call created it.
         */
        private var resultLiveData: MutableLiveData<String>? = null

        fun getResultLiveData(): MutableLiveData<String>? = resultLiveData

        /**
         * Replacing the slot leaves the old LiveData and its observers alone; they simply get no
         * further values from this class.
         */
        fun setResultLiveData(liveData: MutableLiveData<String>?) {
            resultLiveData = liveData
        }

        /**
         * Every sheet goes through this builder with this fragment class, so all show paths
         * produce the same argument keys.
         */
        private fun newBuilder(context: Context, manager: FragmentManager): ShareDialogBuilder {
            return ShareDialogBuilder(context, manager, MeteorShareOrInviteDialogFragment::class.java)
        }

        /**
         * Each factory returns a new list on every call. This matters because showDialogFragment
         * appends the inspect option to the bottom list it receives, so a list reused across calls
         * would gain one more inspect entry each time.
         */
        fun getInviteOptions(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            // Labels come from string resources and are compared with the same resources in
            // mapNameToShareType and handleOptionClick. A new option therefore does something only
            // if its label equals one of those strings, and two actions must never share a label.
            rightData.add(Option(R.mipmap.meteor_inner_friend_icon, UIUtils.getString(R.string.meteor_inner_friend)))
            rightData.add(Option(R.mipmap.meteor_weixin_icon, UIUtils.getString(R.string.meteor_wei_xin)))
            rightData.add(Option(R.mipmap.meteor_pengyouquan, UIUtils.getString(R.string.meteor_c_of_friend)))
            rightData.add(Option(R.mipmap.meteor_qq, UIUtils.getString(R.string.meteor_qq_friend)))
            rightData.add(Option(R.mipmap.meteor_kongjian, UIUtils.getString(R.string.meteor_c_of_qq)))
            rightData.add(Option(R.mipmap.meteor_weibo, UIUtils.getString(R.string.meteor_wei_bo)))
            return rightData
        }

        /**
         * A single delete entry. Tapping it notifies ActionListener instances, posts "delete" and
         * reports ShareMenuAction.DELETE.
         */
        fun getDeleteOptions(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_delete, UIUtils.getString(R.string.meter_delete)))
            return rightData
        }

        /**
         * Same six channels in the same order as getInviteOptions; the in-app friend entry maps to
         * -1, so it goes to performInnerShare.
         */
        fun getInviteChannelOptions(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_inner_friend_icon, UIUtils.getString(R.string.meteor_inner_friend)))
            rightData.add(Option(R.mipmap.meteor_weixin_icon, UIUtils.getString(R.string.meteor_wei_xin)))
            rightData.add(Option(R.mipmap.meteor_pengyouquan, UIUtils.getString(R.string.meteor_c_of_friend)))
            rightData.add(Option(R.mipmap.meteor_qq, UIUtils.getString(R.string.meteor_qq_friend)))
            rightData.add(Option(R.mipmap.meteor_kongjian, UIUtils.getString(R.string.meteor_c_of_qq)))
            rightData.add(Option(R.mipmap.meteor_weibo, UIUtils.getString(R.string.meteor_wei_bo)))
            return rightData
        }

        /**
         * The icon differs from the one in getDownloadAndEditOptions, but both entries use the
         * meteor_edit label and reach the same branch in handleOptionClick. Only the
         * "dialog_favorite_edit_boolean" argument decides between EDIT and FAVORITE_EDIT.
         */
        fun getEditOptions(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_favorite_edit_icon, UIUtils.getString(R.string.meteor_edit)))
            return rightData
        }

        /**
         * There is no in-app friend entry, so every tap in this row maps to a channel code and
         * goes to ShareHelper rather than performInnerShare.
         */
        fun getSessionOptions(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_weixin_icon, UIUtils.getString(R.string.meteor_wei_xin)))
            rightData.add(Option(R.mipmap.meteor_pengyouquan, UIUtils.getString(R.string.meteor_c_of_friend)))
            rightData.add(Option(R.mipmap.meteor_qq, UIUtils.getString(R.string.meteor_qq_friend)))
            rightData.add(Option(R.mipmap.meteor_kongjian, UIUtils.getString(R.string.meteor_c_of_qq)))
            return rightData
        }

        /**
         * Meant for the bottom row, where handleOptionClick copies the share info's web_url. If it
         * sits in the top row, it is an InviteCooperateItem and maps to share type 0 instead.
         */
        fun getCopyLinkOptions(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_copy_lianjie, UIUtils.getString(R.string.meteor_copy_link)))
            return rightData
        }

        /**
         * Turns server channel names into options in the order given. Example: ["weibo", "foo",
         * "copylink"] gives two options, Weibo then copy link. A null list gives an empty list.
         */
        fun mapChannelNamesToOptions(names: List<String>?): ArrayList<Option> {
            val options = ArrayList<Option>()
            // Unknown names are skipped without error, and a repeated name adds a repeated option.
            names?.forEach { channel ->
                when (channel) {
                    "wechat_session" -> options.add(
                        Option(R.mipmap.meteor_weixin_icon, UIUtils.getString(R.string.meteor_wei_xin))
                    )
                    "wechat_timeline" -> options.add(
                        Option(R.mipmap.meteor_pengyouquan, UIUtils.getString(R.string.meteor_c_of_friend))
                    )
                    "qq_session" -> options.add(
                        Option(R.mipmap.meteor_qq, UIUtils.getString(R.string.meteor_qq_friend))
                    )
                    "qzone" -> options.add(
                        Option(R.mipmap.meteor_kongjian, UIUtils.getString(R.string.meteor_c_of_qq))
                    )
                    "weibo" -> options.add(
                        Option(R.mipmap.meteor_weibo, UIUtils.getString(R.string.meteor_wei_bo))
                    )
                    "copylink" -> options.add(
                        Option(R.mipmap.meteor_copy_lianjie, UIUtils.getString(R.string.meteor_copy_link))
                    )
                }
            }
            return options
        }

        /**
         * Three channels only. showShareFragment and showShareActivity pair this with an empty
         * bottom row, so the sheet uses the shorter height.
         */
        fun getPartialChannelOptions(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_inner_friend_icon, UIUtils.getString(R.string.meteor_inner_friend)))
            rightData.add(Option(R.mipmap.meteor_weixin_icon, UIUtils.getString(R.string.meteor_wei_xin)))
            rightData.add(Option(R.mipmap.meteor_qq, UIUtils.getString(R.string.meteor_qq_friend)))
            return rightData
        }

        /**
         * Kept private because only showDialogFragment adds this option, and only when the share
         * info has show_inspect equal to true.
         */
        private fun getInspectOption(): Option {
            return Option(R.mipmap.meteor_polling_icon, UIUtils.getString(R.string.meteor_inspect))
        }

        fun getReportChannelOptions(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_inner_friend_icon, UIUtils.getString(R.string.meteor_inner_friend)))
            rightData.add(Option(R.mipmap.meteor_weixin_icon, UIUtils.getString(R.string.meteor_wei_xin)))
            rightData.add(Option(R.mipmap.meteor_pengyouquan, UIUtils.getString(R.string.meteor_c_of_friend)))
            rightData.add(Option(R.mipmap.meteor_qq, UIUtils.getString(R.string.meteor_qq_friend)))
            rightData.add(Option(R.mipmap.meteor_kongjian, UIUtils.getString(R.string.meteor_c_of_qq)))
            rightData.add(Option(R.mipmap.meteor_weibo, UIUtils.getString(R.string.meteor_wei_bo)))
            return rightData
        }

        /**
         * Report and lose interest act only for scenes that reportContent and reportLoseInterest
         * recognise; any other scene still posts a result and fires the callback.
         */
        fun getReportAndLoseInterestOptions(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_jubao, UIUtils.getString(R.string.meteor_report)))
            rightData.add(Option(R.mipmap.meteor_lose_interest_in, UIUtils.getString(R.string.meteor_lose_interest_in)))
            return rightData
        }

        fun getMemberChannelOptions(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_inner_friend_icon, UIUtils.getString(R.string.meteor_inner_friend)))
            rightData.add(Option(R.mipmap.meteor_weixin_icon, UIUtils.getString(R.string.meteor_wei_xin)))
            rightData.add(Option(R.mipmap.meteor_pengyouquan, UIUtils.getString(R.string.meteor_c_of_friend)))
            rightData.add(Option(R.mipmap.meteor_qq, UIUtils.getString(R.string.meteor_qq_friend)))
            rightData.add(Option(R.mipmap.meteor_kongjian, UIUtils.getString(R.string.meteor_c_of_qq)))
            rightData.add(Option(R.mipmap.meteor_weibo, UIUtils.getString(R.string.meteor_wei_bo)))
            return rightData
        }

        /**
         * Same single report entry as getReportOptionList; callers choose whichever name fits.
         */
        fun getReportOnlyOptions(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_jubao, UIUtils.getString(R.string.meteor_report)))
            return rightData
        }

        /**
         * isBlock only picks the second label. handleOptionClick maps meteor_cancel_block to
         * CANCEL_BLOCK and meteor_block to BLOCK, passing that label text to BlockHelper.
         */
        private fun getReportAndBlockOptions(isBlock: Boolean): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_jubao, UIUtils.getString(R.string.meteor_report)))
            rightData.add(
                Option(
                    R.mipmap.meteor_mem_block,
                    UIUtils.getString(if (isBlock) R.string.meteor_cancel_block else R.string.meteor_block)
                )
            )
            return rightData
        }

        /**
         * Five outside channels with no in-app friend entry, so no tap in this row reaches
         * performInnerShare.
         */
        fun getWeixinChannelOptions(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_weixin_icon, UIUtils.getString(R.string.meteor_wei_xin)))
            rightData.add(Option(R.mipmap.meteor_pengyouquan, UIUtils.getString(R.string.meteor_c_of_friend)))
            rightData.add(Option(R.mipmap.meteor_qq, UIUtils.getString(R.string.meteor_qq_friend)))
            rightData.add(Option(R.mipmap.meteor_kongjian, UIUtils.getString(R.string.meteor_c_of_qq)))
            rightData.add(Option(R.mipmap.meteor_weibo, UIUtils.getString(R.string.meteor_wei_bo)))
            return rightData
        }

        fun getReportOptionList(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_jubao, UIUtils.getString(R.string.meteor_report)))
            return rightData
        }

        fun getAllChannelOptionsWithInner(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_inner_friend_icon, UIUtils.getString(R.string.meteor_inner_friend)))
            rightData.add(Option(R.mipmap.meteor_weixin_icon, UIUtils.getString(R.string.meteor_wei_xin)))
            rightData.add(Option(R.mipmap.meteor_pengyouquan, UIUtils.getString(R.string.meteor_c_of_friend)))
            rightData.add(Option(R.mipmap.meteor_qq, UIUtils.getString(R.string.meteor_qq_friend)))
            rightData.add(Option(R.mipmap.meteor_kongjian, UIUtils.getString(R.string.meteor_c_of_qq)))
            rightData.add(Option(R.mipmap.meteor_weibo, UIUtils.getString(R.string.meteor_wei_bo)))
            return rightData
        }

        /**
         * Download does anything only when a res path is set and the scene is "content". Protect
         * rights needs a target id.
         */
        fun getDownloadOptions(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_download, UIUtils.getString(R.string.meteor_download)))
            rightData.add(Option(R.mipmap.meteor_jubao, UIUtils.getString(R.string.meteor_report)))
            rightData.add(Option(R.mipmap.meteor_lose_interest_in, UIUtils.getString(R.string.meteor_lose_interest_in)))
            rightData.add(Option(R.mipmap.meteor_protect_rights, UIUtils.getString(R.string.meteor_protect_rights)))
            return rightData
        }

        fun getDownloadChannelOptions(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_inner_friend_icon, UIUtils.getString(R.string.meteor_inner_friend)))
            rightData.add(Option(R.mipmap.meteor_weixin_icon, UIUtils.getString(R.string.meteor_wei_xin)))
            rightData.add(Option(R.mipmap.meteor_pengyouquan, UIUtils.getString(R.string.meteor_c_of_friend)))
            rightData.add(Option(R.mipmap.meteor_qq, UIUtils.getString(R.string.meteor_qq_friend)))
            rightData.add(Option(R.mipmap.meteor_kongjian, UIUtils.getString(R.string.meteor_c_of_qq)))
            rightData.add(Option(R.mipmap.meteor_weibo, UIUtils.getString(R.string.meteor_wei_bo)))
            return rightData
        }

        /**
         * Download, edit and delete in one row; edit becomes FAVORITE_EDIT only when the
         * favorite-edit argument is true.
         */
        fun getDownloadAndEditOptions(): ArrayList<Option> {
            val rightData = ArrayList<Option>()
            rightData.add(Option(R.mipmap.meteor_download, UIUtils.getString(R.string.meteor_download)))
            rightData.add(Option(R.mipmap.meteor_edit_icon, UIUtils.getString(R.string.meteor_edit)))
            rightData.add(Option(R.mipmap.meteor_delete, UIUtils.getString(R.string.meter_delete)))
            return rightData
        }

        /**
         * A target fragment must exist, because setTargetFragment ties the sheet to it with
         * requestCode. When share info is given, the sheet is built directly; otherwise
         * showDialogFragment fetches it first.
         */
        fun showFromFragment(
            fragment: Fragment,
            mFragmentFlag: String,
            title: String,
            optionOneList: ArrayList<Option>,
            optionTwoList: ArrayList<Option>,
            scene: String,
            targetId: String,
            requestCode: Int,
            resPath: String? = null,
            contentType: Int? = 0,
            shareInfo: ShareInfo? = null,
            traceInfo: String? = "",
            favoriteEdit: Boolean? = false,
            callback: ((ShareMenuAction) -> Unit)? = null
        ) {
            // Without share info the sheet fetches it from the server, as showDialogFragment does.
            if (shareInfo == null) return showDialogFragment(fragment, mFragmentFlag, requestCode, title, optionOneList, optionTwoList,
                scene, targetId, resPath, traceInfo, contentType, favoriteEdit, callback)
            // The weak reference lets the fragment be collected before the coroutine runs; in that
            // case nothing is shown and the callback is dropped. A fragment that is still
            // referenced must also still be attached, since requireContext throws otherwise. The
            // dialog goes into the manager that holds the fragment, as a target must be in its own.
            val fragmentRef = WeakReference(fragment)
            // Even with the share info at hand, the show is posted to the main dispatcher rather
            // than run inline, so it happens after this call returns.
            GlobalScope.launch(Dispatchers.Main) {
                fragmentRef.get()?.let { targetFragment ->
                    val dialogFragment = newBuilder(
                        targetFragment.requireContext(),
                        targetFragment.parentFragmentManager
                    )
                        .setTitle(title)
                        .setOptionListOne(optionOneList)
                        .setOptionListTwo(optionTwoList)
                        .setScene(scene)
                        .setTargetId(targetId)
                        .setResPath(resPath)
                        .setContentType(contentType)
                        .setShareInfo(shareInfo)
                        .setTraceInfo(traceInfo)
                        .setFavoriteEdit(favoriteEdit)
                        .setTargetFragment(targetFragment, requestCode)
                        .show(mFragmentFlag)
                    // The callback is bound on the main thread right after show, before the
                    // sheet's views can take a tap.
                    bindActionCallback(dialogFragment, callback)
                }
            }
        }

        /**
         * Runs immediately on the caller's thread and needs non-null share info. contentType,
         * traceInfo and favorite edit keep the builder defaults (0, null, false), and no callback
         * is bound.
         */
        fun showFromActivity(
            mFragmentActivity: FragmentActivity,
            mFragmentFlag: String,
            title: String,
            optionOneList: ArrayList<Option>,
            optionTwoList: ArrayList<Option>,
            scene: String,
            targetId: String,
            mShareInfo: ShareInfo,
            resPath: String? = null
        ) {
            // findFragmentByTag only finds fragments this manager has already added, so two calls
            // in the same frame can both pass the check.
            val fragmentManager = mFragmentActivity.supportFragmentManager
            // This synchronous path skips showing when a fragment with the same tag already exists.
            // The async paths check the tag only when they fetch the share info.
            val hasDialog: Boolean = fragmentManager != null && fragmentManager.findFragmentByTag(mFragmentFlag) != null
            if (!hasDialog) {
                val dialogBuilder = newBuilder(mFragmentActivity, fragmentManager)
                    .setTitle(title)
                    .setOptionListOne(optionOneList)
                    .setOptionListTwo(optionTwoList)
                    .setScene(scene)
                    .setTargetId(targetId)
                    .setResPath(resPath)
                    .setShareInfo(mShareInfo)
                dialogBuilder.show(mFragmentFlag)
            }
        }

        /**
         * Activity counterpart of showFromFragment. It sets no target fragment, but it can carry
         * blockName and the self-content flag.
         */
        fun showFromActivityAsync(
            fragmentActivity: FragmentActivity,
            mFragmentFlag: String,
            title: String,
            optionOneList: ArrayList<Option>,
            optionTwoList: ArrayList<Option>,
            scene: String,
            targetId: String,
            resPath: String? = null,
            contentType: Int? = 0,
            favoriteEdit: Boolean? = false,
            shareInfo: ShareInfo? = null,
            blockName: String? = null,
            traceInfo: String? = null,
            selfContent: Boolean? = false,
            callback: ((ShareMenuAction) -> Unit)? = null
        ) {
            // Without share info the sheet fetches it from the server, as showDialogFragment does.
            if (shareInfo == null) return showDialogFragment(fragmentActivity, mFragmentFlag, title, optionOneList, optionTwoList,
                scene, targetId, resPath, traceInfo, contentType, selfContent, blockName, favoriteEdit, callback)
            // Only the activity reference is weak; the option lists, share info and callback stay
            // held until the coroutine runs.
            val activityRef = WeakReference(fragmentActivity)
            GlobalScope.launch(Dispatchers.Main) {
                activityRef.get()?.let { targetActivity ->
                    val dialogFragment = newBuilder(
                        targetActivity,
                        targetActivity.supportFragmentManager
                    )
                        .setTitle(title)
                        .setOptionListOne(optionOneList)
                        .setOptionListTwo(optionTwoList)
                        .setScene(scene)
                        .setTargetId(targetId)
                        .setResPath(resPath)
                        .setContentType(contentType)
                        .setShareInfo(shareInfo)
                        .setTraceInfo(traceInfo)
                        .setFavoriteEdit(favoriteEdit)
                        .setBlockName(blockName)
                        .setContentIsSelf(selfContent)
                        .show(mFragmentFlag)
                    // Binding replaces any callback the new sheet might already have, so the last
                    // bind wins.
                    bindActionCallback(dialogFragment, callback)
                }
            }
        }

        /**
         * Shows the sheet asynchronously and returns the new result LiveData. The sheet itself is
         * created in a later main-thread task, after the slot below is set.
         */
        fun showInviteCooperate(
            mFragmentActivity: FragmentActivity,
            scene: String,
            targetId: String
        ): MutableLiveData<String>? {
            val title = UIUtils.getString(R.string.meteor_share_to)
            showFromActivityAsync(
                mFragmentActivity,
                "InviteCooperateDialogFragment",
                title,
                getInviteOptions(),
                getDeleteOptions(),
                scene,
                targetId
            )
            // A fresh LiveData replaces any previous one, so an earlier caller's LiveData receives
            // no more results.
            setResultLiveData(MutableLiveData())
            // setValue must run on the main thread, so this helper must be called there. Observers
            // first see "", which differs from the "none" that a plain cancel posts.
            getResultLiveData()?.setValue("")
            return getResultLiveData()
        }

        /**
         * The top list is not empty, so without share info the server config is fetched.
         * favoriteEdit is true, so the edit option reports FAVORITE_EDIT.
         */
        fun showInviteCooperateFragment(
            mFragment: Fragment,
            scene: String,
            targetId: String,
            traceInfo: String? = "",
            callback: ((ShareMenuAction) -> Unit)? = null
        ) {
            val title = UIUtils.getString(R.string.meteor_share_to)
            showFromFragment(
                mFragment,
                "InviteCooperateDialogFragment",
                title,
                getInviteChannelOptions(),
                getEditOptions(),
                scene,
                targetId,
                1002,
                traceInfo = traceInfo,
                favoriteEdit = true,
                callback = callback
            )
        }

        /**
         * Same lists and arguments as showShareDefault. Scene and target id are empty strings,
         * which ShareHelper.startShareTask receives unchanged.
         */
        fun showCopyLinkShare(mFragmentActivity: FragmentActivity, mShareInfo: ShareInfo) {
            val title = UIUtils.getString(R.string.meteor_share_to)
            showFromActivity(
                mFragmentActivity,
                "InviteCooperateDialogFragment",
                title,
                getSessionOptions(),
                getCopyLinkOptions(),
                "", "",
                mShareInfo
            )
        }

        /**
         * Both rows come from the server's channel names. The sheet appears only if the activity
         * is not finishing, the config is non-null and its share_config is present; otherwise the
         * call does nothing.
         */
        fun showShareConfig(mFragmentActivity: FragmentActivity, v: ShareConfigV2?) {
            // Built before the null check; mapChannelNamesToOptions turns a null name list into an
            // empty list.
            val options1 = mapChannelNamesToOptions(v?.top_actions)
            val options2 = mapChannelNamesToOptions(v?.bottom_actions)
            if (!(mFragmentActivity.isFinishing) && (v != null)) {
                v.share_config?.let {
                    val title = UIUtils.getString(R.string.meteor_share_to)
                    showFromActivity(
                        mFragmentActivity,
                        "InviteCooperateDialogFragment",
                        title,
                        options1,
                        options2,
                        "", "",
                        it
                    )
                }
            }
        }

        fun showShareDefault(mFragmentActivity: FragmentActivity, mShareInfo: ShareInfo) {
            val title = UIUtils.getString(R.string.meteor_share_to)
            showFromActivity(
                mFragmentActivity,
                "InviteCooperateDialogFragment",
                title,
                getSessionOptions(),
                getCopyLinkOptions(),
                "", "",
                mShareInfo
            )
        }

        /**
         * With info null, the config is fetched. The bottom row is empty, so getDialogHeight
         * chooses the shorter height.
         */
        fun showShareFragment(mFragment: Fragment, scene: String, targetId: String, info: ShareInfo?) {
            val title = UIUtils.getString(R.string.meteor_cooperate_invite_share)
            showFromFragment(
                mFragment,
                "InviteCooperateDialogFragment",
                title,
                getPartialChannelOptions(),
                ArrayList(),
                scene,
                targetId,
                1002,
                shareInfo = info
            )
        }

        /**
         * Activity counterpart of showShareFragment, with the same lists and the same fetch when
         * info is null.
         */
        fun showShareActivity(mFragmentActivity: FragmentActivity, scene: String, targetId: String, info: ShareInfo?) {
            val title = UIUtils.getString(R.string.meteor_cooperate_invite_share)
            showFromActivityAsync(
                mFragmentActivity,
                "InviteCooperateDialogFragment",
                title,
                getPartialChannelOptions(),
                ArrayList(),
                scene,
                targetId,
                shareInfo = info
            )
        }

        /**
         * Like showInviteCooperate, but the bottom row offers report and lose interest instead of
         * delete.
         */
        fun showCooperateInvite(
            mFragmentActivity: FragmentActivity,
            scene: String,
            targetId: String
        ): MutableLiveData<String>? {
            val title = UIUtils.getString(R.string.meteor_share_to)
            showFromActivityAsync(
                mFragmentActivity,
                "InviteCooperateDialogFragment",
                title,
                getReportChannelOptions(),
                getReportAndLoseInterestOptions(),
                scene,
                targetId
            )
            setResultLiveData(MutableLiveData())
            getResultLiveData()?.setValue("")
            return getResultLiveData()
        }

        /**
         * Request code is fixed at 1002. With no share info, the non-empty top list causes a
         * server fetch.
         */
        fun showReportFragment(mFragment: Fragment, scene: String, targetId: String) {
            val title = UIUtils.getString(R.string.meteor_share_to)
            showFromFragment(
                mFragment,
                "InviteCooperateDialogFragment",
                title,
                getMemberChannelOptions(),
                getReportOnlyOptions(),
                scene,
                targetId,
                1002
            )
        }

        /**
         * No target fragment is involved; the sheet goes into the activity's support fragment
         * manager.
         */
        fun showReportActivity(mFragmentActivity: FragmentActivity, scene: String, targetId: String) {
            val title = UIUtils.getString(R.string.meteor_share_to)
            showFromActivityAsync(
                mFragmentActivity,
                "InviteCooperateDialogFragment",
                title,
                getMemberChannelOptions(),
                getReportOnlyOptions(),
                scene,
                targetId
            )
        }

        /**
         * Five outside channels on top and report alone below.
         */
        fun showChannelFragment(mFragment: Fragment, scene: String, targetId: String) {
            val title = UIUtils.getString(R.string.meteor_share_to)
            showFromFragment(
                mFragment,
                "InviteCooperateDialogFragment",
                title,
                getWeixinChannelOptions(),
                getReportOptionList(),
                scene,
                targetId,
                1002
            )
        }

        /**
         * The res path lets the download option act when the scene is "content"; traceInfo is
         * passed through for ShareHelper and NotInterestHelper.
         */
        fun showDownloadFragment(
            mFragment: Fragment,
            scene: String,
            targetId: String,
            resPath: String,
            requestCode: Int,
            traceInfo: String?
        ) {
            val title = UIUtils.getString(R.string.meteor_share_to)
            return showFromFragment(
                mFragment,
                "InviteCooperateDialogFragment",
                title,
                getAllChannelOptionsWithInner(),
                getDownloadOptions(),
                scene,
                targetId,
                1002,
                resPath,
                requestCode,
                traceInfo = traceInfo
            )
        }

        /**
         * The res path is stored for downloadResource, and requestCode fills the content type
         * slot.
         */
        fun showDownloadActivity(
            mFragmentActivity: FragmentActivity,
            scene: String,
            targetId: String,
            resPath: String,
            requestCode: Int,
            traceInfo: String?
        ) {
            val title = UIUtils.getString(R.string.meteor_share_to)
            return showFromActivityAsync(
                mFragmentActivity,
                "InviteCooperateDialogFragment",
                title,
                getAllChannelOptionsWithInner(),
                getDownloadOptions(),
                scene,
                targetId,
                resPath, requestCode,traceInfo = traceInfo
            )
        }

        /**
         * The top list is empty, so showDialogFragment skips the server fetch, share info stays
         * null and no inspect option is added. Only the edit entry shows, reporting FAVORITE_EDIT.
         */
        fun showEmptyInviteFragment(
            mFragment: Fragment,
            scene: String,
            targetId: String,
            traceInfo: String? = "",
            callback: ((ShareMenuAction) -> Unit)? = null
        ) {
            val title = UIUtils.getString(R.string.meteor_share_to)
            showFromFragment(
                mFragment,
                "InviteCooperateDialogFragment",
                title,
                ArrayList(),
                getEditOptions(),
                scene,
                targetId,
                1002,
                traceInfo = traceInfo,
                favoriteEdit = true,
                callback = callback
            )
        }

        /**
         * Calls the inner share service directly without showing any sheet. The activity is held
         * strongly until the main-thread task runs.
         */
        fun sendInnerShare(mFragmentActivity: FragmentActivity, scene: String, targetId: String) {
            GlobalScope.launch(Dispatchers.Main) {
                mFragmentActivity.loadServer(IInnerShare::class.java).innerShare(scene, targetId)
            }
        }

        /**
         * Bottom row is download, edit and delete. A null favoriteEdit keeps the builder's false,
         * so edit reports EDIT.
         */
        fun showDownloadWithBlock(
            mFragmentActivity: FragmentActivity,
            scene: String,
            targetId: String,
            resPath: String,
            requestCode: Int,
            favoriteEdit: Boolean?,
            traceInfo: String?,
            callback: ((ShareMenuAction) -> Unit)?
        ) {
            val title = UIUtils.getString(R.string.meteor_share_to)
            showFromActivityAsync(
                mFragmentActivity,
                "InviteCooperateDialogFragment",
                title,
                getDownloadChannelOptions(),
                getDownloadAndEditOptions(),
                scene,
                targetId,
                resPath = resPath,
                contentType = requestCode,
                favoriteEdit = favoriteEdit,
                traceInfo = traceInfo,
                callback = callback
            )
        }


        // The same sheets under the names their callers use.
        fun share(activity: FragmentActivity, scene: String, targetId: String) = showCooperateInvite(activity, scene, targetId)

        /**
         * Like share, this returns the LiveData that showCooperateInvite creates.
         */
        fun showSharePanel(activity: FragmentActivity, scene: String, targetId: String) = showCooperateInvite(activity, scene, targetId)

        fun showOtherPostDialog(activity: FragmentActivity, scene: String, targetId: String) = showCooperateInvite(activity, scene, targetId)

        /**
         * Self variants show the delete row instead of report and lose interest.
         */
        fun showSelfSharePanel(activity: FragmentActivity, scene: String, targetId: String) = showInviteCooperate(activity, scene, targetId)

        fun showOwnPostDialog(activity: FragmentActivity, scene: String, targetId: String) = showInviteCooperate(activity, scene, targetId)

        fun showShare(activity: FragmentActivity, shareInfo: ShareInfo) = showShareDefault(activity, shareInfo)

        fun showSharePanel(activity: FragmentActivity, shareInfo: ShareInfo) = showShareDefault(activity, shareInfo)

        fun showShare(activity: FragmentActivity, scene: String, targetId: String, resPath: String, contentType: Int, traceInfo: String?) =
            showDownloadActivity(activity, scene, targetId, resPath, contentType, traceInfo)

        fun shareContent(activity: FragmentActivity, scene: String, targetId: String, resPath: String, contentType: Int, traceInfo: String?) =
            showDownloadActivity(activity, scene, targetId, resPath, contentType, traceInfo)

        fun showInviteDialog(fragment: Fragment, scene: String, targetId: String, info: ShareInfo?) = showShareFragment(fragment, scene, targetId, info)

        fun showEmptyShareFragment(fragment: Fragment, scene: String, targetId: String, callback: ((ShareMenuAction) -> Unit)?) =
            showInviteCooperateFragment(fragment, scene, targetId, callback = callback)

        /**
         * Passes favoriteEdit as null, which leaves the builder's false, so the edit option (if
         * present) reports EDIT.
         */
        fun showShareWithMenu(
            activity: FragmentActivity, scene: String, targetId: String, resPath: String, contentType: Int, isSelf: Boolean,
            traceInfo: String?, callback: ((ShareMenuAction) -> Unit)?
        ) = showDownloadWithBlock(activity, scene, targetId, resPath, contentType, null, traceInfo, callback)

        /**
         * Same sheet as showShareWithMenu but with no callback, so taps report only through the
         * LiveData slot and listeners.
         */
        fun showOwnerShareDialog(
            activity: FragmentActivity, scene: String, targetId: String, resPath: String, contentType: Int, isSelf: Boolean,
            traceInfo: String?, height: Int, width: Int
        ) = showDownloadWithBlock(activity, scene, targetId, resPath, contentType, null, traceInfo, null)

        fun show(
            activity: FragmentActivity, scene: String, targetId: String, resPath: String, contentType: Int, isSelf: Boolean,
            traceInfo: String?, height: Int, width: Int
        ) = showOwnerShareDialog(activity, scene, targetId, resPath, contentType, isSelf, traceInfo, height, width)

        /**
         * Goes straight to showDialogFragment without share info, and the top list is non-empty,
         * so the config is always fetched from the server first.
         */
        fun showShareDialog(
            activity: FragmentActivity, scene: String, targetId: String, resPath: String, contentType: Int, traceInfo: String?,
            height: Int, width: Int, source: String?, callback: ((ShareMenuAction) -> Unit)?
        ) = showDialogFragment(
            activity, "InviteCooperateDialogFragment", UIUtils.getString(R.string.meteor_share_to), getAllChannelOptionsWithInner(),
            getDownloadOptions(), scene, targetId, resPath, traceInfo, contentType, callback = callback
        )

        fun showWithAction(
            activity: FragmentActivity, scene: String, targetId: String, resPath: String, contentType: Int, traceInfo: String?,
            height: Int, width: Int, source: String?, callback: ((ShareMenuAction) -> Unit)?
        ) = showShareDialog(activity, scene, targetId, resPath, contentType, traceInfo, height, width, source, callback)

        /**
         * Fragment variant. Every parameter after targetId has a default, so callers may pass only
         * scene and target id.
         */
        fun showShareDialog(
            fragment: Fragment, scene: String, targetId: String, resPath: String? = null, contentType: Int = 0, traceInfo: String? = null,
            height: Int = 0, width: Int = 0, callback: ((ShareMenuAction) -> Unit)? = null
        ) = showDialogFragment(
            fragment, "InviteCooperateDialogFragment", 1002, UIUtils.getString(R.string.meteor_share_to), getAllChannelOptionsWithInner(),
            getDownloadOptions(), scene, targetId, resPath, traceInfo, contentType, callback = callback
        )

        /**
         * Shares a picture (a local file or a URL) to the outside channels, or saves it; onShareComplete runs when the sheet
         * closes.
         */
        fun show(
            manager: FragmentManager?, imagePath: String?, title: String? = null, onShareComplete: (() -> Unit)? = null,
            callback: ((ShareMenuAction) -> Unit)? = null
        ) {
            // A null manager returns before anything happens, so onShareComplete is never called
            // in that case. The application context is used, so no activity is needed.
            val dialog = newBuilder(AppContextHolder.getContext(), manager ?: return)
                .setTitle(UIUtils.getString(R.string.meteor_share_to))
                .setOptionListOne(getWeixinChannelOptions())
                .setOptionListTwo(arrayListOf(Option(R.mipmap.meteor_download, UIUtils.getString(R.string.meteor_download))))
                .setShareInfo(ShareInfo(icon = imagePath, title = title, show_inspect = false))
                .show("InviteCooperateDialogFragment")
            // The callback is bound before the lifecycle observer, so both are in place before the
            // sheet can receive input.
            bindActionCallback(dialog, callback)
            // ON_DESTROY fires however the sheet closes, whether by cancel, by dismissDialog after
            // a tap, or by the host going away.
            dialog.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) onShareComplete?.invoke() })
        }

        /**
         * 话题分享,先查询用户关系再弹出分享框
         */
        fun showTopicShareDialogFragmentV2(
            activity: FragmentActivity,
            scene: String,
            targetId: String?
        ) {
            // Runs on the default dispatcher, so the network call stays off the main thread;
            // showDialogFragment then starts its own coroutine.
            GlobalScope.launch {
                // A null target id ends the call silently; no sheet is shown.
                if (targetId == null) return@launch
                // Any failure of the user lookup ends the call with no sheet and no message.
                val model = try {
                    Http.create(BlockTaskFragment.BlockApi::class.java).getUserInfos(targetId)
                } catch (e: Exception) {
                    return@launch
                }
                val users = model.data?.users
                if (!users.isNullOrEmpty()) {
                    // Only the first returned user matters; an empty or missing list shows
                    // nothing.
                    val user = users[0]
                    // 关系为 4 或 12 时使用另一组选项
                    val isRelated = user.relationship == 4 || user.relationship == 12
                    // The empty top list makes showDialogFragment skip the share config fetch, so
                    // share info is null, no inspect option is added and the top row is hidden.
                    // blockName lets BlockHelper show the nickname.
                    showDialogFragment(
                        activity,
                        "InviteCooperateDialogFragment",
                        "更多",
                        ArrayList(),
                        getReportAndBlockOptions(isRelated),
                        scene,
                        targetId,
                        blockName = user.nickname
                    )
                }
            }
        }

        /**
         * Resolves share info in one of three ways, then shows the sheet on the main thread unless
         * a fragment with the same tag already exists. In that case the callback is moved to the
         * existing sheet. The activity is held weakly across the network call.
         */
        fun showDialogFragment(
            activity: FragmentActivity,
            tag: String,
            title: String?,
            optionListOne: ArrayList<Option>,
            optionListTwo: ArrayList<Option>,
            scene: String,
            targetId: String,
            resPath: String? = null,
            traceInfo: String? = null,
            contentType: Int? = null,
            isSelf: Boolean? = null,
            blockName: String? = null,
            favoriteEdit: Boolean? = null,
            callback: ((ShareMenuAction) -> Unit)? = null,
            shareInfoIn: IShare.ShareInfo? = null
        ) {
            var activityRef = WeakReference(activity)
            // Runs on the default dispatcher, so the fetch and the optional change to
            // optionListTwo happen off the main thread.
            GlobalScope.launch {
                var shareInfo: IShare.ShareInfo? = null
                var listOne: ArrayList<Option>? = null
                // Passed-in info wins and no fetch happens; the top list is used as given.
                if (shareInfoIn != null) {
                    shareInfo = shareInfoIn
                    listOne = optionListOne
                } else if (optionListOne.isEmpty()) {
                    listOne = optionListOne
                } else {
                    // 未传入分享信息时从接口获取
                    val model = try {
                        // Exceptions become a null model, handled the same way as a non-zero ec
                        // below.
                        Http.create(IShare::class.java).getShareConfig(scene, targetId)
                    } catch (e: Exception) {
                        null
                    }
                    // Example: ec 0 keeps the caller's channels; ec 1, or a failed request,
                    // empties the top row so no channel can be tapped. shareInfo still takes
                    // whatever data the model carried, which may be null.
                    listOne = if (model?.ec == 0) optionListOne else ArrayList()
                    shareInfo = model?.data
                }
                if (shareInfo?.show_inspect == true) {
                    // This changes the caller's list in place, on a background thread.
                    optionListTwo.add(getInspectOption())
                }
                withContext(Dispatchers.Main) {
                    val mFragmentActivity = activityRef.get()
                    // A collected or finishing activity drops the sheet and the callback silently.
                    if (mFragmentActivity != null && !mFragmentActivity.isFinishing) {
                        mFragmentActivity.supportFragmentManager?.let { fragmentManager ->
                            val fragment = fragmentManager.findFragmentByTag(tag)
                            // Every helper uses the tag "InviteCooperateDialogFragment", so any
                            // open sheet blocks a new one and takes over its callback instead.
                            if (fragment == null) {
                                val dialog = newBuilder(mFragmentActivity, fragmentManager)
                                    ?.setTitle(title)
                                    ?.setOptionListOne(listOne)
                                    ?.setOptionListTwo(optionListTwo)
                                    ?.setScene(scene)
                                    ?.setTargetId(targetId)
                                    ?.setResPath(resPath)
                                    ?.setShareInfo(shareInfo)
                                    ?.setTraceInfo(traceInfo)
                                    ?.setContentType(contentType)
                                    ?.setContentIsSelf(isSelf)
                                    ?.setBlockName(blockName)
                                    ?.setFavoriteEdit(favoriteEdit)
                                    ?.show(tag)
                                bindActionCallback(dialog, callback)
                            } else {
                                bindActionCallback(fragment, callback)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Fragment counterpart of the activity version. It needs the fragment to still be added,
         * uses its parent fragment manager and sets it as target with requestCode. It carries no
         * self-content flag or block name.
         */
        fun showDialogFragment(
            fragment: Fragment,
            tag: String,
            requestCode: Int,
            title: String?,
            optionListOne: ArrayList<Option>,
            optionListTwo: ArrayList<Option>,
            scene: String,
            targetId: String,
            resPath: String? = null,
            traceInfo: String? = null,
            contentType: Int? = null,
            favoriteEdit: Boolean? = null,
            callback: ((ShareMenuAction) -> Unit)? = null,
            shareInfoIn: IShare.ShareInfo? = null
        ) {
            var fragmentRef = WeakReference(fragment)
            GlobalScope.launch {
                var shareInfo: IShare.ShareInfo? = null
                var listOne: ArrayList<Option>? = null
                if (shareInfoIn != null) {
                    shareInfo = shareInfoIn
                    listOne = optionListOne
                } else if (optionListOne.isEmpty()) {
                    listOne = optionListOne
                } else {
                    // 未传入分享信息时从接口获取
                    val model = try {
                        Http.create(IShare::class.java).getShareConfig(scene, targetId)
                    } catch (e: Exception) {
                        null
                    }
                    listOne = if (model?.ec == 0) optionListOne else ArrayList()
                    shareInfo = model?.data
                }
                if (shareInfo?.show_inspect == true) {
                    optionListTwo.add(getInspectOption())
                }
                withContext(Dispatchers.Main) {
                    val mFragment = fragmentRef.get()
                    // isAdded guards requireContext and parentFragmentManager, both of which throw
                    // on a detached fragment.
                    if (mFragment != null && mFragment.isAdded) {
                        mFragment.parentFragmentManager?.let { fragmentManager ->
                            val existing = fragmentManager.findFragmentByTag(tag)
                            if (existing == null) {
                                val dialog = newBuilder(mFragment.requireContext(), fragmentManager)
                                    ?.setTitle(title)
                                    ?.setOptionListOne(listOne)
                                    ?.setOptionListTwo(optionListTwo)
                                    ?.setShareInfo(shareInfo)
                                    ?.setScene(scene)
                                    ?.setTraceInfo(traceInfo)
                                    ?.setTargetId(targetId)
                                    ?.setResPath(resPath)
                                    ?.setContentType(contentType)
                                    ?.setFavoriteEdit(favoriteEdit)
                                    ?.setTargetFragment(mFragment, requestCode)
                                    ?.show(tag)
                                bindActionCallback(dialog, callback)
                            } else {
                                // An existing sheet keeps its own lists and arguments; only its
                                // callback changes.
                                bindActionCallback(existing, callback)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Non-matching or null fragments are ignored. A null callback clears the previous one.
         */
        private fun bindActionCallback(fragment: Fragment?, callback: ((ShareMenuAction) -> Unit)?) {
            (fragment as? MeteorShareOrInviteDialogFragment)?.actionCallback = callback
        }
    }

    /**
     * Collects the sheet's inputs and turns them into the fragment's arguments in buildArguments.
     * The setters only store values, so their order does not matter.
     */
    class ShareDialogBuilder(context: Context, manager: FragmentManager, dialogClass: Class<*>) :
        BaseDialogBuilder(context, manager, dialogClass) {

        private var title: String? = null
        private var optionListOne: ArrayList<Option>? = null
        private var optionListTwo: ArrayList<Option>? = null
        /**
         * Scene and target id default to empty strings, so the fragment reads "" rather than null
         * when a helper never set them.
         */
        private var scene: String = ""
        private var targetId: String = ""
        private var resPath: String? = null
        /**
         * Defaults to 0. A null from setContentType omits the key, and downloadResource's getInt
         * then reads 0 anyway.
         */
        private var contentType: Int? = 0
        private var shareInfo: ShareInfo? = null
        private var traceInfo: String? = null
        private var favoriteEdit: Boolean = false
        private var blockName: String? = null
        private var selfContent: Boolean? = false

        fun setTitle(titleValue: String?): ShareDialogBuilder {
            this.title = titleValue
            return this
        }

        fun setOptionListOne(list: ArrayList<Option>?): ShareDialogBuilder {
            this.optionListOne = list
            return this
        }

        fun setOptionListTwo(list: ArrayList<Option>?): ShareDialogBuilder {
            this.optionListTwo = list
            return this
        }

        fun setScene(scene: String): ShareDialogBuilder {
            this.scene = scene
            return this
        }

        fun setTargetId(targetId: String): ShareDialogBuilder {
            this.targetId = targetId
            return this
        }

        fun setResPath(path: String?): ShareDialogBuilder {
            this.resPath = path
            return this
        }

        fun setContentType(contentTypeValue: Int?): ShareDialogBuilder {
            this.contentType = contentTypeValue
            return this
        }

        fun setShareInfo(info: ShareInfo?): ShareDialogBuilder {
            this.shareInfo = info
            return this
        }

        fun setTraceInfo(info: String?): ShareDialogBuilder {
            this.traceInfo = info
            return this
        }

        /**
         * Null leaves the previous value, which is false by default, so callers can pass a
         * nullable flag through unchanged.
         */
        fun setFavoriteEdit(favorite: Boolean?): ShareDialogBuilder {
            favorite?.let { this.favoriteEdit = it }
            return this
        }

        fun setBlockName(name: String?): ShareDialogBuilder {
            this.blockName = name
            return this
        }

        fun setContentIsSelf(content: Boolean?): ShareDialogBuilder {
            this.selfContent = content
            return this
        }

        fun asBuilder(): ShareDialogBuilder {
            return this
        }

        /**
         * The key names must match the fragment's reads exactly; a misspelled key makes the
         * fragment see null or the default.
         */
        override fun buildArguments(): Bundle {
            return Bundle().apply {
                putString("dialog_title", title)
                // Option must be Parcelable for these lists to be stored; null lists are stored as
                // null.
                putParcelableArrayList("dialog_option_list_one", optionListOne)
                putParcelableArrayList("dialog_option_list_two", optionListTwo)
                putString("dialog_scene", scene)
                putString("dialog_target_id", targetId)
                putString("dialog_res_path", resPath)
                putParcelable("dialog_share_info", shareInfo)
                putString("dialog_trace_info", traceInfo)
                // Nullable extras are written only when present, so readers get the Bundle
                // defaults (0, false or null) instead.
                contentType?.let {
                    putInt("dialog_content_type", it)
                }
                selfContent?.let {
                    putBoolean("dialog_content_is_self", it)
                }
                blockName?.let {
                    putString("block_name", it)
                }
                // Always written, so handleOptionClick can read it with its false default.
                putBoolean("dialog_favorite_edit_boolean", favoriteEdit)
            }
        }

        /**
         * Returns the same instance, so show uses the values set on this builder.
         */
        override fun build(): BaseDialogBuilder {
            asBuilder()
            return this
        }
    }

    /**
     * Receives QQ results that onActivityResult hands to the Tencent SDK. Each outcome is only
     * logged: completion as JSON via Http.gson, errors and cancels as text.
     */
    private val qqListener = object : IUiListener {
        override fun onComplete(value: Any?) {
            ActivityUtils.logObject(logTag + "--result---onComplete->" + Http.gson?.toJson(value))
        }

        override fun onError(errorMsg: UiError?) {
            ActivityUtils.logObject("$logTag--result---onError->$errorMsg")
        }

        override fun onCancel() {
            ActivityUtils.logObject("$logTag--result---onCancel->")
        }
    }

    fun getLayoutId(): Int = R.layout.dialog_invite_cooperate_layout

    /**
     * Inflates without a parent, so layout parameters on the root are not applied; sizing comes
     * from onStart instead.
     */
    override fun buildContent(builder: BaseDialogFragment.ContentViewBuilder): BaseDialogFragment.ContentViewBuilder {
        val dialogView = LayoutInflater.from(context).inflate(getLayoutId(), null)
        builder?.setCustomView(dialogView)
        return builder!!
    }

    /**
     * Uses the no-dim style; onStart then makes the background transparent and anchors the window
     * to the bottom.
     */
    override fun onCreateDialog(bundle: Bundle?): Dialog {
        return Dialog(activity, R.style.SDL_DialogNoDimStyle)
    }

    /**
     * Binding runs after onAttach's readArguments, so title and lists are available. The window
     * flags are set before the dialog is shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWindowFlags()
        bindViews()
        bindCancelClick()
    }

    /**
     * The window starts non-focusable, and the show listener clears the flag once the dialog is
     * visible. This replaces any show listener set earlier on the same dialog.
     */
    fun setupWindowFlags() {
        dialog?.let { shownDialog ->
            dialog?.window?.let { window ->
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                shownDialog.setOnShowListener {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                }
            }
        }
    }

    fun bindViews() {
        // A null title leaves the text view empty.
        requireView().findViewById<TextView>(R.id.tv_title).text = dialogTitle
        bindOptionListOne()
        bindOptionListTwo()
    }

    fun bindCancelClick() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Posts the current clickAction, which is "none" unless something set it earlier, then
            // closes after dismissDialog's delay.
            postDialogResult()
            dismissDialog()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Arguments are set before the fragment is attached, so they can be read here, ahead of
        // view creation.
        readArguments()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes QQ activity results to the Tencent SDK, which reports to qqListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener)
    }

    /**
     * Runs on every start, so size and position are reapplied each time the sheet comes back.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ContextCompat.getDrawable(activity!!, R.color.transparent))
            val params = dialog?.window!!.attributes
            params.gravity = Gravity.BOTTOM
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            // Height depends only on whether both rows have content, not on how many options they
            // hold.
            params.height = getDialogHeight()
            window.attributes = params
            // Tapping outside does not close the sheet; the cancel button or an option tap does.
            dialog?.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Example: showShareFragment passes an empty bottom list, so the height is dp_230.
     * showCooperateInvite with a fetched, non-empty top list gets dp_300, but if the fetch failed
     * the top list is emptied and it gets dp_230.
     */
    fun getDialogHeight(): Int {
        return if (optionListOne.isNullOrEmpty() || optionListTwo.isNullOrEmpty()) {
            UIUtils.getDimensionPixelSize(R.dimen.dp_230)
        } else {
            UIUtils.getDimensionPixelSize(R.dimen.dp_300)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the shared slot whichever sheet created it; callers watching a LiveData they got
        // earlier keep their reference but receive nothing further.
        if (resultLiveData != null) {
            resultLiveData = null
        }
    }

    fun startDownload(targetId: String?) {
        scope.launch {
            // A null target id becomes "", which is still passed to DownloadHelper.
            DownloadHelper.downLoadContentMultiMedia(targetId.orEmpty())
        }
    }

    /**
     * Only these three values are cached; every other argument is read from the bundle at the
     * moment it is needed.
     */
    fun readArguments() {
        dialogTitle = arguments?.getString("dialog_title")
        optionListOne = arguments?.getParcelableArrayList("dialog_option_list_one")
        optionListTwo = arguments?.getParcelableArrayList("dialog_option_list_two")
    }

    /**
     * Both hooks are added to each adapter, so whichever row a holder belongs to, its click
     * reaches the handler for its type.
     */
    fun registerViewBinders(adapter: ItemAdapter) {
        adapter.addEventHook(object : CementBinder<InviteCooperateItem.InviteCooperateHolder>(InviteCooperateItem.InviteCooperateHolder::class.java) {
            override fun onBind(viewHolder: InviteCooperateItem.InviteCooperateHolder): View {
                return viewHolder.itemView
            }

            override fun onClick(
                view: View,
                viewHolder: InviteCooperateItem.InviteCooperateHolder,
                position: Int,
                rawModel: CementModel<*>
            ) {
                // Top-row items route through the share info check before any channel is used.
                handleShareClick(rawModel)
            }
        })

        adapter.addEventHook(object : CementBinder<CooperateOptionItem.CooperateOptionHolder>(CooperateOptionItem.CooperateOptionHolder::class.java) {
            override fun onBind(viewHolder: CooperateOptionItem.CooperateOptionHolder): View {
                return viewHolder.itemView
            }

            override fun onClick(
                view: View,
                viewHolder: CooperateOptionItem.CooperateOptionHolder,
                position: Int,
                rawModel: CementModel<*>
            ) {
                // Bottom-row items route by label in handleOptionClick.
                handleOptionClick(rawModel)
            }

        })
    }

    private fun handleShareClick(item: CementModel<*>) {
        // Without share info in the arguments the tap is ignored and the sheet stays open, since
        // shareToChannel's dismiss is not reached.
        val shareInfo = arguments?.getParcelable<ShareInfo>("dialog_share_info") ?: return
        shareToChannel(shareInfo, item)
    }

    /**
     * A null list changes nothing, leaving the row as the layout defines it. An empty list hides
     * the row, and otherwise the options show in a horizontal list in their given order.
     */
    fun bindOptionListOne() {
        val inviteCooperateItems = optionListOne?.map { option ->
            InviteCooperateItem(option)
        }
        inviteCooperateItems?.let { items ->
            if (items.isEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rv_option_list_one).visibility = View.GONE
            } else {
                val layoutManager = LinearLayoutManager(activity)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                requireView().findViewById<RecyclerView>(R.id.rv_option_list_one).visibility = View.VISIBLE
                val itemAdapter = ItemAdapter()
                requireView().findViewById<RecyclerView>(R.id.rv_option_list_one).adapter = itemAdapter
                requireView().findViewById<RecyclerView>(R.id.rv_option_list_one).layoutManager = layoutManager
                itemAdapter.setItems(items)
                // The hooks are registered after setItems, on the same adapter that was just
                // attached.
                registerViewBinders(itemAdapter)
            }
        }
    }

    /**
     * Same binding as the top row, but with CooperateOptionItem, so taps go to handleOptionClick.
     */
    fun bindOptionListTwo() {
        val cooperateOptionItems = optionListTwo?.map { option ->
            CooperateOptionItem(option)
        }
        cooperateOptionItems?.let { items ->
            if (items.isEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rv_option_list_two).visibility = View.GONE
            } else {
                val layoutManager = LinearLayoutManager(activity)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                requireView().findViewById<RecyclerView>(R.id.rv_option_list_two).visibility = View.VISIBLE
                val itemAdapter = ItemAdapter()
                requireView().findViewById<RecyclerView>(R.id.rv_option_list_two).adapter = itemAdapter
                requireView().findViewById<RecyclerView>(R.id.rv_option_list_two).layoutManager = layoutManager
                itemAdapter.setItems(items)
                registerViewBinders(itemAdapter)
            }
        }
    }

    /**
     * Needs both scene and target id. Sheets built by ShareDialogBuilder always have both, at
     * worst as "", so the service may receive empty strings.
     */
    fun performInnerShare() {
        val scene = arguments?.getString("dialog_scene")
        val targetId = arguments?.getString("dialog_target_id")
        if (targetId != null && scene != null) {
            loadServer(IInnerShare::class.java).innerShare(scene, targetId)
        }
    }

    /**
     * Maps the tapped label to a channel code, adjusts the code for share type 1, records the
     * channel name, posts it and starts ShareHelper's task; the in-app friend label goes to
     * performInnerShare instead. Example: type 1 with the QQ friend label gives 1, then 8, and
     * clickAction "qq".
     */
    fun shareToChannel(info: ShareInfo?, item: CementModel<*>?) {
        if (item == null || item !is InviteCooperateItem) return
        val option = item.mOption
        if (info != null) {
            var shareChannel = mapNameToShareType(option.name)
            // The in-app path posts no result and leaves clickAction unchanged.
            if (shareChannel == -1) {
                performInnerShare()
            } else {
                // Type 1 shares use other codes for the WeChat and QQ friend channels
                if (info.type == 1) {
                    shareChannel = when (shareChannel) {
                        3 -> 7
                        1 -> 8
                        else -> shareChannel
                    }
                }
                // Assigned before postDialogResult so the LiveData receives this channel's name;
                // an unmatched label gives "none", while the share code stays 0 and is still sent.
                clickAction = mapOptionToChannel(option.name)
                postDialogResult()
                arguments?.let { args ->
                    val scene = args.getString("dialog_scene", "")
                    val targetId = args.getString("dialog_target_id", "")
                    val traceInfo = args.getString("dialog_trace_info", "")
                    ShareHelper.startShareTask(scene, targetId, shareChannel, info, traceInfo)
                }
            }
        }
        // Reached for every top-row item, including when info is null, so the sheet closes after
        // the delay in every case.
        dismissDialog()
    }

    /**
     * Example: the WeChat label gives 3, timeline 4, QQ friend 1, QQ zone 2, Weibo 5, in-app
     * friend -1, and any other label (such as copy link) gives 0. Labels are resolved from
     * resources at each call, matching how the options were built.
     */
    fun mapNameToShareType(name: String?): Int {
        return when (name) {
            UIUtils.getString(R.string.meteor_wei_xin) -> 3
            UIUtils.getString(R.string.meteor_qq_friend) -> 1
            UIUtils.getString(R.string.meteor_c_of_friend) -> 4
            UIUtils.getString(R.string.meteor_c_of_qq) -> 2
            UIUtils.getString(R.string.meteor_inner_friend) -> -1
            UIUtils.getString(R.string.meteor_wei_bo) -> 5
            else -> 0
        }
    }

    /**
     * The in-app friend label falls to "none", but shareToChannel never calls this for that label.
     */
    fun mapOptionToChannel(name: String?): String {
        return when (name) {
            UIUtils.getString(R.string.meteor_wei_xin) -> "wechatSession"
            UIUtils.getString(R.string.meteor_qq_friend) -> "qq"
            UIUtils.getString(R.string.meteor_c_of_friend) -> "wechatTimeline"
            UIUtils.getString(R.string.meteor_c_of_qq) -> "qzone"
            UIUtils.getString(R.string.meteor_wei_bo) -> "weibo"
            else -> "none"
        }
    }

    /**
     * Picks the action by comparing labels with string resources, runs its side effect, invokes
     * the callback with the action, then dismisses. Download, delete, report, lose interest,
     * inspect and unknown labels also post a result; copy link, block, cancel block, edit and
     * protect rights do not.
     */
    private fun handleOptionClick(item: CementModel<*>) {
        if (item is CooperateOptionItem) {
            // A null label skips the action and callback, but the sheet is still dismissed.
            item.mOption.name?.let { optionName ->
                val action: ShareMenuAction = when {
                    optionName == UIUtils.getString(R.string.meteor_download) -> {
                        val action = ShareMenuAction.DOWNLOAD
                        // Runs before clickAction changes, so the download starts whether or not
                        // anyone observes the result.
                        downloadResource()
                        clickAction = "download"
                        postDialogResult()
                        action
                    }
                    optionName == UIUtils.getString(R.string.meter_delete) -> {
                        val action = ShareMenuAction.DELETE
                        // Listeners get the label text before the result is posted and before the
                        // callback runs.
                        notifyListeners(optionName)
                        clickAction = "delete"
                        postDialogResult()
                        action
                    }
                    optionName == UIUtils.getString(R.string.meteor_report) -> {
                        val action = ShareMenuAction.REPORT
                        reportContent()
                        clickAction = "report"
                        postDialogResult()
                        action
                    }
                    optionName == UIUtils.getString(R.string.meteor_lose_interest_in) -> {
                        val action = ShareMenuAction.LOSE_INTEREST
                        reportLoseInterest()
                        clickAction = "ignore"
                        postDialogResult()
                        action
                    }
                    // Inspect posts "ignore", the same value as lose interest, so observers of the
                    // LiveData cannot tell the two apart.
                    optionName == UIUtils.getString(R.string.meteor_inspect) -> {
                        val action = ShareMenuAction.INSPECT
                        inspectContent()
                        clickAction = "ignore"
                        postDialogResult()
                        action
                    }
                    // Nothing is copied when the share info or its web_url is missing or empty,
                    // but COPY_LINK is still reported.
                    optionName == UIUtils.getString(R.string.meteor_copy_link) -> {
                        val shareInfo = arguments?.getParcelable<ShareInfo>("dialog_share_info")
                        shareInfo?.web_url?.takeIf { it.isNotEmpty() }?.let { copyToClipboard(it) }
                        ShareMenuAction.COPY_LINK
                    }
                    optionName == UIUtils.getString(R.string.meteor_block) -> {
                        val targetId = arguments?.getString("dialog_target_id")
                        // Without a target id no block request is made, yet BLOCK is still
                        // reported to the callback.
                        if (targetId != null) {
                            BlockHelper.handleBlock(UIUtils.getString(R.string.meteor_block), arguments?.getString("block_name"), targetId)
                        }
                        ShareMenuAction.BLOCK
                    }
                    optionName == UIUtils.getString(R.string.meteor_cancel_block) -> {
                        val targetId = arguments?.getString("dialog_target_id")
                        if (targetId != null) {
                            BlockHelper.handleBlock(UIUtils.getString(R.string.meteor_cancel_block), arguments?.getString("block_name"), targetId)
                        }
                        ShareMenuAction.CANCEL_BLOCK
                    }
                    // Edit has no side effect here; the caller acts on EDIT or FAVORITE_EDIT
                    // through the callback.
                    optionName == UIUtils.getString(R.string.meteor_edit) -> {
                        if (arguments?.getBoolean("dialog_favorite_edit_boolean") == true) {
                            ShareMenuAction.FAVORITE_EDIT
                        } else {
                            ShareMenuAction.EDIT
                        }
                    }
                    // Opens rights protection for the target id and posts no result.
                    optionName == UIUtils.getString(R.string.meteor_protect_rights) -> {
                        val action = ShareMenuAction.PROTECT_RIGHTS
                        openRightsProtection()
                        action
                    }
                    else -> {
                        // An unmatched label posts the current clickAction (usually "none") and
                        // reports UNKNOWN.
                        postDialogResult()
                        ShareMenuAction.UNKNOWN
                    }
                }
                // A null callback is allowed, in which case observers learn of the choice only
                // through the LiveData or listeners.
                actionCallback?.invoke(action)
            }
            // Reached for every CooperateOptionItem tap; other item types pass through without
            // dismissing.
            dismissDialog()
        }
    }

    fun getListeners(): List<ActionListener> {
        return getListeners(ActionListener::class.java)
    }

    /**
     * Each listener from the base class's getListeners receives the same label; map is used only
     * to run them in order.
     */
    fun notifyListeners(optionName: String?) {
        getListeners().map { it.onOptionAction(optionName) }
    }

    /**
     * The sheet stays up for 300 ms after the request. If by then it is no longer added or
     * visible, nothing happens, so repeated calls are harmless. dismissAllowingStateLoss also
     * works after the host has saved its state.
     */
    fun dismissDialog() {
        scope.launch {
            delay(300)
            if (isAdded && isVisible) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * postValue may be called from any thread. If several values are posted before the main thread
     * runs, observers see only the last one. With a null slot nothing is sent.
     */
    private fun postDialogResult() {
        resultLiveData?.postValue(clickAction)
    }

    /**
     * Needs a res path and the scene "content"; the path itself is only logged, and the download
     * is started by target id.
     */
    fun downloadResource() {
        val resPath = arguments?.getString("dialog_res_path")
        resPath?.let {
            ActivityUtils.logObject("download------path-----$resPath")
            arguments?.let {
                ActivityUtils.logObject("download------type-----${arguments?.getInt("dialog_content_type")}")
                // Only the "content" scene downloads. Other scenes still post "download" and
                // report DOWNLOAD.
                if (arguments?.getString("dialog_scene") == "content") {
                    val targetId = arguments?.getString("dialog_target_id")
                    targetId?.let {
                        startDownload(targetId)
                    }
                }
            }
        }

    }

    /**
     * Sends the target to ReportRepository by scene. It covers two scenes more than reportContent
     * (post_reply and post_comment); unknown scenes do nothing.
     */
    fun inspectContent() {
        arguments?.let {
            val scene = arguments?.getString("dialog_scene")
            val targetId = arguments?.getString("dialog_target_id")
            if (targetId != null && scene != null) {
                when (scene) {
                    "post" -> ReportRepository.reportPost(targetId)
                    "user" -> ReportRepository.reportUser(targetId)
                    "board" -> ReportRepository.reportCollection(targetId)
                    "topic" -> ReportRepository.reportTopic(targetId)
                    "content" -> ReportRepository.reportContent(targetId)
                    "post_reply" -> ReportRepository.reportPostReply(targetId)
                    "post_comment" -> ReportRepository.reportPostComment(targetId)
                }
            }
        }
    }

    /**
     * Sends the target to ReportHelper for five scenes; any other scene, including post_reply, is
     * ignored.
     */
    fun reportContent() {
        arguments?.let {
            val scene = arguments?.getString("dialog_scene")
            val targetId = arguments?.getString("dialog_target_id")
            if (targetId != null && scene != null) {
                when (scene) {
                    "post" -> ReportHelper.reportPost(targetId)
                    "user" -> ReportHelper.reportUser(targetId)
                    "board" -> ReportHelper.reportCollection(targetId)
                    "topic" -> ReportHelper.reportTopic(targetId)
                    "content" -> ReportHelper.reportContent(targetId)
                }
            }
        }
    }

    /**
     * Passes only the target id to the content service; the scene is not checked.
     */
    fun openRightsProtection() {
        arguments?.let {
            val targetId = arguments?.getString("dialog_target_id")
            targetId?.let {
                loadServer(IContent::class.java).skipRightsProtectionActivity(targetId)
            }
        }
    }

    /**
     * "board" is sent as "collection", and every other known scene keeps its own name. Trace info
     * defaults to "" when absent, and unknown scenes do nothing.
     */
    fun reportLoseInterest() {
        arguments?.let {
            val scene = arguments?.getString("dialog_scene")
            val targetId = arguments?.getString("dialog_target_id")
            if (targetId != null && scene != null) {
                when (scene) {
                    "post" -> NotInterestHelper.reportNotInterest(targetId, "post", arguments?.getString("dialog_trace_info", ""))
                    "user" -> NotInterestHelper.reportNotInterest(targetId, "user", arguments?.getString("dialog_trace_info", ""))
                    "board" -> NotInterestHelper.reportNotInterest(targetId, "collection", arguments?.getString("dialog_trace_info", ""))
                    "topic" -> NotInterestHelper.reportNotInterest(targetId, "topic", arguments?.getString("dialog_trace_info", ""))
                    "content" -> NotInterestHelper.reportNotInterest(targetId, "content", arguments?.getString("dialog_trace_info", ""))
                }
            }
        }
    }

    /**
     * Uses the application context, so it works after the sheet has detached. If the clipboard
     * service is not a ClipboardManager, nothing is copied but the toast still shows.
     */
    fun copyToClipboard(text: String?) {
        val clipboard = AppContextHolder.getContext()
            .getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // The clip label is null; only the text matters to apps that paste it.
        clipboard?.setPrimaryClip(ClipData.newPlainText(null, text))
        ToastUtils.showToastNoGravity("复制链接成功")
    }
}
