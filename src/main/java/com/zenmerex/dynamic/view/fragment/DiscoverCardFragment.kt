/*
 * Shows one post type's cards as a paged list that snaps to one card at a time. Each time a card
 * becomes current, it passes that card's media to the parent details screen as a blurred
 * background and records a show_post event. Four paths route through showCardAt using the shared
 * currentPosition: the snap helper's fling target, the scroll listener's idle state, the
 * first-load callback and tab visibility. The view model gets a weakly held task that invalidates
 * item decorations when the view model calls it.
 */
package com.zenmerex.dynamic.view.fragment

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.zenmerex.AppUtils
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.discover.model.item.DiscoverableCardItem
import com.zenmerex.discover.model.item.RecommendItem
import com.zenmerex.discover.viewmodel.DiscoverCardViewModel
import com.zenmerex.router.dynamic.Dynamic
import com.zenmerex.router.dynamic.Media
import com.zenmerex.stats.event.StatisticsTracker
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class DiscoverCardFragment : BaseTabOptionListV2Fragment<DiscoverCardViewModel>() {

    /**
     * Adapter index of the current card. The snap helper and the idle scroll listener write it,
     * and it is read on visibility and after loading. It starts at the first card.
     */
    var currentPosition = 0

    override fun getViewModelClass(): Class<out DiscoverCardViewModel> {
        return DiscoverCardViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, nothing is set. With arguments but no key, type 2 is used. The parent
        // passes 2 or 4 for its two tabs.
        arguments?.getInt("post_type_key", 2)?.let {
            viewModel.changeToPostType(it)
        }
    }

    override fun initViews() {
        super.initViews()
        val recyclerView = getRecyclerView()
        // Blocks focus from reaching the card views, so only the list itself can hold focus.
        recyclerView?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        handleBannerEffect()
        setDecorationUpdateListener()
        handleLoadFreshBlock()
    }

    private fun handleBannerEffect() {
        val pagerSnapHelper: SnapHelper = object : PagerSnapHelper() {
            override fun findTargetSnapPosition(
                layoutManager: RecyclerView.LayoutManager,
                velocityX: Int,
                velocityY: Int
            ): Int {
                // Runs when a fling starts, before the scroll settles, so the background switches
                // to the target card early. If the helper finds no target, it returns NO_POSITION
                // (-1). That value is stored, and showCardAt ignores it until the idle listener
                // records the settled position.
                currentPosition = super.findTargetSnapPosition(layoutManager,velocityX,velocityY)
                AppUtils.log("handleBannerEffect----position---${currentPosition}")
                showCardAt(currentPosition)
                return currentPosition
            }
        }
        if (getRecyclerView() != null) {
            pagerSnapHelper.attachToRecyclerView(getRecyclerView())
            // A slow drag snaps without a fling, so the settled card is picked up when scrolling stops.
            getRecyclerView()?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                    val layoutManager = recyclerView.layoutManager ?: return
                    val snapView = pagerSnapHelper.findSnapView(layoutManager) ?: return
                    val position = layoutManager.getPosition(snapView)
                    // Skips the card already shown by the fling path, so a fling does not track
                    // the same post twice. NO_POSITION is skipped as well.
                    if (position != RecyclerView.NO_POSITION && position != currentPosition) {
                        currentPosition = position
                        showCardAt(currentPosition)
                    }
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        // Both tabs share the parent's single background, so coming back to this tab repaints it
        // with this tab's current card.
        showCardAt(currentPosition)
    }

    private fun setDecorationUpdateListener() {
        (viewModel as DiscoverCardViewModel).setGameRefreshListener(
            InvalidateDecorationsTask(
                WeakReference(this)
            )
        )
    }


    /**
     * Holds the fragment weakly, so the view model's listener does not keep it reachable after it
     * is gone. When invoked, it redraws item decorations only while the fragment is still added;
     * otherwise it does nothing.
     */
    class InvalidateDecorationsTask(private val reference: WeakReference<DiscoverCardFragment>) :
        () -> Unit {
        override fun invoke() {
            invalidateDecorations()
        }

        fun invalidateDecorations() {
            val fragmentSoftReference = reference.get()
            if (null != fragmentSoftReference && fragmentSoftReference.isAdded) {
                fragmentSoftReference.getRecyclerView()?.invalidateItemDecorations()
            }
        }

    }

    /**
     * 启动时自动请求
     */
    private fun handleLoadFreshBlock() {
        (viewModel as DiscoverCardViewModel).requestItem(object : () -> Unit {
            override fun invoke() {
                // Runs in the view model's scope once the request reports back. The 200 ms pause
                // comes first, and showCardAt does nothing if the list still has no item at
                // currentPosition.
                AppUtils.scopeOf(viewModel).launch {
                    delay(200)
                    showCardAt(currentPosition)
                }
            }
        })
    }


    fun showCardAt(position: Int) {
        if (position < 0) return

        if (isViewInitialized()) {

            val items = getListAdapter().getDataList()
            // Example: position 3 with two items loaded returns here, with nothing shown or
            // tracked.
            if (items == null || items.size <= position) return
            val item = items[position]
            val medias = mutableListOf<Media>()

            // Card items contribute all their media and recommend items at most one. Any other
            // item type leaves the list empty, and the parent ignores an empty list, keeping its
            // current background.
            when (item) {
                is DiscoverableCardItem<*> -> {
                    medias.addAll(item.getDynamic().medias)
                    // The event fires on every call, so each snap, tab return or load callback
                    // that lands on a card counts as a show.
                    trackPostShow(item.getDynamic())
                }

                is RecommendItem<*> -> {
                    val media = item.getMedia()
                    if(media != null){
                        medias.add(media)
                    }
                    trackPostShow(item.getDynamic())
                }
            }
            val parenFragment = parentFragment
            // Only this parent can display the background. Under any other parent the post is
            // still tracked, but nothing is drawn.
            if(parenFragment is DiscoverDetailsMainFragment){
                parenFragment.showBlurredBackground(medias)
            }

        }
    }

    private fun trackPostShow(post:Dynamic?){
        // A null post is skipped. The page name matches the one the parent passes to trackPage.
        post?.let {
            StatisticsTracker.instance.trackEvent(
                "show_post",
                null,it.track_info,
                mapOf(
                    "page_name" to "discoverpost_page",
                    "post_id" to it.post_id
                )
            )
        }

    }
}
