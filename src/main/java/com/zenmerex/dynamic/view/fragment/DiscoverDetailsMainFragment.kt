/*
 * Hosts two tabs of DiscoverCardFragment, for post types 2 and 4, over a shared full-screen
 * background. The current card's image fills that background, blurred and faded in. The fragment
 * opens itself inside CommonShowFmActivity, makes the status bar transparent, and moves the back
 * button, tab strip and right option label down by the status bar height. The right option label's
 * text is set on tab selection, then read back by its click handler and by openPublishPage, which
 * compare it to choose a type. Image loads go through a weakly held target that sets images only
 * while the fragment is added.
 */
package com.zenmerex.dynamic.view.fragment

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.tabs.CustomTabLayout
import com.zenmerex.AppUtils
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabOptionFragment
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.core.GroupViewModel
import com.zenmerex.core.tab.DefaultSlidingIndicator
import com.zenmerex.core.tab.TabEntry
import com.zenmerex.core.tab.TabInfo
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.view.activity.DynamicPublishActivity
import com.zenmerex.router.dynamic.Media
import com.zenmerex.stats.event.StatisticsTracker
import com.toolkit.util.ActivityUtils
import com.toolkit.util.DimensionUtils
import com.toolkit.util.DrawableUtils
import com.toolkit.util.StatusBarUtils
import com.toolkit.util.app.AppContextHolder
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * 发现卡片详情
 */
class DiscoverDetailsMainFragment : BaseScrollTabGroupFragment() {
    companion object {
        /**
         * Hosts this fragment by class name in CommonShowFmActivity, with extra_not_title set to
         * true.
         */
        fun openDetailsActivity() {
            val intent = Intent().apply {
                putExtra(
                    "fragment_name",
                    DiscoverDetailsMainFragment::class.java.name
                )
                putExtra("extra_not_title", true)
            }
            AppUtils.launchActivity(this, CommonShowFmActivity::class.java, intent)
        }
    }
    /**
     * Lazy, so the bundles are built once. Tab order matters: onTabSelected and the label checks
     * in handleViewListener and openPublishPage assume index 0 is the type 2 tab with the hottest
     * label.
     */
    private val tabs by lazy {
        listOf(
            TabEntry(
                "投票",
                DiscoverCardFragment::class.java,
                Bundle().apply {
                    putInt("post_type_key", 2)
                },
                false
            ),
            TabEntry(
                "评分",
                DiscoverCardFragment::class.java,
                Bundle().apply {
                    putInt("post_type_key", 4)
                },
                false
            )
        )
    }

    override fun getTabInfoList(): List<TabInfo> {
        return tabs
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic_details_card_layout
    }

    override fun bindView(view: View) {

    }

    override fun onTabSelected(
        position: Int,
        fragment: BaseTabOptionFragment<out GroupViewModel<*>>
    ) {
        super.onTabSelected(position, fragment)
        // Tab 0 gets the hottest label and hot icon; the other tab gets the seniority label and
        // ranking icon. handleViewListener and openPublishPage later compare this text to choose a
        // type.
        if (position == 0) {
            view?.findViewById<TextView>(R.id.tv_right_option)?.setText(DimensionUtils.getString(R.string.meteor_hottest))
            DrawableUtils.setDrawable(
                AppContextHolder.getContext(),
                view?.findViewById<TextView>(R.id.tv_right_option),
                R.mipmap.icon_hot
            )
        } else {
            view?.findViewById<TextView>(R.id.tv_right_option)?.setText(DimensionUtils.getString(R.string.meteor_seniority))
            DrawableUtils.setDrawable(
                AppContextHolder.getContext(),
                view?.findViewById<TextView>(R.id.tv_right_option),
                R.mipmap.icon_paihang
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatisticsTracker.instance.trackPage(this, "discoverpost_page")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initViews() {

        requireView().findViewById<CustomTabLayout>(R.id.tablayout_id)
            .setMarginRight(DimensionUtils.getDimension(R.dimen.dp_20))
        super.initViews()
        activity?.let {
            ActivityUtils.setTransparentStatusBar(it)
        }

        // Recolours the title view of each tab that has one; the list that map returns is
        // discarded.
        tabs.map {
            it.getTitleView()?.setTextColor(DimensionUtils.getColor(R.color.white))
        }
        (tabIndicator as? DefaultSlidingIndicator)?.selectTab(0)
        view?.findViewById<TextView>(R.id.tv_right_option)?.setText(DimensionUtils.getString(R.string.meteor_hottest))
        // The status bar was made transparent above, so these three views are pushed down by its
        // height to stay clear of it.
        adjustTopMargin(requireView().findViewById<TextView>(R.id.tv_right_option))
        adjustTopMargin(requireView().findViewById<ImageView>(R.id.toolbar_back_btn))
        adjustTopMargin(requireView().findViewById<CustomTabLayout>(R.id.tablayout_id))
        handleViewListener()
    }


    /**
     * Holds the fragment weakly so a pending load does not keep it reachable. Both callbacks touch
     * the image view only while the fragment is added, so a load that finishes after the fragment
     * leaves has no effect.
     */
    private class BackgroundImageTarget(
        private val reference: WeakReference<DiscoverDetailsMainFragment>,
        private val imageView: ImageView?
    ) : k.f.a.s.l.c<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            reference.get()?.let { fragment ->
                if (fragment.isAdded) {
                    imageView?.setImageDrawable(resource)
                }
            }
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            reference.get()?.let { fragment ->
                if (fragment.isAdded) {
                    imageView?.setImageDrawable(placeholder)
                }
            }
        }
    }

    fun getBlurSourceDrawable(imageView: ImageView?): Drawable? {
        if (imageView == null) {
            return null
        }

        // The result comes from iv_bg_left; the imageView argument only decides between returning
        // null and doing the lookup.
        val currentDrawable = requireView().findViewById<ImageView>(R.id.iv_bg_left)?.drawable
        if (currentDrawable is BitmapDrawable) {
            val bitmap = currentDrawable.bitmap
            // A recycled bitmap throws when drawn, so null is returned instead. A drawable that is
            // not a BitmapDrawable passes through unchecked.
            if (bitmap != null && bitmap.isRecycled) {
                return null
            }
        }

        return requireView().findViewById<ImageView>(R.id.iv_bg_left)?.drawable
    }

    fun showBlurredBackground(medias: List<Media?>) {
        // Empty input leaves the background unchanged. With several medias, only the first is
        // loaded; for example, a card with three images blurs the first one's cover.
        if (medias.isEmpty()) return

        val media = medias.firstOrNull()

        // The new blurred image fades in over 500 ms. The current drawable of iv_bg_left, fetched
        // through getBlurSourceDrawable, is passed into the request, and the result is delivered
        // through a weakly held BackgroundImageTarget.
        val imageFadeFactory = FadeTransitionFactory

        // 隐藏左右图，显示中间图
        requireView().apply {
            findViewById<ImageView>(R.id.iv_bg_).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_bg_left).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_bg_right).visibility = View.GONE
        }

        // 加载背景图
        Glide.with(this)
            .load(media?.cover_url)
            .c()
            .U(getBlurSourceDrawable(requireView().findViewById(R.id.iv_bg_)))
            .apply(RequestOptions.bitmapTransform(l.b.a.a.b(25, 3)))
            .transition(DrawableTransitionOptions.with(imageFadeFactory))
            .into(
                BackgroundImageTarget(
                    WeakReference(this),
                    requireView().findViewById<ImageView>(R.id.iv_bg_)
                )
            )
    }


    fun adjustTopMargin(view: View?) {
        view?.let {
            val layoutParams = it.layoutParams
            // Only views inside a ConstraintLayout are moved; others keep their layout. The top is
            // anchored to root_view's top with a margin equal to the status bar height, and
            // reassigning layoutParams makes the change take effect.
            if (layoutParams is ConstraintLayout.LayoutParams) {
                val params = layoutParams
                layoutParams.topToTop = R.id.root_view
                params.topMargin = StatusBarUtils.getStatusBarHeight(context)
                it.layoutParams = params
            }
        }
    }

    private fun handleViewListener() {
        requireView().findViewById<ImageView>(R.id.toolbar_back_btn)
            .setOnClickListener {
                // Back closes the whole host activity, not only this fragment.
                activity?.finish()
            }

        requireView().findViewById<TextView>(R.id.tv_right_option)
            .setOnClickListener {
                val tvOptionText =
                    requireView().findViewById<TextView>(R.id.tv_right_option)
                // The hottest label maps to "2" and anything else to "4", the same values the two
                // tabs pass as post_type_key. The text is read at click time, so it follows the
                // last tab selection.
                val type = if (tvOptionText?.text == DimensionUtils.getString(R.string.meteor_hottest)) {
                    "2"
                } else {
                    "4"
                }
                AppUtils.scopeOf(viewModel).launch {
                    HottestOrRankingFragment.start(type)
                }
            }

        requireView().findViewById<ImageView>(R.id.iv_skip_publish_post)
            .setOnClickListener {
                openPublishPage()
            }
    }

    fun openPublishPage(){
        val tvOptionText =
            requireView().findViewById<TextView>(R.id.tv_right_option)
        // Same label test as the right option click, but mapped to 1 for the hottest label and 2
        // otherwise, and passed to DynamicPublishActivity as position. Example: on the second tab
        // the label reads seniority, so position is 2.
        val type = if (tvOptionText?.text == DimensionUtils.getString(R.string.meteor_hottest)) {
            1
        } else {
            2
        }
        val bundle = Bundle().apply {
            putInt("position", type)
        }
        AppUtils.startActivity(this, DynamicPublishActivity::class.java, bundle)
    }
}
