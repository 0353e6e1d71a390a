/*
 * Lets the user pick someone to mention from a paged list of users, and reports the choice through
 * the LiveData that IAt's atFollowUserId returns. Tapping a row posts a (uid, nickname) pair and
 * finishes the host activity, while tapping a row's avatar opens that user's page through
 * IUserInfo. Pressing back posts an empty pair instead, so the listener always gets a value when
 * the screen closes. The click binders are registered only after the base loadData runs, and each
 * time the tab resumes the keyboard is hidden after a short delay.
 */
package com.zenmerex.handsome.view.fragment

import android.view.View
import app.account.binding.requireLogin
import app.content.label.AtFollowViewModel
import app.list.PagingListViewModel
import app.navigation.logObject
import app.share.items.RecentlyInnerShareItem
import app.share.items.UserInnerShareItem
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.navigation.viewModelScope
import app.util.KeyboardUtils
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.at.IAt
import com.zenmerex.router.loadServer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AtFollowFragment : BaseTabOptionListV2Fragment<AtFollowViewModel>() {
    companion object {
        /**
         * Hands LaunchAction to requireLogin, which decides when the screen is opened.
         */
        fun start() {
            requireLogin(LaunchAction)
        }
    }

    override fun getViewModelClass(): Class<out PagingListViewModel> {
        return AtFollowViewModel::class.java
    }

    override fun onBackPressed(): Boolean {
        logObject("--AtFollow--onBackPressed---")
        // An empty pair tells the listener that no user was picked
        loadServer(IAt::class.java).atFollowUserId().postValue(Pair("", ""))
        // The empty pair is posted on every back press, before the base result is returned.
        return super.onBackPressed()
    }

    override fun loadData() {
        // The base load runs before the binders are added to the adapter that getAdapter returns.
        super.loadData()
        registerItemControllers()
    }

    override fun resumeTab() {
        super.resumeTab()
        // The keyboard is hidden asynchronously after the base resume logic has run.
        hideKeyboardDelayed()
    }

    /**
     * Each holder type gets two binders: one on the whole row, which selects the user, and one on
     * ivAvatar, which opens the user's page. So the same row can lead to two different actions
     * depending on where it is tapped.
     */
    private fun registerItemControllers() {
        getAdapter().register(object : CementBinder<RecentlyInnerShareItem.RecentlyInnerShareHolder>(RecentlyInnerShareItem.RecentlyInnerShareHolder::class.java) {
            override fun onBind(holder: RecentlyInnerShareItem.RecentlyInnerShareHolder): View? {
                return holder.itemView
            }

            override fun onClick(view: View, holder: RecentlyInnerShareItem.RecentlyInnerShareHolder, position: Int, rawModel: BaseItem<*>) {
                onUserSelected(rawModel)
            }
        })
        getAdapter().register(object : CementBinder<UserInnerShareItem.UserInnerShareHolder>(UserInnerShareItem.UserInnerShareHolder::class.java) {
            override fun onBind(holder: UserInnerShareItem.UserInnerShareHolder): View? {
                return holder.itemView
            }

            override fun onClick(view: View, holder: UserInnerShareItem.UserInnerShareHolder, position: Int, rawModel: BaseItem<*>) {
                onUserSelected(rawModel)
            }
        })
        getAdapter().register(object : CementBinder<RecentlyInnerShareItem.RecentlyInnerShareHolder>(RecentlyInnerShareItem.RecentlyInnerShareHolder::class.java) {
            override fun onBind(holder: RecentlyInnerShareItem.RecentlyInnerShareHolder): View? {
                return holder.ivAvatar
            }

            override fun onClick(view: View, holder: RecentlyInnerShareItem.RecentlyInnerShareHolder, position: Int, rawModel: BaseItem<*>) {
                onUserAvatarClicked(rawModel)
            }
        })
        getAdapter().register(object : CementBinder<UserInnerShareItem.UserInnerShareHolder>(UserInnerShareItem.UserInnerShareHolder::class.java) {
            override fun onBind(holder: UserInnerShareItem.UserInnerShareHolder): View? {
                return holder.ivAvatar
            }

            override fun onClick(view: View, holder: UserInnerShareItem.UserInnerShareHolder, position: Int, rawModel: BaseItem<*>) {
                onUserAvatarClicked(rawModel)
            }
        })
    }

    /**
     * Opens the user page for the item's uid, taken from mUserLiteModel or mUser depending on the
     * item type; any other item type is ignored.
     */
    private fun onUserAvatarClicked(model: BaseItem<*>?) {
        when (model) {
            is UserInnerShareItem -> {
                loadServer(IUserInfo::class.java).skipPage(model.mUserLiteModel.uid)
            }
            is RecentlyInnerShareItem -> {
                loadServer(IUserInfo::class.java).skipPage(model.mUser.uid)
            }
        }
    }


    /**
     * Posts only when both uid and nickname are non-null and non-empty. For example, an item with
     * uid "42" and an empty name posts nothing, but the activity still finishes. Other item types
     * also post nothing and just close the screen.
     */
    private fun onUserSelected(model: BaseItem<*>?) {
        when (model) {
            is UserInnerShareItem -> {
                val uid = model.mUserLiteModel.uid
                val nickname = model.mUserLiteModel.name
                if (!uid.isNullOrEmpty() && !nickname.isNullOrEmpty())
                    loadServer(IAt::class.java).atFollowUserId().postValue(Pair(uid, nickname))
            }
            is RecentlyInnerShareItem -> {
                val uid = model.mUser.uid
                val nickname = model.mUser.nickname
                if (!uid.isNullOrEmpty() && !nickname.isNullOrEmpty())
                    loadServer(IAt::class.java).atFollowUserId().postValue(Pair(uid, nickname))
            }
            else -> {
            }
        }
        // Runs for every branch, including the ones that posted nothing, so a tap on a row always
        // closes the picker.
        activity?.finish()
    }


    /**
     * Runs in the view model's scope rather than a view lifecycle scope, and waits 50 ms before
     * hiding the keyboard.
     */
    private fun hideKeyboardDelayed() {
        viewModel.viewModelScope.launch {
            delay(50)
            // The activity can be gone after the delay, so the call is skipped when it is null.
            if (activity != null) {
                KeyboardUtils.hideKeyboard(activity, getRecyclerView(), false)
            }
        }
    }
}
