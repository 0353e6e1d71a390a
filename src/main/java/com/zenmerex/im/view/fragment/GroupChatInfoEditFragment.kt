/*
 * Builds the group settings list in code as rows added to settingContainer: avatar, name, cover,
 * chat background and description, with thin dividers between them. refreshSettingItems clears and
 * rebuilds every row from the group currently stored for the fragment, so it can run any number of
 * times. The fragment registers as an IMGroupChange listener in loadData and unregisters in
 * onDestroyView. Each change notification stores the new group detail and rebuilds the rows.
 * Tapping a row opens either a screen hosting GroupAvatarPreviewFragment or a name or description
 * edit activity.
 */
package com.zenmerex.im.view.fragment

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil

import com.google.gson.Gson
import app.util.AppUtils
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.CommonShowFmActivity
import app.image2.ImageLoader as GlideApp
import com.zenmerex.im.GroupChatUtils
import com.zenmerex.im.R
import com.zenmerex.im.databinding.GroupChatManageBinding
import com.zenmerex.im.view.a.GroupDescEditActivity
import com.zenmerex.im.view.a.GroupNameEditActivity
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.registeServer
import com.zenmerex.router.removeServer

import app.util.ResourceUtils as DimenHelper

class GroupChatInfoEditFragment: BaseTabOptionSimpleFragment(), IMGroupChange {
    /**
     * Stays null until initView gets a non-null view; until then every row and divider add
     * silently does nothing.
     */
    private var binding: GroupChatManageBinding? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_chat_manage
    }

    /**
     * Data for one row. layoutRes picks the row layout, title and desc fill its text views, click
     * handles taps, topMargin spaces it, and avatarUrl is loaded into the avatar view when the
     * layout has one.
     */
    class SettingItem {
        var title: String? = null
        var desc: String? = null
        var click: View.OnClickListener? = null
        var topMargin = 0
        @LayoutRes
        var layoutRes = 0
        var avatarUrl: String? = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        removeServer(IMGroupChange::class.java, this)
    }

    override fun initView(view: View?) {
        binding = if (view != null) DataBindingUtil.bind(view) else null
    }

    override fun loadData() {
        refreshSettingItems()
        // Registered after the first build and removed again in onDestroyView, so change
        // notifications stop once the view is gone.
        registeServer(IMGroupChange::class.java, this)
    }

    /**
     * Appends a 0.5dp line inside a white container padded 16dp on the left and right, so the line
     * stops short of both edges.
     */
    fun addDivider() {
        val linParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        val dividerContainer = RelativeLayout(activity)
        dividerContainer.setBackgroundColor(Color.WHITE)
        dividerContainer.setPadding(DimenHelper.getPixelSize(this, R.dimen.dp_16), 0, DimenHelper.getPixelSize(this, R.dimen.dp_16), 0)
        val containerParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            DimenHelper.getPixelSize(this, R.dimen.dp_0_5)
        )
        val divider = View(activity)
        divider.setBackgroundColor(Color.parseColor("#DDDDDD"))
        dividerContainer.addView(divider, linParams)
        binding?.settingContainer?.addView(dividerContainer, containerParams)
    }

    fun addSettingItem(item: SettingItem) {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            DimenHelper.getPixelSize(this, R.dimen.dp_79)
        )
        params.topMargin = item.topMargin
        val inflater = LayoutInflater.from(activity)
        // Inflated without attaching so the row can be added below with its own 79dp-high params.
        val inflate: View = inflater.inflate(item.layoutRes, binding?.settingContainer, false)
        // Title and description views are optional; a layout lacking either one simply skips that
        // text.
        val tips_title: TextView? = inflate.findViewById(R.id.group_setting_tips_title)
        tips_title?.text = item.title
        val tips_desc: TextView? = inflate.findViewById(R.id.group_setting_tips_desc)
        tips_desc?.text = item.desc
        binding?.settingContainer?.addView(inflate, params)
        inflate.setOnClickListener(item.click)
        inflate.setBackgroundColor(Color.WHITE)
        inflate.setPadding(DimenHelper.getPixelSize(this, R.dimen.dp_16), 0, DimenHelper.getPixelSize(this, R.dimen.dp_16), 0)
        val logo: ImageView? = inflate.findViewById(R.id.group_setting_avatar)
        // The avatar loads, circle-cropped, only when avatarUrl is set and the row layout has the
        // avatar view; otherwise return@let skips the load.
        item.avatarUrl?.let {
            GlideApp.with(this).load(it).circleCrop().into(logo ?: return@let)
        }
    }

    fun refreshSettingItems() {
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        binding?.settingContainer?.let {
            it.removeAllViews()
        }

        // Label for the cover and background rows when their URL is null or empty; a set URL shows
        // the set label, never the URL itself.
        val skip = "未设置"
        val logoItem = SettingItem().apply {
            layoutRes = R.layout.setting_item_style_avatar
            title = "群头像"
            avatarUrl = GroupChatUtils.getFragmentGroup(this@GroupChatInfoEditFragment)?.avatar_url
            // Uses the default button text and canCut true; the background row passes its own text
            // and canCut false.
            click = ShowFragmentClickListener("/v1/group/avatar", "avatar_url", IMGroupChange.Element.GROUP_AVATAR)
        }
        this.addSettingItem(logoItem)
        addDivider()

        val groupName = SettingItem().apply {
            layoutRes = R.layout.setting_item_style_skip
            title = "群聊名称"
            desc = GroupChatUtils.getFragmentGroup(this@GroupChatInfoEditFragment)?.title
            click = GroupNameClickListener()
        }
        this.addSettingItem(groupName)
        addDivider()

        val groupCover = SettingItem().apply {
            layoutRes = R.layout.setting_item_style_skip
            title = "群封面"
            desc = if (GroupChatUtils.getFragmentGroup(this@GroupChatInfoEditFragment)?.cover_url.isNullOrEmpty()) skip else "已设置"
            click = ShowFragmentClickListener("/v1/group/cover", "cover_url", IMGroupChange.Element.GROUP_COVER, "更换群封面")
        }
        this.addSettingItem(groupCover)
        addDivider()

        val groupBg = SettingItem().apply {
            layoutRes = R.layout.setting_item_style_skip
            title = "聊天背景"
            desc = if (GroupChatUtils.getFragmentGroup(this@GroupChatInfoEditFragment)?.background_url.isNullOrEmpty()) skip else "已设置"
            click = ShowFragmentClickListener("/v1/group/background", "background_url", IMGroupChange.Element.GROUP_CHAT_BACKGROUND, "更换聊天背景", false)
        }
        this.addSettingItem(groupBg)
        addDivider()

        val groupDesc = SettingItem().apply {
            layoutRes = R.layout.setting_item_style_skip
            title = "群介绍"
            // An empty description shows a prompt. Over 15 characters is cut to the first 15 plus
            // "...", so a 20-character text shows 18 characters. Otherwise the text is shown
            // whole. The elvis binds before >, so a null length counts as 0.
            desc = when {
                GroupChatUtils.getFragmentGroup(this@GroupChatInfoEditFragment)?.description.isNullOrEmpty() -> "点击填写群介绍，让大家了解你的群"
                GroupChatUtils.getFragmentGroup(this@GroupChatInfoEditFragment)?.description?.length ?: 0 > 15 ->
                    "${GroupChatUtils.getFragmentGroup(this@GroupChatInfoEditFragment)?.description?.subSequence(0, 15)}..."
                else -> GroupChatUtils.getFragmentGroup(this@GroupChatInfoEditFragment)?.description
            }
            click = GroupDescClickListener()
        }
        // The last row gets no divider after it.
        this.addSettingItem(groupDesc)
    }

    /**
     * Stores the notified group before rebuilding, because every row reads its values from the
     * stored group.
     */
    override fun infoChanged(action: IMGroupChange.Action, options: IMGroupChange.Element, entity: MGCEntity) {
        GroupChatUtils.setFragmentGroup(this, entity.groupDetail)
        refreshSettingItems()
    }

    /**
     * Opens CommonShowFmActivity hosting GroupAvatarPreviewFragment. It passes the server path
     * under the video_url key, the field name, the element type as text, the current group as
     * JSON, the button text and canCut.
     */
    inner class ShowFragmentClickListener(private val serverUrl: String, private val field: String?,
                                          private val type: IMGroupChange.Element, private val btnText: String = "更换头像", private val canCut: Boolean = true) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            val intent = Intent().apply {
                putExtra("video_url", serverUrl)
                putExtra("field", field)
                putExtra("type", type.toString())
                // Serialized at click time, so the opened screen gets the group as stored at that
                // moment.
                putExtra("key_group_info", Gson().toJson(GroupChatUtils.getFragmentGroup(this@GroupChatInfoEditFragment)))
                putExtra("text", btnText)
                putExtra("fragment_name", GroupAvatarPreviewFragment::class.java.name)
                putExtra("extra_not_title", true)
                putExtra("key_can_cut", canCut)
            }

            AppUtils.startActivity(this, CommonShowFmActivity::class.java , intent)
        }
    }

    /**
     * Both edit listeners pass the fragment and the target activity class to
     * GroupChatUtils.startGroupActivity.
     */
    inner class GroupNameClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            GroupChatUtils.startGroupActivity(this@GroupChatInfoEditFragment, GroupNameEditActivity::class.java)
        }
    }

    inner class GroupDescClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            GroupChatUtils.startGroupActivity(this@GroupChatInfoEditFragment, GroupDescEditActivity::class.java)
        }
    }
}
