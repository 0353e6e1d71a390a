/*
 * Shows a paged list of daily news from MeteorDailyViewModel and opens a tapped item's page in
 * H5InfoActivity. start opens this fragment in the current activity through Navigator, with a back
 * arrow and the meteor_daily title. loadData records a page view, then registers the click binder
 * that leads to openDailyInfo.
 */
package com.zenmerex.handsome.view.fragment

import android.view.View
import app.navigation.ActivityUtils
import app.chat.switchmap.DailyInfoItem
import app.content.label.MeteorDailyViewModel
import app.list.PagingListViewModel
import app.navigation2.Navigator
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.analytics.GrowingIoHelper
import app.network.Http
import app.util.ResourceUtils as UIUtils
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.handsome.view.activity.H5InfoActivity
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.yalantis.ucrop.R

/**
 *每日资讯Fragment
 */
class MeteorDailyFragment : BaseTabOptionListV2Fragment<MeteorDailyViewModel>() {

    companion object {
        fun start() {
            // Nothing opens when no current activity is held.
            loadServer(IActivityOwner::class.java).curActivity()?.get()?.let {
                Navigator.startCommonShowFragment(
                    it, R.drawable.left_black_arrow, UIUtils.getString(R.string.meteor_daily),
                    MeteorDailyFragment::class.java.name
                )
            }
        }
    }

    override fun getViewModelClass(): Class<out PagingListViewModel> {
        return MeteorDailyViewModel::class.java
    }

    override fun loadData() {
        super.loadData()
        // The page view is recorded once per loadData, under the name "daily_news_page".
        GrowingIoHelper.trackPageView(this, "daily_news_page")
        initItemClickListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun initItemClickListener() {
        // The binder routes clicks on rows whose holder is DailyHolder to openDailyInfo.
        getAdapter().addBinder(object : CementBinder<DailyInfoItem.DailyHolder>(DailyInfoItem.DailyHolder::class.java) {

            override fun onBind(viewHolder: DailyInfoItem.DailyHolder): View? {
                // Returning the whole itemView makes the entire row the click target.
                return viewHolder.itemView
            }

            override fun onClick(
                view: View,
                viewHolder: DailyInfoItem.DailyHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                openDailyInfo(rawModel)
            }
        })
    }

    fun openDailyInfo(rawModel: BaseItem<*>) {
        // Items of other types are ignored; a daily item is logged as JSON, then its url and share
        // data start the H5 page.
        if (rawModel is DailyInfoItem) {
            val dailyInfo = rawModel.dailyInfo
            ActivityUtils.logObject("---startH5------" + Http.instance.gson?.toJson(dailyInfo))
            H5InfoActivity.GotoSchemeClickListener.startH5(dailyInfo.url, dailyInfo.share)
        }
    }
}
