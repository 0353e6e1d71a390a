/*
 * Shows hot or ranked posts as a screen with a collapsing header above one tab per day. The
 * companion start() fetches the day and category lists on the IO dispatcher, then on the main
 * thread opens CommonShowFmActivity with this fragment's name and those lists as arguments.
 * buildDayTabs turns the days into tabs of HottestOrRankingInnerFragment. App bar scrolling flows
 * through dispatchOffset into updateHeaderAlpha, which swaps header and toolbar opacity and
 * switches the light or dark styling when the toolbar passes half opacity. The hot and score
 * buttons post their choice to a LiveData shared through the IDynamic service, and onDestroyView
 * clears it.
 */
package com.zenmerex.dynamic.view.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabOptionFragment
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.model.DynamicApi
import com.zenmerex.router.dynamic.IDynamic
import com.zenmerex.router.dynamic.Media
import com.zenmerex.router.loadServer
import kotlinx.android.synthetic.main.fragment_hottest_ranking_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.base.AppUtils
import lib.base.group.tab.DefaultSlidingIndicator
import lib.base.group.tab.TabEntry
import lib.base.group.tab.TabInfo
import lib.base.net.service.ServiceRegistry
import lib.common.util.DimensionUtils
import lib.common.util.ImmersionUtils
import lib.common.util.StatusBarUtils
import lib.common.util.app.AppContextHolder
import unnamed.ViewUtils
import kotlin.math.abs
import kotlin.math.min

class HottestOrRankingFragment : BaseScrollTabGroupFragment() {

    /**
     * Filled by buildDayTabs and stays null until then; used to recolour every tab title for the
     * light or dark toolbar.
     */
    private var dayItems: List<TabEntry>? = null

    /**
     * Time of the last loadCover call, whether or not that call loaded an image.
     */
    private var lastLoadTime = 0L

    companion object {
        /**
         * Sends days, category and sort as fixed request parameters; the chosen days and
         * categories are applied later in the inner tabs.
         */
        suspend fun start(postType: String = "2", sort: String = "hot") {
            withContext(Dispatchers.IO) {
                val param = LinkedHashMap<String, String>()
                param["post_type"] = postType.toString()
                param["days"] = "0"
                param["category"] = "0"
                param["sort"] = sort

                val res = ServiceRegistry.create(DynamicApi::class.java).loadHottestRank(param)
                // When the response has no data, the coroutine ends and no screen opens.
                val data = res.data ?: return@withContext

                withContext(Dispatchers.Main) {
                    val intent = Intent()
                    intent.putExtra("fragment_name", HottestOrRankingFragment::class.java.name)
                    intent.putExtra("extra_not_title", true)
                    val bundle = Bundle()
                    bundle.putString("post_type_key", postType)
                    bundle.putString("post_sort_key", sort)
                    // The lists are copied into ArrayLists because putParcelableArrayList only
                    // accepts that type.
                    bundle.putParcelableArrayList("categories_key", ArrayList(data.categories))
                    bundle.putParcelableArrayList("days_key", ArrayList(data.days))
                    intent.putExtras(bundle)
                    AppUtils.startActivity(this, CommonShowFmActivity::class.java, intent)
                }
            }
        }
    }

    fun postScoreOption(sorting: String?) {
        if (null != sorting) {
            // A null sorting is ignored, so this only ever posts values such as "hot" or "score";
            // the reset to null happens in onDestroyView.
            loadServer<IDynamic>().fetchScoreOptionLiveData().postValue(sorting)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hottest_ranking_layout
    }

    override fun buildTabs(): List<TabInfo> {
        return buildDayTabs()
    }

    override fun onViewCreated(view: View) {

    }

    /**
     * Every switch to a tab asks its inner fragment to refresh, provided it is a
     * HottestOrRankingInnerFragment.
     */
    override fun onTabChanged(position: Int, fragment: BaseTabOptionFragment<*>) {
        super.onTabChanged(position, fragment)
        (fragment as? HottestOrRankingInnerFragment)?.apply {
            refreshCurrentTab()
        }
    }

    override fun initView() {
        tablayout_id.setMarginRight(DimensionUtils.getDimensionPixelSize(R.dimen.dp_20))
        super.initView()
        setupToolbar()
        bindClickListeners()
    }

    /**
     * Starts at -1 so that the first real offset, usually 0, is never skipped by the equality
     * check.
     */
    private var lastOffset = -1f
    /**
     * Tracks which styling is applied, so handleSlideViewState runs only when the 0.5 threshold is
     * crossed, not on every scroll frame.
     */
    private var toolbarDark = false

    // Fades the header out and the toolbar in as the app bar collapses.
    fun updateHeaderAlpha(offset: Float, callback: ((Float) -> Unit)?) {
        // Repeated identical offsets return early and skip all the view work.
        if (lastOffset == offset) return
        lastOffset = offset
        val toolbarLayout = cl_toolbar ?: return
        // For example, with a toolbar height of 204 px and a 72 px status bar, the divisor is 276.
        // An offset of -138 gives alpha 0.5, and any offset of -276 or more gives 1, which is the
        // cap set by min.
        val alpha = min(1.0f, abs(offset).toFloat() * 1.0f / toolbarLayout.layoutParams.height.plus(StatusBarUtils.getStatusBarHeight(activity)))
        toolbarLayout.alpha = alpha
        iv_header_bg.alpha = 1 - alpha
        view_head_bg.alpha = 1 - alpha
        iv_icon_.alpha = 1 - alpha
        tv_title.alpha = 1 - alpha
        callback?.invoke(toolbarLayout.alpha)
        // The comparison is strict, so at exactly 0.5 the toolbar still counts as light.
        val dark = toolbarLayout.alpha > 0.5f
        if (toolbarDark != dark) {
            toolbarDark = !toolbarDark
            handleSlideViewState(toolbarDark)
        }
    }

    /**
     * A stateless callback that ignores the alpha it receives; it is the one bindClickListeners
     * passes for every offset change.
     */
    private object OffsetAlphaCallback : (Float) -> Unit {
        override fun invoke(p1: Float) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The chosen sort ends with this screen, so the next one starts from its own sort.
        loadServer<IDynamic>().fetchScoreOptionLiveData().postValue(null)
    }

    private fun bindClickListeners() {
        toolbar_back_btn?.setOnClickListener {
            activity?.finish()
        }
        appBarLayout_layout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                dispatchOffset(verticalOffset.toFloat(), OffsetAlphaCallback)
            }
        })
        // The two buttons act as a toggle: the tapped one gets the white rounded background and
        // dark text, and the other is cleared and greyed before the sort is posted.
        tv_hottest_.setOnClickListener {
            tv_hottest_.background = DimensionUtils.getDrawable(R.drawable.bg_r4_solid_white)
            tv_score_.background = null
            tv_hottest_.setTextColor(DimensionUtils.getColor(R.color.color_333333))
            tv_score_.setTextColor(DimensionUtils.getColor(R.color.color_999999))
            postScoreOption("hot")
        }
        tv_score_.setOnClickListener {
            tv_hottest_.background = null
            tv_score_.background = DimensionUtils.getDrawable(R.drawable.bg_r4_solid_white)
            tv_score_.setTextColor(DimensionUtils.getColor(R.color.color_333333))
            tv_hottest_.setTextColor(DimensionUtils.getColor(R.color.color_999999))
            postScoreOption("score")
        }
    }

    private fun dispatchOffset(offset: Float, callback: ((Float) -> Unit)?) {
        updateHeaderAlpha(offset, callback)
    }

    private fun setupToolbar() {
        activity?.apply {
            ImmersionUtils.setTransparent(this)
        }
        dayItems?.forEachIndexed { _, tabEntry ->
            tabEntry.getTitleView()?.setTextColor(DimensionUtils.getColor(R.color.white))
        }
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(AppContextHolder.getContext())
        val layoutParams = cl_toolbar?.layoutParams
        // The toolbar is 44dp tall plus the status bar, and its title and back button are pushed
        // down by the same amount so they sit below the status bar.
        layoutParams?.height = DimensionUtils.getDimensionPixelSize(R.dimen.dp_44) + statusBarHeight
        cl_toolbar?.layoutParams = layoutParams
        toolbar_title_tv?.let { ViewUtils.addTopOffset(it, statusBarHeight) }
        toolbar_back_btn?.let { ViewUtils.addTopOffset(it, statusBarHeight) }
        cl_toolbar?.alpha = 1f
        // The collapsing layout stops shrinking at status bar plus 36dp plus 64dp, so that much of
        // the header stays on screen when fully collapsed.
        collapsing_toolbar_layout.minimumHeight = StatusBarUtils.getStatusBarHeight(AppContextHolder.getContext()) + DimensionUtils.getDimensionPixelSize(R.dimen.dp_36) + DimensionUtils.getDimensionPixelSize(R.dimen.dp_64)

        (this@HottestOrRankingFragment.selectedTab as? DefaultSlidingIndicator)?.setStyle(0)

        val post_type = arguments?.getString("post_type_key")
        // Post type "2" gives the hottest title and hides the sort buttons. Any other value,
        // including a missing argument, gives the seniority title and shows them.
        val title = if ("2" == post_type) {
            setOptionVisible(false)
            DimensionUtils.getString(R.string.meteor_hottest)
        } else {
            setOptionVisible(true)
            DimensionUtils.getString(R.string.meteor_seniority)
        }
        // The header icon follows the same "2" test as the title.
        iv_icon_.setImageDrawable(
                if ("2" == (arguments?.getString("post_type_key") ?: null)) {
                    DimensionUtils.getDrawable(R.drawable.icon_hottest)
                } else {
                    DimensionUtils.getDrawable(R.drawable.icon_ranks)
                }
        )
        toolbar_title_tv?.text = title
        tv_title?.text = title
    }

    private fun buildDayTabs(): List<TabEntry> {
        val mutableList = mutableListOf<TabEntry>()
        arguments?.let {
            // With no arguments or no days list, the result is empty and no tabs are built.
            val days = it.getParcelableArrayList<DynamicApi.Day>("days_key")
            days?.let {
                // Each day gets its own bundle, holding the post type, the sort, its own copy of
                // the categories list and that day.
                mutableList.addAll(it.map { day ->
                    val bundle = Bundle()
                    bundle.putString("post_type_key", arguments?.getString("post_type_key"))
                    bundle.putString("post_sort_key", arguments?.getString("post_sort_key"))
                    val toMutableList = ArrayList<Parcelable>()
                    arguments?.getParcelableArrayList<Parcelable>("categories_key")?.let { toMutableList.addAll(it) }
                    bundle.putParcelableArrayList("categories_key", toMutableList)
                    bundle.putParcelable("day_key", day)
                    TabEntry(
                            day.title,
                            HottestOrRankingInnerFragment::class.java,
                            bundle,
                            false
                    )
                })
            }
        }
        dayItems = mutableList
        return mutableList
    }

    fun handleSlideViewState(dark: Boolean) {
        // The status bar text, tab titles, back arrow and option background all switch together to
        // the dark or light set.
        AppUtils.scopeOf(viewModel).launch {
            ImmersionUtils.setStatusBarDarkText(activity, dark)
            val color = if (dark) DimensionUtils.getColor(R.color.color_333333) else DimensionUtils.getColor(R.color.white)
            dayItems?.forEachIndexed { _, tabEntry ->
                tabEntry.getTitleView()?.setTextColor(color)
            }
            val icon = if (dark) {
                DimensionUtils.getDrawable(R.drawable.left_black_arrow)
            } else DimensionUtils.getDrawable(R.drawable.left_write_arrow)
            toolbar_back_btn?.setImageDrawable(icon)
            view_option_bg?.background = if (dark) DimensionUtils.getDrawable(R.drawable.bg_r4_solid_f9f9) else DimensionUtils.getDrawable(R.drawable.bg_r4_solid_4d00)
        }
    }

    fun getDayItems(): List<TabEntry>? {
        return dayItems
    }

    // Cover reloads requested within 200 ms of the previous request are skipped.
    fun loadCover(media: Media?) {
        // The timestamp below updates even on skipped calls, so calls that keep arriving less than
        // 200 ms apart load nothing until a longer gap occurs. For example, calls at 1000, 1150
        // and 1300 ms load only at 1000.
        if ((System.currentTimeMillis() - lastLoadTime) > 200) {
            if (media != null) {
                // Glide.with on this fragment ties the request to the fragment's lifecycle.
                Glide.with(this@HottestOrRankingFragment)
                        .load(media?.cover_url)
                        .c().U(iv_header_bg.drawable)
                        .into(iv_header_bg)
            }
        }
        lastLoadTime = System.currentTimeMillis()
    }

    private fun setOptionVisible(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden buttons also give up their layout space.
        val visible = if (isVisible) View.VISIBLE else View.GONE
        view_option_bg.visibility = visible
        tv_hottest_.visibility = visible
        tv_score_.visibility = visible
    }

}
