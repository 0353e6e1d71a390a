/*
 * Shows a list of users to start a conversation with, fed by the dialogue list of
 * EstablishDialogueViewModel. Once the view is created, the fragment observes that list and hands
 * each emission to the adapter, and each loadData call attaches two click binders to the user
 * rows. A tap on a row opens a chat with that user and closes the host activity. A tap on the
 * row's profile view opens that user's page. The companion's setupToolbar gives the host toolbar a
 * back icon and the screen title.
 */
package com.zenmerex.im.view.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.im.R
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import app.list.PagingListViewModel as BaseViewModel
import app.core.base.toolbar.ToolbarHelper
import app.core.im.model.dialogue.DialogueList
import app.core.im.model.dialogue.DialogueUserItem
import app.core.im.viewmodel.EstablishDialogueViewModel
import app.recycler.BaseItem as ListItemModel
import app.recycler.binder.CementBinder as ItemEventBinder

class EstablishDialogueFragment : BaseTabOptionListV2Fragment<EstablishDialogueViewModel>() {

    companion object{

        fun setupToolbar(fragment: Fragment) {
            ToolbarHelper.setup(
                fragment,
                R.mipmap.back_gray_icon,
                fragment.resources.getString(R.string.im_establish_dialogue),
                EstablishDialogueFragment::class.java.name
            )
        }

    }

    /**
     * Runs on every emission of the dialogue list, and the adapter is refreshed before the emitted
     * list is added to it.
     */
    private fun updateList( list:DialogueList){
        getAdapter().refresh()
        getAdapter().addItems(list)
    }

    /**
     * Must name the same class as the generic parameter, because observeData calls dialogueList()
     * on that view model.
     */
    override fun getViewModelClass(): Class<out BaseViewModel> {
        return EstablishDialogueViewModel::class.java
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeData()
    }

    override fun loadData() {
        super.loadData()
        // The click binders are registered again on every loadData call, after the base load has
        // run.
        bindItemListeners()
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun observeData(){
        viewModel.dialogueList().observe(this, Observer {
            updateList(it)
        })
    }

    private fun bindItemListeners() {

        // A tap on the whole item opens the chat with that user
        getAdapter().addBinder(object :
            ItemEventBinder<DialogueUserItem.Holder>(DialogueUserItem.Holder::class.java) {

            // The whole row view is the click target for starting a chat.
            override fun onBind(holder: DialogueUserItem.Holder): View? = holder.itemView

            override fun onClick(
                view: View,
                holder: DialogueUserItem.Holder,
                position: Int,
                rawModel: ListItemModel<*>
            ) {
                startChat(rawModel)
            }
        })

        // A tap on the profile view opens the user's page
        getAdapter().addBinder(object :
            ItemEventBinder<DialogueUserItem.Holder>(DialogueUserItem.Holder::class.java) {

            override fun onBind(holder: DialogueUserItem.Holder): View? = holder.profileView()

            override fun onClick(
                view: View,
                holder: DialogueUserItem.Holder,
                position: Int,
                rawModel: ListItemModel<*>
            ) {
                openUserPage(rawModel)
            }
        })
    }

    private fun openUserPage(rawModel: ListItemModel<*>){
        // Models that are not DialogueUserItem are ignored, so tapping them does nothing.
        if(rawModel is DialogueUserItem){
            loadServer(this, IUserInfo::class.java).skipPage(rawModel.user.uid)
        }

    }

    private fun startChat(rawModel: ListItemModel<*>){
        if(rawModel is DialogueUserItem){
            // The !! throws if the current-user value is null, so a signed-in user must be loaded
            // before any row is tapped.
            val curUser = loadServer(this, IAccount::class.java).fetchCurUser().value!!
            val mineUid = curUser.avatar
            val whisperUid = rawModel!!.user.uid
            val whisperAvatar = rawModel!!.user.avatar
            val whisperNickname = rawModel!!.user.name
            // Passes the tapped user's uid, name and avatar to the chat screen, then finishes the
            // host activity so Back does not return to this picker.
            loadServer(this, IIm::class.java).startActivity(activity,1,whisperUid, mineUid, whisperNickname, whisperAvatar, false)
            activity?.finish()
        }

    }


}
