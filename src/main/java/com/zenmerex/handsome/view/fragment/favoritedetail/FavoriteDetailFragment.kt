/*
 * Shows a favorite collection's detail screen as a header plus tabbed content lists that share one
 * set of arguments. setupViews adds the header fragment and wires its app-bar offset, its
 * loaded-info callback and the view-mode button. When the header's info arrives, the callback
 * fills the follow button, the like bar and the tab counts. Each content list gets a scroll
 * listener that hides the like bar on downward scrolls. The like bar keeps its state only in the
 * values captured by its click listener, which is rebuilt after every successful request.
 */
package com.zenmerex.handsome.view.fragment.favoritedetail

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.analytics.GrowingIoHelper
import app.follow.FollowButtonBinder
import app.network.Http
import app.content.label.FavoriteDetailViewModel
import app.ui.tab.TabItem
import app.ui.tab.TextDotTab
import com.example.collection.CollectionApi
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.CustomTabLayout
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabOptionFragment
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.R
import app.util.ResourceUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.changeMarginTop as setMarginTop

class FavoriteDetailFragment : BaseScrollTabGroupFragment() {

    /**
     * Set by createTabItems and read by the info callback; it stays null until the tabs are
     * created, so counts that arrive earlier are dropped by the safe calls.
     */
    private  var tabs: List<TextDotTab>? = null

    override fun getTabSpacing(): Int {
        return resources.getDimensionPixelOffset(R.dimen.dp_4)
    }

    /**
     * Only list-type tab fragments get the listener; other tab fragments are left alone.
     */
    override fun onFragmentCreated(f: BaseTabOptionFragment<*>, onPosition: Int) {
        super.onFragmentCreated(f, onPosition)
        if(f is BaseTabOptionListFragment) {
            // Wait until the list is ready, then hide the like bar while scrolling down
            viewModel.viewModelScope.launch {
                // Polls every 100 ms until the list can give its RecyclerView, because this
                // callback can run before the list is ready; the loop ends only when that happens
                // or the view-model scope is cancelled.
                while (!f.hasItemComposer()) {
                    delay(100)
                }
                f.getRecyclerView().addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // A positive dy means content moving up under a downward swipe, so the bar
                        // hides; zero or negative dy shows it again.
                        requireView().findViewById<View>(R.id.like_container).visibility = if (dy > 0) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    }

                })
            }
        }
    }

    /**
     * Each tab gets its own copy of the fragment arguments with only content_type changed, so the
     * tabs never share one Bundle.
     */
    override fun createTabItems(): List<TabItem> {

        return listOf(
            TextDotTab(
                "全部",
                FavoriteDetailContentFragment::class.java,
                Bundle(arguments).apply {
                    putString("content_type", "0")
                },
                false
            ).apply {
                textSize = resources.getDimensionPixelSize(R.dimen.dp_14)
            },
            TextDotTab(
                "视频",
                FavoriteDetailContentFragment::class.java,
                Bundle(arguments).apply {
                    putString("content_type", "2")
                },
                false
            ).apply {
                textSize = resources.getDimensionPixelSize(R.dimen.dp_14)
            },
            TextDotTab(
                "图片",
                FavoriteDetailContentFragment::class.java,
                Bundle(arguments).apply {
                    putString("content_type", "1")
                },
                false
            ).apply {
                textSize = resources.getDimensionPixelSize(R.dimen.dp_14)
            }
        ).also {
            // The list order matters: the info callback writes the video count to index 1 and the
            // image count to index 2.
            tabs = it
        }
    }



    /**
     * The tab layout's margin is set before super.setupViews, and the rest runs after it, since it
     * needs the tabs and view model that the base class prepares.
     */
    override fun setupViews() {
        GrowingIoHelper.trackPage( this, "favorites_info")
        val tablayout = requireView().findViewById<CustomTabLayout>(R.id.tablayout_id)
        tablayout.setMarginRight(resources.getDimensionPixelSize(R.dimen.dp_20));
        super.setupViews()
        val basicInfoFragment = FavoriteDetailBasicInfoFragment()
        parentFragment?.also {
            if (it is FavoriteDetailStateTransformer.TransformerProvider) {
                basicInfoFragment.stateTransformer = it.getTransformer()
            }
        }
        // Checked after the parent fragment, so if both provide a transformer, the activity's one
        // is kept.
        activity?.also {
            if (it is FavoriteDetailStateTransformer.TransformerProvider) {
                basicInfoFragment.stateTransformer = it.getTransformer()
            }
        }
        // Forwards every app-bar offset to the header so it can react to collapsing.
        requireView().findViewById<AppBarLayout>(R.id.appbar_layout).addOnOffsetChangedListener(AppBarOffsetListener(basicInfoFragment))

        basicInfoFragment.arguments = arguments
        // Committed now rather than queued, so the header exists in the container before the code
        // below sets its callbacks.
        childFragmentManager.beginTransaction().add(R.id.basic_info_container, basicInfoFragment).commitNowAllowingStateLoss()

        requireView().findViewById<TextView>(R.id.add_btn).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.clear_up_btn).visibility = View.GONE
        requireView().findViewById<View>(R.id.like_container).visibility = View.VISIBLE

        // Runs each time the header reports loaded info; it rebinds the follow button and resets
        // the like bar from the server values.
        basicInfoFragment.infoLoadedCallback = {
            val collection = it.collection
            FollowButtonBinder.bindFavorite(collection, findCachedView<TextView>(R.id.follow_tv)!!, viewModel.viewModelScope)
            scheduleLikeState(it.collection.id, it.collection.in_like, it.collection.like_num)
            tabs?.getOrNull(1)?.setCount(it.collection.video_count.toString())
            tabs?.getOrNull(2)?.setCount(it.collection.image_count.toString())
        }
        val container  =requireView().findViewById<LinearLayout>(R.id.tablayout_container_rl)
        // A negative top margin pulls the tab row up by 20 dp so it overlaps the header.
        container.setMarginTop(-ResourceUtils.getDimensionPixelSize(R.dimen.dp_20))
        requireView().findViewById<LinearLayout>(R.id.share_trigger_btn).setOnClickListener {
            basicInfoFragment.showInviteDialog()
        }

        // Scoped to this fragment, so all children that ask for it with this fragment as owner
        // share the same view mode.
        val model = ViewModelProvider(this).get(FavoriteDetailViewModel::class.java)
        // Modes 1 and 2 get their own icons; any other value, including null, falls back to the
        // third icon.
        model?.viewMode?.observe(this, Observer<Int?> {
            when (it) {
                1 -> requireView().findViewById<ImageView>(R.id.content_style_change_btn).setImageResource(R.drawable.ic_cover_big)
                2 -> requireView().findViewById<ImageView>(R.id.content_style_change_btn).setImageResource(R.drawable.ic_cover_align)
                else -> requireView().findViewById<ImageView>(R.id.content_style_change_btn).setImageResource(R.drawable.ic_cover_2)
            }
        })
        requireView().findViewById<ImageView>(R.id.content_style_change_btn).setOnClickListener {
            model?.toggleViewMode()
        }
    }

  /**
   * Draws the like bar and installs a click listener that captures these three values; a
   * successful request calls this again with flipped state, which replaces the listener.
   */
  private   fun scheduleLikeState(collectionId: String, isLike: Boolean, likeNum: Int) {
        // A count of zero shows a fixed label in place of the number.
        requireView().findViewById<TextView>(R.id.like_count_tv).text = if (likeNum == 0) "点赞" else likeNum.toString()
        requireView().findViewById<ImageView>(R.id.like_trigger_iv).setImageResource(
            if (isLike) {
                R.drawable.ic_liked
            } else {
                R.drawable.ic_like
            }
        )
        requireView().findViewById<ImageView>(R.id.like_trigger_iv).setOnClickListener {
            viewModel.viewModelScope.launch {
                if (isLike) {
                    val result = Http.instance.createService(CollectionApi::class.java).likeCollection(collectionId)
                    // The view check keeps requireView from throwing when the response arrives
                    // after the view is gone.
                    if (result.ec == 0 && view != null) {
                        // Example: liked with 5 likes, success redraws as not liked with 4.
                        scheduleLikeState(collectionId, false, likeNum - 1)
                    }
                } else {
                    val result = Http.instance.createService(CollectionApi::class.java).likeCollection(collectionId)
                    if (result.ec == 0 && view != null) {
                        scheduleLikeState(collectionId, true, likeNum + 1)
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_favorite_detail_layout

    override fun initView(rootView: View) {
    }

    /**
     * Holds the header fragment so each offset change reaches it directly.
     */
    private class AppBarOffsetListener(private val basicInfoFragment: FavoriteDetailBasicInfoFragment) : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            basicInfoFragment.onScrollChanged(verticalOffset)
        }

    }

    /**
     * Adds nothing to the base class cleanup.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
