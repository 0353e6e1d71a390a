/*
 * Lets the user pick group members to remove and returns their uids to the caller as an activity
 * result. It hosts GroupMembersFragment, passing the intent extras plus a select-mode flag with
 * admins left out, and the fragment reports each toggle through onUserSelected. The toolbar
 * renderer builds the confirm button. The button's clickability and background follow whether any
 * uid is selected, and pressing it returns the uids under selected_ids and finishes.
 */
package com.zenmerex.im.view.a

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.widget.Button
import android.widget.RelativeLayout
import app.util.ResourceUtils
import app.util.StatusBarUtils
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.im.newsitem.GroupMemberItemController
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.im.R
import com.zenmerex.im.view.fragment.GroupMembersFragment

/**
 * 群成员编辑（删除）
 */
class GroupMemberEditActivity: BaseToolbarActivity(), GroupMemberItemController.UserSelectListener {

    /**
     * The button is created inside the toolbar renderer and stays null until that runs, so every
     * use goes through a null-safe call.
     */
    var confirmButton: Button? = null
    val selectedUids: MutableList<String> = mutableListOf()

    override fun onUserSelected(uid: String, selected: Boolean) {
        if (selected) {
            selectedUids.add(uid)
        } else {
            selectedUids.remove(uid)
        }
        // Clickability also serves as the selected-state flag that updateConfirmButton reads to
        // choose the background.
        confirmButton?.isClickable = selectedUids.isNotEmpty()
        updateConfirmButton()
    }

    fun updateConfirmButton() {
        confirmButton?.let { button ->
            if (button.isClickable) {
                button.setBackgroundResource(R.drawable.bg_222222_r6)
            } else {
                button.setBackgroundResource(R.drawable.bg_dddddd_r6)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = "移除成员"
        setContentView(R.layout.im_layout_group_members)
        val fg = supportFragmentManager.findFragmentById(R.id.user_list_fg) as GroupMembersFragment
        // Copies the incoming extras, so the fragment gets them plus the select-mode flag without
        // changing the intent's own bundle.
        val b = Bundle(intent.extras)
        b.putBoolean("is_show_select_tyle", true)
        fg.setArguments(b)
        fg.includeAdmins = false


        confirmButton?.setOnClickListener {
            // A tap with no selection does nothing and leaves the screen open.
            if (selectedUids.isEmpty()) {
                return@setOnClickListener
            }

            val data = Intent()
            // Uses the same selected_ids key that CreateGroupActivity.start uses for its preset
            // uids.
            data.putExtra("selected_ids", selectedUids.toTypedArray())
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
    }

    /**
     * The renderer adds the confirm button at the toolbar's right edge, centred vertically with a
     * dp_16 right margin and sized from the dp_66 and dp_30 resources.
     */
    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply {
            (this as CustomToolbar).renderer = {
                confirmButton = Button(this@GroupMemberEditActivity)
                confirmButton?.setBackgroundResource(R.drawable.im_member_seletor_performbg)
                confirmButton?.setTextColor(Color.WHITE)
                confirmButton?.setPadding(0, 0, 0, 0)
                confirmButton?.setText("完成")
                confirmButton?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.dp_13))
                val l = RelativeLayout.LayoutParams(
                    ResourceUtils.getDimensionPixelSize(R.dimen.dp_66),
                    ResourceUtils.getDimensionPixelSize(R.dimen.dp_30))
                l.addRule(RelativeLayout.CENTER_VERTICAL)
                l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                l.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_16)
                it.addView(confirmButton, l)
            }
        }
    }
}
