/*
 * Shows a paged list of blocked users and lets the user unblock one by tapping a view in its row.
 * Rows come from the BlackListPage view model through the base list fragment. loadData registers a
 * click binder on the adapter, and the binder routes each tap to handleCancelBlock. That method
 * calls the unblock endpoint and then either removes the row or shows the server's message. The
 * companion show opens this fragment from whichever activity is currently visible.
 */
package com.zenmerex.account.view.fragment

import android.view.View
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.base.R
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.view.f.BlockTaskFragment
import app.navigation.ActivityUtils
import blacklist.item.BlackItemController
import account.viewmodel.BlackListPage
import app.list.PagingListViewModel
import app.navigation2.Navigator
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.network.Http
import app.util.ResourceUtils
import app.toast.ToastUtils
import kotlinx.coroutines.launch

class BlackListFragment : BaseTabOptionListV2Fragment<BlackListPage>() {
    /**
     * The base list fragment uses this class to create the paging view model.
     */
    override fun getViewModelClass(): Class<out PagingListViewModel> {
        return BlackListPage::class.java
    }

    fun handleCancelBlock(rawModel: BaseItem<*>?) {
        // Only BlackItemController rows are acted on; any other item type does nothing.
        when (rawModel) {
            is BlackItemController -> {
                //取消拉黑操作
                ActivityUtils.getViewModelScope(viewModel).launch {
                    // A row with no user or no uid ends the coroutine quietly, with no request and
                    // no toast.
                    val user = rawModel.user ?: return@launch
                    val uid = user.uid ?: return@launch
                    val service = Http.instance.createService(
                        BlockTaskFragment.BlockApi::class.java
                    )
                    val response = service.unblockUser(uid)
                    // An ec of 0 means success; removing the row in the adapter keeps the list in
                    // step without reloading the page.
                    if (response.ec == 0) {
                        ToastUtils.showToastCatching(
                            ResourceUtils.getString(R.string.meteor_cancel_block_success)
                        )
                        getAdapter().removeItem(rawModel)
                    } else {
                        ToastUtils.showToastNoGravity(response.em)
                    }
                }
            }
        }
    }

    fun setupItemClick() {
        getAdapter().addBinder(
            object : CementBinder<BlackItemController.UserViewHolder>(BlackItemController.UserViewHolder::class.java) {
                // Only clicks on the returned view reach onClick, so taps elsewhere in the row do
                // not unblock.
                override fun onBind(viewHolder: BlackItemController.UserViewHolder): View {
                    return viewHolder.getFansTypeView()
                }

                override fun onClick(
                    view: View,
                    viewHolder: BlackItemController.UserViewHolder,
                    position: Int,
                    rawModel: BaseItem<*>
                ) {
                    handleCancelBlock(rawModel)
                }
            }
        )
    }

    override fun loadData() {
        super.loadData()

        // super.loadData made the adapter this registers on.
        setupItemClick()
    }

    companion object {
        fun show() {
            val weak = loadServer(
                IActivityOwner::class.java
            ).curVisibleActivity()
            // If no activity is visible or the weak reference has been cleared, nothing is opened.
            if (weak != null) {
                val activity = weak.get()
                if (activity != null) {
                    Navigator.startCommonShowFragment(
                        activity,
                        R.drawable.left_black_arrow,
                        "\u9ed1\u540d\u5355",
                        BlackListFragment::class.java.getName()
                    )
                }
            }
        }
    }

}
