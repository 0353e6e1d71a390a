/*
 * Lets the user pick chat users and returns their ids to the caller with RESULT_OK, as a String
 * array under "selected_ids". The list fragment in the layout reports each toggle through
 * onUserSelected. That method updates selectedUserIds and the clickability of a "完成" button that
 * the toolbar renderer creates, and updateDoneButtonState then picks the button background from
 * that clickability. The done click handler is attached to doneButton in onCreate, so the renderer
 * must have created the button before that line runs.
 */
package com.zenmerex.im.view.a

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import app.im.newsitem.GroupMemberItemController
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.util.ResourceUtils
import app.util.StatusBarUtils
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.im.R
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer

open class SelectChatUsersActivity : BaseToolbarActivity(), GroupMemberItemController.UserSelectListener {

    /**
     * Keeps ids in the order they were selected. Each selection appends one entry and each
     * deselection removes one entry, so a uid reported as selected twice appears twice.
     */
    val selectedUserIds = mutableListOf<String>()
    var doneButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = "邀请聊天"

        setContentView(R.layout.im_layout_select_chat_users)

        val user_list_fg = supportFragmentManager.findFragmentById(R.id.user_list_fg)
        user_list_fg?.let {
            // Copies the activity's extras so the fragment gets the caller's arguments plus
            // remote_id. When no current user is loaded, remote_id falls back to an empty uid.
            val args = Bundle(intent.extras)
            // The user list fragment receives the current user's uid as "remote_id"
            val uid = loadServer(args, IAccount::class.java).fetchCurUser().value?.uid ?: ""
            args.putString("remote_id", uid)
            it.arguments = args
        }

        doneButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With nothing selected the click does nothing, and the activity stays open
                // without setting a result.
                if (selectedUserIds.isEmpty()) {
                    return
                }

                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("selected_ids", selectedUserIds.toTypedArray())
                })

                finish()
            }
        })

        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
    }

    override fun getToolbarConfig(): BaseToolbar {
        return (super.getToolbarConfig() as CustomToolbar).apply {
            renderer = {viewGroup->
                doneButton = Button(this@SelectChatUsersActivity).apply {
                    setPadding(0, 0, 0, 0)
                    setTextColor(Color.WHITE)
                    text = "完成"
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.dp_13))
                }

                val params = RelativeLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.dp_66), ResourceUtils.getDimensionPixelSize(R.dimen.dp_30))
                params.run {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_16)
                }

                viewGroup.addView(doneButton, params)

                doneButton?.isClickable = false
                updateDoneButtonState()
            }
        }
    }

    override fun onUserSelected(uid: String, selected: Boolean) {
        if (selected) {
            selectedUserIds.add(uid)
        }
        else {
            selectedUserIds.remove(uid)
        }

        doneButton?.run {
            // The button is clickable exactly while at least one id is selected. For example,
            // selecting A and then deselecting A empties the list and makes the button unclickable
            // again.
            isClickable = selectedUserIds.isNotEmpty()
        }

        updateDoneButtonState()
    }

    /**
     * The background depends only on isClickable, so callers must set clickability before calling
     * this, as onUserSelected does.
     */
    fun updateDoneButtonState() {
        doneButton?.run {
            if (isClickable) {
                setBackgroundResource(R.drawable.bg_222222_r6)
            }
            else {
                setBackgroundResource(R.drawable.bg_dddddd_r6)
            }
        }
    }
}
