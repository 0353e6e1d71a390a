/*
 * Reuses the owner's basic-info fragment with its editing removed. If the collection reports real
 * collaborators, display is handed to stateTransformer and the parent binding is skipped.
 * Otherwise the parent binds the detail, the edit controls are hidden and the loaded detail goes
 * to infoLoadedCallback. Cover taps open the background screen with request code 1123, invites
 * become share dialogs and cooperator changes are ignored.
 */
package com.zenmerex.handsome.view.fragment.favoritedetail

import android.content.Intent
import android.view.View
import com.example.collection.CollectionApi
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.FavoriteBackGroundChangeActivity
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment

class FavoriteDetailBasicInfoFragment : FavoriteDetailBasicInfoSelfFragment() {
    var stateTransformer: FavoriteDetailStateTransformer? = null
    var infoLoadedCallback: ((CollectionApi.FavoriteDetail) -> Unit)? = null

    override fun bindCoverClick(info: CollectionApi.FavoriteDetail) {
        requireView().findViewById<View>(R.id.cover_iv).setOnClickListener {
            startActivityForResult(Intent(activity, FavoriteBackGroundChangeActivity::class.java).apply {
                putExtra("key_image_url", info.collection.background)
                putExtra("key_title", "")
                // The non-null assertion throws if the fragment was created without arguments.
                putExtra("favoriteIdKey", arguments!!.getString("favoriteIdKey"))
            }, 1123)
        }
    }

    override fun bindViews(favoriteDetail: CollectionApi.FavoriteDetail) {
        // In this branch neither the parent bindViews nor infoLoadedCallback runs.
        if (favoriteDetail.collection.isRealCollaborators()) {
            stateTransformer?.showSelfDetail()
        } else {
            super.bindViews(favoriteDetail)
            requireView().findViewById<View>(R.id.name_edit_iv)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.edit_btn).visibility = View.GONE
            infoLoadedCallback?.invoke(favoriteDetail)
            // Replaces any name click handler the parent set with one that does nothing.
            requireView().findViewById<View>(R.id.name_tv).setOnClickListener(NoOpClickListener)
            childFragmentManager
        }

    }

    override fun showInviteDialog() {
        // Without a favoriteIdKey nothing opens; errors while showing the dialog are printed and
        // not rethrown.
        arguments?.getString("favoriteIdKey")?.let {
            try {
                MeteorShareOrInviteDialogFragment.showShareDialog(this, "board", it)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The empty override keeps the parent's cooperator-change handling from running on this page.
     */
    override suspend fun cooperatorChanged(
        collectionId: String,
        ownerId: String,
        userId: String,
        type: IFavoriteChange.Type
    ) {
    }

    override fun loadData() {
        super.loadData()
        // Runs after the parent load; the safe calls tolerate layouts that lack these views.
        requireView().findViewById<View?>(R.id.tabItems)?.visibility = View.GONE
        requireView().findViewById<View>(R.id.hint_add_content)?.visibility = View.GONE
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }

    }
}
