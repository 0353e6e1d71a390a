/*
 * A screen for editing a chat group's announcement, with an EditText, a character counter and a
 * publish button in the toolbar. The toolbar renderer builds the button, which starts out
 * disabled. Each text change sets the button's clickability from whether the text is empty,
 * recolours it through updatePublishButtonColor and refreshes the count shown against 600. A click
 * launches a coroutine in getScope() that sends the group id and text through
 * IMApi.updateGroupAnnouncement. If ec is 0, it waits 200ms, reports an edit of the group
 * announcement through the IMGroupChange service and closes the screen.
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
import app.util.StatusBarUtils
import com.common.util.dimension
import com.zenmerex.base.BaseToolbarActivity
import app.toolbar.CustomToolbar as DefaultToolbarConfig
import app.toolbar.BaseToolbar as ToolbarConfig
import com.zenmerex.im.getGroup
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import app.network.Http as ServiceRegistry
import com.zenmerex.router.im.IMGroupChange
import com.zenmerex.router.im.MGCEntity
import com.zenmerex.router.loadServer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GroupAnnouncementEditActivity : BaseToolbarActivity() {
    /**
     * Created only inside the toolbar renderer, so it stays null until that renderer has run.
     * Every use goes through safe calls.
     */
    var publishButton: Button? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("编辑群公告")
        setContentView(R.layout.im_layout_group_announcement_edit)
        val edit = findViewById<EditText>(R.id.editTextTextPersonName)
        val inputTextLimitTv = findViewById<TextView>(R.id.input_text_limit_tv)
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                publishButton?.isClickable = s.toString().isNotEmpty()
                updatePublishButtonColor()
                // The counter shows the current length against 600; for example, 12 characters
                // shows 12/600.
                inputTextLimitTv.text = "${s.toString().length}/600"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // The listener is attached only if publishButton already exists here, which means the
        // toolbar renderer must have run before this line.
        publishButton?.setOnClickListener {

            getScope().launch {
                val groupId = this@GroupAnnouncementEditActivity.getGroup()?.group_id ?: ""
                val result = edit.text.toString()
                val response = ServiceRegistry.instance.create(IMApi::class.java).updateGroupAnnouncement(
                        groupId, result
                )
                // A nonzero ec ends the coroutine without reporting the change or finishing, so
                // the screen stays open with the typed text.
                if (response.ec != 0)
                    return@launch

                delay(200)
                loadServer(IMGroupChange::class.java).infoChanged(IMGroupChange.Action.EDIT, IMGroupChange.Element.GROUP_ANNOUNCEMENT,
                        MGCEntity(groupId))
                finish()
            }
        }
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
    }

    override fun getToolbarConfig(): ToolbarConfig {
        val config = super.getToolbarConfig() as DefaultToolbarConfig
        config.renderer = {
            publishButton = Button(this@GroupAnnouncementEditActivity)
            publishButton?.apply {
                setBackgroundColor(Color.TRANSPARENT);
                setTextColor(Color.WHITE)
                setPadding(0, 0, 0, 0)
                text = "发布"
                // Starts unclickable to match the empty edit box, so it is drawn grey.
                isClickable = false
                updatePublishButtonColor()
                setTextSize(TypedValue.COMPLEX_UNIT_PX, this@GroupAnnouncementEditActivity.resources.getDimension(R.dimen.dp_13));
            }

            val layoutParams = RelativeLayout.LayoutParams(R.dimen.dp_66.dimension(), R.dimen.dp_30.dimension()).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                rightMargin = R.dimen.dp_16.dimension()
            }
            it.addView(publishButton, layoutParams)
        }
        return config
    }

    fun updatePublishButtonColor() {
        // Dark #333333 when publishing is possible, grey #999999 otherwise. Both calls are
        // null-safe.
        if (publishButton?.isClickable == true) {
            publishButton?.setTextColor(Color.parseColor("#333333"))
        } else {
            publishButton?.setTextColor(Color.parseColor("#999999"))
        }
    }
}
