/*
 * Runs a topic detail screen as a scrolling tab group with post, content, group and wallpaper
 * tabs, a header fragment, and publish, sign, share and back buttons. onLoad reads the topic id,
 * gets the activity-scoped TopicViewModel, requests the topic and collects its sign-info flow.
 * Each emission refreshes the sign views, rebinds the sign and share click handlers and publishes
 * the wallpaper category id. On the first emission only, it also removes tabs the topic lacks and
 * selects the requested tab, guarded by tabSelectPending. The collecting job is kept in
 * signInfoJob and cancelled when the view is destroyed.
 */
package com.zenmerex.handsome.view.fragment.topicdetail

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.util.ResourceUtils as DimensionUtils
import com.syverio.wallpaper.view.fragment.WallpaperClassifyGridFragment
import app.util.AppUtils
import com.zenmerex.account.model.AccountApi
import com.zenmerex.adventive.Album
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabOptionFragment
import app.list.BaseResultViewModel as GroupViewModel
import com.zenmerex.base.tabinfo.DefaultSlidingIndicator
import com.zenmerex.base.tabinfo.TabInfo
import com.zenmerex.dynamic.view.activity.DynamicPublishActivity
import app.network.Http as ServiceRegistry
import app.analytics.GrowingIoHelper as StatisticsTracker
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.PublishContentActivity
import com.zenmerex.handsome.view.activity.TopicDetailsCommonActivity
import com.zenmerex.im.view.fragment.GroupChatSquareFragment
import com.zenmerex.router.collection.TopicInfo
import com.zenmerex.router.loadServer
import com.zenmerex.router.wallpaper.IWallpaper
import com.zenmerex.share.mvvm.view.dialog.MeteorH5DialogFragment
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import com.zenmerex.social.event.ShareEvent
import com.zenmerex.ui.tab.option.model.TabOption
import com.zenmerex.ui.viewmodel.TopicViewModel
import java.net.URLDecoder
import kotlinx.android.synthetic.main.fragment_topic_details_v2.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class TopicDetailsV2Fragment : BaseScrollTabGroupFragment() {

    /**
     * Same list handed to the base class from createTabInfos; onTabSelected indexes it by tab
     * position, so removing a tab from the layout must remove the matching entry here.
     */
    private val tabInfos = mutableListOf<TabOption>()

    private var topicViewModel: TopicViewModel? = null

    private var signInfoJob: Job? = null

    /**
     * Stays true until the first sign-info emission has trimmed the tabs and picked the initial
     * tab, so later emissions leave the user's tab choice alone.
     */
    private var tabSelectPending = true

    /**
     * Empty until onLoad reads it from the arguments; createTabInfos puts it in the group tab's
     * bundle.
     */
    private var topicId: String = ""


    fun getTabInfos() = tabInfos

    fun isTabSelectPending() = tabSelectPending

    fun getViewModel() = topicViewModel

    fun setTabSelectPending(pending: Boolean) {
        tabSelectPending = pending
    }

    override fun getLayoutId() = R.layout.fragment_topic_details_v2

    override fun initView(view: View?) {}

    override fun onDestroyView() {
        // Stops the flow collector, whose body touches this fragment's views, once those views are
        // gone.
        signInfoJob?.cancel()
        signInfoJob = null
        super.onDestroyView()
    }

    override fun getTabSpacing() = resources.getDimensionPixelOffset(com.zenmerex.router.R.dimen.dp_3)

    /**
     * Appends to tabInfos in a fixed order (0 posts, 1 content, 2 groups, 3 wallpaper), which
     * onTabSelected and the trimming in onLoad rely on. The first two copy the fragment arguments
     * and add a page_name such as "topic_info_post". The group tab gets only topic_id_key, and the
     * wallpaper tab only its page_name.
     */
    override fun createTabInfos(): List<TabInfo> {
        tabInfos += listOf(
                TabOption("动态",
                        TopicDetailsDynamicFragment::class.java,
                        Bundle(arguments).apply { putString("page_name", String.format("topic_info_%s", "post")) },
                        selectable = false,
                        disableScrollChange = true
                ).apply {
                    tabPadding = resources.getDimensionPixelSize(com.zenmerex.router.R.dimen.dp_14)
                },
                TabOption("内容",
                        TopicDetailsContentFragment::class.java,
                        Bundle(arguments).apply { putString("page_name", String.format("topic_info_%s", "content")) },
                        selectable = false
                ).apply { tabPadding = resources.getDimensionPixelSize(com.zenmerex.router.R.dimen.dp_14) },
                TabOption("群组", GroupChatSquareFragment::class.java, Bundle().apply { putString("topic_id_key", topicId) }, selectable = false).apply {
                    tabPadding = resources.getDimensionPixelSize(com.zenmerex.router.R.dimen.dp_14)
                },
                TabOption("壁纸",
                        WallpaperClassifyGridFragment::class.java,
                        Bundle().apply { putString("page_name", String.format("topic_info_%s", "wallpaper")) },
                        selectable = false,
                        disableScrollMode = false
                ).apply {
                    tabPadding = resources.getDimensionPixelSize(com.zenmerex.router.R.dimen.dp_14)
                }
        )
        return tabInfos
    }


    override fun onTabSelected(index: Int, fragment: BaseTabOptionFragment<out GroupViewModel<*>>?) {
        super.onTabSelected(index, fragment)
        // The publish-post button shows only on tab 0 and the upload button only on tab 1, so on
        // other tabs neither is visible.
        post_dynamic_trigger_btn.isVisible = index == 0
        post_content_trigger_btn.isVisible = index == 1
        // Clears the indicator background on every tab before setting the drawable on the selected
        // one, so only one tab shows it.
        tabInfos.forEach {
            it.contentView()?.findViewById<View>(R.id.indicator_view)?.setBackground(ColorDrawable(Color.TRANSPARENT))
        }
        tabInfos[index].contentView()?.findViewById<View>(R.id.indicator_view)?.setBackground(DimensionUtils.getDrawable(R.drawable.topic_tab_indicator_icon))
    }

    override fun onLoad() {
        // Throws if the fragment has no arguments; a missing key gives an empty id. It is set
        // before super.onLoad so the id is ready if tabs are built during that call.
        topicId = arguments?.getString(TopicDetailsCommonActivity.TOPIC_ID, "")!!
        super.onLoad()
        // Opens on the posts tab; the first sign-info emission may then switch to another tab.
        selectTab(0)
        if (tabIndicator is DefaultSlidingIndicator) {
            (tabIndicator as DefaultSlidingIndicator).customTabIndicatorColor = -1
        }
        // Scoped to the activity, so other fragments of the same activity that ask the provider
        // share this instance and its loaded topic.
        topicViewModel = activity?.let { ViewModelProvider(it).get(TopicViewModel::class.java) }
        val tabName = arguments?.getString(TopicDetailsCommonActivity.TOPIC_TAB_NAME)
        topicViewModel?.tabName = tabName
        tablayout_id.setMarginRight(resources.getDimensionPixelSize(com.zenmerex.router.R.dimen.dp_20))
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        childFragmentManager.beginTransaction().add(R.id.head_container, TopicDetailsHeadFragment()).commitAllowingStateLoss()
        topicViewModel?.loadTopic(topicId)

        // Cancels any earlier collector so a repeated onLoad does not leave two collectors
        // updating the same views.
        signInfoJob?.cancel()
        signInfoJob = topicViewModel?.let { AppUtils.getScope(it) }?.launch {
            getViewModel()?.getSignInfoFlow()?.collect { info ->
                sign_trigger_btn.isVisible = info.followed && info.sign_button
                sign_times_tv.isVisible = info.followed && info.is_signed_today

                // Replaced on each emission, so a click uses the latest info. It reloads sign
                // info, then opens the records page using the info captured before that reload.
                sign_trigger_btn.setOnClickListener {
                    getViewModel()?.let { AppUtils.getScope(it) }?.launch {
                        getViewModel()?.loadSignInfo(topicId)
                        gotoSignTimesPage(info)
                    }
                }

                // Builds "已经签到N天" with only the count coloured; for sign_times 12 the span covers
                // "12", offsets 0 to 2 of its own string.
                SpannableStringBuilder().apply {
                    append(SpannableString("已经签到"))
                    append(SpannableString("${info.sign_times}").apply { setSpan(ForegroundColorSpan(Color.parseColor("#FDD600")), 0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) })
                    append(SpannableString("天"))
                }.let { sps ->
                    sign_times_tv.apply {
                        text = sps
                    }
                }
                sign_times_tv.setOnClickListener {
                    gotoSignTimesPage(info)
                }

                share_trigger_btn.setOnClickListener {
                    MeteorShareOrInviteDialogFragment.showShareDialog(
                            this@TopicDetailsV2Fragment,
                            "topic",
                            topicId,
                            info.followed
                    ) { shareEvent ->
                        if (shareEvent == ShareEvent.EXIT_TOPIC) {
                            // Exits using the id from the sign info, not topicId.
                            getViewModel()?.exitTopic(info.id)
                        }
                    }
                }

                // postValue can be called from any thread, so the wallpaper module gets the
                // category id even from the coroutine.
                this@launch.loadServer(IWallpaper::class.java).fetchCurCategoryId().postValue(info.wallpaper_category_id)

                // On the first emission, drop the tabs the topic lacks and open the requested tab
                if (isTabSelectPending()) {
                    // Removing position 2 takes out the group tab in both the layout and tabInfos.
                    // With neither group nor wallpaper, 4 tabs drop to 3 and then to 2. With only
                    // the wallpaper missing, the last position, 3, is removed.
                    if (!info.has_group) {
                        if (getTabLayout().tabCount > 2) {
                            removeTab(2)
                            getTabInfos().removeAt(2)
                        }
                    }
                    if (!info.has_wallpaper) {
                        if (getTabLayout().tabCount > 2) {
                            removeTab(getTabLayout().tabCount - 1)
                        }
                    }
                    // "post" selects tab 0, while any other name, an empty name or null selects
                    // tab 1.
                    selectTab(tabName?.let { if (it.isNotEmpty() && it == "post") 0 else 1 } ?: 1)
                    setTabSelectPending(false)
                }
            }

        }
        back_btn.setOnClickListener {
            activity?.finish()
        }

        post_dynamic_trigger_btn.setOnClickListener {
            openDynamicPublish()
        }

        post_content_trigger_btn.setOnClickListener {
            openUploadPageFromTrigger()
        }

    }

    fun openDynamicPublish() {
        val bundle = Bundle()
        bundle.putString("topic_id", topicId)
        // The title is null if the topic has not loaded yet.
        bundle.putString("topic_name", topicViewModel?.topicInfo?.title)
        AppUtils.startActivity(this, DynamicPublishActivity::class.java, bundle)
        // Records the publish click with no extra attributes.
        StatisticsTracker.track("click_publish", this, null, emptyMap())
    }

    private fun openUploadPageFromTrigger() {
        if (activity != null) {
            // Does nothing until the topic info has loaded, because the album needs its id and
            // title.
            topicViewModel?.topicInfo?.let { info ->
                activity?.let { mActivity ->
                    Album.openAlbum(mActivity, PublishContentActivity::class.java, topicId = info.id, topicTitle = info.title) {}
                    StatisticsTracker.track("click_upload", this, null, emptyMap())
                }
            }
        }
    }

    private fun gotoSignTimesPage(info: TopicInfo) {
        // Strips the deep-link prefix and URL-decodes the rest, so "a%2Fb" becomes "a/b". If the
        // prefix is absent, the whole string is decoded.
        val url = URLDecoder.decode(info.sign_records_url.replace("handsome://webpage?page=custom&url=", ""), "utf-8")
        topicViewModel?.let { AppUtils.getScope(it) }?.launch {
            val params = LinkedHashMap<String, String>()
            params["page"] = "custom"
            params["url"] = url
            // Asks the account API for the H5 page for this url. The dialog opens only when ec is
            // 0 and the response holds a url.
            val model = ServiceRegistry.create(AccountApi::class.java).getH5Info(params)
            if (model?.ec == 0 && model != null) {
                model.data?.url?.let { h5Url ->
                    MeteorH5DialogFragment.show(childFragmentManager, h5Url)
                }
            }
        }
    }


}
