/*
 * Lets the user answer the group's first join question and sends that answer as a join request.
 * The toolbar renderer builds the submit button. A text watcher enables the button only while the
 * input has text, and updateButtonTextColor shows that state in grey shades. Pressing submit posts
 * the group id and a one-element JSON answer list through IMApi in a coroutine, then closes the
 * screen on success.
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

import com.google.gson.Gson
import app.util.AppUtils
import com.zenmerex.base.BaseToolbarActivity
import app.toolbar.CustomToolbar as DefaultToolbarConfig
import app.toolbar.BaseToolbar as ToolbarConfig
import app.network.Http as ServiceRegistry
import com.zenmerex.im.GroupChatUtils
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi

import app.util.ResourceUtils as DimensionUtils
import app.util.StatusBarUtils
import kotlinx.coroutines.launch

class GroupJoinVerityActivity : BaseToolbarActivity() {
    /**
     * Created inside the toolbar renderer rather than in onCreate, so every access uses ?. and
     * does nothing while it is still null.
     */
    var submitButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("验证信息")
        setContentView(R.layout.im_layout_group_announcement_edit)
        val editText = findViewById<EditText>(R.id.editTextTextPersonName)
        val textLimit = findViewById<TextView>(R.id.input_text_limit_tv)
        val questionTitle = findViewById<TextView>(R.id.question_title_tv)

        val group = GroupChatUtils.getActivityGroup(this)
        // Only the first entry of join_qas is shown; with no group or no questions the title stays
        // empty.
        questionTitle.text = group?.join_qas?.firstOrNull()?.q ?: ""
        editText.hint = "请填写验证信息"
        textLimit.text = ""

        editText.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Clickability follows whether the input holds any text, and the color is then
            // refreshed to match it.
            override fun afterTextChanged(s: Editable?) {
                submitButton?.isClickable = s.toString().isNotEmpty()
                updateButtonTextColor()
            }

        })

        submitButton?.setOnClickListener {
            getScope().launch {
                val groupInfo = GroupChatUtils.getActivityGroup(this@GroupJoinVerityActivity)
                // A missing group or group_id becomes an empty-string id; the request is still
                // sent.
                val id = "${groupInfo?.group_id ?: ""}"
                // The answer goes out as a JSON array holding one string, so input abc becomes
                // ["abc"].
                val answers = Gson().toJson(listOf(editText.text.toString()))
                val service = ServiceRegistry.create(IMApi::class.java)
                val model = service.applyJoinGroup(id, answers)
                // Only ec 0 counts as success. On success it shows the toast and finishes; any
                // other code leaves the screen open.
                if (model.ec == 0) {
                    AppUtils.toast(this@GroupJoinVerityActivity, "验证信息已发送")
                    finish()
                }
            }
        }
        // setOnClickListener makes a view clickable, so clickability is switched off again here to
        // keep submit disabled until text is entered.
        submitButton?.isClickable = false
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
    }

    override fun getToolbarConfig(): ToolbarConfig {
        // The cast throws if the base class returns a toolbar config of another type.
        val config = super.getToolbarConfig() as DefaultToolbarConfig
        config.renderer = { container ->
            submitButton = Button(this)
            submitButton?.run {
                setBackgroundColor(Color.TRANSPARENT)
                setTextColor(Color.WHITE)
                setPadding(0, 0, 0, 0)
                text = "提交"
                isClickable = false
                // Runs after isClickable is set to false, so the white set above is replaced by
                // the disabled grey.
                updateButtonTextColor()
                setTextSize(TypedValue.COMPLEX_UNIT_PX, this@GroupJoinVerityActivity.resources.getDimension(R.dimen.dp_13))
            }

            val params = RelativeLayout.LayoutParams(
                DimensionUtils.getPixelSize(R.dimen.dp_66),
                DimensionUtils.getPixelSize(R.dimen.dp_30)
            )
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.rightMargin = DimensionUtils.getPixelSize(R.dimen.dp_16)
            container.addView(submitButton, params)
        }
        return config
    }

    /**
     * Dark grey marks the clickable state and light grey the disabled one.
     */
    fun updateButtonTextColor() {
        if (submitButton?.isClickable == true) {
            submitButton?.setTextColor(Color.parseColor("#333333"))
        } else {
            submitButton?.setTextColor(Color.parseColor("#999999"))
        }
    }
}
