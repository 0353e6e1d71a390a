/*
 * Shows a group chat's details and lets the user act on them. The group is identified by the
 * "remote_id" argument. onViewCreated starts two independent loads: one for the group info, which
 * sets group, isOwner and memberCount and binds every click handler, and one for the member
 * preview row. The name editor (request code 10012) and the member picker (10010) report back
 * through dispatchResult, which calls the server and then reports the change through the
 * IMGroupChange service. The fragment is itself an IMGroupChange listener, registered in
 * onViewCreated and removed in onDetach, and it reloads or re-renders when member or avatar
 * changes arrive.
 */
package com.zenmerex.im.view.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import com.zenmerex.im.view.a.GroupMembersActivity
import com.zenmerex.im.view.a.GroupNameEditActivity
import com.zenmerex.im.view.a.SelectChatUsersActivity
import com.zenmerex.router.BaseModel
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.im.Group
import com.zenmerex.router.im.GroupMember
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.loadServer
import com.zenmerex.router.registeServer
import com.zenmerex.router.removeServer

import com.zenmerex.im.databinding.ImGroupchatDetailBinding
import app.image2.ImageLoader
import app.image2.ReportHelper
import app.navigation.ActivityUtils
import app.network.Http
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.launch

class GroupChatDetailFragment : BaseTabOptionSimpleFragment(), IMGroupChange {

    /**
     * Stays false until group info has loaded, so owner-only actions do nothing before then;
     * displayInfoUI sets it by comparing the creator's uid with the current user's uid.
     */
    var isOwner = false
    /**
     * Taken from member_num, or 0 if it is missing, and handed to GroupMembersActivity as
     * "group_member_count".
     */
    var memberCount = 0
    var binding: ImGroupchatDetailBinding? = null
    /**
     * The most recently loaded group; click handlers read it when tapped, not when bound, so a
     * later displayInfoUI call changes what they act on.
     */
    var group: Group? = null
    /**
     * Holds the full member list from the last load, not only the six shown in the preview row.
     */
    private var members = mutableListOf<GroupMember>()

    /**
     * Runs on every successful info load and on GROUP_AVATAR changes; each setOnClickListener
     * replaces the previous handler, so repeated calls do not stack listeners.
     */
    private fun displayInfoUI(group: Group?) {
        this.group = group
        this.memberCount = this.group?.member_num ?: 0
        this.isOwner =
            this.group?.creator?.uid == loadServer(IAccount::class.java).fetchCurUser().value?.uid
        binding?.tvGroupName?.text = this.group?.title
        binding?.tvGroupOwner?.text = this.group?.creator?.nickname
        binding?.tvMemberCount?.text = "群成员(${this.group?.member_num})"
        binding?.ivDisturb?.setImageResource(
            if (this.group?.muted == true) R.mipmap.jcon_disturb_open else R.mipmap.jcon_disturb_closed
        )
        binding?.ivDisturb?.setOnClickListener {
            // The new state is derived from the current local flag and sent as 1 or 0; the local
            // flag and icon change only when the server returns ec == 0, so a failed request
            // leaves the icon as it was. The GROUP_MUTE report is ignored by this fragment's own
            // infoChanged.
            ActivityUtils.getViewModelScope(viewModel).launch {
                // Send the toggled state to the server, and keep it locally once accepted
                val newMuted = !this@GroupChatDetailFragment.group!!.muted
                val model = Http.instance.createService(IMApi::class.java)
                    .setGroupMuted(this@GroupChatDetailFragment.group?.group_id, if (newMuted) 1 else 0)
                if (model.ec == 0) {
                    this@GroupChatDetailFragment.group?.muted = newMuted
                    binding?.ivDisturb?.setImageResource(
                        if (this@GroupChatDetailFragment.group?.muted!!) R.mipmap.jcon_disturb_open else R.mipmap.jcon_disturb_closed
                    )

                    loadServer(IMGroupChange::class.java).infoChanged(IMGroupChange.Action.EDIT,
                        IMGroupChange.Element.GROUP_MUTE,
                        MGCEntity(this@GroupChatDetailFragment.group?.group_id ?: "",
                            this@GroupChatDetailFragment.group?.title ?: "",
                            this@GroupChatDetailFragment.group?.muted!!))
                }
            }
        }
        // For non-owners the row keeps its click listener, but the handler below does nothing
        // unless isOwner is true.
        if (!isOwner) {
            binding?.rlGroupName?.getChildAt(0)?.visibility = View.GONE
        }

        binding?.rlGroupName?.setOnClickListener {
            if (this@GroupChatDetailFragment.isOwner) {
                val intent =
                    Intent(this@GroupChatDetailFragment.activity, GroupNameEditActivity::class.java)
                intent.putExtra("key_title", this@GroupChatDetailFragment.group?.title)
                // Request code 10012 is matched in dispatchResult, which reads the edited title
                // back from "key_title".
                startActivityForResult(intent, 10012)
            }
        }

        // Tapping the name text runs the same handler as the row.
        binding?.tvGroupName?.setOnClickListener {
            if (this@GroupChatDetailFragment.isOwner) {
                binding?.rlGroupName?.performClick()
            }
        }

        binding?.rlGroupOwner?.setOnClickListener {
            loadServer(IUserInfo::class.java).skipPage(this@GroupChatDetailFragment.group?.creator?.uid ?: "")
        }

        binding?.tvGroupOwner?.setOnClickListener {
            binding?.rlGroupOwner?.performClick()
        }

        binding?.rlGroupMembers?.setOnClickListener {
            // When arguments exist, that same bundle is changed in place and passed on, so
            // "remote_id" and the other fragment arguments reach GroupMembersActivity together
            // with the two added keys.
            val activityParams = arguments ?: Bundle()
            activityParams.putBoolean("is_owner", this@GroupChatDetailFragment.isOwner)
            activityParams.putInt("group_member_count", this@GroupChatDetailFragment.memberCount)
            ActivityUtils.startVisibleActivityWithBundle(
                this@GroupChatDetailFragment,
                GroupMembersActivity::class.java,
                activityParams
            )
        }

        binding?.tvReport?.setOnClickListener {
            ReportHelper.reportGroup(this@GroupChatDetailFragment.group?.group_id ?: "")
        }

        binding?.tvInvite?.setOnClickListener {
            // The current member ids are fetched before the picker opens, so the picker starts
            // only after the network call returns; with no data, an empty array is passed as
            // "selected_ids".
            ActivityUtils.getViewModelScope(viewModel).launch {
                val intent =
                    Intent(this@GroupChatDetailFragment.activity, SelectChatUsersActivity::class.java)
                intent.putExtras(this@GroupChatDetailFragment.arguments ?: Bundle())
                // Members already in the group are passed as preselected
                val memberIds = kotlin.run {
                    val response = Http.instance.createService(IMApi::class.java)
                        .getGroupMemberIds(this@GroupChatDetailFragment.group?.group_id ?: "")
                    response.data?.lists?.toTypedArray() ?: arrayOf()
                }
                intent.putExtra("selected_ids", memberIds)
                startActivityForResult(intent, 10010)
            }
        }

        binding?.ivGroupAvatar?.let { v -> ImageLoader.with(this@GroupChatDetailFragment).asBitmap().load(group?.avatar_url).into(v) }
        binding?.ivGroupAvatar?.setOnClickListener {
            this@GroupChatDetailFragment.openGroupAvatarPreview()
        }
        // Only the owner sees the avatar row, but tapping the avatar image opens the preview for
        // every user.
        if (isOwner) {
            binding?.rlGroupAvatar?.visibility = View.VISIBLE
        } else {
            binding?.rlGroupAvatar?.visibility = View.GONE
        }
        binding?.rlGroupAvatar?.setOnClickListener {
            this@GroupChatDetailFragment.openGroupAvatarPreview()
        }
        // The confirmation dialog passes the group held at the time of the tap to
        // scheduleQuitGroup; the negative button only dismisses.
        binding?.tvQuit?.text = if (isOwner) "解散该群" else "退出该群"
        binding?.tvQuit?.setOnClickListener {
            activity!!.run {
                MaterialAlertDialogBuilder(
                    this,
                    com.zenmerex.account.R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog
                )
            }
                .apply {
                    setMessage(if (this@GroupChatDetailFragment.isOwner) "确定解散该群吗？" else "确实退出该群吗？")
                    setPositiveButton("确定") { _, _ -> scheduleQuitGroup(this@GroupChatDetailFragment.group) }
                    setNegativeButton("取消", DismissDialogListener)
                }.show()
        }

    }

    /**
     * A stateless singleton, so one instance serves every dialog.
     */
    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    // Shows up to six member avatars in the preview row
    private fun displayMembers(data: BaseModel.ListData<GroupMember>?) {
        // All six slots are hidden first so that slots from an earlier, longer list do not stay
        // visible. For example, after 8 members and then 3, slots 4 to 6 end up hidden.
        listOf(
            binding?.ivMember1,
            binding?.ivMember2,
            binding?.ivMember3,
            binding?.ivMember4,
            binding?.ivMember5,
            binding?.ivMember6
        )
            .forEach {
                it?.visibility = View.GONE
            }
        // A null response leaves members empty and every slot hidden.
        members.clear()
        members.addAll(data?.lists ?: mutableListOf())
        data?.lists?.forEachIndexed { index, member ->
            if (index < 6) {
                with(
                    listOf(
                        binding?.ivMember1,
                        binding?.ivMember2,
                        binding?.ivMember3,
                        binding?.ivMember4,
                        binding?.ivMember5,
                        binding?.ivMember6
                    ).get(index)
                ) {
                    this?.visibility = View.VISIBLE
                    // The image is loaded only while the fragment has an activity; otherwise the
                    // slot is visible but no image is loaded into it.
                    this?.let { activity?.let { it1 -> ImageLoader.with(it1).asBitmap().load(member.avatar_thumb).into(it) } }
                    this?.setOnClickListener {
                        this@GroupChatDetailFragment.loadServer(IUserInfo::class.java).skipPage(member.uid)
                    }
                }
            }
        }
    }

    /**
     * Returns early before group info has loaded. CommonShowFmActivity is given the class name of
     * GroupAvatarPreviewFragment to host, and the group is passed under "key_group_info", which
     * this putExtra call accepts only for a Parcelable or Serializable type.
     */
    private fun openGroupAvatarPreview() {
        if (group == null) {
            return
        }
        val intent = Intent()
        val classFmName = GroupAvatarPreviewFragment::class.java.name
        intent.putExtra("fragment_name", classFmName)
        intent.putExtra(
            "extra_not_title",
            true
        )
        intent.putExtra("key_group_info", group)
        ActivityUtils.startVisibleActivityWithIntent(
            this,
            CommonShowFmActivity::class.java,
            intent
        )
    }

    /**
     * Public so that infoChanged can call it again. A non-zero ec leaves the screen unchanged and
     * shows no error.
     */
    fun loadGroupInfo() {
        val arguments = arguments
        val remote_id = arguments?.getString("remote_id")
        ActivityUtils.getViewModelScope(viewModel).launch {
            val model = Http.instance.createService(IMApi::class.java).getGroupInfo(remote_id)
            if (model.ec == 0) {
                displayInfoUI(model.data?.group)
            }
        }
    }

    /**
     * Follows the same pattern as loadGroupInfo but fills the preview row; the two requests can
     * finish in either order.
     */
    fun loadGroupMembers() {
        val arguments = arguments
        val remote_id = arguments?.getString("remote_id")
        ActivityUtils.getViewModelScope(viewModel).launch {
            val model = Http.instance.createService(IMApi::class.java).getGroupMembers(remote_id)
            if (model.ec == 0) {
                displayMembers(model.data)
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.im_groupchat_detail
    }

    /**
     * Empty: views are bound in displayInfoUI and loading starts in onViewCreated.
     */
    override fun initView(view: View) {
    }

    override fun loadData() {
    }

    /**
     * The layout is inflated through data binding with attachToParent set to false, since the
     * fragment manager attaches the returned root itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            getLayoutId(),
            viewGroup,
            false
        )
        return binding?.root
    }

    override fun dispatchResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.dispatchResult(requestCode, resultCode, intent)
        // The label shows the new title before the server confirms it; if editGroup fails, the
        // label keeps the new text while the server keeps the old one.
        if (requestCode == 10012 && resultCode == Activity.RESULT_OK) {
            val title = intent?.getStringExtra("key_title")
            binding?.tvGroupName?.text = title
            ActivityUtils.getViewModelScope(viewModel).launch {
                val remote_id = arguments?.getString("remote_id")

                Http.instance.createService(IMApi::class.java).editGroup(remote_id ?: "", title ?: "")
                    .apply {
                        if (ec == 0) {
                            this@launch.loadServer(IMGroupChange::class.java).infoChanged(IMGroupChange.Action.EDIT,
                                IMGroupChange.Element.GROUP_NAME,
                                MGCEntity(remote_id ?: "", title ?: ""))
                        }
                    }
            }
        }
        // The selected ids are joined with commas, so ["a","b"] is sent as "a,b" and a missing
        // array as "". When this fragment receives a GROUP_MEMBER change, its infoChanged reloads
        // both the info and the members.
        if (requestCode == 10010 && resultCode == Activity.RESULT_OK) {
            var selectedIds = intent?.getStringArrayExtra("selected_ids")
            val remote_id = arguments?.getString("remote_id") ?: ""
            ActivityUtils.getViewModelScope(viewModel).launch {
                Http.instance.createService(IMApi::class.java)
                    .inviteGroupMembers(remote_id, selectedIds?.joinToString(",") ?: "")
                    .apply {
                        if (ec == 0) {
                            this@launch.loadServer(IMGroupChange::class.java).infoChanged(IMGroupChange.Action.ADD,
                                IMGroupChange.Element.GROUP_MEMBER,
                                MGCEntity(remote_id, changeMember = selectedIds?.toMutableList() ?: mutableListOf()))
                        }
                    }
            }
        }
    }

    // The owner dismisses the group, other members leave it
    private fun scheduleQuitGroup(group: Group?) {
        // isOwner is read when the coroutine runs, which chooses dismissGroup for owners and
        // quitGroup for everyone else. Only on ec == 0 is the DELETE reported and the host
        // activity finished; a failure leaves the screen open without a message.
        ActivityUtils.getViewModelScope(viewModel)
            .launch {
                Http.instance.createService(IMApi::class.java).run {
                    if (!isOwner) {
                        quitGroup(group?.group_id)
                    } else {
                        dismissGroup(group?.group_id)
                    }
                }.apply {
                    if (ec == 0) {
                        this@launch.loadServer(IMGroupChange::class.java).infoChanged(IMGroupChange.Action.DELETE, IMGroupChange.Element.GROUP,MGCEntity(group?.group_id ?: "",group?.title ?: ""))
                        activity?.finish()
                    }
                }
            }
    }

    /**
     * Both loads are started here rather than in loadData, and registration happens in this same
     * step so that it pairs with removeServer in onDetach.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadGroupInfo()
        loadGroupMembers()
        registeServer(IMGroupChange::class.java, this)
    }

    /**
     * A GROUP_MEMBER change affects both member_num and the preview row, so it reloads both from
     * the server. GROUP_AVATAR re-renders from the entity's group without a request. Every other
     * element is ignored.
     */
    override fun infoChanged(
        action: IMGroupChange.Action,
        options: IMGroupChange.Element,
        entity: MGCEntity
    ) {
        if (options == IMGroupChange.Element.GROUP_MEMBER) {
            loadGroupInfo()
            loadGroupMembers()
        }
        if (options == IMGroupChange.Element.GROUP_AVATAR) {
            displayInfoUI(entity.groupInfo?.group)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Unregisters the listener so that changes reported after the fragment leaves its activity
        // no longer reach it.
        removeServer(IMGroupChange::class.java, this)
    }
}
