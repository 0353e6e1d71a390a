/*
 * Shows the follow list and gives each follow row three click targets: the whole row opens a
 * delete dialog, the avatar opens the user's page, and the type view follows or unfollows that
 * user. A row click stores its item in pendingModel before the dialog opens, and onDeleteConfirmed
 * later reads that field, so the dialog result acts on the last row clicked. Each time the tab
 * resumes, the current user is fetched, and the view model refreshes the list once a non-null user
 * arrives.
 */
package com.zenmerex.im.view.fragment

import android.view.View
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.base.dialog.MeteorDeleteDialogFragment
import com.zenmerex.im.R
import com.zenmerex.router.loadServer
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.collection.IFollowHandler
import app.util2.ToastUtil
import app.im.list.IMFollowViewModel
import app.im.newsitem.FollowItem
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.recycler.binder.CementBinder as ClickHook

class FollowFragment : BaseTabOptionListV2Fragment<IMFollowViewModel>(),
    MeteorDeleteDialogFragment.MeteorClickListener {
    override fun getViewModelClass() = IMFollowViewModel::class.java
    private val followType = "follow"
    /**
     * Holds the last row whose delete dialog was opened. It is set on a row click and never
     * cleared, so it is null only until the first row click.
     */
    private var pendingModel: BaseItem<*>? = null

    override fun onDeleteConfirmed(confirmed: Boolean) {
        // Deletion runs only when the listener reports false. A true value, or no row clicked yet,
        // leaves the list unchanged.
        if (!confirmed) {
            pendingModel?.let { deleteFollowItem(it) }
        }
    }

    override fun loadData() {
        super.loadData()
        // Click binders are registered only from here, so rows get their click handling only after
        // loadData has run.
        setupItemListeners()
    }

    private fun setupItemListeners() {
        // All three binders target FollowItem.Holder and differ in the view each onBind returns:
        // the whole row here, then the avatar, then the type view.
        getAdapter().addBinder(object : ClickHook<FollowItem.Holder>(FollowItem.Holder::class.java) {
            override fun onClick(
                view: View,
                follow: FollowItem.Holder,
                position: Int,
                model: BaseItem<*>
            ) {
                setPendingModel(model)
                showDeleteDialog()
            }

            override fun onBind(follow: FollowItem.Holder): View? {
                return follow.itemView
            }
        })

        getAdapter().addBinder(object : CementBinder<FollowItem.Holder>(FollowItem.Holder::class.java) {
            override fun onClick(
                view: View,
                follow: FollowItem.Holder,
                position: Int,
                model: BaseItem<*>
            ) {
                openUserPage(model)
            }

            override fun onBind(follow: FollowItem.Holder): View? {
                return follow.userIconView
            }
        })

        getAdapter().addBinder(object : CementBinder<FollowItem.Holder>(FollowItem.Holder::class.java) {
            override fun onClick(
                view: View,
                follow: FollowItem.Holder,
                position: Int,
                model: BaseItem<*>
            ) {
                toggleFollow(model, position)
            }

            override fun onBind(follow: FollowItem.Holder): View? {
                return follow.typeView
            }
        })
    }

    private fun showDeleteDialog() {
        MeteorDeleteDialogFragment.showFromFragment(
            this,
            1009,
            "MeteorDeleteDialogFragment",
            getString(R.string.meteor_delete_title),
            getString(R.string.meteor_cancel),
            getString(R.string.meteor_confirm)
        )
    }

    private fun deleteFollowItem(model: BaseItem<*>) {
        if (model is FollowItem) {
            // news_id is force-unwrapped, so a row without followInfo or news_id throws before any
            // request is sent.
            viewModel.removeNew(model.followInfo?.news_id!!, followType)
            // On ec 0 the row is removed from the getAdapter(). Any other code shows the em text and
            // keeps the row.
            viewModel.resultListener = {
                if (it.ec == 0) {
                    getAdapter().removeModel(model)
                } else {
                    ToastUtil.showAsyncNoContext(it.em)
                }
            }
        }
    }

    override fun resumeTab() {
        super.resumeTab()
        fetchCurrentUser()
    }

    private fun toggleFollow(model: BaseItem<*>, position: Int) {
        if (model is FollowItem) {
            // Relationship codes 1 and 3 take the unfollow path, and every other code sends a
            // follow request. For example, code 2 calls doFollowUser, and updateRelationship then
            // turns it into 3.
            val shouldFollow = model.followInfo?.user!!.relationship != 1 &&
                    model.followInfo?.user!!.relationship != 3
            if (shouldFollow) {
                loadServer(this, IFollowHandler::class.java).doFollowUser(model.followInfo?.user!!.uid)
                    .observe(this@FollowFragment) {
                        // The observer ignores the emitted value, so the local relationship
                        // changes whenever the LiveData emits, whatever the server answered.
                        updateRelationship(model, position)
                    }
            } else {
                loadServer(this, IFollowHandler::class.java).cancelFollowUser(model.followInfo?.user!!.uid)
                    .observe(this@FollowFragment) {
                        updateRelationship(model, position)
                    }
            }
        }
    }

    private fun updateRelationship(model: BaseItem<*>, position: Int) {
        if (model is FollowItem) {
            // Maps the current relationship code to the code after the follow state changed
            model.followInfo?.user!!.relationship = when (model.followInfo?.user!!.relationship) {
                // Codes 2 and 3 swap on each toggle (2 → 3 → 2). Codes 1 and 4 both become 0, 12
                // becomes 8, and 0 or 8 fall to the else branch and become 1.
                1 -> 0
                2 -> 3
                3 -> 2
                4 -> 0
                12 -> 8
                else -> 1
            }
            // Only the clicked position is rebound, so the type view redraws from the new code
            // without reloading the list.
            getAdapter().notifyItemChanged(position)
        }
    }

    private fun setPendingModel(model: BaseItem<*>) {
        pendingModel = model
    }

    private fun fetchCurrentUser() {
        loadServer(this, IAccount::class.java).fetchCurUser()
            .observe(this@FollowFragment) {
                // A null user skips the refresh and leaves the list as it was.
                if (it != null) {
                    viewModel.refresh()
                }
            }
    }

    private fun openUserPage(model: BaseItem<*>) {
        if (model is FollowItem) {
            // If followInfo, user or uid is missing, the method returns without opening any page.
            loadServer(this, IUserInfo::class.java).skipPage(model.followInfo?.user?.uid ?: return)
        }
    }
}
