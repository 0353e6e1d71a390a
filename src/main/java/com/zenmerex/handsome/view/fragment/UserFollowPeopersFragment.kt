/*
 * Lists the users that the user in the "remote_id" argument follows, and lets the viewer follow,
 * unfollow or unblock each one in place. loadData registers two click hooks on FansViewHolder
 * rows. A tap on the whole row opens UserDetailActivity, and a tap on subtitleText runs the
 * relationship action. That action chooses unblock, follow or cancel from the cached relationship
 * code. Each path ends in onFollowChanged, which rewrites the code locally and redraws only that
 * row instead of reloading the list.
 */
package com.zenmerex.handsome.view.fragment

import android.os.Bundle
import android.view.View
import app.list.PagingListViewModel
import app.network.Http
import app.navigation.viewModelScope
import app.navigation.logObject
import app.chat.switchmap.FansItemController
import app.content.label.FollowListViewModel
import app.navigation.ActivityUtils.startVisibleActivityWithBundle
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.util.ResourceUtils
import app.toast.ToastUtils
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.handsome.view.activity.UserDetailActivity
import com.zenmerex.router.collection.IFollowHandler
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.view.f.BlockTaskFragment
import com.yalantis.ucrop.R
import kotlinx.coroutines.launch

class UserFollowPeopersFragment : BaseTabOptionListV2Fragment<FollowListViewModel>() {

    override fun getViewModelClass(): Class<out PagingListViewModel> = FollowListViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            viewModel.userId = arguments.getString("remote_id")
            logObject("UserFollowPeopersFragment--->" + viewModel.userId)
        }
    }

    override fun loadData() {
        super.loadData()
        setupItemListeners()
        (parentFragment as? FollowScrollTabFragment)?.observeTabCount(0)
    }

    private fun setupItemListeners() {
        // Both hooks use the same holder type but bind to different views, so the view that was
        // hit decides whether the profile opens or the follow action runs.
        getAdapter().addEventHook(object : CementBinder<FansItemController.FansViewHolder>(FansItemController.FansViewHolder::class.java) {
            override fun onBind(viewHolder: FansItemController.FansViewHolder): View? {
                return viewHolder.itemView
            }

            override fun onClick(
                view: View,
                viewHolder: FansItemController.FansViewHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                onItemClick(rawModel)
            }
        })

        getAdapter().addEventHook(object : CementBinder<FansItemController.FansViewHolder>(FansItemController.FansViewHolder::class.java) {
            override fun onBind(viewHolder: FansItemController.FansViewHolder): View? {
                return viewHolder.binding?.subtitleText
            }

            override fun onClick(
                view: View,
                viewHolder: FansItemController.FansViewHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                onFollowButtonClick(rawModel, position)
            }
        })
    }

    /**
     * Items that are not FansItemController are ignored. A relationship of 4 or 8 takes the
     * unblock path, and 1 or 3 cancels the follow. Every other value, null included, follows: for
     * example, 2 follows and 3 cancels.
     */
    private fun onFollowButtonClick(item: BaseItem<*>, position: Int) {
        if (item is FansItemController) {
            val relationship = item.user?.relationship
            // Blocked users are unblocked instead of followed
            if (relationship == 4 || relationship == 8) {
                val uid = item.user?.uid
                if (uid != null) {
                    // The request runs in the view model's scope. The row only updates when ec is
                    // 0; any other code shows nothing and leaves the list as it was.
                    viewModel.viewModelScope.launch {
                        val response = Http.instance
                            .createService(BlockTaskFragment.BlockApi::class.java)
                            .unblockUser(uid)
                        if (response.ec == 0) {
                            ToastUtils.showToastCatching(
                                ResourceUtils.getString(R.string.meteor_cancel_block_success)
                            )
                            onFollowChanged(item, position)
                        }
                    }
                }
                // Returning here stops the unblock path from also following or cancelling.
                return
            }
            val shouldFollow = !(relationship == 1 || relationship == 3)
            if (shouldFollow) {
                val uid = item.user?.uid
                if (uid != null) {
                    // The row updates in the observer for each value the returned observable
                    // emits, whatever that value holds; a null uid skips the request entirely.
                    loadServer(this, IFollowHandler::class.java)
                        .doFollowUser(uid)
                        .observe(this) { onFollowChanged(item, position) }
                }
            } else {
                val uid = item.user?.uid
                if (uid != null) {
                    loadServer(this, IFollowHandler::class.java)
                        .cancelFollowUser(uid)
                        .observe(this) { onFollowChanged(item, position) }
                }
            }
        }
    }

    private fun onItemClick(item: BaseItem<*>?) {
        if (item is FansItemController) {
            // A null uid is still put in the bundle, so the detail screen receives null for
            // "userid".
            val uid = item.user?.uid
            val bundle = Bundle()
            bundle.putString("userid", uid)
            startVisibleActivityWithBundle(
                this, UserDetailActivity::class.java, bundle)
        }
    }

    /**
     * The cached code is updated in place, and then only the row at the position captured when it
     * was clicked is redrawn.
     */
    private fun onFollowChanged(item: BaseItem<*>, position: Int) {
        if (item is FansItemController) {
            // Update the cached relationship to reflect the completed action
            item.user?.let {
                // Examples: following from 2 gives 3, and from 0 gives 1. Cancelling from 1 gives
                // 0, and from 3 gives 2. Unblocking from 4 or from 8 gives 0.
                it.relationship = when (it.relationship) {
                    2 -> 3
                    1 -> 0
                    3 -> 2
                    // 12 gives 8, and any code not listed, such as 6, becomes 1.
                    12 -> 8
                    4 -> 0
                    8 -> 0
                    else -> 1
                }
            }
            // Without this call the row keeps showing its old state, because only the model object
            // changed.
            getAdapter().notifyItemChanged(position)
        }
    }
}
