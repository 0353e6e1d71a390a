package com.syverio.aiboyfriend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.util.launchActivity
import com.google.gson.Gson
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.fragment.DressCompositeFragment
import com.syverio.aiboyfriend.view.fragment.DressContentPreviewFragment
import com.syverio.aiboyfriend.view.fragment.DressListsFragment
import com.syverio.aiboyfriend.view.fragment.FaceChangeFragment
import com.syverio.aiboyfriend.view.fragment.SelectFaceNeedChangeFragment
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.zenmerex.share.helper.DownloadHelper
import org.json.JSONObject

/** Opens one of the companion's full-screen pages inside the shared fragment host, without a title bar. */
private fun Any.openPage(page: Class<out Fragment>, args: Bundle) {
    val intent = Intent()
    intent.putExtras(args)
    intent.putExtra("fragment_name", page.name)
    intent.putExtra("extra_not_title", true)
    launchActivity(CommonShowFmActivity::class.java, intent)
}

/** The dress-up page of the given companion (its outfits by category). */
fun Context.applyLover(lover: IAiBoyFriend.Lover) =
    openPage(DressListsFragment::class.java, Bundle().apply { putString("key_lover", Gson().toJson(lover)) })

/** The face change: first the photo to change is picked (a sheet over the current page), for the companion of this id. */
fun Context.changeFace(loverId: String) {
    val fm = loadServer(IActivityOwner::class.java).curActivity()?.get()?.supportFragmentManager ?: return
    SelectFaceNeedChangeFragment().apply { arguments = Bundle().apply { putString("key_lover", loverId) } }
        .showAllowingStateLoss(fm, "SelectFaceNeedChangeFragment")
}

/** The composition page of the dress that the arguments name, for the companion they name. */
fun Context.openDressComposite(args: Bundle) = openPage(DressCompositeFragment::class.java, args)

/** The face-change editor of the photo that the arguments name. */
fun openPreview(context: Context, args: Bundle) = context.openPage(FaceChangeFragment::class.java, args)

/** Shows a finished composition: its picture, with download and share as the companion allows. */
fun showCandidateResult(context: Context, candidate: AiBoyFriendApi.Candidates, lover: IAiBoyFriend.Lover) =
    context.openPage(DressContentPreviewFragment::class.java, Bundle().apply {
        putString("collection_content", JSONObject().put("cover_url", candidate.image_url)
            .put("image_url", candidate.image_url).toString())
        putParcelable("key_lover", lover)
    })

/** Saves the picture at this address to the phone's gallery. */
fun Context.saveImage(url: String) = DownloadHelper.downLoadMultiMedia(url)
