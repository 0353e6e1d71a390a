/*
 * Shows the owner's view of one favorite collection: a collapsing header holding a basic-info
 * child fragment, four content tabs, and buttons for adding content, switching the display style
 * and clearing up. setupViews connects the views to a FavoriteDetailViewModel scoped to this
 * fragment. Its collectionDetail, viewMode and visibleFlag data drive the add button, the style
 * icon, the tab counts and the clear-up button. The fragment also registers itself as an
 * IFavoriteChange receiver, so edits to or media deletions from this favorite refresh the first
 * tab and, after a deletion, refetch the detail.
 */
package com.zenmerex.handsome.view.fragment.favoritedetail

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.example.collection.CollectionApi
import com.example.collection.FavoriteClearUpActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.CustomTabLayout
import com.zenmerex.adventive.Album
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabOptionFragment
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.PublishContentActivity
import com.zenmerex.handsome.view.fragment.UploadTaskIndicateV2Fragment
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.router.safeRegisteServer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.tab.IndicatorDrawer
import app.ui.tab.TabItem
import app.ui.tab.TextDotTab
import app.analytics.GrowingIoHelper
import app.content.label.FavoriteDetailViewModel
import app.navigation.startVisibleActivityWithBundle
import app.util.ResourceUtils
import unnamed.changeMarginTop as setMarginTop

class FavoriteDetailSelfFragment : BaseScrollTabGroupFragment(), IFavoriteChange {
    /**
     * Kept so the collectionDetail observer can set counts on tabs 1 and 2 later; null until
     * createTabItems runs.
     */
    var tabs:List<TextDotTab>?=null
    override fun getTabSpacing(): Int {
        return this@FavoriteDetailSelfFragment.resources.getDimensionPixelOffset(com.yalantis.ucrop.R.dimen.dp_4)
    }

    override fun onFragmentCreated(fragment: BaseTabOptionFragment<*>, position: Int) {
        super.onFragmentCreated(fragment, position)
        if(fragment is BaseTabOptionListFragment){
            // Polls every 100 ms until the list fragment reports an item composer, and only then
            // touches its RecyclerView. If one never appears, the loop runs until the view model
            // scope is cancelled.
            viewModel.viewModelScope.launch {
                // Wait until the list is ready before attaching the scroll listener
                while (!fragment.hasItemComposer()){
                    delay(100)
                }
                fragment.getRecyclerView().addOnScrollListener(object :RecyclerView.OnScrollListener(){
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // The threshold of 10 px per scroll event ignores small jitters. A dy of
                        // 11 hides the clear-up bar, a dy of -11 shows it, and anything from -10
                        // to 10 leaves it as it is.
                        if (dy > 10) {
                            requireView().findViewById<RelativeLayout>(R.id.favorite_clear_container).visibility = View.GONE
                        }

                        if (dy < -10) {
                            requireView().findViewById<RelativeLayout>(R.id.favorite_clear_container).visibility = View.VISIBLE
                        }
                    }
                })
            }
        }
    }
    override fun createTabItems(): List<TabItem> {
        // Written into this fragment's own arguments before the copies below are made, so every
        // tab bundle inherits the flag.
        arguments?.putBoolean("key_image_url", false)
        // The first three tabs share one content fragment class and differ only by content_type:
        // "0" for all, "2" for video and "1" for image. Each gets its own Bundle copy so the puts
        // don't overwrite each other, while the fourth tab receives the arguments bundle itself.
        // The order matters, because index 0 is refreshed by handleFavoriteChanged and indices 1
        // and 2 receive the video and image counts.
        tabs = listOf(TextDotTab("全部", FavoriteDetailContentSelfFragment::class.java, Bundle(arguments).apply { putString("content_type", "0") }, false).apply { textSize = resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_14) },
            TextDotTab("视频",FavoriteDetailContentSelfFragment::class.java,Bundle(arguments).apply {  putString("content_type","2") }, false).apply {
                textSize = resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_14)
            },
            TextDotTab("图片",FavoriteDetailContentSelfFragment::class.java,Bundle(arguments).apply {  putString("content_type","1") }, false).apply {
                textSize = resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_14)
            },
            TextDotTab("推荐",FavoriteDetailRelationContentFragment::class.java,arguments, false).apply { textSize = resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_14) })
        return tabs!!
    }

    override fun onTabSelected(
        index: Int,
        fragment: BaseTabOptionFragment<*>
    ) {
        super.onTabSelected(index, fragment)
        // The clear-up bar is hidden only while the recommendation tab is selected.
        requireView().findViewById<RelativeLayout>(R.id.favorite_clear_container).visibility = if(fragment is FavoriteDetailRelationContentFragment) View.GONE else View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_favorite_detail_self_head_layout
    }

    override fun onViewCreated(view: View) {
    }

    override fun setupViews() {
        requireView().findViewById<CustomTabLayout>(R.id.tablayout_id).setMarginRight(resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_20))
        val tab = slidingIndicator
        // When the sliding indicator supports it, its height is set to 0 before the base setup
        // runs, which leaves no visible underline.
        if(tab is IndicatorDrawer){
            tab.setIndicatorHeight(0)
        }
        super.setupViews()
        GrowingIoHelper.trackPage(this,"favorites_info_owner")
        val basicInfo = FavoriteDetailBasicInfoSelfFragment()
        // Header collapse offsets are forwarded to the basic-info fragment, which is added to its
        // container further down.
        requireView().findViewById<AppBarLayout>(R.id.appbar_layout).addOnOffsetChangedListener(
            BasicInfoOffsetListener(basicInfo)
        )
        basicInfo.arguments = arguments
        // Scoped to this fragment, so ViewModelProvider(fragment) in handleFavoriteChanged returns
        // this same instance.
        val favoriteDetailViewModel: FavoriteDetailViewModel? = ViewModelProvider(this).get(FavoriteDetailViewModel::class.java)
        favoriteDetailViewModel?.collectionDetail?.observe(viewLifecycleOwner,object :Observer<CollectionApi.FavoriteDetail?>{
            override fun onChanged(value: CollectionApi.FavoriteDetail?) {
                // A null detail is ignored. Each new detail rebinds the add button, so the click
                // uses the latest is_private value.
                value?:return
                requireView().findViewById<View>(R.id.like_container).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.add_btn).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        Album.select(
                            activity = activity!!,
                            cls = PublishContentActivity::class.java,
                            favoriteId = arguments?.getString("favoriteIdKey"),
                            favoriteName = arguments?.getString("favoriteNameKey"),
                            favoriteIsPrivate = value!!.collection.is_private
                        ){

                        }
                    }
                })
            }
        })
        // A mode of 1 shows the list icon and 2 the staggered icon; any other value, null
        // included, shows the grid icon.
        favoriteDetailViewModel?.viewMode?.observe(this,object : Observer<Int?>{
            override fun onChanged(value: Int?) {
                when(value){
                    1->{
                        requireView().findViewById<ImageView>(R.id.content_style_change_btn)!!.setImageResource(R.drawable.favorite_detail_content_style_change_list)
                    }
                    2->{
                        requireView().findViewById<ImageView>(R.id.content_style_change_btn)!!.setImageResource(R.drawable.favorite_detail_content_style_change_staggered)
                    }
                    else->{
                        requireView().findViewById<ImageView>(R.id.content_style_change_btn)!!.setImageResource(R.drawable.favorite_detail_content_style_change_grid)
                    }
                }
            }
        })
        requireView().findViewById<ImageView>(R.id.content_style_change_btn)!!.setOnClickListener(ContentStyleClickListener(favoriteDetailViewModel))

        // Committed synchronously, so basicInfo is attached before the clear-up click can read its
        // owner flag.
        childFragmentManager.beginTransaction().add(R.id.favorite_detail_main_container_fcv,basicInfo).commitNowAllowingStateLoss()
        requireView().findViewById<TextView>(R.id.clear_up_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The owner flag is read at click time and stored into this fragment's arguments,
                // and then the whole bundle is passed to the clear-up activity.
                arguments?.putBoolean("is_owner",basicInfo.owner)
                startVisibleActivityWithBundle(FavoriteClearUpActivity::class.java,arguments!!)
            }

        })
        viewModel.viewModelScope.launch {
            safeRegisteServer(IFavoriteChange::class.java, this@FavoriteDetailSelfFragment)
        }
        val llrlContainer = requireView().findViewById<LinearLayout>(R.id.tablayout_container_rl)
        // The negative top margin pulls the tab container up by 20 dp so that it overlaps the
        // header.
        llrlContainer.setMarginTop(-ResourceUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_20))
        favoriteDetailViewModel?.collectionDetail?.observe(this,object : Observer<CollectionApi.FavoriteDetail?>{
            override fun onChanged(value: CollectionApi.FavoriteDetail?) {
                value ?: return
                // Video and image counts go to tabs 1 and 2, matching the order in createTabItems.
                // getOrNull skips the update if the tabs are not built yet.
                tabs?.getOrNull(1)?.setCount(value.collection.video_count.toString())
                tabs?.getOrNull(2)?.setCount(value.collection.image_count.toString())
            }
        })
        val uploadTaskIndicateV2Fragment = UploadTaskIndicateV2Fragment()
        // The upload indicator receives only a task type of 0 and the favorite id, not the full
        // arguments.
        uploadTaskIndicateV2Fragment.arguments = Bundle().also {
            it.putInt("task_type",0)
            it.putString("favoriteIdKey", arguments?.getString("favoriteIdKey"))
        }
        favoriteDetailViewModel?.visibleFlag?.observe(this,object :Observer<Boolean?>{
            override fun onChanged(visible: Boolean?) {
                // True shows the clear-up button and false hides it.
                requireView().findViewById<TextView>(R.id.clear_up_btn).visibility = if (visible!!) View.VISIBLE else View.GONE
            }

        })
        // Unlike the basic-info fragment, this one is committed asynchronously.
        childFragmentManager.beginTransaction().add(R.id.upload_task_tv,uploadTaskIndicateV2Fragment).commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reacts only to EDIT and DELETE_MEDIAS events whose favoriteId matches this fragment's
     * favoriteIdKey; all other events are ignored.
     */
    private suspend fun handleFavoriteChanged(
        fragment: FavoriteDetailSelfFragment,
        favoriteId: String,
        type: IFavoriteChange.Type
    ) {
        if ((type == IFavoriteChange.Type.EDIT || type == IFavoriteChange.Type.DELETE_MEDIAS) &&
            fragment.arguments?.getString("favoriteIdKey") == favoriteId) {
            // Tab 0 may not be created yet, in which case nothing is refreshed. The cast relies on
            // tab 0 being the "all" content fragment built in createTabItems.
            fragment.getTabFragment(0) ?: return
            val favoriteDetailSelfFragment = fragment.getTabFragment(0) as FavoriteDetailContentSelfFragment
            favoriteDetailSelfFragment.refresh()
            if (type == IFavoriteChange.Type.DELETE_MEDIAS){
                // After media deletion the detail is fetched again, and the collectionDetail
                // observer then updates the video and image counts on the tabs.
                ViewModelProvider(fragment)[FavoriteDetailViewModel::class.java]?.fetchDetail(fragment.arguments!!.getString("favoriteIdKey").toString())
            }
        }
    }

    /**
     * Each click asks the view model to move to the next view mode, and the viewMode observer then
     * swaps the icon.
     */
    private class ContentStyleClickListener(private val viewModel: FavoriteDetailViewModel?):View.OnClickListener{
        override fun onClick(v: View?) {
            viewModel?.toggleViewMode()
        }
    }

    /**
     * Passes each AppBarLayout vertical offset straight to the basic-info fragment so its header
     * can react to collapsing.
     */
    private class BasicInfoOffsetListener(private val basicInfo: FavoriteDetailBasicInfoSelfFragment):
        AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            basicInfo.onScrollChanged(verticalOffset)
        }

    }

    override suspend fun changed(favoriteId: String, type: IFavoriteChange.Type) {
        handleFavoriteChanged(this, favoriteId, type)
    }

    override suspend fun cooperatorChanged(
        favoriteId: String,
        userId: String,
        realName: String,
        type: IFavoriteChange.Type
    ) {
        handleCooperatorChanged(this, favoriteId, userId, realName, type)
    }

    /**
     * The body is empty, so cooperator events cause no change in this fragment.
     */
    private suspend fun handleCooperatorChanged(
        fragment: FavoriteDetailSelfFragment,
        favoriteId: String,
        userId: String,
        realName: String?,
        type: IFavoriteChange.Type
    ) {
    }
}
