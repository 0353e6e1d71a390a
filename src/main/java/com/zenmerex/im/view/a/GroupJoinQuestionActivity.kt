/*
 * Shows a group's join questions, collects one answer per question and submits them to the server.
 * onCreate reads the cached group's join_qas and builds one input row per question with
 * addQuestionInput, keeping answers index-aligned with the rows. Each row writes into its own slot
 * and decides again whether the toolbar submit button, created in getToolbarConfig, may be
 * clicked. On a successful submit it shows a toast, runs joinCallback and closes.
 */
package com.zenmerex.im.view.a

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.im.R
import com.zenmerex.im.model.IMApi
import kotlinx.coroutines.launch
import app.util.AppUtils
import app.util.ResourceUtils as DimenHelper
import app.util.ResourceUtils as DimensionUtils
import app.util.StatusBarUtils
import app.network.Http as ServiceRegistry
import app.toolbar.CustomToolbar as DefaultToolbarConfig
import app.toolbar.BaseToolbar as ToolbarConfig
import com.zenmerex.im.GroupChatUtils
import org.json.JSONArray
import app.util.ViewUtils

class GroupJoinQuestionActivity : BaseToolbarActivity() {
    /**
     * Null until the toolbar renderer creates it; its clickable flag serves as the enabled state.
     */
    var submitButton: Button? = null
    /**
     * One entry per question in join_qas order; each starts empty and is overwritten by its
     * matching input.
     */
    val answers = mutableListOf<String>()
    /**
     * Optional hook run after a successful submit and before the page closes; nothing in this
     * class assigns it.
     */
    var joinCallback: (() -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = "验证信息"
        setContentView(R.layout.im_layout_group_join_question_input)
        submitButton?.setOnClickListener {
            getScope().launch {

                val group = GroupChatUtils.getGroup(this@GroupJoinQuestionActivity)
                // Falls back to an empty id when no cached group is found.
                val id = group?.group_id ?: ""
                // Answers are sent as a JSON array string
                val answerStr = JSONArray(answers).toString()
                // For three questions with only the second answered, the array sent keeps all
                // three positions, two of them empty strings.
                val api = ServiceRegistry.create(IMApi::class.java)
                val response = api.submitJoinAnswers(id, answerStr)
                // Only ec 0 counts as success; otherwise the page stays open and the answers are
                // kept.
                if (response.ec == 0) {
                    AppUtils.showToast(this@GroupJoinQuestionActivity, "加入成功")
                    joinCallback?.invoke()
                    finish()
                }
            }
        }

        StatusBarUtils.setStatusBarColor(this, Color.WHITE)

        val container = findViewById<LinearLayout>(R.id.question_container)

        val group = GroupChatUtils.getGroup(this@GroupJoinQuestionActivity)
        // index goes up after each use, so the first question gets slot 0, matching the entry just
        // added.
        var index = 0
        group?.join_qas?.let {
            for (qa in it) {
                // The slot is added before its row, so answers[index] already exists when that
                // row's watcher fires.
                answers.add("")
                addQuestionInput(container, qa.q, index++)
            }
        }
        // Disables the button again, since setting a click listener makes a view clickable.
        submitButton?.isClickable = false
    }

    /**
     * Inflates one question row, rounds the answer box's corners and appends the row with top and
     * bottom margins from the dp_20 and dp_10 resources; index must be a valid slot in answers.
     */
    fun addQuestionInput(container: LinearLayout?, question: String?, index: Int) {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.view_question_input, container, false)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val titleView = view.findViewById<TextView>(R.id.question_title_tv)
        val answerInput = view.findViewById<EditText>(R.id.question_answer_tv)
        ViewUtils.setRoundedBackground(answerInput, DimenHelper.toPx(this, R.dimen.dp_3))
        answerInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Writes into the captured slot, so each row only ever updates its own answer.
                answers[index] = answerInput.text.toString()
                // Submitting needs at least one non-empty answer, not all of them: answers of ""
                // and "a" enable it, while two empty answers disable it.
                submitButton?.isClickable = answers.any { !it.isNullOrEmpty() }
                // Runs after the flag change, because the color reads that flag.
                updateSubmitButtonColor()
            }
        })
        titleView.text = question
        lp.topMargin = DimenHelper.toPx(this, R.dimen.dp_20)
        lp.bottomMargin = DimenHelper.toPx(this, R.dimen.dp_10)
        container?.addView(view, lp)
    }

    /**
     * Replaces the toolbar content with a right-aligned submit button sized from the dp_66 and
     * dp_30 resources; it starts unclickable and colored to match. The cast assumes the base
     * config is a CustomToolbar.
     */
    override fun getToolbarConfig(): ToolbarConfig {
        return super.getToolbarConfig().apply {
            (this as DefaultToolbarConfig).renderer = {
                submitButton = Button(this@GroupJoinQuestionActivity)
                submitButton?.apply {
                    setBackgroundColor(Color.TRANSPARENT)
                    setTextColor(Color.WHITE)
                    setPadding(0, 0, 0, 0)
                    text = "提交"
                    isClickable = false

                    updateSubmitButtonColor()
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        this@GroupJoinQuestionActivity.resources.getDimension(R.dimen.dp_13)
                    )
                }
                val lp = RelativeLayout.LayoutParams(
                    DimensionUtils.dimenToPx(R.dimen.dp_66),
                    DimensionUtils.dimenToPx(R.dimen.dp_30)
                )
                lp.addRule(RelativeLayout.CENTER_VERTICAL)
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                lp.rightMargin = DimensionUtils.dimenToPx(R.dimen.dp_16)
                it.addView(submitButton, lp)
            }
        }
    }

    /**
     * The text color depends only on the clickable flag, so call this after each change to that
     * flag.
     */
    fun updateSubmitButtonColor() {
        if (submitButton?.isClickable == true) {
            submitButton?.setTextColor(Color.parseColor("#333333"))
        } else {
            submitButton?.setTextColor(Color.parseColor("#999999"))
        }
    }
}
