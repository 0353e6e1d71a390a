/*
 * Lets a member edit the cached group's description and save it to the server. onCreate fills an
 * EditText from the cached group and keeps a character counter and the save button's clickable
 * state in step with the text. On save it sends the text through IMApi; on success it updates the
 * cached group, notifies the IMGroupChange service and closes. The save button is created by the
 * toolbar renderer in getToolbarConfig and is null until then, so onCreate reaches it only through
 * safe calls.
 */
package com.zenmerex.im.view.a

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.loadServer
import kotlinx.coroutines.launch
import app.util.ResourceUtils as DimensionUtils
import app.util.StatusBarUtils
import app.network.Http as ServiceRegistry
import app.toolbar.CustomToolbar as DefaultToolbarConfig
import app.toolbar.BaseToolbar as ToolbarConfig
import com.zenmerex.im.GroupChatUtils

class GroupDescEditActivity : BaseToolbarActivity() {
    /**
     * Null until the toolbar renderer creates it; its clickable flag serves as the enabled state
     * that updateSaveButtonColor reads.
     */
    var saveButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once, before inflating, so the same value seeds the text, the cursor and the
        // counter, and later tells whether the text really changed.
        val oldDesc = GroupChatUtils.getGroup(this)?.description
        setContentView(R.layout.im_layout_group_desc_edit)
        val editText = findViewById<EditText>(R.id.editTextTextPersonName)
        val textLimit = findViewById<TextView>(R.id.input_text_limit_tv)
        editText.setText(oldDesc)
        // Puts the cursor after the existing text; a null description gives position 0.
        editText.setSelection(oldDesc?.length ?: 0)
        // The initial counter is capped, so a 20-character description shows 20/150 and a
        // 200-character one shows 150/150.
        textLimit.text = "${(oldDesc?.length ?: 0).coerceAtMost(150)}/150"
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val input = s.toString()
                // Saving needs non-empty text that differs from the stored description; with a
                // null description any non-empty text qualifies, and typing back the exact old
                // text disables the button again.
                saveButton?.isClickable = input != oldDesc && input.isNotEmpty()
                textLimit.text = "${input.length}/150"
                // Must run after the clickable update, because the color is derived from that
                // flag.
                updateSaveButtonColor()
            }
        })

        saveButton?.setOnClickListener {
            getScope().launch {
                // Falls back to an empty id when no cached group is found.
                val id = GroupChatUtils.getGroup(this@GroupDescEditActivity)?.group_id ?: ""
                val input = editText.text.toString()
                val api = ServiceRegistry.create(IMApi::class.java)
                val response = api.editGroupDesc(id, input)
                // Only ec 0 counts as success; any other code leaves the page open with the typed
                // text kept.
                if (response.ec == 0) {
                    // The cached group is updated first, so the group detail sent with the change
                    // event already holds the new description.
                    GroupChatUtils.getGroup(this@GroupDescEditActivity)?.description = input
                    loadServer(IMGroupChange::class.java).infoChanged(
                        IMGroupChange.Action.EDIT,
                        IMGroupChange.Element.GROUP_DESC,
                        MGCEntity(id).apply {
                            groupDetail = GroupChatUtils.getGroup(this@GroupDescEditActivity)
                        }
                    )
                    finish()
                }
            }
        }
        // Setting a click listener makes the button clickable; it stays disabled until the text changes
        saveButton?.isClickable = false

        StatusBarUtils.setStatusBarColor(this, Color.WHITE)

    }

    /**
     * Replaces the toolbar content with a right-aligned save button sized from the dp_66 and dp_30
     * resources, with a dp_16 right margin; it starts unclickable and colored to match. The cast
     * assumes the base config is a CustomToolbar.
     */
    override fun getToolbarConfig(): ToolbarConfig {
        return super.getToolbarConfig().apply {
            (this as DefaultToolbarConfig).renderer = {
                saveButton = Button(this@GroupDescEditActivity)
                saveButton?.apply {
                    setBackgroundColor(Color.TRANSPARENT)
                    setTextColor(Color.WHITE)
                    setPadding(0, 0, 0, 0)
                    text = "保存"
                    isClickable = false

                    updateSaveButtonColor()
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        this@GroupDescEditActivity.resources.getDimension(R.dimen.dp_13)
                    )
                }
                val lp = RelativeLayout.LayoutParams(
                    DimensionUtils.dimenToPx(R.dimen.dp_66),
                    DimensionUtils.dimenToPx(R.dimen.dp_30)
                )
                lp.addRule(RelativeLayout.CENTER_VERTICAL)
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                lp.rightMargin = DimensionUtils.dimenToPx(R.dimen.dp_16)
                it.addView(saveButton, lp)
            }
        }
    }

    /**
     * The text color depends only on the clickable flag, one color when clickable and another
     * otherwise, so call this after every change to that flag.
     */
    fun updateSaveButtonColor() {
        if (saveButton?.isClickable == true) {
            saveButton?.setTextColor(Color.parseColor("#333333"))
        } else {
            saveButton?.setTextColor(Color.parseColor("#999999"))
        }
    }
}
