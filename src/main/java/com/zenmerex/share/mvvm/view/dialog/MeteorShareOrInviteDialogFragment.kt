package com.zenmerex.share.mvvm.view.dialog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.network.Http
import com.zenmerex.share.mvvm.model.IShare
import com.zenmerex.share.mvvm.view.f.BlockTaskFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * 分享或邀请协作的Dialog
 */
class MeteorShareOrInviteDialogFragment {

    companion object {

        /**
         * 话题分享,先查询用户关系再弹出分享框
         */
        fun showTopicShareDialogFragmentV2(
            activity: FragmentActivity,
            scene: String,
            targetId: String?
        ) {
            GlobalScope.launch {
                // A null targetId shows nothing.
                if (targetId == null) return@launch
                val model = Http.create(BlockTaskFragment.Api::class.java).getUserInfos(targetId)
                val users = model.data?.users
                // No users returned means no dialog.
                if (!users.isNullOrEmpty()) {
                    // Only the first returned user decides the options and the block name.
                    val user = users[0]
                    // 关系为 4 或 12 时使用另一组选项
                    val isRelated = user.relationship == 4 || user.relationship == 12
                    showDialogFragment(
                        activity,
                        "InviteCooperateDialogFragment",
                        "更多",
                        ArrayList(),
                        getTopicShareOptionList(isRelated),
                        scene,
                        targetId,
                        blockName = user.nickname
                    )
                }
            }
        }

        /**
         * Shows the share dialog from an activity. Share info comes from shareInfoIn, or from the
         * server when it is absent and the first list is non-empty.
         */
        fun showDialogFragment(
            activity: FragmentActivity,
            tag: String,
            title: String?,
            optionListOne: ArrayList<Any>,
            optionListTwo: ArrayList<Any>,
            scene: String,
            targetId: String,
            resPath: String? = null,
            traceInfo: String? = null,
            contentType: Int? = null,
            isSelf: Boolean? = null,
            blockName: String? = null,
            favoriteEdit: Boolean? = null,
            callback: ((Any?) -> Unit)? = null,
            shareInfoIn: IShare.ShareInfo? = null
        ) {
            // Only a weak reference is held across the network call, so a pending request does not
            // keep the activity alive. It is checked again on the main thread before the dialog is
            // shown.
            var activityRef = WeakReference(activity)
            GlobalScope.launch {
                var shareInfo: IShare.ShareInfo? = null
                var listOne: ArrayList<Any>? = null
                if (shareInfoIn != null) {
                    shareInfo = shareInfoIn
                    listOne = optionListOne
                } else if (optionListOne.isEmpty()) {
                    listOne = optionListOne
                } else {
                    // 未传入分享信息时从接口获取
                    val model = Http.create(IShare::class.java).getShareInfo(scene, targetId)
                    // A nonzero ec empties the first option list, yet shareInfo still takes
                    // model.data, so the inspect option can still be added.
                    listOne = if (model.ec == 0) optionListOne else ArrayList()
                    shareInfo = model.data
                }
                if (shareInfo?.show_inspect == true) {
                    // This adds to the caller's own list. Passing the same list again adds the
                    // inspect option again.
                    optionListTwo.add(getInspectOption())
                }
                // Fragment transactions and dialog display must run on the main thread.
                withContext(Dispatchers.Main) {
                    val mFragmentActivity = activityRef.get()
                    // Nothing is shown if the activity was collected or is finishing.
                    if (mFragmentActivity != null && !mFragmentActivity.isFinishing) {
                        mFragmentActivity.supportFragmentManager?.let { fragmentManager ->
                            val fragment = fragmentManager.findFragmentByTag(tag)
                            // One dialog per tag: if one is already shown, only its callback is
                            // replaced.
                            if (fragment == null) {
                                val dialog = createBuilder(mFragmentActivity, fragmentManager)
                                    ?.setTitle(title)
                                    ?.setOptionListOne(listOne)
                                    ?.setOptionListTwo(optionListTwo)
                                    ?.setScene(scene)
                                    ?.setTargetId(targetId)
                                    ?.setResPath(resPath)
                                    ?.setShareInfo(shareInfo)
                                    ?.setTraceInfo(traceInfo)
                                    ?.setContentType(contentType)
                                    ?.setIsSelf(isSelf)
                                    ?.setBlockName(blockName)
                                    ?.setFavoriteEdit(favoriteEdit)
                                    ?.show(tag)
                                setDialogCallback(dialog, callback)
                            } else {
                                setDialogCallback(fragment, callback)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Fragment-hosted variant. The dialog gets the fragment as its target with requestCode, so
         * results can be returned to it.
         */
        fun showDialogFragment(
            fragment: Fragment,
            tag: String,
            requestCode: Int,
            title: String?,
            optionListOne: ArrayList<Any>,
            optionListTwo: ArrayList<Any>,
            scene: String,
            targetId: String,
            resPath: String? = null,
            traceInfo: String? = null,
            contentType: Int? = null,
            favoriteEdit: Boolean? = null,
            callback: ((Any?) -> Unit)? = null,
            shareInfoIn: IShare.ShareInfo? = null
        ) {
            var fragmentRef = WeakReference(fragment)
            GlobalScope.launch {
                var shareInfo: IShare.ShareInfo? = null
                var listOne: ArrayList<Any>? = null
                if (shareInfoIn != null) {
                    shareInfo = shareInfoIn
                    listOne = optionListOne
                } else if (optionListOne.isEmpty()) {
                    listOne = optionListOne
                } else {
                    // 未传入分享信息时从接口获取
                    val model = Http.create(IShare::class.java).getShareInfo(scene, targetId)
                    listOne = if (model.ec == 0) optionListOne else ArrayList()
                    shareInfo = model.data
                }
                if (shareInfo?.show_inspect == true) {
                    optionListTwo.add(getInspectOption())
                }
                withContext(Dispatchers.Main) {
                    val mFragment = fragmentRef.get()
                    // parentFragmentManager throws when the fragment is not added, so this check
                    // must come first.
                    if (mFragment != null && mFragment.isAdded) {
                        mFragment.parentFragmentManager?.let { fragmentManager ->
                            val existing = fragmentManager.findFragmentByTag(tag)
                            if (existing == null) {
                                val dialog = createBuilder(mFragment.context, fragmentManager)
                                    ?.setTargetFragment(mFragment, requestCode)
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
                                    ?.show(tag)
                                setDialogCallback(dialog, callback)
                            } else {
                                setDialogCallback(existing, callback)
                            }
                        }
                    }
                }
            }
        }
    }
}
