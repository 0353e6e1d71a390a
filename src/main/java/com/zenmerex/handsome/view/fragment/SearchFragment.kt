/*
 * Drives a search screen: a text box whose every edit fetches suggestions into a list or, when
 * empty, loads history, hot tags and banners, plus seven result tabs that receive the committed
 * keyword. A committed search (the IME search key, a hot tag, a history label or an incoming
 * key_content_type) goes through the editor listener or searchKeyword into
 * updateFragmentArguments. That method writes the keyword into every list tab's arguments,
 * refreshes the visible tab and puts the others into loading state. searchJob is shared by
 * doSearch and searchKeyword so only the newest suggestion request can fill the list, and
 * searchTextWatcher is detached while searchKeyword writes the field. All view lookups use
 * requireView, so these methods must run only while the view exists.
 */
package com.zenmerex.handsome.view.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image2.ImageLoader
import app.network.Http
import app.analytics.GrowingIoHelper
import app.navigation.viewModelScope
import app.list.BaseResultViewModel
import app.ui.tab.TabItem
import app.ui.tab.TextDotTab
import app.recycler.BaseItem
import app.ui.popup.ItemBinder
import app.recycler.ItemAdapter
import app.chat.switchmap.BlankItemController
import app.chat.switchmap.LabelItemController
import app.chat.switchmap.SearchResultItemController
import app.util.KeyboardUtils
import app.util.ResourceUtils
import app.util.ViewUtils.setCornerRadius as setRoundedCorners
import com.google.android.material.internal.FlowLayout
import com.google.android.material.tabs.CustomTabLayout
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabOptionFragment
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.dynamic.view.fragment.DynamicFeedFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.SearchApi
import com.zenmerex.handsome.model.SearchApi.SearHistory
import com.zenmerex.router.BaseModel
import com.zenmerex.router.scheme.SchemeDispatcher
import com.zenmerex.ui.LoadMoreRecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchFragment : BaseScrollTabGroupFragment() {
    /**
     * Holds the suggestion list's adapter; it is null until setupViews creates it, and doSearch
     * skips filling results while it is null.
     */
    private var resultAdapter: ItemAdapter? = null
    /**
     * The pending suggestion or history request; each doSearch or searchKeyword cancels it so an
     * older, slower response cannot overwrite newer content.
     */
    private var searchJob: Job? = null
    override fun getTabSpacing(): Int {
        // Spacing between tabs comes from the 3dp dimension resource.
        return resources.getDimensionPixelOffset(com.yalantis.ucrop.R.dimen.dp_3)
    }

    override fun onFragmentCreated(
        fragment: BaseTabOptionFragment<*>,
        index: Int
    ) {
        super.onFragmentCreated(fragment, index)
        // Only the dynamic feed tab gets a top padding, taken from the 44dp dimension; the other
        // tab fragments are left as created.
        if (fragment is DynamicFeedFragment) {
            fragment.topPadding = (
                ResourceUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_44)
            )
        }
    }

    override fun createTabItems(): MutableList<TabItem> {
        // Tabs are built in a fixed order; index 0 is this all-results tab, which the IME search
        // action selects after updating the keyword.
        val tabAll = TextDotTab(
            "全部",
            SearchResultAllFragment::class.java,
            Bundle(),
            false
        )
        tabAll.textSize =
            resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_14)

        val tabVideoBundle = Bundle()
        // Video and picture tabs start with type "recommend", the same value the recommend toggle
        // in setupTopicTabs writes, so their arguments match the toggle's starting choice.
        tabVideoBundle.putString("type", "recommend")
        val tabVideo = TextDotTab(
            "视频",
            SearchResultVideoFrtagment::class.java,
            tabVideoBundle,
            false
        )
        tabVideo.textSize =
            resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_14)

        val tabPictureBundle = Bundle()
        tabPictureBundle.putString("type", "recommend")
        val tabPicture = TextDotTab(
            "图片",
            SearchResultPictureFrtagment::class.java,
            tabPictureBundle, false
        )
        tabPicture.textSize =
            resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_14)

        // 动态：复用 DynamicFeedFragment，通过参数传入搜索接口与关键词
        val dynamicBundle = Bundle()
        // The feed fragment is given the search posts endpoint, and its request parameters live in
        // the nested "key_params" bundle, which updateFragmentArguments copies and extends with
        // each keyword and type, e.g. {type=recommend} becomes {type=recommend, keyword=cat}.
        dynamicBundle.putString("video_url", "/v1/search/posts")
        val dynamicParams = Bundle()
        dynamicParams.putString("type", "recommend")
        dynamicBundle.putBundle("key_params", dynamicParams)
        val tabDynamic = TextDotTab(
            "动态",
            DynamicFeedFragment::class.java,
            dynamicBundle,
            false
        )
        tabDynamic.textSize =
            resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_14)

        val tabTopic = TextDotTab(
            "话题",
            SearchResultTopicFrtagment::class.java,
            Bundle(),
            false
        )
        tabTopic.textSize =
            resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_14)

        val tabUser = TextDotTab(
            "用户",
            SearchResultUserFrtagment::class.java,
            Bundle(),
            false
        )
        tabUser.textSize =
            resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_14)

        val tabFavorite = TextDotTab(
            "收藏夹",
            SearchResultFavoriteFrtagment::class.java,
            Bundle(),
            false
        )
        tabFavorite.textSize =
            resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_14)

        // Seven tabs; a tab's position here is the index that getTabFragment and getCurrentItem
        // use in updateFragmentArguments.
        return mutableListOf(
            tabAll, tabVideo, tabPicture, tabDynamic, tabTopic,
            tabUser, tabFavorite
        )
    }

    override fun onTabSelected(
        index: Int,
        fragment: BaseTabOptionFragment<*>
    ) {
        super.onTabSelected(index, fragment)
        // The recommend/newest selector is shown only for the video, picture and dynamic feed
        // tabs, the three whose arguments start with a type; every other tab hides it.
        if (fragment is SearchResultVideoFrtagment
            || fragment is SearchResultPictureFrtagment
            || fragment is DynamicFeedFragment
        ) {
            val ll_topic_type_selector =
                requireView().findViewById<RelativeLayout>(R.id.ll_topic_type_selector)
            ll_topic_type_selector.visibility = View.VISIBLE
        } else {
            val ll_topic_type_selector =
                requireView().findViewById<RelativeLayout>(R.id.ll_topic_type_selector)
            ll_topic_type_selector.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @SuppressLint("RestrictedApi")
    override fun setupViews() {
        // The tab strip's right margin is set before the base setup runs.
        requireView().findViewById<CustomTabLayout>(R.id.tablayout_id)
            .setMarginRight(resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_20))
        super.setupViews()
        // Every result tab keeps its fragment, so that a search reaches each tab's arguments.
        viewPager?.offscreenPageLimit = getTabInfoList().size
        resultAdapter = ItemAdapter()
        val result_list = requireView().findViewById<LoadMoreRecyclerView>(R.id.rv_search_result_list)
        result_list.setLayoutManager(LinearLayoutManager(activity))
        result_list.setAdapter(resultAdapter)

        // The watcher is attached before the incoming "text" argument is written, so a prefilled
        // text starts a suggestion search through doSearch exactly as typing would.
        requireView().findViewById<EditText>(R.id.et_search)
            .addTextChangedListener(searchTextWatcher)

        // 处理外部传入的 text
        arguments?.let { args ->
            requireView().findViewById<EditText>(R.id.et_search)
                .setText(args.getString("text"))
        }

        // Closing hides the keyboard first, then finishes the hosting activity.
        requireView().findViewById<TextView>(R.id.iv_topic_close).setOnClickListener {
            KeyboardUtils.hideKeyboard(activity)
            activity?.finish()
        }

        // The search key commits the typed text: the suggestion list is hidden, the keyword is
        // pushed to every list tab with an empty extra bundle, and the first tab is selected.
        // Returning true consumes the action; any other action falls through.
        requireView().findViewById<EditText>(R.id.et_search)
            .setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                //判断是否是“搜索”键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(activity)
                    requireView().findViewById<LoadMoreRecyclerView>(R.id.rv_search_result_list)
                        .setVisibility(View.GONE)

                    updateFragmentArguments(
                        "keyword", requireView().findViewById<EditText>(R.id.et_search)
                            .text.toString()
                    )
                    selectTab(0)
                    return@OnEditorActionListener true
                }
                return@OnEditorActionListener false
            })

        // Clearing the field fires the watcher with empty text, which hides the suggestion list
        // and reloads history and hot search through doSearch.
        requireView().findViewById<RelativeLayout>(R.id.search_clear_btn).setOnClickListener {
            requireView().findViewById<EditText>(R.id.et_search).setText("")
        }

        // The sort selector starts hidden; onTabSelected shows it for the tabs that use it.
        requireView().findViewById<RelativeLayout>(R.id.ll_topic_type_selector).visibility =
            View.GONE
        // Tapping the history/hot area only dismisses the keyboard.
        requireView().findViewById<LinearLayout>(R.id.history_hot_container).setOnClickListener {
            KeyboardUtils.hideKeyboard(activity)
        }

        setupTopicTabs()

        // 自动执行从外部跳转传入的搜索内容
        val contentType = arguments?.getString("key_content_type")
        // An incoming key_content_type is decoded as URL-encoded UTF-8, so "hello%20world" becomes
        // "hello world"; a malformed escape makes decode throw IllegalArgumentException and the
        // raw string is searched instead. The search starts 200 ms later on the view model scope,
        // with an empty request id.
        if (!contentType.isNullOrEmpty()) {
            viewModel.viewModelScope.launch {
                delay(200)
                val kw = try {
                    java.net.URLDecoder.decode(contentType, "utf-8")
                } catch (e: IllegalArgumentException) {
                    contentType
                }
                searchKeyword(kw, "")
            }
        }
    }

    private fun createHotSearchTag(
        text: String?,
        labelText: String?,
        labelBgColor: String?,
        labelColor: String?,
        request_id: String
    ): View {
        // Inflates one hot-search tag without attaching it (attachToRoot is false), and the caller
        // adds it to the flow layout. Child 0 must be the keyword TextView and child 1 the label
        // TextView.
        val flowLayout = requireView().findViewById<LinearLayout>(R.id.history_hot_container)
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.layout_search_tag, flowLayout, false) as ViewGroup
        val textView = view.getChildAt(0) as TextView
        textView.text = text

        // Color.parseColor throws on an unrecognised colour string; the catch keeps the tag usable
        // with whatever styling was applied before the failure.
        try {
            val labTextView = view.getChildAt(1) as TextView
            labTextView.visibility = if (labelText.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            labTextView.text = labelText
            labelBgColor?.let {
                labTextView.setBackgroundColor(Color.parseColor(it))
            }
            labelColor?.let {
                labTextView.setTextColor(Color.parseColor(it))
            }
            setRoundedCorners(
                labTextView, ResourceUtils.getDimensionPixelSize(
                    com.yalantis.ucrop.R.dimen.dp_2
                )
            )
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

        // A tap searches the tag's keyword and forwards its request_id; a null keyword searches
        // the empty string.
        view.setOnClickListener {
            searchKeyword(text ?: "", request_id)
        }
        return view
    }

    /**
     * Every text change lands here. Non-empty text shows the suggestion list and fetches
     * suggestions; empty text hides it and loads history, hot tags and banners. Either way the
     * history/hot area is hidden first, and showHotSearch shows it again once history arrives.
     */
    private fun doSearch(text: String?) {
        requireView().findViewById<LinearLayout>(R.id.history_hot_container)
            .setVisibility(View.GONE)
        requireView().findViewById<LoadMoreRecyclerView>(R.id.rv_search_result_list)
            .setVisibility(if (text.isNullOrEmpty()) View.GONE else View.VISIBLE)
        // Cancelling the previous job means typing "ca" then "cat" applies only the "cat"
        // response, unless the earlier request had already finished.
        searchJob?.cancel()
        searchJob = viewModel.viewModelScope.launch {
            if (!text.isNullOrEmpty()) {
                val api = Http.createService(SearchApi::class.java)
                // A null response or null data leaves the current suggestion items unchanged;
                // otherwise each entry becomes a result row bound to this fragment.
                api.fetchSearchSuggests(text)?.data?.let { model ->
                    getResultAdapter()?.let { adapter ->
                        adapter.setItems(model.lists.map {
                            SearchResultItemController(
                                it,
                                fragment = this@SearchFragment
                            )
                        })
                    }
                }
            } else {
                GrowingIoHelper.trackPage(this@SearchFragment, "search_recommend_page")
                val api = Http.createService(SearchApi::class.java)
                api.fetchSearchHistory()?.data?.let { model ->
                    showHotSearch(model)
                }
            }

        }

    }


    /**
     * Gives every item, the last one included, the same right offset of the 10dp dimension,
     * spacing the horizontal history labels apart.
     */
    class SpacingItemDecoration: RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state:RecyclerView.State) {
            // 为每个项目添加右边距
            super.getItemOffsets(outRect, view, parent, state)
            outRect.right = ResourceUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_10)
        }
    }

    private fun showHistoryList(history: SearHistory) {
        // The history section is hidden when there are no history entries.
        requireView().findViewById<RelativeLayout>(R.id.section_container1).visibility =
            if (history.lists.isNullOrEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.search_history_rv)
            .run {
                layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                // showHistoryList runs on every history load and again after clearing, so the
                // decoration is added only while none exists, which keeps the gaps from stacking.
                // The layout manager and adapter are replaced on each call.
                if (itemDecorationCount == 0) addItemDecoration(SpacingItemDecoration())
                val adapter = ItemAdapter()
                setAdapter(adapter)

                // Each history entry becomes a label whose tap searches its text with an empty
                // request id.
                val items = history.lists
                    .mapTo(mutableListOf<BaseItem<*>>()) { associate ->
                        LabelItemController(associate.text).apply {
                            setPreCallback(object : ItemBinder<LabelItemController.LabelViewHolder> { override fun bind(it: LabelItemController.LabelViewHolder) {
                                it.binding?.let { binding ->
                                    binding.textView.setOnClickListener {
                                        searchKeyword(text ?: "", "")
                                    }

                                }
                            } })
                        }
                    }
                    .apply {
                        // A blank item is always appended after the labels, even when the list is
                        // empty. Tapping it asks the server to clear history, and only when ec is
                        // 0 it redraws with an empty list, which hides the history section and
                        // divider while keeping hot tags and banners.
                        add(BlankItemController().apply {
                            setPreCallback(object : ItemBinder<BlankItemController.BlankViewHolder> { override fun bind(it: BlankItemController.BlankViewHolder) {
                                it.itemView.setOnClickListener {
                                    viewModel.viewModelScope.launch {
                                        val api = Http.createService(
                                            SearchApi::class.java
                                        )
                                        val model = api.clearHistory()
                                        if (model.ec == 0) {
                                            history.lists = mutableListOf()
                                            showHotSearch(history)
                                        }
                                    }


                                }
                            } })
                        })

                    }
                adapter.addItems(items)
            }
    }

    private fun showHotSearch(history: SearHistory) {
        // Shows the history/hot area and redraws its three parts, the history labels, hot tags and
        // banners, from the same response.
        requireView().findViewById<LinearLayout>(R.id.history_hot_container)
            .setVisibility(View.VISIBLE)
        requireView().findViewById<View>(R.id.divide_history_hot).visibility =
            if (history.lists.isNullOrEmpty()) View.GONE else View.VISIBLE
        showHistoryList(history)
        requireView().findViewById<FlowLayout>(R.id.hot_search_flow_container)
            .run {
                // Old tags are removed first so repeated loads don't append duplicates.
                removeAllViews()
                history.hot_search.map {
                    createHotSearchTag(
                        it.keyword,
                        it.label?.label_text,
                        it.label?.label_bg_color,
                        it.label?.label_color,
                        it.request_id
                    )
                }
                    .forEach { view -> addView(view) }
            }

        showOperateBanners(
            requireView().findViewById(R.id.operate_container),
            history
        )
    }

    /**
     * Banners are rebuilt from scratch on each call. Width example: on a 1080 px screen where the
     * 16dp dimension is 48 px and the 15dp one is 45 px, itemWidth = (1080 - 96 - 45) / 2 = 469 px
     * by integer division, and height = 469 × 0.5625 ≈ 263.8, truncated to 263 px.
     */
    private fun showOperateBanners(ll: LinearLayout?, history: SearHistory) {
        ll?.removeAllViews()
        val margin = ResourceUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_15)
        val itemWidth = (ResourceUtils.getScreenWidth() - ResourceUtils.getDimensionPixelSize(
            com.yalantis.ucrop.R.dimen.dp_16
        ) * 2 - margin) / 2

        val bannerHeight = itemWidth * 0.5625f // 9:16 ratio

        // A null op_banners list adds nothing. Each click reads its banner by index at click time
        // and dispatches that url, or an empty string when it is missing.
        history.op_banners?.size?.let {
            for (index in 0 until it) {
                val imageView = ImageView(context)
                imageView.setOnClickListener {
                    val uri = history.op_banners?.get(index)?.url ?: ""
                    // Handle click event
                    SchemeDispatcher.dispatch(uri)
                }
                setRoundedCorners(imageView, ResourceUtils.getDimensionPixelSize(
                    com.yalantis.ucrop.R.dimen.dp_6
                ))
                ImageLoader.with(imageView)
                    .load(history.op_banners?.get(index)?.banner_img_url ?: "")
                    .centerCrop()
                    .into(imageView)
                imageView.setImageResource(R.drawable.placeholder_normal)
                val layoutParams = LinearLayout.LayoutParams(
                    itemWidth,
                    bannerHeight.toInt()
                )
                // Even-index banners get the right margin, so within each pair the margin
                // separates the first from the second; odd-index banners get none.
                if (index %2 == 0){
                    layoutParams.rightMargin  = margin
                }

                ll?.addView(imageView, layoutParams)
            }
        }
    }

    /**
     * Commits a search chosen from a tag, a history label or an incoming argument. The pending
     * suggestion job is cancelled and the watcher removed before the field is written, so setText
     * neither restarts suggestions nor reshows the list; because the watcher is off, the clear
     * button is shown here directly.
     */
    fun searchKeyword(conten: String, requestId: String) {
        KeyboardUtils.hideKeyboard(activity)
        requireView().findViewById<LinearLayout>(R.id.history_hot_container)
            .setVisibility(View.GONE)
        requireView().findViewById<LoadMoreRecyclerView>(R.id.rv_search_result_list)
            .setVisibility(View.GONE)
        searchJob?.cancel()
        requireView().findViewById<EditText>(R.id.et_search)
            .removeTextChangedListener(searchTextWatcher)
        requireView().findViewById<EditText>(R.id.et_search)
            .setText(conten)
        if (conten.isNotEmpty())
            requireView().findViewById<RelativeLayout>(R.id.search_clear_btn)
                .setVisibility(View.VISIBLE)

        // 使用当前输入框的文本
        val keyword = requireView().findViewById<EditText>(R.id.et_search).text.toString()

        // 传递 request_id 到 Fragment
        val bundle = Bundle()
        // The request id travels as key_request_id in the extra bundle, which
        // updateFragmentArguments merges into every list tab's arguments.
        bundle.putString("key_request_id", requestId)
        updateFragmentArguments("keyword", keyword, bundle)

        // The cursor is placed at the end of the new text, and only then is the watcher reattached
        // so later typing searches again.
        requireView().findViewById<EditText>(R.id.et_search)
            .setSelection(requireView().findViewById<EditText>(R.id.et_search).getText().toString().length)
        requireView().findViewById<EditText>(R.id.et_search)
            .addTextChangedListener(searchTextWatcher)
    }

    /**
     * Only tabs that are BaseTabOptionListFragment are updated, and a fragment without arguments
     * gets nothing written. For each one the key and value go into its arguments and into a fresh
     * copy of its "key_params" bundle (empty if absent), so readers of both the flat and the
     * nested values see them.
     */
    private fun updateFragmentArguments(
        key: String,
        value: String,
        bundle: Bundle = Bundle()
    ) {
        GrowingIoHelper.trackPage(this@SearchFragment, "search_result")
        (0 until getTabInfoList().size).map { it to getTabFragment(it) }.forEach { (itemKey, frag) ->
            (frag as? BaseTabOptionListFragment)?.let {
                it.arguments?.putString(key, value)
                it.arguments?.putAll(bundle)
                it.arguments?.let { args ->
                    val params = it.arguments?.getBundle(
                        "key_params"
                    ) ?: Bundle()
                    val mutableParams = Bundle(params)
                    mutableParams.putString(key, value)
                    args.putBundle(
                        "key_params",
                        mutableParams
                    )
                }
                // The tab on screen reloads now through setLoading(false) and refresh; every other
                // tab is only put into loading state and is not refreshed here.
                val index = getCurrentItem()
                if (itemKey == index) {
                    (frag as? BaseTabOptionListFragment)?.let { listFragment ->
                        listFragment.setLoading(false)
                        listFragment.refresh()
                    }
                } else {
                    it.setLoading(true)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_search_fragment
    }

    override fun initView(view: View) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns null until setupViews has run.
     */
    fun getResultAdapter(): ItemAdapter? {
        return resultAdapter
    }

    private fun setupTopicTabs() {
        // The two toggles are mutually exclusive: the tapped one gets the shape_blue_corner2
        // background and white text, the other loses its background and turns grey, and every list
        // tab is updated with type "recommend" or "newest".
        requireView().findViewById<TextView>(R.id.tv_topic_recommend).apply {
            setOnClickListener {
                it.background = ResourceUtils.getDrawable(com.zenmerex.handsome.R.drawable.shape_blue_corner2)
                requireView().findViewById<TextView>(R.id.tv_topic_new).background = null
                (it as TextView).setTextColor(ResourceUtils.getColor(com.yalantis.ucrop.R.color.white))
                requireView().findViewById<TextView>(R.id.tv_topic_new)
                    .setTextColor(ResourceUtils.getColor(com.yalantis.ucrop.R.color.color_999999))
                updateFragmentArguments("type", "recommend")
            }
        }

        requireView().findViewById<TextView>(R.id.tv_topic_new).apply {
            setOnClickListener {
                it.background = ResourceUtils.getDrawable(com.zenmerex.handsome.R.drawable.shape_blue_corner2)
                requireView().findViewById<TextView>(R.id.tv_topic_recommend).background = null
                (it as TextView).setTextColor(ResourceUtils.getColor(com.yalantis.ucrop.R.color.white))
                requireView().findViewById<TextView>(R.id.tv_topic_recommend)
                    .setTextColor(ResourceUtils.getColor(com.yalantis.ucrop.R.color.color_999999))
                updateFragmentArguments("type", "newest")
            }
        }
    }

    /**
     * Runs on every edit except those made by searchKeyword, which detaches it. Each change sets
     * the clear button's visibility and calls doSearch with the full text.
     */
    private val searchTextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            requireView().findViewById<RelativeLayout>(R.id.search_clear_btn)
                .visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            doSearch(s.toString())

        }

        override fun afterTextChanged(s: Editable) {

        }
    }
}
