/*
 * Shows a topic's detail page: a collapsible header filled from the topic details the ViewModel
 * loads, and four content tabs (全部, 视频, 图片, 动态) whose fragments and arguments come from a
 * TabRecordManager. Each tab keeps its own recommend-or-newest choice. The two toggle buttons
 * change that choice for the current tab and swap or refresh its content, and selecting a tab
 * restyles the toggles and the upload button. onAttach must run first, since it reads the topic id
 * and builds the tab records that createTabItems dereferences. onViewCreated then loads data,
 * wires listeners and builds the filter popup, and the app bar listener reports the header's
 * collapse state and labels through followCallback.
 */
package com.zenmerex.handsome.view.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.zenmerex.adventive.Album
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabOptionFragment
import com.zenmerex.dynamic.view.activity.DynamicPublishActivity
import com.zenmerex.dynamic.view.fragment.DynamicFeedFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.TopicApi
import com.zenmerex.handsome.view.activity.PublishContentActivity
import com.zenmerex.handsome.view.activity.TopicDetailsCommonActivity
import com.zenmerex.handsome.view.dialog.TopicContentDefaultDialog
import com.zenmerex.handsome.view.dialog.TopicReferralDialogFragment
import com.zenmerex.im.model.IMApi
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.im.Group
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import com.tencent.mmkv.MMKV
import unnamed.setRoundedCorners
import app.ui.tab.TabItem
import app.ui.tab.TextDotTab
import app.network.Http
import app.analytics.GrowingIoHelper
import app.util.launchActivity
import app.account.binding.requireLoginReportTrue
import app.navigation.viewModelScope
import app.content.label.TopicDetailsViewModel
import app.util.ResourceUtils as UIUtils
import kotlinx.android.synthetic.main.fm_topic_details.*
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * 话题详情
 */
class TopicDetailsFragment : BaseScrollTabGroupFragment() {
    /**
     * Read from the arguments in onAttach; every tab bundle, the ViewModel and the chat-entry key
     * use it.
     */
    private var topicId: String = ""
    /**
     * Created on first access and scoped to this fragment, so the ViewModel outlives view
     * recreation while the fragment lives.
     */
    val viewModelLazy by lazy { ViewModelProvider(this).get(TopicDetailsViewModel::class.java) }
    /**
     * Despite its name, this holds whether the app bar has scrolled past the dp_44 threshold, as
     * set by offsetListener; updateButtonState passes it on unchanged.
     */
    private var followed: Boolean = false
    /**
     * Set only by bindTopicDetails and null until the first details arrive; both publish actions
     * do nothing while it is null.
     */
    var topicDetails: TopicApi.TopicDetails? = null
    //切换类型
    private lateinit var tabAllText: TextView
    /**
     * Fires on every app bar offset change, not only when the state flips. With a threshold of T
     * pixels, an offset of -(T+1) reports true and exactly -T reports false, since the comparison
     * is strict. Each call passes the trimmed topic name and follow-button label along with the
     * flag.
     */
    private val offsetListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
        if (abs(i) > UIUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_44)) {
            followed = true
            followCallback?.invoke(followed, tv_topic_name.text.toString().trim(), tv_topic_follow.text.toString().trim())
        } else {
            followed = false
            followCallback?.invoke(followed, tv_topic_name.text.toString().trim(), tv_topic_follow.text.toString().trim())
        }
    }
    /**
     * Receives (scrolled past threshold, topic name text, follow button text); invoked from
     * offsetListener and after each follow-button restyle. When null, nobody is notified.
     */
    var followCallback: ((Boolean, String, String) -> Unit)? = null
    private lateinit var tabImageText: TextView
    private lateinit var tabVideoText: TextView
    /**
     * A null group, as from a response without data, opens nothing.
     */
    private fun startImGroupChat(group: Group?) {
        group?.let {
            loadServer(IIm::class.java).startImGroupChat(group)
        }
    }

    /**
     * Built in onAttach; null before that, and createTabItems dereferences it with !!.
     */
    private var tabRecords: TabRecordManager? = null

    /**
     * Holds one TabChangeRecord per tab, in tab order: 0 全部, 1 视频, 2 图片, 3 动态. Each record pairs
     * two fragment classes with two argument bundles, index 0 for recommend and 1 for newest, and
     * its type picks which pair is live. The init block reads details.topicId, so the fragment's
     * topicId must already be set when this is constructed.
     */
    class TabRecordManager(val details: TopicDetailsFragment) {
        private var records = mutableListOf<TabChangeRecord>()
        /**
         * Shared by the first three records; index 0 is the recommend fragment and index 1 the
         * newest one, matching the order of the bundles passed with it.
         */
        var fragmentClasses: Array<Class<out BaseTabOptionFragment<*>>> = arrayOf(RecommendTopicFragment::class.java,
            NewlyTopicFragment::class.java)

        init {
            // key_content_type is "0" here, "2" for the video record and "1" for the image record,
            // the same codes the filter popup sends. key_class_name names the inner fragment that
            // TopicContentContainerFragment shows.
            var b = Bundle().apply {
                putString("key_content_type", "0")
                putString(TopicDetailsCommonActivity.getTopicIdKey(), details.topicId)
                putString("key_class_name", RecommendTopicFragment::class.java.name)
            }
            val b2 = Bundle().apply {
                putString("key_content_type", "0")
                putString(TopicDetailsCommonActivity.getTopicIdKey(), details.topicId)
                putString("key_class_name", NewlyTopicFragment::class.java.name)
            }
            addRecord(fragmentClasses, arrayOf(b, b2))
            b = Bundle().apply {
                putString(TopicDetailsCommonActivity.getTopicIdKey(), details.topicId)
                putString("key_content_type", "2")
                putString("key_class_name", RecommendTopicFragment::class.java.name)
            }
            val b3 = Bundle().apply {
                putString(TopicDetailsCommonActivity.getTopicIdKey(), details.topicId)
                putString("key_content_type", "2")
                putString("key_class_name", NewlyTopicFragment::class.java.name)
            }
            addRecord(fragmentClasses, arrayOf(b, b3))
            b = Bundle().apply {
                putString(TopicDetailsCommonActivity.getTopicIdKey(), details.topicId)
                putString("key_content_type", "1")
                putString("key_class_name", RecommendTopicFragment::class.java.name)
            }
            val b4 = Bundle().apply {
                putString(TopicDetailsCommonActivity.getTopicIdKey(), details.topicId)
                putString("key_content_type", "1")
                putString("key_class_name", NewlyTopicFragment::class.java.name)
            }
            addRecord(fragmentClasses, arrayOf(b, b4))
            // The 动态 record uses the same class for both types; only the type inside the nested
            // key_params bundle (recommend or newest) differs.
            val dynamicClasses: Array<Class<out BaseTabOptionFragment<*>>> = arrayOf(DynamicFeedFragment::class.java,
                DynamicFeedFragment::class.java)
            b = Bundle().apply {
                putString("video_url", "/v1/topic/post/lists")
                val b = Bundle().apply {
                    putString("topic_id", details.topicId)
                    putString("type", "recommend")
                }
                putBundle("key_params", b)
            }
            val b5 = Bundle().apply {
                putString("video_url", "/v1/topic/post/lists")
                val b = Bundle().apply {
                    putString("topic_id", details.topicId)
                    putString("type", "newest")
                }
                putBundle("key_params", b)
            }
            addRecord(dynamicClasses, arrayOf(b, b5))
        }

        /**
         * Returns the record's current type, 0 for recommend and 1 for newest; a position outside
         * 0..3 throws from List.get.
         */
        fun getRecordType(pos: Int): Int {
            return records.get(pos).type
        }
        /**
         * Appends, so the call order in init decides which tab position each record serves.
         */
        fun addRecord(fragments: Array<Class<out BaseTabOptionFragment<*>>>, initParams: Array<Bundle>) {
            val record = TabChangeRecord(fragments = fragments, initParams = initParams)
            records.add(record)
        }
        /**
         * Changes nothing. For example, record 3 with type 1 yields DynamicFeedFragment and the
         * newest bundle.
         */
        fun buildTabPair(pos: Int): Pair<Class<out BaseTabOptionFragment<*>>, Bundle> {
            val record = records.get(pos)
            return Pair(record.fragments[record.type], record.initParams[record.type])
        }
        /**
         * Stores the type before building the pair, so later getRecordType and buildTabPair calls
         * for this tab see the new choice. A type outside 0..1 makes buildTabPair throw.
         */
        fun selectType(pos: Int, type: Int): Pair<Class<out BaseTabOptionFragment<*>>, Bundle> {
            val record = records.get(pos)
            record.type = type
            return buildTabPair(pos)
        }
    }

    @Keep
    data class TabChangeRecord(var type: Int = 0, var fragments: Array<Class<out BaseTabOptionFragment<*>>>, var initParams: Array<Bundle>) {
        /**
         * A data class compares array properties by reference, so equals and hashCode are
         * overridden to compare array contents. Two records with the same type and element-equal
         * arrays are therefore equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as TabChangeRecord

            if (type != other.type) return false
            if (!fragments.contentEquals(other.fragments)) return false
            if (!initParams.contentEquals(other.initParams)) return false

            return true
        }

        /**
         * Combines the same three values that equals compares, so equal records get equal hashes.
         */
        override fun hashCode(): Int {
            var result = type
            result = 31 * result + fragments.contentHashCode()
            result = 31 * result + initParams.contentHashCode()
            return result
        }
    }

    /**
     * Assigned in showSimilarPopup at the end of onViewCreated; reading it before then throws.
     */
    lateinit var popWindow: PopupWindow

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment must be created with arguments; a missing topic id key yields an empty
        // string. The records are built afterward so their bundles carry this id.
        topicId = arguments?.getString(TopicDetailsCommonActivity.getTopicIdKey(), "")!!
        tabRecords = TabRecordManager(this)
    }
    /**
     * Left empty; setup runs in the two-argument onViewCreated.
     */
    override fun onViewCreated(root: View) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the listener added in initAppBarListener, so it stops reading this view's
        // widgets once the view is gone.
        appBarLayout_layout.removeOnOffsetChangedListener(offsetListener)
    }

    /**
     * showSimilarPopup runs last; the similar-option click wired earlier reads popWindow only when
     * tapped, by which time it is assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListeners()
        initAppBarListener()
        emptyHook()
        notifyParentActivity()
        initFollowObserver()
        showSimilarPopup(tv_similar_type, iv_similar_type)
    }

    @SuppressLint("FragmentLiveDataObserve")
    fun initData() {
        // The id is set before fetching so the request targets this topic. Each emission of
        // topicDetails is bound to the header, and observing on viewLifecycleOwner stops delivery
        // once the view is destroyed.
        viewModelLazy.topicId = topicId
        viewModelLazy.fetchATopicDetails()
        viewModelLazy.topicDetails.observe(viewLifecycleOwner, Observer {
            bindTopicDetails(it)
        })
    }

    fun initListeners() {
        // Restyles the toggles by hand and then switches the current tab to type 0; the newest
        // button gets the mirror styling from resetTopTabs.
        tv_topic_recommend1.setOnClickListener {
            it.background = UIUtils.getDrawable(R.drawable.bg_r4_ffd600)
            tv_topic_new1.background = null
            (it as TextView).setTextColor(UIUtils.getColor(com.yalantis.ucrop.R.color.white))
            tv_topic_new1.setTextColor(UIUtils.getColor(com.yalantis.ucrop.R.color.color_999999))
            //切换内容
            switchContentType(true)
        }
        tv_topic_new1.setOnClickListener {
            resetTopTabs()
            //切换内容
            switchContentType(false)
        }
        tv_topic_follow.setOnClickListener {
            // The displayed label decides the request: showing not_followed means follow, and any
            // other text means unfollow. The button is restyled later, when the ViewModel reports
            // back through followCallback.
            val follow = tv_topic_follow.text.toString().trim() == UIUtils.getString(com.yalantis.ucrop.R.string.not_followed)
            viewModelLazy.followOptionTopic(follow)
        }
        ll_similar_option.setOnClickListener { view ->
            val xOffset = -UIUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_36)
            val yOffset = -UIUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_12)
            popWindow.showAsDropDown(view, xOffset, yOffset)
            iv_similar_type.setImageDrawable(UIUtils.getDrawable(com.yalantis.ucrop.R.mipmap.similar_type_unfold))
            // Bolds the popup entry whose text matches the current filter label.
            updatePopupSelection(tv_similar_type)
        }
        ll_res_upload.setOnClickListener {
            startPublish()
        }
        tv_topic_info.setOnClickListener {
            // A count above 0 on the last line means the description is cut off, and only then is
            // the full text shown in a dialog. bindTopicDetails later replaces this listener.
            val ellipsisCount = tv_topic_info.layout.getEllipsisCount(tv_topic_info.lineCount - 1)
            tv_topic_info.layout.getEllipsisCount(tv_topic_info.lineCount - 1)
            if (ellipsisCount > 0) {
                activity?.let { hostActivity ->
                    TopicReferralDialogFragment.show(hostActivity, "TopicReferralDialogFragment", tv_topic_info.text.toString())
                }
            }
        }
    }

    fun initAppBarListener() {
        appBarLayout_layout.addOnOffsetChangedListener(offsetListener)
    }

    fun initFollowObserver() {
        // Only replies flagged as updated restyle the button, using the new follow state.
        viewModelLazy.followCallback = { isFollowed, updated ->
            if (updated) {
                updateButtonState(tv_topic_follow, isFollowed)
            }
        }
    }

    /**
     * Label, background and text color all follow the same flag, so they cannot disagree.
     */
    private fun updateButtonState(follow: TextView?, followed: Boolean) {
        follow?.apply {
            text =
                if (followed) UIUtils.getString(com.yalantis.ucrop.R.string.followed) else UIUtils.getString(
                    com.yalantis.ucrop.R.string.not_followed
                )
            background =
                if (followed) UIUtils.getDrawable(com.yalantis.ucrop.R.drawable.bg_stroke_r2_dddd) else UIUtils.getDrawable(
                    com.yalantis.ucrop.R.drawable.bg_stroke_0_5_d600
                )
            setTextColor(
                if (followed) UIUtils.getColor(com.yalantis.ucrop.R.color.color_dddddd) else UIUtils.getColor(
                    com.yalantis.ucrop.R.color.color_FFD600
                )
            )
        }

        // The first argument is the fragment's scroll flag. The name is sent as shown in
        // tv_topic_name, as in offsetListener.
        followCallback?.apply {
            this(this@TopicDetailsFragment.followed, tv_topic_name.text.toString().trim(), tv_topic_follow.text.toString().trim())
        }
    }

    override fun resumeTab() {
        super.resumeTab()
        GrowingIoHelper.trackPage(this, "topic_info")
        tablayout_id.setMarginRight(resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_20))
        // When the arguments' source is "post", the 动态 tab (index 3) is selected on every resume.
        arguments?.apply {
            val source = getString(TopicDetailsCommonActivity.getTopicSourceKey())
            if (source != null && source.isNotEmpty() && source == "post") {
                selectTab(3)
            }
        }
    }

    override fun getLayoutId() = R.layout.fm_topic_details

    override fun getTabSpacing() = resources.getDimensionPixelOffset(com.yalantis.ucrop.R.dimen.dp_3)

    override fun createTabItems(): MutableList<TabItem> {
        // 动态页只有推荐(0)和最新(1)两种
        val tabType = 1.coerceAtMost(arguments?.getInt("topic_post_newest", 0) ?: 0)
        if (tabType == 1) {
            resetTopTabs()
        }
        // The first three tabs all show TopicContentContainerFragment. Only the record's bundle is
        // used here, and its key_class_name tells the container which inner fragment to show.
        var pair = tabRecords?.buildTabPair(0)
        var tv_content_type_all = TextDotTab("全部", TopicContentContainerFragment::class.java, pair!!.second, false).apply {
            textSize = resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_14)
        }
        pair = tabRecords?.buildTabPair(1)
        var tv_content_type_video = TextDotTab("视频", TopicContentContainerFragment::class.java, pair!!.second, false).apply {
            textSize = resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_14)
        }
        pair = tabRecords?.buildTabPair(2)
        var tv_content_type_image = TextDotTab("图片", TopicContentContainerFragment::class.java, pair!!.second, false).apply {
            textSize = resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_14)
        }

        // Only the 动态 record's type is set here, so it starts on tabType while the other records
        // start on recommend.
        pair = tabRecords?.selectType(3, tabType)
        var tv_content_type_dynamic = TextDotTab("动态", DynamicFeedFragment::class.java, pair!!.second, false).apply {
            textSize = resources.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_14)
        }
        return mutableListOf(tv_content_type_all, tv_content_type_video, tv_content_type_image, tv_content_type_dynamic)
    }

    private fun switchContentType(recommend: Boolean) {
        // Stores the choice on the current tab's record before touching fragments, so later
        // rebuilds and tab selections use it. Container tabs swap their inner fragment, and the
        // dynamic feed receives the new bundle as its arguments and refreshes.
        val record = tabRecords?.selectType(getCurrentItem(), if (recommend) 0 else 1)
        if (getCurrentFragment() is TopicContentContainerFragment) {
            val fragment = getCurrentFragment() as TopicContentContainerFragment
            fragment.replaceFragment(record!!.first.name, record.second)
        }
        if (getCurrentFragment() is DynamicFeedFragment) {
            val fragment: Fragment? = getCurrentFragment()
            fragment?.arguments = record?.second
            (getCurrentFragment() as DynamicFeedFragment)?.refresh()
        }
    }

    /**
     * Passes a content-type code ("0" all, "2" video, "1" image) to the current fragment. A
     * missing fragment or any other fragment type is ignored.
     */
    private fun notifyTabFilter(filter: String) {
        val fragment = getCurrentFragment() ?: return
        when (fragment) {
            is RecommendTopicFragment -> fragment.onContentTypeChanged(filter)
            is NewlyTopicFragment -> fragment.handleContentType(filter)
        }
    }

    private fun resetTopTabs() {
        // Looks the buttons up through the view cache with safe calls, so a missing view is
        // skipped instead of failing.
        val tab: View? = this@TopicDetailsFragment.findCachedView(R.id.tv_topic_new1)
        tab?.background = UIUtils.getDrawable(R.drawable.bg_r4_ffd600)
        val tab2: View? = this@TopicDetailsFragment.findCachedView(R.id.tv_topic_recommend1)
        tab2?.background = null
        (this@TopicDetailsFragment.findCachedView(R.id.tv_topic_new1) as TextView?)?.setTextColor(UIUtils.getColor(com.yalantis.ucrop.R.color.white))
        (this@TopicDetailsFragment.findCachedView(R.id.tv_topic_recommend1) as TextView?)?.setTextColor(UIUtils.getColor(com.yalantis.ucrop.R.color.color_999999))
    }

    private fun dismissPopup() {
        // Dismisses only while showing; with the popup closed this does nothing.
        if (popWindow != null && popWindow.isShowing) {
            popWindow.dismiss()
        }
    }

    override fun onTabSelected(position: Int, fragment: BaseTabOptionFragment<*>) {
        super.onTabSelected(position, fragment)
        // Type 0 only restyles the toggles. Any other type also calls switchContentType(false),
        // which stores type 1 for the current tab and reloads its content each time such a tab is
        // selected.
        if (tabRecords != null && tabRecords?.getRecordType(position) == 0) {
            tv_topic_recommend1.background = UIUtils.getDrawable(R.drawable.bg_r4_ffd600)
            tv_topic_new1.background = null
            (tv_topic_recommend1 as TextView).setTextColor(UIUtils.getColor(com.yalantis.ucrop.R.color.white))
            tv_topic_new1.setTextColor(UIUtils.getColor(com.yalantis.ucrop.R.color.color_999999))
        } else {
            tv_topic_new1.background = UIUtils.getDrawable(R.drawable.bg_r4_ffd600)
            tv_topic_recommend1.background = null
            (tv_topic_new1 as TextView).setTextColor(UIUtils.getColor(com.yalantis.ucrop.R.color.white))
            tv_topic_recommend1.setTextColor(UIUtils.getColor(com.yalantis.ucrop.R.color.color_999999))
            switchContentType(false)
        }
        // On the 动态 tab the upload button reads 发布 and opens DynamicPublishActivity with the
        // topic's id and title. On other tabs it reads 上传 and calls startPublish. Each selection
        // replaces the listener, overriding the one from initListeners.
        if (position == 3) {
            val drawable_plus_video_normal = resources.getDrawable(R.drawable.topic_plus_publish)
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // first set to its minimum size.
            drawable_plus_video_normal.setBounds(0, 0, drawable_plus_video_normal.minimumWidth, drawable_plus_video_normal.minimumHeight)
            (this@TopicDetailsFragment.ll_res_upload.getChildAt(0) as TextView).setCompoundDrawables(drawable_plus_video_normal, null, null, null)
            (this@TopicDetailsFragment.ll_res_upload.getChildAt(0) as TextView).text = "发布"
            this@TopicDetailsFragment.ll_res_upload.setOnClickListener {
                val tc = topicDetails
                // Before the details load, a tap does nothing.
                if (tc != null) {
                    val bundle = Bundle().apply {
                        putString("topic_id", topicId)
                        putString("topic_name", tc.topic!!.title)
                    }
                    this@TopicDetailsFragment.launchActivity(DynamicPublishActivity::class.java, bundle)
                }
            }
        } else {
            val drawable_plus_video_normal = resources.getDrawable(R.drawable.topic_plus)
            drawable_plus_video_normal.setBounds(0, 0, drawable_plus_video_normal.minimumWidth, drawable_plus_video_normal.minimumHeight)
            (this@TopicDetailsFragment.ll_res_upload.getChildAt(0) as TextView).setCompoundDrawables(drawable_plus_video_normal, null, null, null)
            (this@TopicDetailsFragment.ll_res_upload.getChildAt(0) as TextView).text = "上传"

            this@TopicDetailsFragment.ll_res_upload.setOnClickListener {
                startPublish()
            }
        }
    }

    fun emptyHook() {
    }

    fun notifyParentActivity() {
        // Only a TopicDetailsCommonActivity host is asked to bind its header; other hosts are
        // skipped.
        val activity = this@TopicDetailsFragment.activity as? TopicDetailsCommonActivity ?: return
        activity.bindTopicHeader()
    }

    @SuppressLint("WrongConstant")
    private fun startPublish() {
        // Returns with no action when detached or before the details arrive. Otherwise it opens
        // the album picker with this topic preselected and an empty result handler.
        this@TopicDetailsFragment.activity ?: return
        val tc = topicDetails
        tc ?: return
        activity?.let { mActivity ->
            Album.select(mActivity, PublishContentActivity::class.java, selectedTopicIds = tc.topic!!.id, selectedTopicNames = tc.topic!!.title, result = { })
        }
    }

    /**
     * Builds the MMKV key for the per-user chat-entered flag from the current user's uid and the
     * fragment's topicId field. For example, uid "42" and topicId "7" give "topic_enter_im_42_7".
     * With no user, the uid part is empty.
     */
    fun getImEnterKey(topic: String): String {
        val uid = loadServer(IAccount::class.java).fetchCurUser().value?.uid ?: ""
        return "topic_enter_im_" + uid + "_" + topicId
    }

    private fun bindTopicDetails(data: TopicApi.TopicDetails?) {
        // Returns without binding when the details or their topic is null, so topicDetails keeps
        // its previous value.
        data ?: return
        data?.topic ?: return
        topicDetails = data
        tv_topic_name?.text = UIUtils.getString(com.yalantis.ucrop.R.string.meteor_topic_prefix, data.topic?.title)
        tv_topic_info?.text = data.topic?.description
        tv_browse_count?.text = UIUtils.getString(com.yalantis.ucrop.R.string.browse_count, data.topic?.views_count)
        // followed must be non-null here, or the !! throws.
        updateButtonState(tv_topic_follow, data.topic?.followed!!)
        iv_topic_img?.setRoundedCorners(UIUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_6))
        Glide.with(activity!!).load(data.topic?.cover_url).into(iv_topic_img)
        // The new-chat badge stays visible until the entered flag for this user and topic is
        // stored as true. decodeBool yields false for a missing key.
        icon_group_new.visibility = if (MMKV.defaultMMKV().decodeBool(getImEnterKey(data.topic!!.id))) View.GONE else View.VISIBLE
        // A null or "0" group id means the topic has no chat room, so the button is hidden.
        join_grounp_trigger_btn.visibility = if (data.topic!!.group_id == null || data.topic!!.group_id == "0") View.GONE else View.VISIBLE
        join_grounp_trigger_tv.text = if (data.topic!!.is_join_group) "进入聊天室" else "加入聊天室"
        join_grounp_trigger_btn.setOnClickListener {
            // Login is required first. A member enters the group and a non-member joins it. In
            // both paths, only a response with ec 0 opens the chat, stores the entered flag and
            // hides the badge.
            requireLoginReportTrue(this@TopicDetailsFragment) { loggedIn ->
                if (loggedIn) {
                    if (data.topic!!.is_join_group) {
                        viewModel.viewModelScope.launch {
                            val result = Http.createService(IMApi::class.java).enterGroup(data.topic!!.group_id)
                            if (result.ec == 0) {
                                startImGroupChat(result.data?.group)
                                MMKV.defaultMMKV().encode(getImEnterKey(data.topic!!.id), true)
                                icon_group_new.visibility = View.GONE
                            }
                        }
                    } else {
                        viewModel.viewModelScope.launch {
                            val result = Http.createService(IMApi::class.java).joinGroup(data.topic!!.group_id)
                            if (result.ec == 0) {
                                startImGroupChat(result.data?.group)
                                MMKV.defaultMMKV().encode(getImEnterKey(data.topic!!.id), true)
                                icon_group_new.visibility = View.GONE
                                // Marks the local topic as joined so the next tap takes the enter
                                // path.
                                data.topic!!.is_join_group = true
                                join_grounp_trigger_tv.text = "进入聊天室"
                            }
                        }
                    }
                }
            }
        }
        // Replaces the listener from initListeners: from now on, a tap opens the title and full
        // description whether or not the text is cut off.
        tv_topic_info.setOnClickListener {
            val dialogFragment = TopicContentDefaultDialog()
            val bundle = Bundle()
            bundle.putString("key_title", data.topic?.title)
            bundle.putString("key_desc", data.topic?.description)
            dialogFragment.arguments = bundle
            dialogFragment.show(childFragmentManager, "TopicContentDefaultDialog")
        }
    }

    private fun showSimilarPopup(txType: TextView, ivType: ImageView) {
        val popView = LayoutInflater.from(txType.context).inflate(R.layout.similar_type_popup_menu, null, false)
        // Sized by the dp_100 and dp_120 dimens, with the last argument making it focusable.
        // However the popup closes, the dismiss listener resets the arrow to the folded icon.
        popWindow = PopupWindow(popView, UIUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_100), UIUtils.getDimensionPixelSize(com.yalantis.ucrop.R.dimen.dp_120), true)
        popWindow.setOnDismissListener {
            ivType.setImageDrawable(UIUtils.getDrawable(com.yalantis.ucrop.R.mipmap.similar_type_fold))
        }
        bindPopupItems(txType, popView)
    }

    private fun bindPopupItems(txType: TextView, popView: View) {
        // tx_1 is 全部, tx_2 视频 and tx_3 图片, matching the labels the listeners below set.
        tabAllText = popView.findViewById(R.id.tx_1)
        tabImageText = popView.findViewById(R.id.tx_3)
        tabVideoText = popView.findViewById(R.id.tx_2)
        // Each entry closes the popup, puts its label in the anchor text and sends its content
        // code. updatePopupSelection later bolds the entry by matching that label.
        tabAllText.setOnClickListener {
            dismissPopup()
            txType.text = "全部"
            notifyTabFilter("0")
        }
        tabVideoText.setOnClickListener {
            dismissPopup()
            txType.text = "视频"
            notifyTabFilter("2")
        }
        tabImageText.setOnClickListener {
            dismissPopup()
            txType.text = "图片"
            notifyTabFilter("1")
        }
    }

    // 选中项加粗
    private fun updatePopupSelection(selected: TextView) {
        // Matching is by exact text, so an entry is bold only when its label equals the anchor's
        // current text.
        tabAllText.typeface = Typeface.defaultFromStyle(if (tabAllText.text == selected.text) Typeface.BOLD else Typeface.NORMAL)
        tabVideoText.typeface = Typeface.defaultFromStyle(if (tabVideoText.text == selected.text) Typeface.BOLD else Typeface.NORMAL)
        tabImageText.typeface = Typeface.defaultFromStyle(if (tabImageText.text == selected.text) Typeface.BOLD else Typeface.NORMAL)
    }
}
