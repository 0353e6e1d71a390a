/*
 * Opens the share sheet for a post and, if the sheet reports "delete", asks for confirmation,
 * removes the post on the server, then drops its item from the adapter. handleDynamic picks the
 * own-post or other-post dialog by is_self and observes the LiveData that dialog returns, using
 * the fragment as lifecycle owner. ShareResultObserver sends "delete" to handleDeleteDialog. The
 * DeleteDialogCallback it installs launches removePost in the fragment view model's scope.
 */
package app.dynamic.scoreitem

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.network.Http
import app.recycler.BaseItem
import app.recycler.ItemAdapter
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.base.dialog.MeteorDeleteDialogFragment
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.model.DynamicApi
import com.zenmerex.router.dynamic.Dynamic
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import kotlinx.coroutines.launch

class DynamicControllerShareProviderImp(
    var fragment: BaseTabOptionListFragment,
    var adapter: ItemAdapter
) : DynamicControllerShareProvider {

    override fun handleDynamic(dynamic: Dynamic?, controller: BaseItem<*>) {
        dynamic ?: return
        // A detached fragment has no activity, so no dialog opens, resultHolder is null and
        // nothing is observed.
        val activity = fragment.activity
        val resultHolder = if (dynamic.is_self) {
            activity?.let {
                MeteorShareOrInviteDialogFragment.showOwnPostDialog(
                    it,
                    "post",
                    dynamic.post_id
                )
            }
        } else {
            activity?.let {
                MeteorShareOrInviteDialogFragment.showOtherPostDialog(
                    it,
                    "post",
                    dynamic.post_id
                )
            }
        }
        // Tied to the fragment's lifecycle, so results stop arriving once the fragment is
        // destroyed.
        resultHolder?.observe(fragment, ShareResultObserver(resultHolder, this, dynamic, controller))
    }

    private fun handleDeleteDialog(dynamic: Dynamic?, controller: BaseItem<*>) {
        val dialogFragment = MeteorDeleteDialogFragment()
        dialogFragment.setMIOnMeteorClickListener(DeleteDialogCallback(dynamic, controller))
        dialogFragment.arguments = Bundle().apply {
            putString("promptStr", fragment.getString(R.string.meteor_delete_title))
            putString("leftActionStr", fragment.getString(R.string.meteor_cancel))
            putString("rightActionStr", fragment.getString(R.string.meteor_confirm))
        }
        dialogFragment.showAllowingStateLoss(
            fragment.parentFragmentManager,
            MeteorDeleteDialogFragment::class.java.simpleName
        )
    }

    inner class DeleteDialogCallback(
        private val dynamic: Dynamic?,
        private val controller: BaseItem<*>
    ) : MeteorDeleteDialogFragment.MeteorClickListener {
        override fun onDeleteConfirmed(isCancel: Boolean) {
            if (isCancel) {
                return
            }
            fragment.viewModel.viewModelScope.launch {
                val remoteData = Http.createService(DynamicApi::class.java)
                    .removePost(dynamic?.post_id ?: "")
                // A null response or a non-zero ec leaves the item in the list without any
                // message.
                if (remoteData?.ec == 0) {
                    adapter.removeItem(controller)
                }
            }
        }
    }

    /**
     * 分享的观测者
     */
    internal class ShareResultObserver(
        private val resultHolder: MutableLiveData<String>,
        private val owner: DynamicControllerShareProviderImp,
        private val dynamic: Dynamic,
        private val controller: BaseItem<*>
    ) : Observer<String?> {
        override fun onChanged(value: String?) {
            value ?: return
            // An empty string is the reset value written below, so it is skipped rather than
            // treated as an action.
            if (value.isEmpty()) {
                return
            }
            if ("delete" == value) {
                owner.handleDeleteDialog(
                    dynamic,
                    controller
                )
            }
            // Resetting matters because LiveData hands its current value to any new observer;
            // without the reset a later observer would receive "delete" again.
            resultHolder.value = ""
        }
    }
}
