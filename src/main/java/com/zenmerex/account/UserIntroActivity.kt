/*
 * Lets the user edit a short personal introduction and hand it back to the caller. start passes
 * the current text in the INTRO_STR extra and launches for a result with USER_INTRO_REQUEST_CODE.
 * onCreate fills the edit box from that extra, then attaches a watcher that shows how many of 100
 * characters remain. The toolbar's right action calls saveAndFinish, which returns the text under
 * USER_INTRO_STR with RESULT_OK; leaving any other way sets no result here.
 */
package com.zenmerex.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.zenmerex.base.BaseToolbarActivity
import common.app.ui.navigation.ActivityLauncher
import common.app.ui.toolbar.ToolbarAction
import common.app.ui.toolbar.ToolbarActionBase
import common.base.utils.StatusBarUtils

class UserIntroActivity : BaseToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, -0x1)
        setContentView(getLayoutResId())
        loadIntroFromIntent()
        bindTextWatcher()
    }

    override fun createToolbarAction(): ToolbarActionBase {
        // Recolours the title, then inflates the publish layout into the toolbar's right slot and
        // makes its text view save and close.
        val customizeToolbar: (viewGroup: ViewGroup) -> Unit =
            { viewGroup ->
                val titleView = viewGroup.findViewById<TextView>(R.id.toolbar_title_tv)
                titleView.setTextColor(ContextCompat.getColor(this, R.color.color_333333))

                LayoutInflater.from(this)
                    .inflate(R.layout.connect_publish_toolbar, viewGroup, true)
                    .findViewById<TextView>(R.id.toolbar_right_tv)
                    .setOnClickListener {
                        saveAndFinish()
                    }
            }
        return ToolbarAction(
            title = getString(R.string.account_setting_introduction), createRightAction = customizeToolbar
        )
    }

    /**
     * An absent or empty intro leaves the edit box as the layout defines it.
     */
    fun loadIntroFromIntent() {
        intent.extras?.apply {
            getString(INTRO_STR, "")?.apply {
                if (isNotEmpty()) {
                    findViewById<EditText>(R.id.input_desc_et).setText(this)
                }
            }
        }
    }

    /**
     * The watcher is added after loadIntroFromIntent's setText, so the counter keeps its layout
     * text until the first edit.
     */
    fun bindTextWatcher() {
        findViewById<EditText>(R.id.input_desc_et).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val allInputNum = 100
                    val currentInputNum = s!!.toString()
                    // For example, 30 typed characters give 100 - 30 = 70. The count turns
                    // negative only if the field accepts more than 100 characters.
                    val leftInputNum = allInputNum - currentInputNum.length
                    findViewById<TextView>(R.id.tv_input_num)
                        .text = getString(R.string.introduction_hint_num, leftInputNum)
                }

                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?, start: Int, before: Int, count: Int
                ) {

                }
            }
        )
    }

    /**
     * The text is returned exactly as typed, so a cleared box sends back an empty string rather
     * than no extra.
     */
    fun saveAndFinish() {
        val intent = Intent()
        val desc = findViewById<EditText>(R.id.input_desc_et).text.toString()
        intent.putExtra(USER_INTRO_STR, desc)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun getLayoutResId(): Int {
        return R.layout.account_activity_introduction_layout
    }

    companion object {

        @Keep
        const val INTRO_STR: String = "extra_intro_str"

        /**
         * Passed to startForResult in start, so the edited intro comes back to the caller tagged
         * with this request code.
         */
        @Keep
        const val USER_INTRO_REQUEST_CODE = 1001 // 修改个人简介

        @Keep
        const val USER_INTRO_STR = "user_intro_str"

        /**
         * The caller must be an Activity, because the result is delivered to it through
         * startForResult.
         */
        fun start(activity: Activity, introStr: String) {
            val bundle = Bundle()
            bundle.putString(INTRO_STR, introStr)
            ActivityLauncher.startForResult(
                activity, UserIntroActivity::class.java, bundle, USER_INTRO_REQUEST_CODE
            )
        }
    }
}
