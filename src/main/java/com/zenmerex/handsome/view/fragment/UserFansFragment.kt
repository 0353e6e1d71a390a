/*
 * Paged list of a user's fans, backed by ContentLabelPage, with targetUid taken from the remote_id
 * argument. Two click hooks drive the rows. Tapping the row opens the user's detail page, and
 * tapping the subtitle follows, unfollows or unblocks, depending on the relationship code. Each
 * successful network result rewrites the code locally through updateRelationship and redraws that
 * one row instead of reloading the list. When UserFansActivity hosts the fragment, that activity
 * is asked to observe the fans count.
 */
package com.zenmerex.handsome.view.fragment

import android.os.Bundle
import android.view.View
import app.network.Http
import app.chat.switchmap.FansItemController
import app.content.label.ContentLabelPage
import app.util.AppUtils.getViewModelScope
import app.list.PagingListViewModel
import app.navigation.logObject
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.util.ResourceUtils
import app.toast.ToastUtils
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.handsome.view.activity.UserDetailActivity
import com.zenmerex.handsome.view.activity.UserFansActivity
import com.zenmerex.router.collection.IFollowHandler
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.view.f.BlockTaskFragment
import kotlinx.coroutines.launch

class UserFansFragment : BaseTabOptionListV2Fragment<ContentLabelPage>() {

    override fun getViewModelClass(): Class<out PagingListViewModel> {
        return ContentLabelPage::class.java
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        notifyHostActivity()
        // A missing remote_id leaves targetUid null.
        viewModel.targetUid = arguments?.getString("remote_id")
    }

    override fun loadData() {
        super.loadData()
        setupItemListeners()
    }

    /**
     * Both hooks bind to FansViewHolder; the subtitle hook returns null when the holder has no
     * binding.
     */
    fun setupItemListeners() {
        getAdapter().addEventHook(
            object : CementBinder<FansItemController.FansViewHolder>(
                FansItemController.FansViewHolder::class.java
            ) {
                override fun onBind(viewHolder: FansItemController.FansViewHolder): View? {
                    return viewHolder.itemView
                }

                override fun onClick(
                    view: View,
                    viewHolder: FansItemController.FansViewHolder,
                    position: Int,
                    rawModel: BaseItem<*>
                ) {
                    openUserDetail(rawModel)
                }
            }
        )
        getAdapter().addEventHook(
            object : CementBinder<FansItemController.FansViewHolder>(
                FansItemController.FansViewHolder::class.java
            ) {
                override fun onBind(viewHolder: FansItemController.FansViewHolder): View? {
                    return viewHolder.binding?.subtitleText
                }

                override fun onClick(
                    view: View,
                    viewHolder: FansItemController.FansViewHolder,
                    position: Int,
                    rawModel: BaseItem<*>
                ) {
                    toggleFollow(rawModel, position)
                }
            }
        )
    }

    fun toggleFollow(item: BaseItem<*>, position: Int) {
        if (item is FansItemController) {
            val user = item.user
            val relationship = user?.relationship
            // Codes 4 and 8 are treated as blocked. A subtitle tap unblocks the user, and a
            // response code of 0 shows a toast and moves the code to 0. A null uid does nothing
            // but still returns.
            if (relationship == 4 || relationship == 8) {
                user?.uid?.let { uid ->
                    getViewModelScope(viewModel).launch {
                        val resp = Http.instance.createService(BlockTaskFragment.BlockApi::class.java).unblockUser(uid)
                        if (resp.ec == 0) {
                            ToastUtils.showToast(ResourceUtils.getString(com.yalantis.ucrop.R.string.meteor_cancel_block_success))
                            updateRelationship(item, position)
                        }
                    }
                }
                return
            }
            // Follows for any code other than 1 or 3 and unfollows for those two. A null user
            // reaches the follow branch but then returns at the uid check. For example, code 2
            // follows and becomes 3, and code 3 unfollows and becomes 2.
            val shouldFollow = user == null || (relationship != 1 && relationship != 3)
            logObject(shouldFollow)
            if (shouldFollow) {
                val uid = user?.uid ?: return
                // The row is updated only when the handler reports a change; false leaves it as it
                // was.
                loadServer(IFollowHandler::class.java).doFollowUser(uid).observe(this) { changed ->
                    if (changed) {
                        updateRelationship(item, position)
                    }
                }
            } else {
                val uid = user?.uid ?: return
                loadServer(IFollowHandler::class.java).cancelFollowUser(uid).observe(this) { changed ->
                    if (changed) {
                        updateRelationship(item, position)
                    }
                }
            }
        }
    }

    // Sets the relationship that follows a successful follow, unfollow or unblock
    fun updateRelationship(item: BaseItem<*>, position: Int) {
        if (item is FansItemController) {
            val user = item.user
            // Maps 2→3, 1→0, 3→2, 12→8, 4→0 and 8→0; anything else, including 0, becomes 1. So
            // unblocking from 4 or from 8 ends at 0.
            user?.relationship = when (user?.relationship) {
                2 -> 3
                1 -> 0
                3 -> 2
                12 -> 8
                4 -> 0
                8 -> 0
                else -> 1
            }
            // position is the one captured at click time, and the row there is rebound to show the
            // new code.
            getAdapter().notifyItemChanged(position)
        }
    }

    fun openUserDetail(item: BaseItem<*>) {
        if (item is FansItemController) {
            val user = item.user
            val targetUid = user?.uid
            // targetUid is null when the item has no user or no uid.
            UserDetailActivity.Navigator.startDetail(targetUid)
        }
    }

    fun notifyHostActivity() {
        val hostActivity = activity
        // Other host activities get no callback.
        if (hostActivity is UserFansActivity) {
            hostActivity.observeFansCount()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
