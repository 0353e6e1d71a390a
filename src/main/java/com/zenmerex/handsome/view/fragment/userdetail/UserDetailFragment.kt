/*
 * Hosts a user detail page: a header fragment above a five-tab pager whose tabs all show content
 * for the same userid from this fragment's arguments. setupViews adds or reuses the header in
 * containerLayout and feeds it app bar scroll offsets. The header also wires two toolbar controls
 * to a TopicViewState shared at activity scope. onTabSelected shows each control only on the tabs
 * it serves, and the style button and private checkbox write into that shared state for the child
 * tabs to observe.
 */
package com.zenmerex.handsome.view.fragment.userdetail

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import app.util.ResourceUtils
import app.analytics.GrowingIoHelper
import app.content.label.TopicViewState
import app.util.ViewUtils.setTopMargin as setMarginTop
import app.ui.tab.TabItem
import app.ui.tab.TextDotTab
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.CustomTabLayout
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.base.BaseTabOptionFragment
import com.zenmerex.dynamic.view.fragment.DynamicFeedFragment
import com.zenmerex.handsome.R
import com.zenmerex.ui.AppBarLayout2
import unnamed.setSize

/**
 *  处理 tab 相关 /收藏样式/ 公开私密等逻辑
 *  多布局切换
 */
class UserDetailFragment : BaseScrollTabGroupFragment() {

    /**
     * Turns the private checkbox into the shared mode value: checked writes 1 and unchecked writes
     * 0, so observers of mode see each change.
     */
    class CheckChangeListener(private val viewState: TopicViewState) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            if (isChecked) {
                viewState.mode.value = 1
            } else {
                viewState.mode.value = 0
            }
        }
    }

    override fun getTabSpacing(): Int {
        return resources.getDimensionPixelOffset(R.dimen.dp_3)
    }

    /**
     * Tab order is fixed and onTabSelected depends on it: 0 全部, 1 收藏夹, 2 视频, 3 图片, 4 动态. Every tab
     * reads userid through arguments!!, so this fragment must be created with arguments or this
     * throws.
     */
    override fun createTabItems(): MutableList<TabItem> {
        val tabTotal = TextDotTab(
            "全部", UserDetailTotalContentFragment::class.java,
            Bundle().apply {
                putString("userid", arguments!!.getString("userid"))
            }, false
        )
        tabTotal.textSize =
            resources.getDimensionPixelSize(R.dimen.dp_14)

        val tabFactories = TextDotTab(
            "收藏夹", UserDetailFactoriesFragment::class.java,
            Bundle().apply {
                putString("userid", arguments!!.getString("userid"))
            }, false
        )
        tabFactories.textSize =
            resources.getDimensionPixelSize(R.dimen.dp_14)


        val tabVideo = TextDotTab(
            "视频", UserDetailContentFragment::class.java,
            Bundle().apply {
                putString("userid", arguments!!.getString("userid"))
                // The video and image tabs share one fragment class and differ only by
                // key_content_type, 2 here and 1 for images.
                putInt("key_content_type", 2)
            }, false
        )

        tabVideo.textSize =
            resources.getDimensionPixelSize(R.dimen.dp_14)


        val tabImage = TextDotTab(
            "图片", UserDetailContentFragment::class.java,
            Bundle().apply {
                putString("userid", arguments!!.getString("userid"))
                putInt("key_content_type", 1)
            }, false
        )
        tabImage.textSize =
            resources.getDimensionPixelSize(R.dimen.dp_14)


        // The dynamic feed does not read a top-level userid; it takes the id nested in key_params
        // as remote_id, plus a request path under video_url.
        val dynamicTab = TextDotTab("动态", DynamicFeedFragment::class.java,
            Bundle().apply {
                putBundle(
                    "key_params",
                    Bundle().apply {
                        putString(
                            "remote_id",
                            arguments!!.getString("userid")
                        )
                    }
                )
                putString("video_url", "/v1/user/post/lists")
            }, false
        )

        dynamicTab.textSize =
            resources.getDimensionPixelSize(R.dimen.dp_14)



        return mutableListOf<TabItem>(
            tabTotal, tabFactories,
            tabVideo,
            tabImage,
            dynamicTab
        )

    }

    /**
     * 收藏夹 tab 显示样式切换按钮，视频和图片 tab 显示私密筛选
     */
    override fun onTabSelected(index: Int, fragment: BaseTabOptionFragment<*>) {
        // Both controls are hidden first so leaving a tab clears its control; then only the new
        // index's control is shown. For example, index 1 shows the style trigger, index 3 shows
        // the private checkbox, and index 0 or 4 shows neither.
        super.onTabSelected(index, fragment)
        requireView().findViewById<CheckBox>(R.id.private_radiobutton).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.favorite_style_trigger).visibility = View.GONE
        if (index == 1) {
            requireView().findViewById<ImageView>(R.id.favorite_style_trigger).visibility = View.VISIBLE
        }
        if (index == 2 || index == 3) {
            requireView().findViewById<CheckBox>(R.id.private_radiobutton).visibility = View.VISIBLE
        }
    }


    /**
     * Passes the raw pixel offset of the app bar to the header. AppBarLayout reports 0 when
     * expanded and down to minus its scroll range when collapsed.
     */
    class OffsetListener(private val fragment: UserDetailBasicInfoFragment) :
        AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
            fragment.displayTitleProgress(offset.toFloat())
        }
    }

    override fun setupViews() {

        requireView().findViewById<CustomTabLayout>(R.id.tablayout_id).setMarginRight(resources.getDimensionPixelSize(R.dimen.dp_20))
        super.setupViews()
        GrowingIoHelper.trackPage(this, "user_info")
        val userId = arguments!!.getString("userid").toString()
        // After recreation the child manager may already hold the header. Reusing it and
        // committing the add only when none was found keeps a second header from being stacked in
        // containerLayout.
        val restoredFragment = childFragmentManager.findFragmentById(R.id.containerLayout) as? UserDetailBasicInfoFragment
        var userDetailBasicInfoFragment = restoredFragment ?: UserDetailBasicInfoFragment()
        userDetailBasicInfoFragment.apply {
            arguments = ( this@UserDetailFragment.arguments)
        }
        val transaction = childFragmentManager.beginTransaction().add(
            R.id.containerLayout,
            userDetailBasicInfoFragment)
        if (restoredFragment == null) transaction.commitNowAllowingStateLoss()
        // The listener is bound to whichever header instance was chosen above, so the restored
        // header keeps getting offsets.
        requireView().findViewById<AppBarLayout2>(R.id.user_appbar_layout).addOnOffsetChangedListener(OffsetListener(userDetailBasicInfoFragment))

        // An out-of-range position is ignored. For example, position 7 with five tabs leaves the
        // default selection; position 2 selects 视频 and shows the private checkbox.
        val pos = arguments?.getInt("position", 0) ?: 0
        if (pos < tabInfoList.size) {
            this.selectTab(pos)
        }

        requireView().findViewById<View>(R.id.lock_iv).setSize(1f, 1f)
        setMarginTop(requireView().findViewById<RelativeLayout>(R.id.tablayout_container), -ResourceUtils.getDimensionPixelSize(R.dimen.dp_20))

        val sharedViewModel = ViewModelProvider(activity!!)
            .get(TopicViewState::class.java)

        val checkListener = CheckChangeListener(sharedViewModel)
        // Toggles pageCount between 0 and 1 and swaps the icon to match. Any value other than 0,
        // null included, goes to 0.
        requireView().findViewById<ImageView>(R.id.favorite_style_trigger).setOnClickListener {
            if (sharedViewModel.pageCount.value == 0) {
                sharedViewModel.pageCount.value = 1
                requireView().findViewById<ImageView>(R.id.favorite_style_trigger).setImageResource(R.drawable.handsome_ic_big_pic)
            } else {
                sharedViewModel.pageCount.value = 0
                requireView().findViewById<ImageView>(R.id.favorite_style_trigger).setImageResource(R.drawable.handsome_ic_pic_list)
            }
        }
        // The same listener instance writes mode whenever the checkbox changes, whichever tab is
        // visible.
        requireView().findViewById<CheckBox>(R.id.private_radiobutton).setOnCheckedChangeListener(checkListener)



    }


    override fun getLayoutId(): Int {
        return com.zenmerex.handsome.R.layout.activity_user_detail
    }

    override fun initView(content: View) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
