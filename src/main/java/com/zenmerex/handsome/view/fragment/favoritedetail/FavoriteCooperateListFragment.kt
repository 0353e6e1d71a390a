/*
 * Shows a collection's cooperators and lets the user invite more people, remove another cooperator
 * or leave the collection. onAttach reads the launch arguments, onViewCreated copies them into the
 * view model, and loadData registers the adapter click binders and the view model result
 * callbacks. A delete tap stores the row in selectedModel and opens a prompt. A confirmed
 * dismissal calls updateCooperatorRole, which records selectedUid and sends an exit or remove
 * request. The view model callback then drops the row, broadcasts the change and may close the
 * page, so both fields must be set before these later steps read them.
 */
package com.zenmerex.handsome.view.fragment.favoritedetail

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.viewModelScope
import com.yalantis.ucrop.R
import com.zenmerex.account.view.fragment.MeteorPromptDialogFragment
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.handsome.view.activity.UserDetailActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.collection.Creator
import com.zenmerex.router.collection.ICooperateHandle
import com.zenmerex.router.collection.IFavoriteChange
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import app.list.PagingListViewModel
import app.navigation2.Navigator
import app.chat.switchmap.CooperateItem
import app.chat.switchmap.CreatorItemController
import app.content.label.FavoriteCooperateListViewModel
import app.analytics.GrowingIoHelper
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.util.IntSettings
import app.toast.ToastUtils
import app.util.ResourceUtils as UIUtils
import kotlinx.coroutines.launch

class FavoriteCooperateListFragment : BaseTabOptionListV2Fragment<FavoriteCooperateListViewModel>(),
    MeteorPromptDialogFragment.DismissListener {

    /**
     * Read from the launch arguments; while it is null, the invite, role-update and change-notify
     * steps all return early.
     */
    var collectionId: String? = null
        private set
    var createUid: String? = null
        private set
    /**
     * Snapshot of the cooperators passed to start; it is read only by the invite cap check and is
     * never updated on this page.
     */
    private var createCooperators: ArrayList<Creator>? = null

    /**
     * Set by the delete binder before the prompt opens; onDismiss and both view model callbacks
     * use it to find the row to act on.
     */
    var selectedModel: BaseItem<*>? = null
    /**
     * Filled by updateCooperatorRole just before the request is sent, so the result callback can
     * tell whose role changed.
     */
    var selectedUid: String? = null
        private set

    override fun getViewModelClass(): Class<out PagingListViewModel> {
        return FavoriteCooperateListViewModel::class.java
    }

    /**
     * Reading the arguments here makes the values ready before onViewCreated hands them to the
     * view model.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        createCooperators = arguments?.getParcelableArrayList(COLLECTION_CREATE_COOPERATE)
        createUid = arguments?.getString(COLLECTION_CREATE_UID)
        collectionId = arguments?.getString(COLLECTION_ID)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.ownerId = createUid
        // Null when the account LiveData holds no user yet; the self-exit check in
        // handleNotifyCollectionDetails then never matches.
        viewModel.userId = loadServer<IAccount>(this, IAccount::class.java).fetchCurUser().value?.uid
        viewModel.collectionId = collectionId
    }

    override fun loadData() {
        super.loadData()
        registerViewBinders()
        registerDialogCallbacks()
    }

    /**
     * A cancelled prompt changes nothing; a confirmed one acts on the row stored when the delete
     * icon was tapped.
     */
    override fun onDismiss(isCancel: Boolean) {
        if (isCancel) return

        selectedModel?.let { updateCooperatorRole(it) }
    }

    private fun registerDialogCallbacks() {
        // A status of 0 means success: the selected row is removed and the change is broadcast.
        // Any other status shows msg, or nothing if msg is null.
        viewModel.removeAdminCallback = { status, msg ->
            if (status == 0) {
                selectedModel?.let { getAdapter().removeItem(it) }
                handleNotifyCollectionDetails()
            } else if (msg != null) {
                ToastUtils.showToastCatching(msg)
            }
        }

        // Same handling as removal, for the current user leaving the collection.
        viewModel.exitCallback = { status, msg ->
            if (status == 0) {
                selectedModel?.let { getAdapter().removeItem(it) }
                handleNotifyCollectionDetails()
            } else if (msg != null) {
                ToastUtils.showToastCatching(msg)
            }
        }
    }

    private fun registerViewBinders() {
        // On the invite row, the whole item view is the click target.
        getAdapter().registerBinder(object : CementBinder<CooperateItem.CooperateViewHolder>(
            CooperateItem.CooperateViewHolder::class.java) {

            override fun onBind(holder: CooperateItem.CooperateViewHolder): View =
                holder.itemView

            override fun onClick(
                v: View,
                holder: CooperateItem.CooperateViewHolder,
                bindingAdapterPosition: Int,
                item: BaseItem<*>
            ) {
                onInviteClicked(item)
            }
        })

        // Both binders target CreatorViewHolder but listen on different views: deleteView opens
        // the remove prompt, avatarView opens the profile. Neither listens when binding is null.
        getAdapter().registerBinder(object : CementBinder<CreatorItemController.CreatorViewHolder>(
            CreatorItemController.CreatorViewHolder::class.java) {

            override fun onBind(holder: CreatorItemController.CreatorViewHolder) =
                holder.binding?.deleteView

            override fun onClick(
                v: View,
                holder: CreatorItemController.CreatorViewHolder,
                bindingAdapterPosition: Int,
                item: BaseItem<*>
            ) {
                // Must be set before the prompt so onDismiss knows which row was confirmed.
                selectedModel = item
                showRemoveCooperateDialog(item)
            }
        })

        getAdapter().registerBinder(object : CementBinder<CreatorItemController.CreatorViewHolder>(
            CreatorItemController.CreatorViewHolder::class.java) {

            override fun onBind(holder: CreatorItemController.CreatorViewHolder) =
                holder.binding?.avatarView

            override fun onClick(
                v: View,
                holder: CreatorItemController.CreatorViewHolder,
                bindingAdapterPosition: Int,
                item: BaseItem<*>
            ) {
                openUserDetail(item)
            }
        })
    }

    /**
     * Checks the cooperator count passed in at launch, not the rows now shown, so people added or
     * removed on this page do not change it. Invites stop once that count reaches
     * IntSettings.maxCollaborators.
     */
    private fun onInviteClicked(item: BaseItem<*>) {
        // Example: if maxCollaborators is 5 and the page opened with 5 creators, the toast shows
        // even after rows are removed here.
        val cooperators = createCooperators
        if (cooperators != null && cooperators.size >= IntSettings.maxCollaborators) {
            ToastUtils.showToastNoGravity(UIUtils.getString(R.string.meteor_favorite_cooperate_full))
            return
        }
        // After the cap check, only the invite row goes on; any other item type does nothing.
        if (item is CooperateItem) {
            val id = collectionId ?: return
            // Creator rows with a null creator or uid are skipped; the uids are posted as a new
            // ArrayList before the invite dialog opens.
            val ids = getAdapter().items
                .filterIsInstance<CreatorItemController>().mapNotNull {
                    it.creator?.uid
                }
            loadServer<ICooperateHandle>(this, ICooperateHandle::class.java)
                .handleActorInfo()
                .postValue(ArrayList(ids))
            MeteorShareOrInviteDialogFragment.showInviteDialog(
                this,
                "invite_friend_to_board",
                id,
                viewModel.shareInfo
            )
        }
    }

    private fun handleNotifyCollectionDetails() {
        // Runs in the view model's scope. It needs both the collection id and selectedUid,
        // otherwise nothing is sent and the page stays open.
        viewModel.viewModelScope.launch {
            val realCollectionId = collectionId ?: return@launch
            val realSelectedUid = selectedUid ?: return@launch

            // The EDIT change is sent only when the owner uid is known, but the self-exit check
            // below runs either way.
            createUid?.let { ownerUid ->
                loadServer<IFavoriteChange>(
                    this, IFavoriteChange::class.java
                ).cooperatorChanged(
                    realCollectionId,
                    ownerUid,
                    realSelectedUid,
                    IFavoriteChange.Type.EDIT
                )
            }

            // Leaving the collection yourself closes the page.
            if (viewModel.userId == realSelectedUid) {
                activity?.finish()
            }
        }
    }

    /**
     * A non-cooperator item or a null creator sends nothing. is_self picks exit over removal, and
     * both results come back through the callbacks set in registerDialogCallbacks.
     */
    private fun updateCooperatorRole(item: BaseItem<*>) {
        if (item is CreatorItemController) {
            val id = collectionId ?: return
            item.creator?.let { creator ->
                selectedUid = creator.uid
                if (creator.is_self) {
                    viewModel.exitCooperateCollection(id)
                } else {
                    viewModel.removeCollectionAdmin(id, creator.uid)
                }
            }
        }
    }

    private fun showRemoveCooperateDialog(item: BaseItem<*>) {
        if (item is CreatorItemController) {
            // The remove hint is the default; the exit hint replaces it only when the row is the
            // current user's.
            var msg = getString(R.string.meteor_remove_cooperate_hint)
            item.creator?.let {
                msg = if (it.is_self) {
                    getString(R.string.meteor_exit_cooperate_hint)
                } else {
                    getString(R.string.meteor_remove_cooperate_hint)
                }
            }

            // The same prompt serves both removal and exit; only the message differs, and its
            // result comes back through onDismiss.
            MeteorPromptDialogFragment.showFromFragment(
                this,
                CACHE_CLEAR_DIALOG_REQUEST_CODE,
                "CacheClearDialogFragment",
                msg,
                getString(R.string.collection_new_folder_cancel),
                getString(R.string.meteor_determine)
            )
        }
    }

    private fun openUserDetail(item: BaseItem<*>) {
        if (item is CreatorItemController) {
            // Nothing opens when the creator or its uid is null; the profile gets this page's
            // analytics page name.
            item.creator?.uid?.let {
                UserDetailActivity.start(
                    it,
                    GrowingIoHelper.getPageName(this)
                )
            }
        }
    }

    companion object CooperateLauncher {
        private const val COLLECTION_CREATE_COOPERATE = "array_create_cooperate"
        private const val COLLECTION_CREATE_UID = "collection_create"
        private const val COLLECTION_ID = "collection_id"
        private const val CACHE_CLEAR_DIALOG_REQUEST_CODE = 1001

        fun start(
            activity: Activity?,
            collectionId: String,
            creators: Array<Creator>?,
            createUid: String
        ) {
            val bundle = Bundle()
            // A null creators array is stored as an empty list, so the cap check later counts 0.
            bundle.putParcelableArrayList(
                COLLECTION_CREATE_COOPERATE,
                ArrayList(creators?.toList() ?: emptyList())
            )
            bundle.putString(COLLECTION_CREATE_UID, createUid)
            bundle.putString(COLLECTION_ID, collectionId)

            // The fragment is hosted by class name inside a shared container with a back icon and
            // the cooperator list title.
            Navigator.startCommonShowFragmentWithBundle(
                activity,
                R.mipmap.back_gray_icon,
                UIUtils.getString(R.string.meteor_cooperate_friend_list),
                FavoriteCooperateListFragment::class.java.name,
                bundle
            )
        }
    }

}
