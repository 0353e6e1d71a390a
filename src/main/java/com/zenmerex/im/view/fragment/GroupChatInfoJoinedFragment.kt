/*
 * Shows the info screen of a group chat the user has joined: a header with avatar, title,
 * description and id, a strip of member avatars, the announcement section, a list of settings rows
 * and an exit button. onViewCreated registers the fragment as an IMGroupChange listener and starts
 * fetchDataFromRemote with a loader that asks IMApi for the group named by the "remote_id"
 * argument. fetchDataFromRemote stores the loaded group through GroupChatUtils.setCurrentGroup,
 * and every later step and click listener reads it back from there rather than keeping its own
 * copy. infoChanged runs the same refresh for events about this group. The mute, pin and exit
 * actions broadcast their own IMGroupChange events. onDestroyView unregisters the listener.
 */
package com.zenmerex.im.view.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.account.R as AccountR
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import com.zenmerex.im.view.a.GroupAnnouncementListActivity
import com.zenmerex.im.view.dialog.GroupInfoDescDialog
import com.zenmerex.router.removeServer
import com.zenmerex.router.registeServer
import com.zenmerex.router.loadServer
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.im.Group
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.IMGroupChange.Action
import com.zenmerex.router.im.IMGroupChange.Element
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.share.IInnerShare
import app.util.ResourceUtils as DimenHelper
import com.bumptech.glide.Glide
import app.network.Http as ServiceRegistry
import com.zenmerex.im.GroupChatUtils
import com.zenmerex.im.databinding.GroupInfoJoinedBinding
import app.navigation.ActivityUtils
import app.navigation.viewModelScope
import kotlin.math.min
import kotlinx.coroutines.launch
import app.util.ViewUtils

/**
 * Acts as an IMGroupChange listener only between registeServer in onViewCreated and removeServer
 * in onDestroyView.
 */
class GroupChatInfoJoinedFragment : BaseTabOptionSimpleFragment(), IMGroupChange {

    /**
     * Assigned in onCreateView; every access is a safe call, so a null binding turns the UI
     * updates into no-ops.
     */
    private var binding: GroupInfoJoinedBinding? = null

    /**
     * Ignores events whose groupId differs from the stored current group's id. For a match it
     * reloads the whole screen, using the group detail carried by the event and fetching it from
     * IMApi only when that detail is null.
     */
    override fun infoChanged(action: Action, options: Element, entity: MGCEntity) {
        val rid = GroupChatUtils.getCurrentGroup(this@GroupChatInfoJoinedFragment)?.group_id
        if (entity.groupId != rid)
            return
        viewModel.viewModelScope.launch {
            fetchDataFromRemote {
                entity.groupDetail
                    ?: ServiceRegistry[IMApi::class.java].fetchGroupInfo(entity.groupId).data?.group
            }
        }
    }

    /**
     * Order matters: fillContentView stores the loaded group, and each later step reads it back.
     * If the loader yields null, fillContentView returns early, but the member, announcement and
     * settings steps still run, with a null group id.
     */
    private suspend fun fetchDataFromRemote(load: suspend () -> Group?) {
        fillContentView(load)
        val group = GroupChatUtils.getCurrentGroup(this)
        fillMemberView(group?.group_id)
        updateAnnouncement()
        setupSettingItems()
    }

    /**
     * Shows either the announcement block, when there is text, or the announcement entry row, when
     * there is none. The entry row appears only if the group is null or its role is not 1.
     * Example: empty announcement and role 1 hide both; empty announcement and role 2 show the
     * row.
     */
    private fun updateAnnouncement() {
        val group = GroupChatUtils.getCurrentGroup(this)
        val announcement = group?.announcement?.announcement
        binding?.announcementText?.text = announcement
        val isNotEmpty = !announcement.isNullOrEmpty()
        binding?.announcementLayout?.visibility = if (isNotEmpty) View.VISIBLE else View.GONE
        // Tapping the block opens the announcement list; tapping the text itself shows the full
        // announcement in a dialog. The text is captured when this method runs.
        binding?.announcementLayout?.setOnClickListener(AnnouncementListClickListener())
        binding?.announcementText?.setOnClickListener(AnnouncementClickListener(announcement, childFragmentManager))
        binding?.announcementItemsLayout?.setOnClickListener(AnnouncementListClickListener())
        binding?.announcementItemsLayout?.visibility = if (isNotEmpty) View.GONE else {
            val groupFlag = GroupChatUtils.getCurrentGroup(this)
            (if (groupFlag == null || groupFlag.role != 1) View.VISIBLE else View.GONE)
        }
        val skipItemView = LayoutInflater.from(activity).inflate(
            R.layout.setting_item_style_skip,
            binding?.settingsLayout,
            false
        )
        skipItemView.findViewById<TextView>(R.id.group_setting_tips_title).text = "群公告"
        skipItemView.findViewById<TextView>(R.id.group_setting_tips_desc).text = ""
        // Clearing before adding keeps repeated refreshes from stacking duplicate rows and
        // dividers.
        binding?.announcementItemsLayout?.removeAllViews()
        // -1 is the MATCH_PARENT width; the 58dp height matches the rows added by addItem.
        binding?.announcementItemsLayout?.addView(
            skipItemView,
            -1,
            DimenHelper.dimenPx(this, R.dimen.dp_58)
        )
        addDivider(binding?.announcementItemsLayout)
    }

    /**
     * Appends a full-width 0.5dp separator. With a null layout the view is still created but never
     * attached.
     */
    private fun addDivider(layout: LinearLayout?) {
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenHelper.dimenPx(this, R.dimen.dp_0_5))
        val divider = View(activity)
        divider.setBackgroundColor(Color.parseColor("#DDDDDD"))
        layout?.addView(divider, lp)
    }

    /**
     * Rebuilds the settings list from scratch on each call, which is how the listeners redraw
     * switch icons after a change. Row order: management (only when the group is null or its role
     * is not 1), chat background, pin, mute. A divider follows every row except mute.
     */
    private fun setupSettingItems() {
        binding?.settingsLayout?.removeAllViews()
        val groupFlag = GroupChatUtils.getCurrentGroup(this)
        if (groupFlag == null || groupFlag.role != 1) {
            val skipItemView = LayoutInflater.from(activity).inflate(
                R.layout.setting_item_style_skip,
                binding?.settingsLayout,
                false
            )
            skipItemView.findViewById<TextView>(R.id.group_setting_tips_title).text = "群管理"
            skipItemView.findViewById<TextView>(R.id.group_setting_tips_desc).text = "加群设置等"
            addItem(binding?.settingsLayout, skipItemView)
            // Reads the current group at click time, so a group replaced by a later refresh is the
            // one opened.
            skipItemView.setOnClickListener {
                GroupChatUtils.getCurrentGroup(this)?.let { group ->
                    activity?.application?.let { application ->
                        GroupChatUtils.openGroupManage(application, group)
                    }
                }
            }
            addDivider(binding?.settingsLayout)
        }
        val skipWallpaperItemView = LayoutInflater.from(activity).inflate(
            R.layout.setting_item_style_skip,
            binding?.settingsLayout,
            false
        )
        val group = GroupChatUtils.getCurrentGroup(this)
        val url = group?.background_url
        skipWallpaperItemView.findViewById<TextView>(R.id.group_setting_tips_desc).text = "设置"
        if (!url.isNullOrEmpty()) {
        }
        skipWallpaperItemView.findViewById<TextView>(R.id.group_setting_tips_title).text = "聊天背景"
        // Opens the background-changing screen built in BackgroundClickListener.
        skipWallpaperItemView.setOnClickListener(BackgroundClickListener())
        addItem(binding?.settingsLayout, skipWallpaperItemView)
        addDivider(binding?.settingsLayout)

        val switchTopItemView = LayoutInflater.from(activity).inflate(
            R.layout.setting_item_style_switch,
            binding?.settingsLayout,
            false
        )
        switchTopItemView.findViewById<TextView>(R.id.group_setting_tips_title).text = "置顶"
        // Icon follows the locally stored pin flag looked up by group id; a null group looks up
        // the empty id.
        switchTopItemView.findViewById<ImageView>(R.id.group_setting_switch).setImageResource(
            if (GroupChatUtils.getTop(GroupChatUtils.getCurrentGroup(this)?.group_id.orEmpty()))
                R.mipmap.icon_public_on
            else
                R.mipmap.icon_public_off
        )
        switchTopItemView.setOnClickListener(ToTopClickListener())
        addItem(binding?.settingsLayout, switchTopItemView)
        addDivider(binding?.settingsLayout)

        val switchDisturbItemView = LayoutInflater.from(activity).inflate(
            R.layout.setting_item_style_switch,
            binding?.settingsLayout,
            false
        )
        switchDisturbItemView.findViewById<TextView>(R.id.group_setting_tips_title).text = "消息免打扰"
        switchDisturbItemView.setOnClickListener(MuteClickListener())
        // Icon follows the group's muted field, which MuteClickListener flips before its API call
        // completes.
        switchDisturbItemView.findViewById<ImageView>(R.id.group_setting_switch).setImageResource(
            if (GroupChatUtils.getCurrentGroup(this)?.muted == true)
                R.mipmap.icon_public_on
            else
                R.mipmap.icon_public_off
        )
        addItem(binding?.settingsLayout, switchDisturbItemView)
        // The exit button gets its listener only here, so it stays inert until the first settings
        // rebuild.
        binding?.exitButton?.setOnClickListener(ExitClickListener())
    }

    /**
     * Asks for confirmation, then either dismisses or leaves the group depending on the stored
     * role.
     */
    inner class ExitClickListener : View.OnClickListener {

        // The owner (role 2) dissolves the group, everyone else leaves it
        fun scheduleQuitGroup(group: Group?) {
            viewModel.viewModelScope.launch {
                val currentGroup = GroupChatUtils.getCurrentGroup(this@GroupChatInfoJoinedFragment)
                // The role is read from the stored group, while the id sent comes from the group
                // passed in at confirmation time.
                val result = if (currentGroup != null && currentGroup.role == 2) {
                    ServiceRegistry[IMApi::class.java].dismissGroup(group?.group_id)
                } else {
                    ServiceRegistry[IMApi::class.java].quitGroup(group?.group_id)
                }
                // A null result or non-zero ec ends the action silently. On success, a DELETE
                // event for this group is broadcast and the hosting activity is finished.
                if (result == null || result.ec != 0) return@launch
                val IMGroupChange = loadServer(IMGroupChange::class.java)
                IMGroupChange.infoChanged(
                    Action.DELETE, Element.GROUP, MGCEntity(
                        group?.group_id.orEmpty(), group?.title.orEmpty()))
                activity?.finish()
            }
        }

        override fun onClick(v: View?) {
            // activity!! throws if the fragment is detached when the button is tapped.
            val builder = MaterialAlertDialogBuilder(
                activity!!,
                AccountR.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog
            )
            val group = GroupChatUtils.getCurrentGroup(this@GroupChatInfoJoinedFragment)
            // Role 2 gets the dissolve confirmation text; everyone else gets the leave text.
            builder.setMessage(if (group != null && group.role == 2) "确定解散该群吗？" else "确实退出该群吗？")
            builder.setPositiveButton("确定") { dialog, which ->
                scheduleQuitGroup(GroupChatUtils.getCurrentGroup(this@GroupChatInfoJoinedFragment))
            }
            builder.setNegativeButton("取消") { dialog, which ->
                dialog?.dismiss()
            }
            builder.show()
        }
    }

    inner class MuteClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            viewModel.viewModelScope.launch {
                val group = GroupChatUtils.getCurrentGroup(this@GroupChatInfoJoinedFragment) ?: return@launch
                // The flag is flipped before the request, and the request sends 1 for muted and 0
                // for unmuted. On a non-zero ec the flag is flipped back and nothing is redrawn.
                // Example: muted false becomes true and 1 is sent; a reply with ec 3 restores
                // false.
                group.muted = !group.muted
                val rst = ServiceRegistry[IMApi::class.java].setGroupMuted(
                    GroupChatUtils.getCurrentGroup(this@GroupChatInfoJoinedFragment)?.group_id,
                    if (GroupChatUtils.getCurrentGroup(this@GroupChatInfoJoinedFragment)?.muted!!) 1 else 0
                )
                if (rst.ec != 0) {
                    group.muted = !group.muted
                    return@launch
                }
                // Only after success is the list redrawn and a GROUP_MUTE event broadcast carrying
                // the new muted value.
                setupSettingItems()
                val IMGroupChange = loadServer(IMGroupChange::class.java)
                IMGroupChange.infoChanged(
                    Action.EDIT, Element.GROUP_MUTE, MGCEntity(
                    GroupChatUtils.getCurrentGroup(this@GroupChatInfoJoinedFragment)?.group_id.orEmpty(),
                    GroupChatUtils.getCurrentGroup(this@GroupChatInfoJoinedFragment)?.title.orEmpty(),
                    GroupChatUtils.getCurrentGroup(this@GroupChatInfoJoinedFragment)?.muted!!))
            }
        }
    }

    inner class ToTopClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Only the group id is passed; no server call is made here. The rebuilt list then asks
            // getTop for the icon state, and the GROUP_TO_TOP event carries the id alone.
            GroupChatUtils.setTop(
                GroupChatUtils.getCurrentGroup(this@GroupChatInfoJoinedFragment)?.group_id.orEmpty()
            )
            setupSettingItems()
            val IMGroupChange = loadServer(IMGroupChange::class.java)
            IMGroupChange.infoChanged(
                Action.EDIT, Element.GROUP_TO_TOP, MGCEntity(
                    GroupChatUtils.getCurrentGroup(this@GroupChatInfoJoinedFragment)?.group_id.orEmpty()))
        }
    }

    inner class BackgroundClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            // Packs everything the generic CommonShowFmActivity screen needs into extras. These
            // are the API path under "video_url", the field name, the current background URL (or
            // an empty string) as the default image, the whole group serialized with Gson, the
            // button text, and GroupAvatarPreviewFragment's class name under "fragment_name".
            val bundle = Intent()
            bundle.putExtra("video_url", "/v1/group/setting/background")
            bundle.putExtra("field", "user_background_url")
            bundle.putExtra("default_image_url", GroupChatUtils.getCurrentGroup(this@GroupChatInfoJoinedFragment)?.background_url?: "")
            bundle.putExtra("type", Element.GROUP_CHAT_BACKGROUND.toString())
            bundle.putExtra("key_group_info", Gson().toJson(GroupChatUtils.getCurrentGroup(this@GroupChatInfoJoinedFragment)))
            bundle.putExtra("text", "更换背景")
            bundle.putExtra(
                "fragment_name",
                GroupAvatarPreviewFragment::class.java.name
            )
            bundle.putExtra("extra_not_title", true)
            bundle.putExtra("key_can_cut", false)
            ActivityUtils.startVisibleActivityWithIntent(this@GroupChatInfoJoinedFragment, CommonShowFmActivity::class.java, bundle)
        }
    }

    /**
     * A nested rather than inner class, so it holds the fragment explicitly. It opens group
     * details for whichever group is stored when tapped.
     */
    class GroupDetailClickListener(private val fragment: GroupChatInfoJoinedFragment) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            GroupChatUtils.getCurrentGroup(fragment)?.let {
                fragment.activity?.application?.let { application ->
                    GroupChatUtils.openGroupDetail(application, it)
                }
            }
        }
    }

    /**
     * Every settings row is full width and 58dp tall.
     */
    private fun addItem(layout: LinearLayout?, item: View) {
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenHelper.dimenPx(this, R.dimen.dp_58))
        layout?.addView(item, lp)
    }

    private suspend fun fillContentView(fetchData: suspend () -> Group?) {
        val value = fetchData()
        // Stores whatever the loader returned, including null, before checking it, so a failed
        // load also clears the stored group.
        GroupChatUtils.setCurrentGroup(this, value)
        if (GroupChatUtils.getCurrentGroup(this) == null) {
            return
        }
        val isRoleNotMember =
            GroupChatUtils.getCurrentGroup(this)?.role == 0
        // A role of 0 exits the group chat and finishes the activity. The header below is still
        // filled for the closing screen.
        if (isRoleNotMember) {
            GroupChatUtils.getCurrentGroup(this)?.group_id?.let { groupId ->
                activity?.application?.let { application ->
                    GroupChatUtils.exitGroupChat(application, groupId)
                }
            }
            activity?.finish()
        }
        // The 35dp corner radius is applied before Glide loads the avatar into the view.
        ViewUtils.setCornerRadius(binding?.avatar, DimenHelper.dimenPx(this, R.dimen.dp_35))
        binding?.avatar?.let { avatar ->
            Glide.with(this).load(GroupChatUtils.getCurrentGroup(this)?.avatar_url).into(avatar)
        }
        binding?.title?.text = GroupChatUtils.getCurrentGroup(this)?.title
        binding?.description?.text = GroupChatUtils.getCurrentGroup(this)?.description
        binding?.groupIdText?.text = "群聊ID:${(GroupChatUtils.getCurrentGroup(this)?.group_id)}"
    }

    inner class AvatarClickListener(val uid: String) : View.OnClickListener {
        override fun onClick(v: View?) {
            // An empty uid marks the trailing "add" avatar, which invites friends to the group
            if (uid.isEmpty()) {
                viewModel.viewModelScope.launch {
                    loadServer(IInnerShare::class.java).innerShare(
                        "invite_friend_to_group",
                        GroupChatUtils.getCurrentGroup(this@GroupChatInfoJoinedFragment)?.group_id.orEmpty()
                    )
                }
                return
            }
            // A non-empty uid opens that user's page through the IUserInfo service.
            loadServer(IUserInfo::class.java).skipPage(uid)
        }
    }

    /**
     * Each avatar is a 40dp square with a corner radius of half its side and an 11dp gap on the
     * right. Its click is bound to the given uid.
     */
    private fun addMemberAvatar(layout: LinearLayout?, url: String, uid: String) {
        val imageView = ImageView(activity)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        ViewUtils.setCornerRadius(imageView, DimenHelper.dimenPx(this, R.dimen.dp_20))
        imageView.setOnClickListener(AvatarClickListener(uid))
        val lp = LinearLayout.LayoutParams(
            DimenHelper.dimenPx(this, R.dimen.dp_40),
            DimenHelper.dimenPx(this, R.dimen.dp_40)
        )
        lp.rightMargin = DimenHelper.dimenPx(this, R.dimen.dp_11)
        layout?.addView(imageView, lp)
        Glide.with(imageView).load(url).into(imageView)
    }

    /**
     * A non-zero ec returns before clearing, so the previously shown avatars stay in place.
     * Otherwise the count label shows the reported total, which prints "null" when the data is
     * absent.
     */
    private suspend fun fillMemberView(groupId: String?) {
        val result = ServiceRegistry[IMApi::class.java].fetchMemberList(groupId)
        val error = result.ec != 0
        if (error) {
            return
        }
        binding?.memberLayout?.removeAllViews()
        val d = result.data
        binding?.memberCountText?.text = "群成员(${d?.total})"
        val members = ArrayList<Pair<String, String>>()
        // Admins come first, then the regular list, as (thumbnail, uid) pairs; a missing list adds
        // nothing.
        members.addAll(d?.admins?.map { it.avatar_thumb to it.uid } ?: emptyList())
        members.addAll(d?.lists?.map { it.avatar_thumb to it.uid } ?: emptyList())
        // Keeps at most six members, copied out of the subList view so the add entry can be
        // appended. Example: 2 admins and 9 members give 11 pairs; 6 are kept and 7 avatars are
        // drawn.
        val sub = members.subList(0, min(6, members.size)).toMutableList()
        // The add entry uses a resource URI so Glide loads it like any remote avatar. Its empty
        // uid routes the click to the invite share.
        sub.add(
            DimenHelper.resourceUri(
                activity!!,
                R.mipmap.icon_group_avatar_add
            ).toString() to ""
        )
        sub.forEach {
            addMemberAvatar(binding?.memberLayout, it.first, it.second)
        }
        binding?.memberMore?.setOnClickListener(GroupDetailClickListener(this))
    }

    /**
     * Opens GroupAnnouncementListActivity through GroupChatUtils.openPage.
     */
    inner class AnnouncementListClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            GroupChatUtils.openPage(this@GroupChatInfoJoinedFragment, GroupAnnouncementListActivity::class.java)
        }

    }

    /**
     * Shows the announcement text it was built with in a GroupInfoDescDialog, under the key_title
     * and key_desc arguments. The class's simple name is used as the fragment tag.
     */
    class AnnouncementClickListener(private val announcement: String?, private val manager: FragmentManager) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            val dialog = GroupInfoDescDialog()
            dialog.arguments = Bundle().apply {
                putString("key_title", "群公告")
                putString("key_desc", announcement)
            }
            dialog.show(manager, GroupInfoDescDialog::class.java.simpleName)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with registeServer in onViewCreated, so group events stop reaching this fragment
        // once its view is gone.
        removeServer(IMGroupChange::class.java, this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_group_info_joined

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates through data binding from getLayoutId and keeps the binding for all later UI
        // updates.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers before the first load starts, so change events that arrive while loading are
        // also handled.
        registeServer(IMGroupChange::class.java, this)
        viewModel.viewModelScope.launch {
            // A missing "remote_id" argument is passed to fetchGroupInfo as null.
            val remoteId = arguments?.getString("remote_id")
            fetchDataFromRemote {
                ServiceRegistry[IMApi::class.java].fetchGroupInfo(remoteId).data?.group
            }
        }
    }

    override fun initView(view: View?) {
    }

    override fun loadData() {
    }

    fun onReleaseView() {
    }


}
