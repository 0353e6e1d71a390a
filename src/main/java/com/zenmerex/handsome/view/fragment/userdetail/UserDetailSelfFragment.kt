/*
 * Builds the signed-in user's own profile page as a scrolling tab group, with a header fragment,
 * two upload-progress fragments and up to five tabs: album, favorites, videos, images and posts.
 * createTabItems builds the tab list from the current user and the store flag
 * show_local_multi_image_key. Later, onTabResume hides or reshows the album tab's view as that
 * flag changes, and albumTabHidden records which state is in place. onTabSelected switches the
 * floating buttons for each selected page, and postTriggerVisible carries the album's selection
 * state between selections. setupViews adds the child fragments and subscribes to post and
 * favorite-menu events.
 */
package com.zenmerex.handsome.view.fragment.userdetail

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.example.collection.CollectionEditActivity
import com.example.collection.view.fragment.dialog.CreateFavoritesDialog
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.CustomTabLayout
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabOptionFragment
import com.zenmerex.dynamic.view.activity.DynamicPublishActivity
import com.zenmerex.dynamic.view.fragment.DynamicFeedFragment
import com.zenmerex.dynamic.view.fragment.DynamicFeedSelfFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.MainActivity
import com.zenmerex.handsome.view.fragment.LocalPhotoAlbumFragment
import com.zenmerex.handsome.view.fragment.UploadTaskIndicateFragment
import com.zenmerex.handsome.view.fragment.UploadTaskIndicateV2Fragment
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import com.zenmerex.ui.AppBarLayout2
import app.util.ResourceUtils
import app.navigation.ActivityUtils
import app.ui.tab.TabItem
import app.ui.tab.TextDotTab
import app.image2.AppUiUtils
import app.image2.UserStore
import app.analytics.GrowingIoHelper
import app.upload.ContentPostHelper
import app.content.label.TopicViewState
import app.core.user.widget.popup.CollectionMenuPopup
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.util.ViewUtils.setTopMargin as setMarginTop
import unnamed.setRoundedCorners

// 个人主页--登录用户自己进入看到的
class UserDetailSelfFragment : BaseScrollTabGroupFragment() {
    /**
     * True while onTabResume has the album tab's view hidden. It blocks a repeated hide or show,
     * and it decides the visibility that applyAlbumTabHidden sets.
     */
    private var albumTabHidden = false
    /**
     * Last selection state reported by the album fragment. onTabSelected first hides the post
     * trigger button and then uses this value to bring it back when the album tab is selected
     * again.
     */
    private var postTriggerVisible = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun pauseTab() {
        super.pauseTab()

        // Finds the fragment by the simple-name tag given in setupViews. Before that add runs, the
        // lookup returns null and nothing is paused.
        val uploadTaskIndicateV2Fragment =
            childFragmentManager.findFragmentByTag(UploadTaskIndicateV2Fragment::class.java.simpleName)

        if (uploadTaskIndicateV2Fragment is UploadTaskIndicateV2Fragment) {
            uploadTaskIndicateV2Fragment.pauseTab()
        }

    }

    /**
     * resetState runs before the resume is passed on. Only the tagged V2 upload indicator gets
     * pause and resume; the task_type 1 indicator is added without a tag and is never found here.
     */
    override fun resumeTab() {
        super.resumeTab()

        resetState()

        val uploadTaskIndicateV2Fragment =
            childFragmentManager.findFragmentByTag(UploadTaskIndicateV2Fragment::class.java.simpleName)

        if (uploadTaskIndicateV2Fragment is UploadTaskIndicateV2Fragment) {
            uploadTaskIndicateV2Fragment.resumeTab()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_detail_fragment1
    }

    override fun onViewCreated(view: View) {

    }

    override fun getTabSpacing(): Int {
        return resources.getDimensionPixelOffset(R.dimen.dp_3)
    }

    // albumTabHidden is set only in onTabResume, so the album tab is never hidden on the first
    // display. The tab group keeps every tab's page: the album tab's view is hidden or shown here.
    private fun applyAlbumTabHidden() {
        // Index 0 is taken to be the album tab. Both callers check hasAlbumTab first, because
        // without the album, index 0 is the favorites tab.
        tabLayout!!.getTabAt(0)!!.view.visibility = if (albumTabHidden) View.GONE else View.VISIBLE
    }

    /**
     * Checks the tab list as it was built rather than the current store flag, so it tells whether
     * an album page exists in this build no matter how the flag has changed since.
     */
    private fun hasAlbumTab() = tabInfoList.any { it.fragmentClass == LocalPhotoAlbumFragment::class.java }

    override fun onFragmentCreated(
        item: BaseTabOptionFragment<*>,
        index: Int
    ) {
        super.onFragmentCreated(item, index)

        // The album's selection mode drives the post trigger button. The listener sets the
        // button's visibility at once and records the state for onTabSelected. Clicks on the
        // button go to the album fragment itself through a cast that throws if it is not a
        // View.OnClickListener.
        if (item is LocalPhotoAlbumFragment) {
            item.setSelectionListener { isSelection ->
                requireView().findViewById<TextView>(R.id.psot_content_trigger_btn)
                    .setVisibility(if (isSelection) View.VISIBLE else View.GONE)

                setPostTriggerVisible(isSelection)
            }
            requireView().findViewById<TextView>(R.id.psot_content_trigger_btn)
                .setOnClickListener(item as View.OnClickListener)
        }

    }

    override fun createTabItems(): MutableList<TabItem> {
        // Uses the current account's uid, or an empty id when no user is loaded. Every content tab
        // below receives this same id.
        val userId = if (loadServer(this, IAccount::class.java).fetchCurUser().value == null) {
            ""
        } else {
            loadServer(this, IAccount::class.java).fetchCurUser().value!!.uid
        }
        val callList = ArrayList<TabItem>()

        // Tabs are added in a fixed order (album, favorites, videos, images, posts), so the album
        // sits at index 0 while it is kept. Each tab's text size is dp_14 in pixels.
        val tabItemAlbum = TextDotTab(
            "相册管理",
            LocalPhotoAlbumFragment::class.java,
            null,
            false
        )
        tabItemAlbum.textSize = resources.getDimensionPixelSize(R.dimen.dp_14)

        callList.add(tabItemAlbum)

        val tabItemFactory = TextDotTab(
            "收藏夹",
            UserDetailFactoriesSelfFragment::class.java,
            null,
            false
        )
        tabItemFactory.textSize = resources.getDimensionPixelSize(R.dimen.dp_14)

        callList.add(tabItemFactory)

        val args1 = Bundle()
        args1.putString("userid", userId)
        args1.putString("page_name", "mine_video_tab_page")
        // The video tab and the image tab share UserDetailContentSelfFragment. Only
        // key_content_type (2 here, 1 below) and page_name tell the two instances apart.
        args1.putInt(
            "key_content_type",
            2
        )

        val tabItemVideo = TextDotTab(
            "视频",
            UserDetailContentSelfFragment::class.java,
            args1,
            false
        )
        tabItemVideo.textSize = resources.getDimensionPixelSize(R.dimen.dp_14)
        callList.add(tabItemVideo)

        val args2 = Bundle()
        args2.putString("userid", userId)
        args2.putString("page_name", "mine_image_tab_page")
        args2.putInt(
            "key_content_type",
            1
        )
        val tabItemPhoto = TextDotTab(
            "图片",
            UserDetailContentSelfFragment::class.java,
            args2,
            false
        )
        tabItemPhoto.textSize = resources.getDimensionPixelSize(R.dimen.dp_14)
        callList.add(tabItemPhoto)

        // The posts tab nests the uid under key_params as remote_id and passes the list path as
        // video_url.
        val args3 = Bundle()
        val args2_1 = Bundle()
        args2_1.putString("remote_id", userId)
        args3.putBundle("key_params", args2_1)
        args3.putString("video_url", "/v1/user/post/lists")
        args3.putString("page_name", "mine_post_tab_page")
        val tabItemPost = TextDotTab(
            "动态",
            DynamicFeedSelfFragment::class.java,
            args3,
            false
        )
        tabItemPost.textSize = resources.getDimensionPixelSize(R.dimen.dp_14)
        callList.add(tabItemPost)

        val store = UserStore.currentStore
        // A missing store keeps the album. Only a present store whose flag is false or unset drops
        // index 0, which leaves four tabs with favorites first. It then hides the lock icon and
        // the post trigger and sets a dp_16 left margin. This needs the fragment's view to exist
        // already.
        if (store != null && !store.getBoolean("show_local_multi_image_key", false)) {
            callList.removeAt(0)

            requireView().findViewById<ImageView>(R.id.lock_iv).setVisibility(View.GONE)

            var videoMarginParam: ViewGroup.MarginLayoutParams =
                requireView().findViewById<CustomTabLayout>(R.id.tablayout_id).layoutParams as ViewGroup.MarginLayoutParams
            videoMarginParam.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_16)
            requireView().findViewById<CustomTabLayout>(R.id.tablayout_id).layoutParams =
                videoMarginParam

            requireView().findViewById<TextView>(R.id.psot_content_trigger_btn)
                .setVisibility(View.GONE)
        }

        return callList
    }

    override fun onTabResume() {
        super.onTabResume()

        //刷新用户信息和用户登录后的展示

        ActivityUtils.scopeOf(viewModel).launch {
            loadServer(this, IAccount::class.java).uploadUserInfo()
        }

        // The layout params are read once here, changed in whichever branch runs, and written back
        // at the end of the method. The new margin therefore takes effect only at that final
        // assignment.
        var videoMarginParam: ViewGroup.MarginLayoutParams =
            requireView().findViewById<CustomTabLayout>(R.id.tablayout_id).layoutParams as ViewGroup.MarginLayoutParams

        val userStore = UserStore.currentStore
        // The hide path runs only when the album page was built and is not hidden yet. The page
        // itself stays in the group; only its tab view goes GONE.
        if (userStore != null && !userStore.getBoolean("show_local_multi_image_key", false)) {
            if (hasAlbumTab() && !albumTabHidden) {
                //隐藏相册tab
                albumTabHidden = true

                //移除小锁
                requireView().findViewById<ImageView>(R.id.lock_iv).setVisibility(View.GONE)

                applyAlbumTabHidden()
                // If the album page was the current one, selection moves to index 1, the favorites
                // tab.
                if (currentItem == 0) selectTab(1)

                videoMarginParam.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_16)

                requireView().findViewById<TextView>(R.id.psot_content_trigger_btn)
                    .setVisibility(View.GONE)
                setPostTriggerVisible(false)

                // After 100 ms, every TextDotTab's scale is reset against the tab layout and the
                // selection indicator is moved to position 0 with zero offset. The show path below
                // does the same.
                ActivityUtils.scopeOf(viewModel).launch {
                    delay(100L)

                    tabInfoList.filterIsInstance<TextDotTab>().forEach { it.resetScale(tabLayout!!) }

                    tabLayout!!.moveSelection(0, 0f, true)


                }
            }

        }

        val refreshedStore = UserStore.currentStore
        // The store is read again after the hide branch. Because one checks the flag as false and
        // this one as true, at most one of the two branches runs per call.
        if (refreshedStore != null && refreshedStore.getBoolean("show_local_multi_image_key", false)) {
            // Shows the hidden album tab at index 0 again; an album tab left out when the page
            // was built comes with the next build of this page.
            if (hasAlbumTab() && albumTabHidden) {
                albumTabHidden = false
                //显示小视频相册
                applyAlbumTabHidden()

                //显示小锁
                requireView().findViewById<ImageView>(R.id.lock_iv).setVisibility(View.VISIBLE)

                ActivityUtils.scopeOf(viewModel).launch {
                    delay(100L)
                    tabInfoList.filterIsInstance<TextDotTab>().forEach { it.resetScale(tabLayout!!) }
                    tabLayout!!.moveSelection(0, 0f, true)
                }

                // The shown album uses a dp_5 left margin, against dp_16 while it is hidden or
                // absent.
                videoMarginParam.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_5)


                // Index 0 is the album tab just shown again.
                val localPhotoAlbumFragment = getTabFragment(0)

                if (localPhotoAlbumFragment is LocalPhotoAlbumFragment) {
                    // The dp_53 bottom padding is applied only when the host is MainActivity, the
                    // same rule onTabSelected uses.
                    if (activity is MainActivity) {
                        localPhotoAlbumFragment.view?.setPadding(
                            0,
                            0,
                            0,
                            resources.getDimensionPixelSize(R.dimen.dp_53)
                        )
                    }
                }
            }

        }
        requireView().findViewById<CustomTabLayout>(R.id.tablayout_id).layoutParams =
            videoMarginParam
    }

    /**
     * The favorites container and the post trigger start hidden on every selection, and only the
     * control that matches the selected page's type is shown again.
     */
    override fun onTabSelected(index: Int, fragment: BaseTabOptionFragment<*>) {
        super.onTabSelected(index, fragment)

        requireView().findViewById<RelativeLayout>(R.id.favorite_clear_container)
            .setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.psot_content_trigger_btn).setVisibility(View.GONE)

        if (fragment is LocalPhotoAlbumFragment) {
            requireView().findViewById<TextView>(R.id.psot_content_trigger_btn)
                .setVisibility(if (postTriggerVisible) View.VISIBLE else View.GONE)

            requireView().findViewById<RelativeLayout>(R.id.post_dynamic_trigger_btn)
                .setVisibility(View.GONE)

            //重置padding
            if (activity is MainActivity) {

                fragment.view?.setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.dp_53))
            }

            // This early return leaves the publish button hidden and skips the posts and favorites
            // checks below.
            return
        }

        if (fragment is DynamicFeedSelfFragment) {
            requireView().findViewById<RelativeLayout>(R.id.post_dynamic_trigger_btn)
                .setVisibility(View.VISIBLE)

            // The click listener is set again on each selection of the posts tab, replacing the
            // earlier one. It opens DynamicPublishActivity with an empty bundle.
            requireView().findViewById<RelativeLayout>(R.id.post_dynamic_trigger_btn)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        ActivityUtils.startVisibleActivityWithBundle(this@UserDetailSelfFragment, DynamicPublishActivity::class.java, Bundle())
                    }

                })

            ActivityUtils.scopeOf(viewModel).launch {

                // The posts page may not have its view yet when selected, so this polls every 100
                // ms until it does and then pads its bottom.
                while (fragment.view == null) {
                    delay(100L)
                }


                if (activity is MainActivity) {
                    fragment.view?.setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.dp_53))
                }
            }

        } else {
            requireView().findViewById<RelativeLayout>(R.id.post_dynamic_trigger_btn)
                .setVisibility(View.GONE)

        }

        // Only the favorites page shows the favorites clear container. Every other page leaves it
        // hidden from the start of this method.
        if (fragment is UserDetailFactoriesSelfFragment) {
            requireView().findViewById<RelativeLayout>(R.id.favorite_clear_container)
                .setVisibility(View.VISIBLE)
        }


    }


    private fun resetState() {

    }


    override fun setupViews() {

        // Called before super.setupViews() so the limit is in place when the pages are built.
        viewPager!!.offscreenPageLimit = 4


        // Sets the tab layout's right margin to dp_20 before super.setupViews builds the tabs.
        requireView().findViewById<CustomTabLayout>(R.id.tablayout_id).setMarginRight(resources.getDimensionPixelSize(R.dimen.dp_20))
        super.setupViews()

        //查询是否需要默认选中
        tabInfoList.forEachIndexed { index, tabItem ->
            if(tabItem.fragmentClass == UserDetailFactoriesSelfFragment::class.java){
                // Opens on the favorites tab, which is index 1 with the album and index 0 without
                // it.
                selectTab(index)
            }
        }

        val relativeLayout = requireView().findViewById<RelativeLayout>(R.id.tablayout_container)
        // The negative dp_20 top margin pulls the tab container up over the view above it.
        setMarginTop(relativeLayout, -ResourceUtils.getDimensionPixelSize(R.dimen.dp_20))

        //设置圆角
        setRoundedCorners(
            requireView().findViewById<TextView>(R.id.psot_content_trigger_btn),
            ResourceUtils.getDimensionPixelSize(R.dimen.dp_22)
        )


        GrowingIoHelper.setPageName2(this, "user_info_owner")

        val transaction =
            childFragmentManager.beginTransaction()
        // Reuses a header the fragment manager has already restored. A new one, given this
        // fragment's arguments, is added only when none exists, so recreation never adds a second
        // header. The commit is synchronous.
        val restoredFragment = childFragmentManager.findFragmentById(R.id.user_detail_basic_info_fragment) as? UserDetailBasicInfoSelfFragment
        val fragment = restoredFragment ?: UserDetailBasicInfoSelfFragment().apply {
            arguments = this@UserDetailSelfFragment.arguments
        }
        if (restoredFragment == null) transaction.add(R.id.user_detail_basic_info_fragment, fragment)
            .commitNowAllowingStateLoss()

        // Every app bar offset change is passed to the header as a float, with an empty callback.
        requireView().findViewById<AppBarLayout2>(R.id.user_appbar_layout)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                fragment.displayTitleProgress(verticalOffset.toFloat()) {

                }
            })

        // 显示视频上传
        childFragmentManager.beginTransaction()
            .add(
                R.id.upload_task_container_v2,
                UploadTaskIndicateV2Fragment::class.java,
                Bundle().apply { this.putInt("task_type", 0) },
                UploadTaskIndicateV2Fragment::class.java.simpleName
            ).commitAllowingStateLoss()

        // Like the V2 indicator, this one is added with a commit that tolerates state loss. It
        // uses task_type 1 instead of 0 and has no tag.
        childFragmentManager.beginTransaction()
            .add(
                R.id.upload_task_container,
                UploadTaskIndicateFragment::class.java,
                Bundle().apply { this.putInt("task_type", 1) },
            ).commitAllowingStateLoss()

        //订阅动态
        ContentPostHelper.observePostsByType(1, this, Observer {
            // When a post update reports state 2, every direct child DynamicFeedFragment whose
            // hasItemComposer is true is refreshed. Fragments nested deeper are not in this list.
            if (it.state == 2) {
                childFragmentManager.fragments.filterIsInstance<DynamicFeedFragment>().forEach {
                    if(it.hasItemComposer()){
                        it.refresh()
                    }
                }
            }

        })

        observeFavoriteActions()
    }

    /**
     * Gets TopicViewState from the activity, so another fragment in the same activity can post the
     * anchor. The observer is tied to this fragment's lifecycle, and activity!! throws if the
     * fragment is detached.
     */
    private fun observeFavoriteActions() {
        activity!!.run {
            val viewModel = ViewModelProvider(this).get(TopicViewState::class.java)
            viewModel.anchorView.observe(this@UserDetailSelfFragment, Observer {
                // A null anchor is ignored, so no menu is shown for it.
                if (it == null) return@Observer
                // 0: 新建收藏夹, 1: 批量管理
                CollectionMenuPopup.setOnDebouncedClickListener(it) {
                    // Index 0 opens the create-favorites dialog, and index 1 opens
                    // CollectionEditActivity. Any other index does nothing.
                    when (it) {
                        0 -> {
                            val fragment = CreateFavoritesDialog()
                            fragment.show(childFragmentManager, CreateFavoritesDialog::class.java.simpleName)
                            // On a dialog result, the favorites page is refreshed only if it is
                            // the current page, then a toast is shown. The observer removes
                            // itself, so each dialog's result is handled once.
                            fragment.resultLiveData.observe(this@UserDetailSelfFragment, Observer
                            {
                                val f = currentFragment
                                if (f is UserDetailFactoriesSelfFragment) {
                                    f.refresh()
                                }

                                val toast = Toast.makeText(activity, "新建收藏夹成功", Toast.LENGTH_SHORT)
                                AppUiUtils.showSafely(toast)
                                fragment.resultLiveData.removeObservers(this@UserDetailSelfFragment)
                            })
                        }
                        1 -> {
                            ActivityUtils.startVisibleActivity(this@UserDetailSelfFragment, CollectionEditActivity::class.java)
                        }
                    }
                }
            })
        }
    }

    /**
     * Only stores the value. The button's visibility is changed by the album listener in
     * onFragmentCreated and by onTabSelected.
     */
    fun setPostTriggerVisible(visible: Boolean) {
        postTriggerVisible = visible

    }


}
