/*
 * Shows a full-screen preview of one content item, with an author header, a follow button, a
 * wallpaper button and a share button laid over it. onCreate adds a PicturePreviewFragment that
 * gets the intent extras and parses the "lists" JSON extra into a Lists object. That object fills
 * the header once, through a coroutine. Each non-null value later emitted by
 * ContentDetailViewModel's lists LiveData binds the wallpaper and share buttons again. Binding is
 * repeatable: each pass sets visibility again and replaces the click handlers.
 */
package com.zenmerex.handsome.view.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.HandSomeApplication
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.dialog.ContentLoseInterestDialog
import com.zenmerex.handsome.view.fragment.contentdefault.PicturePreviewFragment
import com.zenmerex.router.collection.IFollowHandler
import com.zenmerex.router.content.Lists
import com.zenmerex.router.loadServer
import com.zenmerex.share.helper.WallpaperHelper
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import app.util.AppUtils
import core.app.access.AccessChecker
import core.app.content.detail.ContentDetailViewModel
import app.image2.ImageLoader
import core.app.share.action.ShareAction
import core.app.share.wallpaper.type.WallpaperKind
import app.toolbar.BaseToolbar as ToolbarConfig
import app.util.ResourceUtils as DimensionUtils
import app.util.StatusBarUtils
import core.ui.util.wallpaper.WallpaperChecker
import kotlinx.coroutines.launch
import unnamed.ViewUtils

class ContentDetailPicturePreviewActivity : BaseToolbarActivity() {

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val arguments = intent.extras
        setContentView(2131492907)
        StatusBarUtils.setStatusBarColor(this, -16777216)
        StatusBarUtils.setTransparentStatusBar(this)
        StatusBarUtils.setStatusBarTextLight(this)
        val headerContainer = findViewById<View>(R.id.navigation_header_container)
        ViewUtils.setTopMargin(headerContainer, StatusBarUtils.getStatusBarHeight(this))
        // The flag is written into the same Bundle that becomes the fragment's arguments, so the
        // fragment sees it. If there are no extras, nothing is written and the fragment gets null
        // arguments.
        arguments?.putBoolean("key_is_resize", false)
        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on a fresh start; otherwise a second copy would be stacked in the container.
        if (bundle == null) {
            val fragment = PicturePreviewFragment()
            fragment.arguments = arguments
            val transaction = supportFragmentManager.beginTransaction()
            val transaction1 = transaction.add(2131296619, fragment)
            VdsAgent.onFragmentTransactionAdd(transaction, 2131296619, fragment, transaction1)
            transaction1.commitAllowingStateLoss()
        }
        val gson = Gson()
        // If the "lists" extra is missing, fromJson gets null and returns null, so the header is
        // never filled from the intent.
        val lists = gson.fromJson(arguments?.getString("lists"), Lists::class.java)
        val model = ViewModelProvider(this).get(ContentDetailViewModel::class.java)
        viewModel = model
        if (model != null) {
            val data = model.getListsLiveData()
            if (data != null) {
                // A null emission is skipped; any other value rebinds only the wallpaper and share
                // buttons, not the author header.
                data.observe(this, Observer { changed ->
                    if (changed == null) {
                        return@Observer
                    }
                    bindWallpaperButton(changed)
                    bindPreviewStrip(changed)
                })
            }
        }
        if (lists != null) {
            fillViewContainer(lists)
        }
    }

    /**
     * The button is first made visible and then kept or hidden by WallpaperChecker, which judges
     * content type and size. A click does something only when content_type is 1 and storage
     * permission is granted; it then opens the static-wallpaper download dialog for that id.
     */
    private fun bindWallpaperButton(lists: Lists?) {
        val badgeView = findViewById<TextView>(2131296326)
        if (badgeView != null) {
            badgeView.visibility = 0
            VdsAgent.onSetViewVisibility(badgeView, 0)
        }
        if (WallpaperChecker.canSetAsWallpaper(lists?.content_type, lists?.height, lists?.width)) {
            if (badgeView != null) {
                badgeView.visibility = 0
                VdsAgent.onSetViewVisibility(badgeView, 0)
            }
        } else if (badgeView != null) {
            badgeView.visibility = 8
            VdsAgent.onSetViewVisibility(badgeView, 8)
        }
        if (badgeView != null) {
            ViewUtils.setOnSingleClick(badgeView) { view1 ->
                if (lists != null && lists.content_type == 1) {
                    AccessChecker.checkStoragePermission(this) {
                        if (it) {
                            WallpaperHelper.showDownloadOptionDialog(
                                supportFragmentManager,
                                lists.id,
                                WallpaperKind.STATIC
                            )
                        }
                    }
                }
            }
        }
        badgeView.setTextColor(-1)
    }

    /**
     * Header binding runs inside the activity's coroutine scope rather than directly in onCreate.
     */
    private fun fillViewContainer(lists: Lists) {
        activityScope().launch {
            bindAuthorInfo(lists)
        }
    }

    /**
     * The starting visibility comes from author.isFollowed. After that, each emission of the
     * application's followed-id set takes over: the button is hidden (8) when the set holds
     * author_id and shown (0) when it does not.
     */
    private fun followBtnStateCheck(lists: Lists?) {
        val followBtn = findViewById<ImageView>(2131296856)
        fun updateFollowBtnVisibility(ids: Set<String?>) {
            followBtn.visibility = if (ids.contains(lists?.author_id)) 8 else 0
        }
        HandSomeApplication.getInstance().getFollowedIds().observe(this, Observer { updateFollowBtnVisibility(it) })
        followBtn.visibility = if (lists?.author?.isFollowed == true) 8 else 0
        ViewUtils.setOnSingleClick(followBtn) {
            // The follow request runs only after the login check passes. The button is hidden
            // before the request, so it stays hidden even if the follow fails. A missing uid is
            // sent as an empty string.
            AccessChecker.checkLogin(this) {
                activityScope()?.launch {
                    followBtn?.visibility = 8
                    loadServer<IFollowHandler>(this, IFollowHandler::class.java).doFollowUser(lists?.author?.uid ?: "")
                }
            }
        }
    }

    /**
     * Fills the avatar and name, wires close, avatar and name clicks, and then binds the follow,
     * wallpaper and share controls. Because of that, those controls are bound once here as well as
     * on each ViewModel emission. Avatar and name both open the author's page by author_id.
     */
    private fun bindAuthorInfo(lists: Lists?) {
        val avatarView = findViewById<ImageView>(2131296385)
        val closeView = findViewById<ImageView>(2131296391)
        val nameView = findViewById<TextView>(2131297391)
        ImageLoader.with(this).load(lists?.author?.avatar_thumb).into(avatarView)
        nameView.setTextColor(-1)
        ViewUtils.setOnSingleClick(closeView) { finish() }
        closeView.setColorFilter(-1)
        followBtnStateCheck(lists)
        bindWallpaperButton(lists)
        nameView.text = lists?.author?.nickname
        ViewUtils.setCornerRadius(avatarView, DimensionUtils.getPixelSize(com.zenmerex.router.R.dimen.dp_15))
        ViewUtils.setOnSingleClick(avatarView) {
            UserDetailActivity.start(lists?.author_id)
        }
        ViewUtils.setOnSingleClick(nameView) {
            UserDetailActivity.start(lists?.author_id)
        }
        bindPreviewStrip(lists)
    }

    /**
     * The share container's first child must be an ImageView, or the cast throws. The shared URL
     * depends on content_type. For example, content_type 2 shares video_url and content_type 1
     * shares image_url. When lists is null, the URL is null and the click does nothing.
     */
    private fun bindPreviewStrip(lists: Lists?) {
        val moreBtn = findViewById<ViewGroup>(2131297714)
        val firstImage = moreBtn.getChildAt(0) as ImageView
        firstImage.setColorFilter(-1)
        ViewUtils.setOnSingleClick(moreBtn) { view ->
            val imageUrl = if (lists != null && lists.content_type == 2) lists.video_url else lists?.image_url
            if (lists != null) {
                // Other users' content gets the dialog variant with an action callback. Choosing
                // "lose interest" there opens a feedback dialog, and committing it shows a toast.
                // The user's own content gets the plain dialog, which is told is_self.
                if (!lists.is_self()) {
                    MeteorShareOrInviteDialogFragment.showWithAction(
                        this@ContentDetailPicturePreviewActivity,
                        "content",
                        lists.id,
                        imageUrl ?: "",
                        lists.content_type,
                        lists.track_info?.toString(),
                        lists.height,
                        lists.width,
                        "content_info_v2"
                    ) { isLoseInterested ->
                        if (isLoseInterested.type == ShareAction.LOSE_INTEREST.type) {
                            activityScope().launch {
                                ContentLoseInterestDialog.show(supportFragmentManager, lists.id) { submitSuccess ->
                                    if (submitSuccess.action == ContentLoseInterestDialog.Action.COMMIT) {
                                        AppUtils.showToast(this, "提交成功！")
                                    }
                                }
                            }
                        }
                    }
                } else {
                    MeteorShareOrInviteDialogFragment.show(
                        this@ContentDetailPicturePreviewActivity,
                        "content",
                        lists.id,
                        imageUrl ?: "",
                        lists.content_type,
                        lists.is_self(),
                        lists.track_info?.toString(),
                        lists.height,
                        lists.width
                    )
                }
            }
        }
    }

    /**
     * Takes the base toolbar configuration and changes only its tint.
     */
    override fun createToolbarConfig(): ToolbarConfig {
        val config = super.createToolbarConfig()
        config.setTintColor(-1)
        return config
    }

    /**
     * Assigned only in onCreate and otherwise not read in this class.
     */
    private var viewModel: ContentDetailViewModel? = null

    companion object {
        // Not read by onCreate, which takes the caller's Bundle from the intent's extras.
        private var arguments: Bundle? = null

        /**
         * Stores the bundle in a companion field, so one value is shared by every instance of this
         * activity and the next call overwrites it.
         */
        fun setSavedArguments(bundle: Bundle?) {
            ContentDetailPicturePreviewActivity.arguments = bundle
        }
    }

}
