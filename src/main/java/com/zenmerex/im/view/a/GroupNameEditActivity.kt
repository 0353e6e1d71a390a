/*
 * Edits a group name with a live length counter and a toolbar save button that returns the new
 * text to the caller. The toolbar renderer creates the button unclickable. The text watcher
 * enables it only when the text differs from the starting title and is not empty, and refreshUi
 * mirrors that state in the background. Pressing save sends key_title back with RESULT_OK and
 * finishes.
 */
package com.zenmerex.im.view.a

import android.app.Activity
import android.content.Intent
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
import app.util.getDimensionPixelSize
import app.toolbar.CustomToolbar
import app.toolbar.BaseToolbar
import com.zenmerex.im.R

class GroupNameEditActivity : com.zenmerex.base.BaseToolbarActivity() {
    var saveButton : Button? = null
    /**
     * The background follows isClickable: dark when saving is allowed, light otherwise. It is also
     * called right after the button is created, so the button starts light.
     */
    fun refreshUi() {
        if (saveButton?.isClickable == true) {
            saveButton?.setBackgroundResource(R.drawable.bg_222222_r6)
        } else {
            saveButton?.setBackgroundResource(R.drawable.bg_dddddd_r6)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caller must supply key_title; the !! throws when it is missing.
        val title = intent.getStringExtra("key_title")!!
        setContentView(R.layout.im_layout_group_name_edit)
        val editText = findViewById<EditText>(R.id.editTextTextPersonName)
        val textView = findViewById<TextView>(R.id.input_text_limit_tv)
        editText.setText(title)
        // The cursor and counter are capped at 10, so a 14-character title shows 10/10 with the
        // cursor at index 10. The watcher is added after setText, so the first edit shows the true
        // length, such as 13/10.
        editText.setSelection(Math.min(title.length, 10))
        textView.text = "${Math.min(title.length, 10)}/10"
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                // Reverting to the original title or clearing the field turns save off again.
                saveButton?.isClickable = text != title && text.isNotEmpty()
                textView.text = "${text.length}/10"
                refreshUi()
            }
        })
        // If the renderer has not created the button yet, this listener is not attached.
        saveButton?.setOnClickListener {
            val intent = Intent()
            intent.putExtra("key_title", editText.text.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
    }

    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply {
            (this as CustomToolbar).renderer = {

                saveButton = Button(this@GroupNameEditActivity).apply {
                   setBackgroundResource(R.drawable.im_member_seletor_performbg)
                   setTextColor(Color.WHITE)
                   setPadding(0,0,0,0)
                   text = "保存"
                   // Save stays off until an edit differs from the title.
                   isClickable = false
                }
                refreshUi()
                saveButton?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.dp_13))
                it.addView(saveButton, RelativeLayout.LayoutParams(
                    R.dimen.dp_66.getDimensionPixelSize(),
                    R.dimen.dp_30.getDimensionPixelSize()
                ).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    rightMargin = R.dimen.dp_16.getDimensionPixelSize()
                })
            }
        }
    }
}
