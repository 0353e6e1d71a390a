/*
 * Wraps an ItemPresenter and adds a detail screen's top-right button behaviour on top of it,
 * forwarding every call to the wrapped presenter first. bind stores the FullContentController, and
 * onAppear and onAppearTotal read it. onAppear picks the button icon and action from the content's
 * is_self flag. For the author's own content it opens a share dialog with a menu whose EDIT action
 * starts the edit screen through scheduleStartEditActivity. That screen's callback writes the
 * edited fields back into the same Lists object and asks the controller to redraw the description.
 */
package app.chat.switchmap.edit

import android.os.Bundle
import android.view.ViewGroup
import app.analytics.GrowingIoHelper
import app.cache.JsonCache
import app.chat.switchmap.FullContentController
import app.navigation.ActivityUtils
import app.share.ShareMenuAction
import com.google.gson.Gson
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.EditAlreadyUploadVideoActivity
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.router.content.Lists
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import kotlinx.android.synthetic.main.activity_picture_detail.*
import kotlinx.coroutines.launch

class PictureDetailProxy(var activity: PictureDetailActivity?, private val real: ItemPresenter): ItemPresenter by real {

    /**
     * Starts out as the wrapped presenter, and no code here reassigns it, so the overridden
     * methods forward to the same object that handles the interface's other members.
     */
    private var delegate: ItemPresenter = real
    /**
     * Set only by bind; onAppear and onAppearTotal dereference it with !!, so bind must run before
     * either of them.
     */
    var controller: FullContentController? = null

    override fun onAppear() {
        delegate.onAppear()
        @Suppress("DEPRECATION")
        if (controller?.content?.is_self!!) {
            activity?.share_iv?.setImageResource(com.yalantis.ucrop.R.drawable.icon_write_menu)
            activity?.share_iv?.setOnClickListener {
                // Records which item's menu was opened before the dialog is shown.
                activity?.currentItem = controller
                controller?.content?.also {

                    // Content type 2 shares video_url; any other type, such as 1, shares
                    // image_url.
                    val isVideo = (it.content_type == 2)
                    val path = if (isVideo) {
                        it.video_url
                    } else {
                        it.image_url
                    }

                    // Assigned before the dialog is requested, so the cache holds this item's
                    // track_info when the dialog opens.
                    @Suppress("DEPRECATION")
                    JsonCache
                        .json=controller?.content?.track_info
                    activity?.apply {
                        MeteorShareOrInviteDialogFragment.showShareWithMenu(
                            this,
                            "content", it.id, path, it.content_type, it.is_self, it.trace_info
                        ) { action ->
                            when (action) {
                                ShareMenuAction.EDIT-> {
                                    scheduleStartEditActivity(it, controller)
                                }
                                else ->{}
                            }
                        }
                    }
                }
                // Each click also sends the analytics event, with the type and is_copy flag
                // converted to strings.
                controller?.content!!.run {
                    GrowingIoHelper.sendCustomEvent("click_content_detail_more_button",  mapOf(
                        "content_id" to this.id,
                        "author_id" to this.author_id,
                        "content_type" to this.content_type.toString(),
                        "is_copy" to this.is_copy.toString()))
                }
            }
        }else {
            activity?.share_iv?.setImageResource(R.drawable.jubao)
            activity?.share_iv?.setOnClickListener {
                controller?.content?.also {
                    val isVideo = (it.content_type == 2)
                    val path = if (isVideo) {
                        it.video_url
                    } else {
                        it.image_url
                    }

                    // Same cache assignment as in the author's branch.
                    @Suppress("DEPRECATION")
                    JsonCache
                        .json=controller?.content?.track_info

                    activity?.apply {
                        MeteorShareOrInviteDialogFragment.showShare(
                            this,
                            "content", it.id, path, it.content_type, it.trace_info
                        )
                    }
                }
                controller?.content!!.run {
                    GrowingIoHelper.sendCustomEvent("click_content_detail_more_button",  mapOf(
                        "content_id" to this.id,
                        "author_id" to this.author_id,
                        "content_type" to this.content_type.toString(),
                        "is_copy" to this.is_copy.toString()))
                }
            }
        }

        // Status 1 with is_self rewires the item's toolbar. Collection, comment and like views
        // replay a click on the share button, which triggers the listener assigned above. Every
        // other toolbar child shows a fixed toast instead.
        if (controller?.content?.status==1) {
            @Suppress("DEPRECATION")
            if(controller?.content?.is_self!!) {
                val view = controller!!.currentHolder!!.itemView
                val ll = view.findViewById<ViewGroup>(R.id.toolbar)
                val count = ll.childCount
                for (i in 0 until count) {
                    val v = ll.getChildAt(i)
                    when (v.id) {
                        R.id.collection_iv, R.id.comment_count, R.id.good_count -> v.setOnClickListener { activity?.share_iv?.performClick() }
                        else -> v.setOnClickListener {
                            ActivityUtils.showToast(this@PictureDetailProxy, "内容审核中")
                        }
                    }
                }
            }
        }
    }

    override fun onAppearTotal() {
        delegate.onAppearTotal()
        // Copies the bound holder's adapter position into the activity, so a holder must exist by
        // this call.
        activity?.position = controller!!.currentHolder!!.adapterPosition
    }

    /**
     * Passes the content to the edit screen as JSON under "key_params". A missing collection gives
     * empty strings for its origin title and id.
     */
    fun PictureDetailActivity.scheduleStartEditActivity(
        content: Lists,
        controller:FullContentController?
    ) {
        Bundle().apply {
            val gson = Gson()
            putString(
                "key_params", gson.toJson(
                    EditAlreadyUploadVideoActivity.AlreadyVideoEntity(
                        content.content_type == 2,
                        content.id,
                        content.description,
                        content.collection?.originTitle ?: "",
                        content.collection?.originId ?: "",
                        content.cover_url
                    )
                )
            )
            ActivityUtils.startVisibleActivityWithCallback(
                this@scheduleStartEditActivity,
                EditAlreadyUploadVideoActivity::class.java,
                this
            ) {
                // Applies the edit result to the shared Lists object in place, so later reads see
                // the new cover, title and description.
                setCallback { entity ->
                    content.cover_url = entity.cover
                    // Compares the old collection id with the chosen one. If they differ, it
                    // notifies the change service with the old id, or "" when there is none, on
                    // the activity's scope.
                    if (content.collection?.id != entity.favoriteId) {
                        this@scheduleStartEditActivity.getScope().launch {
                            loadServer(IFavoriteChange::class.java).changed(
                                content.collection?.id ?: "",
                                IFavoriteChange.Type.EDIT
                            )
                        }
                    }
                    @Suppress("DEPRECATION")
                    content.collection?.title = entity.favoriteName
                    content.description = entity.desc
                    // Redraws the description after desc has been stored.
                    controller?.bindDescription()
                }
            }
        }
    }

    override fun bind(controller: FullContentController) {
        // Forwards to the wrapped presenter before storing the controller.
        delegate.bind(controller)
        this.controller = controller
    }
}
