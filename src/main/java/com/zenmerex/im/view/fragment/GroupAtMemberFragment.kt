/*
 * Lists the members of one group so that one member can be picked, and hands the pick back through
 * the shared groupAtGroupMemberLiveData from IIm. start opens the fragment in the currently
 * visible activity with the group id in its arguments, and onViewCreated copies that id into the
 * view model. Tapping a row posts that member and finishes the activity. The toolbar back arrow
 * and onBackPressed each post a GroupMember whose fields are all blank or zero, so leaving by
 * either back path still posts a value. Tapping an avatar opens that member's profile and keeps
 * the screen open.
 */
package com.zenmerex.im.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.im.R
import com.zenmerex.router.loadServer
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.im.GroupMember
import com.zenmerex.router.im.IIm
import app.util.ResourceUtils
import app.navigation.logObject
import app.navigation2.Navigator
import app.im.list.IMGroupMemberViewModel
import app.im.newsitem.GroupMemberItemController
import app.recycler.BaseItem
import app.recycler.binder.CementBinder

class GroupAtMemberFragment : BaseTabOptionListV2Fragment<IMGroupMemberViewModel>() {
    override fun getViewModelClass() = IMGroupMemberViewModel::class.java
    companion object {
        fun start(groupId: String) {
            // With no visible activity the call does nothing, and the fragment is not opened.
            loadServer(this, IActivityOwner::class.java).curVisibleActivity()?.get()?.let {
                val bundle = Bundle()
                // onViewCreated reads this key back. A missing key leaves viewModel.groupId as the
                // view model already had it.
                bundle.putString("extra_group_id", groupId)
                Navigator.startCommonShowFragmentNoTitle(
                    it,
                    GroupAtMemberFragment::class.java.name!!,
                    true,
                    bundle
                )
            }
        }
    }
    override fun getLayoutId() = R.layout.fragment_group_at_layout

    override fun loadData() {
        super.loadData()
        setupToolbar()
        setupItemListeners()
    }

    /**
     * 初始化 Toolbar
     */
    private fun setupToolbar() {
        // The back arrow posts the blank member and then finishes the whole hosting activity,
        // rather than only leaving this fragment.
        requireView().findViewById<ImageView>(R.id.iv_back_btn).setOnClickListener {
            postEmptyGroupMember()
            activity?.finish()
        }
        // The value the view model passes becomes the format argument of meteor_group_title for
        // the title text.
        viewModel.countListener = {
            requireView().findViewById<TextView>(R.id.tv_title).text =
                ResourceUtils.getString(R.string.meteor_group_title, it)
        }
    }

    /**
     * 设置列表项监听器
     */
    private fun setupItemListeners() {
        // In this row binder the whole item layout selects the member. The second binder below
        // makes the avatar open the profile instead.
        getAdapter().addBinder(object :
            CementBinder<GroupMemberItemController.MemberViewHolder>(GroupMemberItemController.MemberViewHolder::class.java) {
            override fun onClick(
                v: View,
                viewHolder: GroupMemberItemController.MemberViewHolder,
                position: Int,
                model: BaseItem<*>
            ) {
                selectGroupMember(model)
            }

            override fun onBind(viewHolder: GroupMemberItemController.MemberViewHolder): View? {
                return viewHolder.binding.itemLayout
            }

        })

        getAdapter().addBinder(object :
            CementBinder<GroupMemberItemController.MemberViewHolder>(GroupMemberItemController.MemberViewHolder::class.java) {
            override fun onClick(
                v: View,
                viewHolder: GroupMemberItemController.MemberViewHolder,
                position: Int,
                model: BaseItem<*>
            ) {
                openMemberProfile(model)
            }

            override fun onBind(viewHolder: GroupMemberItemController.MemberViewHolder): View? {
                return viewHolder.binding.ivAvatar
            }

        })
    }

    private fun selectGroupMember(model: BaseItem<*>) {
        if (model is GroupMemberItemController) {
            // A row with no member posts nothing but still finishes the activity, so this path can
            // close the screen without any value being posted.
            model.member?.let {
                loadServer(this, IIm::class.java).groupAtGroupMemberLiveData().postValue(it)
            }
            activity?.finish()
        }
    }

    private fun postEmptyGroupMember() {
        // Posted on both back paths in place of a real member. Every string is empty, every number
        // is zero and top is false.
        loadServer(this, IIm::class.java).groupAtGroupMemberLiveData()
            .postValue(GroupMember(
                age = 0,
                avatar = "",
                uid = "",
                role = 0,
                type = 0,
                reserve = "",
                gender = 0,
                clevel = 0,
                glevel = 0,
                username = "",
                top = false,
                ))
    }

    private fun openMemberProfile(model: BaseItem<*>) {
        if (model is GroupMemberItemController) {
            // member is force-unwrapped here, so an avatar click on a row without a member throws,
            // unlike the row click, which checks for null.
            loadServer(this, IUserInfo::class.java).skipPage(model.member!!.uid)
        }
    }

    override fun onBackPressed(): Boolean {
        logObject("--AtFollow--onBackPressed---")
        // Every back press also posts the empty member, just as the back button does.
        postEmptyGroupMember()
        return super.onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing arguments bundle or key leaves groupId unchanged.
        arguments?.let { bundle ->
            bundle.getString("extra_group_id")?.let {
                viewModel.groupId = it
            }
        }
    }
}
