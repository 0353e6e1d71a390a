/*
 * Builds a group-management settings screen at run time by inflating rows into the bound layout's
 * container. initView binds the view, and loadData then appends, in order, section title rows,
 * grey dividers and tappable rows described by SettingItem. Each tappable row looks up the current
 * group through GroupChatUtils only when clicked, so the group is read at tap time rather than
 * when the list is built. addSettingItem and addDivider both write through binding?.container, so
 * they add nothing unless initView has bound a view first.
 */
package com.zenmerex.im.view.fragment

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.databinding.DataBindingUtil

import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.im.R
import com.zenmerex.router.scheme.SchemeDispatcher

import com.zenmerex.im.GroupChatUtils
import com.zenmerex.im.databinding.GroupChatManageBinding
import app.util.ResourceUtils as DimenHelper

class GroupChatManageFragment : BaseTabOptionSimpleFragment() {

    /**
     * Null until initView binds the view; every add call reaches the container through safe calls
     * on it.
     */
    private var binding: GroupChatManageBinding? = null

    override fun getLayoutId() = R.layout.fragment_group_chat_manage

    override fun initView(view: View?) {
        // Stays null when the view is null, and then later rows are silently not added.
        binding = view?.let { DataBindingUtil.bind<GroupChatManageBinding>(it) }
    }

    override fun loadData() {
        // Rows appear in the order their add calls run, so moving a block moves that row on
        // screen.
        SettingItem().apply {
            layoutRes = R.layout.setting_item_style_skip
            title = "编辑群资料"
            topMargin = DimenHelper.dimenPx(this, R.dimen.dp_20)
            click = View.OnClickListener {
                // If no group is found or the fragment has no activity, the tap does nothing.
                GroupChatUtils.getGroup(this@GroupChatManageFragment)?.let { info ->
                    activity?.application?.let { application ->
                        GroupChatUtils.openGroupInfoEdit(
                            application,
                            info
                        )
                    }
                }
            }
        }.run {
            addSettingItem(this)
        }
        SettingItem().apply {
            layoutRes = R.layout.setting_item_style_title
            title = "成员管理"
            topMargin = DimenHelper.dimenPx(this, R.dimen.dp_20)
        }.run {
            addSettingItem(this)
        }
        addDivider()
        SettingItem().apply {
            layoutRes = R.layout.setting_item_style_skip
            title = "成员管理"
            click = View.OnClickListener {
                GroupChatUtils.getGroup(this@GroupChatManageFragment)?.let { info ->
                    activity?.application?.let { application ->
                        GroupChatUtils.openMemberManage(
                            application,
                            info
                        )
                    }
                }
            }
        }.run {
            addSettingItem(this)
        }
        SettingItem().apply {
            layoutRes = R.layout.setting_item_style_title
            title = "加群设置"
            topMargin = DimenHelper.dimenPx(this, R.dimen.dp_20)
        }.run {
            addSettingItem(this)
        }
        addDivider()
        SettingItem().apply {
            layoutRes = R.layout.setting_item_style_skip
            title = "加群方式"
            click = View.OnClickListener {
                // orEmpty turns a missing group or join_setting into an empty string before it is
                // dispatched.
                SchemeDispatcher.dispatch(GroupChatUtils.getGroup(this@GroupChatManageFragment)?.join_setting.orEmpty())
            }
        }.run {
            addSettingItem(this)
        }
        SettingItem().apply {
            layoutRes = R.layout.setting_item_style_title
            title = "群设置"
            topMargin = DimenHelper.dimenPx(this, R.dimen.dp_20)
        }.run {
            addSettingItem(this)
        }
        addDivider()
        SettingItem().apply {
            layoutRes = R.layout.setting_item_style_skip
            title = "添加话题、表情包"
            click = View.OnClickListener {
                SchemeDispatcher.dispatch(GroupChatUtils.getGroup(this@GroupChatManageFragment)?.bind_setting.orEmpty())
            }
        }.run {
            addSettingItem(this)
        }
        addDivider()
    }

    /**
     * Draws the line as a white strip with 16dp side padding holding a grey view that fills it, so
     * the grey is inset from both edges while the white keeps the row background continuous.
     */
    fun addDivider() {
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // White wrapper with horizontal padding so the grey line is inset
        val dividerWrap = RelativeLayout(activity).apply {
            setBackgroundColor(Color.WHITE)
            setPadding(
                DimenHelper.dimenPx(this@GroupChatManageFragment, R.dimen.dp_16),
                0,
                DimenHelper.dimenPx(this@GroupChatManageFragment, R.dimen.dp_16),
                0
            )
        }
        // The wrapper's 0.5dp height sets the line thickness; the inner view only fills it.
        val dividerWrapParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            DimenHelper.dimenPx(this, R.dimen.dp_0_5)
        )
        val divider = View(activity).apply {
            setBackgroundColor(Color.parseColor("#DDDDDD"))
        }
        dividerWrap.addView(divider, params)
        binding?.container?.addView(dividerWrap, dividerWrapParams)
    }

    /**
     * Every row gets the same fixed 55dp height and its record's top margin, whatever layout style
     * it uses.
     */
    fun addSettingItem(record: SettingItem) {
        val aligner = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            DimenHelper.dimenPx(this, R.dimen.dp_55)
        )
        aligner.topMargin = record.topMargin
        // attachToRoot is false, so the params passed to addView below replace whatever the layout
        // root declared.
        val view = LayoutInflater.from(activity)
            .inflate(record.layoutRes, binding?.container, false)
        // Lookups are nullable, so a layout style without a title, description or switch view
        // skips that field.
        view.findViewById<TextView?>(R.id.group_setting_tips_title)?.text = record.title
        view.findViewById<TextView?>(R.id.group_setting_tips_desc)?.text = record.desc
        binding?.container?.addView(view, aligner)
        // A null click leaves the row without a listener, as for the title rows.
        view.setOnClickListener(record.click)
        view.setBackgroundColor(Color.WHITE)
        // This replaces any padding set in the inflated layout.
        view.setPadding(
            DimenHelper.dimenPx(this, R.dimen.dp_16),
            0,
            DimenHelper.dimenPx(this, R.dimen.dp_16),
            0
        )
        view.findViewById<ImageView?>(R.id.group_setting_switch)?.setImageResource(record.iconRes)
    }

    /**
     * Read once by addSettingItem, so changing an item later does not reach a row already added.
     */
    class SettingItem {
        var title: String? = null
        var desc: String? = null
        var click: View.OnClickListener? = null
        var topMargin = 0
        var layoutRes = 0
        var iconRes = 0
    }
}
