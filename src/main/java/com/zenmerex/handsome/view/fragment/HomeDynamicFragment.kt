/*
 * Hosts a post feed inside a tab by wiring the child DynamicFeedFragment in
 * fragment_container_view to a banner header, two sort tabs, a publish button, an upload indicator
 * and a one-time guide popup. onViewCreated gives the feed its initial recommend arguments and
 * registers the banner callback from observeFeedData. That callback fills up to two banner cards
 * from the JSON the feed reports. loadData attaches the click, observer and scroll handlers and
 * relies on requireView, so it must run after the view exists; switching tabs replaces the feed's
 * arguments and then calls refresh. The popup, the first banner card and a ten-second timer all
 * share the user-store flag home_post_list_star, and once it is true the popup stays hidden.
 */
package com.zenmerex.handsome.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.dynamic.model.DynamicApi
import com.zenmerex.dynamic.view.activity.DynamicPublishActivity
import com.zenmerex.dynamic.view.fragment.DynamicFeedFragment
import com.zenmerex.handsome.R
import com.zenmerex.router.scheme.SchemeDispatcher
import com.zenmerex.router.upload.PostEntity
import com.zenmerex.ui.WowCollapsingToolbarLayout
import app.util.ResourceUtils as DensityUtils
import app.util.ResourceUtils
import app.navigation.ActivityUtils
import app.account.binding.requireLoginReportTrue
import app.image2.ImageLoader
import app.image2.BorderTransform as RoundedBorderTransform
import unnamed.setSize
import app.image2.UserStore
import app.analytics.GrowingIoHelper
import app.upload.ContentPostHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeDynamicFragment : BaseTabOptionSimpleFragment() {

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_dynamic
    }

    override fun initView(view: View) {
    }

    /**
     * Registers a callback that the feed fragment calls with a list of banner JSON objects: index
     * 0 drives the new-things card and index 1 drives the report card. Views are looked up through
     * requireView on each call, so the callback must only fire while this fragment's view exists.
     */
    fun observeFeedData(feedFragment: Fragment) {
        (feedFragment as DynamicFeedFragment).bannerCallback = { banners ->
            if (banners.isEmpty()) {
                // With no banners, both cards are hidden and the toolbar layout is sized with
                // dp_40 instead of the dp_175 used when at least one banner exists.
                requireView().findViewById<CardView>(R.id.waou_report_btn).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.global_newthing_btn).visibility = View.GONE
                requireView().findViewById<WowCollapsingToolbarLayout>(R.id.dynamic_toolbar_layout)
                    .setSize(
                        -1f,
                        ResourceUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_40).toFloat()
                    )
            } else {
                // With at least one banner, the new-things card is shown and the header grows to
                // make room for it.
                requireView().findViewById<CardView>(R.id.global_newthing_btn).visibility = View.VISIBLE
                requireView().findViewById<WowCollapsingToolbarLayout>(R.id.dynamic_toolbar_layout)
                    .setSize(
                        -1f,
                        ResourceUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_175).toFloat()
                    )
                if (banners.isEmpty().not()) {
                    // The first banner must carry the title, has_new, action and items keys,
                    // because reading a missing key with asString or asBoolean fails.
                    requireView().findViewById<TextView>(R.id.title_tv).text =
                        banners[0]["title"].asString
                    requireView().findViewById<CardView>(R.id.has_new_mark_cd).visibility =
                        if (banners[0]["has_new"].asBoolean) View.VISIBLE else View.GONE
                    // Tapping the card clears its new mark and opens the banner action. It also
                    // dismisses the guide popup and stores the flag, so loadData will not show the
                    // popup again.
                    requireView().findViewById<CardView>(R.id.global_newthing_btn)
                        .setOnClickListener {
                            requireView().findViewById<CardView>(R.id.has_new_mark_cd).visibility = View.GONE
                            SchemeDispatcher.dispatch(banners[0].get("action").asString)
                            requireView().findViewById<View>(R.id.popwindow_guide_container).visibility = View.GONE
                            UserStore.getDefaultStore()?.putBoolean("home_post_list_star", true)
                        }
                    val items = banners[0].getAsJsonArray("items")
                    val ivImages = listOf<ImageView>(
                        requireView().findViewById(R.id.image_iv1),
                        requireView().findViewById(R.id.image_iv2),
                        requireView().findViewById(R.id.image_iv3)
                    )
                    // All three images are hidden first because zip stops at the shorter list:
                    // with one item only image_iv1 is shown again, and with five items only the
                    // first three are used.
                    ivImages.forEach { it.visibility = View.GONE }
                    ivImages.zip(
                        items
                    ).forEach {
                        it.first.visibility = View.VISIBLE
                        // Each icon URL is loaded through ImageLoader with a grey placeholder and
                        // a BorderTransform built from the dp_20 and dp_1 sizes and a white
                        // colour.
                        ImageLoader.with(it.first).load(it.second.asJsonObject["icon"].asString)
                            .placeholder(com.yalantis.ucrop.R.drawable.bg_d8d8d8_r20)
                            .apply(
                                RequestOptions.bitmapTransform(
                                    RoundedBorderTransform(
                                        it.first.context,
                                        ResourceUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_20),
                                        ResourceUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_1),
                                        "#ffffff",
                                        ResourceUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_1)
                                    )
                                )
                            ).into(it.first)
                    }
                    // The report card is hidden here and shown again below only when a second
                    // banner exists, so a single banner leaves just the new-things card visible.
                    requireView().findViewById<CardView>(R.id.waou_report_btn).visibility = View.GONE
                }
                // The second banner fills the report card the same way but with two image slots.
                // Each of its images gets its own GuideItemClickListener, so tapping a picture
                // opens that item's action rather than the banner's.
                if (banners.size >= 2) {
                    requireView().findViewById<CardView>(R.id.waou_report_btn)
                        .setOnClickListener {
                            // Tapping the card itself clears its new mark before opening the
                            // second banner's action.
                            requireView().findViewById<CardView>(R.id.wow_report_has_new_mark_cd)
                                .visibility = View.GONE
                            SchemeDispatcher.dispatch(banners[1].get("action").asString)
                        }
                    requireView().findViewById<CardView>(R.id.waou_report_btn).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.wow_report_title_tv).text =
                        banners[1]["title"].asString
                    requireView().findViewById<CardView>(R.id.wow_report_has_new_mark_cd).visibility =
                        if (banners[1]["has_new"].asBoolean) View.VISIBLE else View.GONE
                    val ivImages = listOf<ImageView>(
                        requireView().findViewById(R.id.wow_report_image_iv1),
                        requireView().findViewById(R.id.wow_report_image_iv2)
                    )
                    val items = banners[1].getAsJsonArray("items")
                    ivImages.forEach { it.visibility = View.GONE }
                    ivImages.zip(
                        items
                    ).forEach {
                        it.first.visibility = View.VISIBLE
                        ImageLoader.with(it.first).load(it.second.asJsonObject["icon"].asString)
                            .placeholder(com.yalantis.ucrop.R.drawable.bg_d8d8d8).into(it.first)
                        // The zipped pair of image view and item JSON is handed over whole, and
                        // the listener reads only the item's action.
                        it.first.setOnClickListener(GuideItemClickListener(it))
                    }
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The top padding equals the status bar height plus dp_44, so content starts below the
        // status bar and that extra offset.
        view.setPadding(
            0,
            DensityUtils.getStatusBarHeight(activity) + resources.getDimensionPixelOffset(com.yalantis.ucrop.R.dimen.dp_44),
            0,
            0
        )
        val feedFragment =
            childFragmentManager.findFragmentById(R.id.fragment_container_view)
        // The feed starts on the recommend listing from /v1/home/posts; these match the arguments
        // the hot tab sets, except that the hot tab also adds post_src.
        feedFragment?.arguments = Bundle().apply {
            putString("video_url", "/v1/home/posts")
            putBundle("key_params", Bundle().apply {
                putString("type", "recommend")
            })
        }
        (feedFragment as DynamicFeedFragment).topPadding = -ResourceUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_11)
        // The banner callback is assigned on every view creation and replaces any earlier one.
        observeFeedData(feedFragment)

    }

    override fun loadData() {
        // A page view is recorded under home_posts each time loadData runs.
        GrowingIoHelper.trackPageView(this@HomeDynamicFragment, "home_posts")

        // The fragment is looked up once and captured by the tab listeners below, so they keep
        // targeting this instance even if the container later holds another.
        var mediaFragment = childFragmentManager.findFragmentById(R.id.fragment_container_view)

        requireView().findViewById<TextView>(R.id.newest_tv)?.setOnClickListener {
            // Both tabs get their selection flags before updateTabStyle repaints them, because the
            // style is derived from isSelected alone.
            requireView().findViewById<TextView>(R.id.hot_tv)?.isSelected = false
            it.isSelected = true
            updateTabStyle(requireView().findViewById(R.id.newest_tv))
            updateTabStyle(requireView().findViewById(R.id.hot_tv))
            // Replacing the arguments switches the listing to newest, with post_src from
            // DynamicApi.getNewPost, and then refresh is called on the feed.
            mediaFragment?.arguments = Bundle().apply {
                putString("video_url", "/v1/home/posts")
                putBundle("key_params", Bundle().apply {
                    putString("type", "newest")
                })
                putString("post_src", DynamicApi.getNewPost())
            }
            (mediaFragment as DynamicFeedFragment).refresh()
        }
        // Mirrors the newest tab but goes back to type recommend, with post_src from
        // DynamicApi.getHotPost.
        requireView().findViewById<TextView>(R.id.hot_tv)?.setOnClickListener {
            it.isSelected = true
            requireView().findViewById<TextView>(R.id.newest_tv)?.isSelected = false
            updateTabStyle(requireView().findViewById(R.id.newest_tv))
            updateTabStyle(requireView().findViewById(R.id.hot_tv))
            mediaFragment?.arguments = Bundle().apply {
                putString("video_url", "/v1/home/posts")
                putString("post_src", DynamicApi.getHotPost())
                putBundle("key_params", Bundle().apply {
                    putString("type", "recommend")
                })
            }
            (mediaFragment as DynamicFeedFragment).refresh()
        }

        // Watches posts of type 1, the same task type given to the upload indicator below. An
        // entity reporting state 2 scrolls the feed to the top and refreshes it.
        ContentPostHelper.observePostsByType(1, this, Observer<PostEntity> {

            if (it.state == 2) {
                refreshFeed()
            }
        })


        // The publish screen opens only when requireLoginReportTrue passes true to its callback; a
        // false result does nothing.
        requireView().findViewById<RelativeLayout>(R.id.dynamic_trigger_btn).setOnClickListener {
            requireLoginReportTrue {
                if (it)
                    ActivityUtils.startVisibleActivityWithBundle(
                        this,
                        DynamicPublishActivity::class.java, Bundle()
                    )
            }
        }
        // Adds an UploadTaskIndicateFragment to process_container with task_type 1.
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost of losing it on restore.
        childFragmentManager.beginTransaction()
            .add(
                R.id.process_container,
                UploadTaskIndicateFragment::class.java,
                Bundle().apply {
                    putInt("task_type", 1)
                }).commitAllowingStateLoss()

        (findCachedView(com.luck.picture.lib.R.id.tv_guide_info) as TextView?)?.text = "全球高颜值动态一网打尽！"
        // Tapping the popup hides it and sets the flag, so it stays hidden on later loads.
        requireView().findViewById<View>(R.id.popwindow_guide_container).setOnClickListener{
            requireView().findViewById<View>(R.id.popwindow_guide_container).visibility = View.GONE
            UserStore.getDefaultStore()?.putBoolean("home_post_list_star", true)
        }
        // Comparing with false shows the popup only when a store exists and the flag is unset or
        // false. A null store yields null, which is not equal to false, so the popup's visibility
        // is left unchanged.
        if (UserStore.getDefaultStore()?.getBoolean("home_post_list_star", false) == false){
            requireView().findViewById<View>(R.id.popwindow_guide_container).visibility = View.VISIBLE
            // Hide the guide popup on its own after ten seconds
            ActivityUtils.getViewModelScope(viewModel).launch {
                repeat(10){
                    delay(1000)
                    // Index 9 is reached after the tenth delay(1000).
                    if (it == 9){
                        view?.findViewById<View>(R.id.popwindow_guide_container)?.visibility = View.GONE
                        UserStore.getDefaultStore()?.putBoolean("home_post_list_star", true)
                    }
                }
            }
        }
        // Move the guide popup along with the scrolled feed
        (mediaFragment as DynamicFeedFragment).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // The bottom margin is read once, when the listener is created, so each scroll offset
            // is added to the layout's original value instead of piling up.
            private var initialBottomMargin: Int = 0

            init {
                val layoutParams = requireView().findViewById<View>(R.id.popwindow_guide_container).layoutParams as ViewGroup.MarginLayoutParams
                initialBottomMargin = layoutParams.bottomMargin
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only a visible popup is moved; once it is hidden, the margin stays at its last
                // value.
                if (requireView().findViewById<View>(R.id.popwindow_guide_container).visibility == View.VISIBLE) {
                    val layoutParams = requireView().findViewById<View>(R.id.popwindow_guide_container).layoutParams
                    val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
                    // The total scroll offset, not dy, is added. Scrolling 200px down from an
                    // initial margin of 30 gives 230, and scrolling back to the top restores 30.
                    marginLayoutParams.bottomMargin =
                        initialBottomMargin + recyclerView.computeVerticalScrollOffset()
                    // Assigning the params back is what makes the view pick up the new margin.
                    requireView().findViewById<View>(R.id.popwindow_guide_container).layoutParams = marginLayoutParams
                }

            }
        })

    }

    /**
     * Called by the post observer. The safe cast makes this do nothing if the container holds no
     * DynamicFeedFragment, and the list is moved to the top before refresh.
     */
    fun refreshFeed() {
        val mediaFragment = childFragmentManager.findFragmentById(R.id.fragment_container_view)
        (mediaFragment as? DynamicFeedFragment)?.let {
            it.getRecyclerView().scrollToPosition(0)
            it.refresh()
        }
    }

    /**
     * Uses the same lookup as refreshFeed but only scrolls, keeping the loaded items.
     */
    fun scrollFeedToTop() {
        val mediaFragment = childFragmentManager.findFragmentById(R.id.fragment_container_view)
        (mediaFragment as? DynamicFeedFragment)?.getRecyclerView()?.scrollToPosition(0)
    }

    /**
     * The style depends only on isSelected: a selected tab gets white text over the
     * new_base_linear_ff0048 drawable, and an unselected tab gets grey text and no background.
     */
    fun updateTabStyle(tabView: TextView) {
        if (tabView.isSelected) {
            tabView.setTextColor(Color.WHITE)
            tabView.setBackgroundResource(R.drawable.new_base_linear_ff0048)
        } else {
            tabView.setTextColor(Color.parseColor("#999999"))
            tabView.background = null
        }
    }

}
