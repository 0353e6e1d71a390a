/*
 * Shows user search results as a one-column list. The loader sends the "keyword" and
 * "key_request_id" arguments to SearchApi and wraps each returned user in a FansItemController.
 * Two adapter binders handle taps: a tap on the row opens the user detail screen, and a tap on the
 * subtitle view follows or unfollows the user. A follow change calls IFollowHandler. When its
 * LiveData emits, the fragment rewrites the item's relationship code and redraws only that row.
 */
package com.zenmerex.handsome.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.handsome.model.SearchApi
import com.zenmerex.handsome.view.activity.UserDetailActivity
import com.zenmerex.router.collection.IFollowHandler
import com.zenmerex.router.loadServer
import com.yalantis.ucrop.R
import app.util.ResourceUtils as UIUtils
import app.navigation.ActivityUtils
import app.analytics.GrowingIoHelper
import app.content.label.ContentLabelPage
import app.chat.switchmap.FansItemController
import app.list.EmptyInfo
import app.list.ListState
import app.recycler.BaseItem
import app.recycler.binder.CementBinder

class SearchResultUserFrtagment : BaseTabOptionListFragment() {

    override fun getDataStore(): ListState {
        return ListState().apply {
            columnCount = 1
            duration = 100
            ActivityUtils.loadRepository(this) {
                // With no arguments, or with a missing or empty keyword, the loader returns an
                // empty list and does not call the service. A null response or null lists also
                // ends as an empty list through the trailing elvis.
                if (arguments == null) {
                    return@loadRepository mutableListOf<BaseItem<*>>()
                }
                return@loadRepository arguments?.getString("keyword")?.let { keyword ->
                    if (keyword.isEmpty()) {
                        return@let mutableListOf<BaseItem<*>>()
                    }
                    val service = createService(SearchApi::class.java)
                    return@let service.searchUsers(keyword, arguments?.getString("key_request_id") ?: "")?.data?.lists?.map {
                        FansItemController(it, ContentLabelPage())
                    }?.toMutableList<BaseItem<*>>()
                } ?: mutableListOf<BaseItem<*>>()
            }
            // The callback receives the list view and installs the focus-keeping layout manager
            // defined at the end of this class.
            scrollCallback = {
                it.setLayoutManager(CustomFocusLinearLayoutManager(activity))
            }
            // 处理空页面样式
            val text = UIUtils.getString(R.string.search_empty_text)
            config = EmptyInfo(R.mipmap.guest_status_empty_icon, text)
        }
    }

    fun toggleFollow(item: BaseItem<*>, position: Int) {
        if (item is FansItemController) {
            // 关系为1或3时表示已关注，点击则取消关注
            val isFollow = item.user?.relationship == 1 || item.user?.relationship == 3
            if (isFollow) {
                item.user?.uid?.let {
                    loadServer(this@SearchResultUserFrtagment, IFollowHandler::class.java).cancelFollowUser(it).observe(this@SearchResultUserFrtagment, Observer {
                        // The emitted value is never inspected, so any emission from the handler
                        // flips the local relationship.
                        updateRelationship(item, position)
                    })
                }
            } else {
                item.user?.uid?.let {
                    loadServer(this@SearchResultUserFrtagment, IFollowHandler::class.java).doFollowUser(it).observe(this@SearchResultUserFrtagment, Observer {
                        updateRelationship(item, position)
                    })
                }
            }
        }
    }

    fun updateRelationship(item: BaseItem<*>, position: Int) {
        if (item is FansItemController) {
            // 关注或取消关注后切换本地的关系状态
            item.user?.relationship = when (item.user?.relationship) {
                2 -> 3
                1 -> 0
                3 -> 2
                12 -> 8
                4 -> 0
                else -> 1
            }
            // Only the tapped row is rebound, using the position captured when the click happened.
            getAdapter().notifyItemChanged(position)
        }
    }

    fun openUserDetail(item: BaseItem<*>) {
        if (item is FansItemController) {
            val userid = item.user?.uid
            val bundle = Bundle()
            // If uid is null, a null userid is put into the bundle.
            bundle.putString("userid", userid)
            bundle.putString("from_page_name", GrowingIoHelper.getPageName(this@SearchResultUserFrtagment))
            ActivityUtils.startVisibleActivityWithBundle(this@SearchResultUserFrtagment, UserDetailActivity::class.java, bundle)
        }
    }

    override fun loadData() {
        super.loadData()

        // 点击条目打开用户详情
        getAdapter().addBinder(object : CementBinder<FansItemController.FansViewHolder>(FansItemController.FansViewHolder::class.java) {
            // Binding the whole itemView makes a tap anywhere on the row open the detail screen.
            override fun onBind(viewHolder: FansItemController.FansViewHolder): View? {
                return viewHolder.itemView
            }

            override fun onClick(view: View, viewHolder: FansItemController.FansViewHolder, position: Int, rawModel: BaseItem<*>) {
                openUserDetail(rawModel)
            }
        })

        // 点击关注按钮切换关注状态
        getAdapter().addBinder(object : CementBinder<FansItemController.FansViewHolder>(FansItemController.FansViewHolder::class.java) {
            override fun onBind(viewHolder: FansItemController.FansViewHolder): View? {
                // Binding subtitleText makes that view act as the follow toggle for the row.
                return viewHolder.binding.subtitleText
            }

            override fun onClick(view: View, viewHolder: FansItemController.FansViewHolder, position: Int, rawModel: BaseItem<*>) {
                toggleFollow(rawModel, position)
            }
        })
    }

    // 焦点搜索时保持当前焦点不变
    class CustomFocusLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
        /**
         * Returning the focused view ends the focus search in every direction, so focus stays on
         * the current child.
         */
        override fun onInterceptFocusSearch(focused: View, i: Int): View {
            return focused
        }
    }
}
