package com.zenmerex.ui

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

/**
 * A row of one-digit boxes for an SMS code. Typing moves on to the next box, deleting in an empty
 * box goes back; the listener hears whether the code is complete after every change.
 */
class VerificationCodeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    enum class InputType(val value: Int) {
        NUMBER(android.text.InputType.TYPE_CLASS_NUMBER),
        TEXT(android.text.InputType.TYPE_CLASS_TEXT)
    }

    interface OnCodeFinishListener {
        /** The code is not complete yet: content holds what was typed so far. */
        fun showRefetchButton(view: View?, content: String?)

        /** Every box holds a character: content is the whole code. */
        fun showLoginButton(view: View?, content: String)
    }

    private val boxes = List(CODE_LENGTH) { EditText(context) }
    private var listener: OnCodeFinishListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val margin = resources.getDimensionPixelSize(R.dimen.account_code_box_margin)
        boxes.forEachIndexed { index, box ->
            box.gravity = Gravity.CENTER
            box.filters = arrayOf(InputFilter.LengthFilter(1))
            box.setBackgroundResource(R.drawable.account_code_box)
            box.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    if (!s.isNullOrEmpty() && index < CODE_LENGTH - 1) boxes[index + 1].requestFocus()
                    notifyListener()
                }
            })
            box.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN && box.text.isEmpty() && index > 0) {
                    boxes[index - 1].setText("")
                    boxes[index - 1].requestFocus()
                    true
                } else {
                    false
                }
            }
            addView(box, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(margin, 0, margin, 0) })
        }
    }

    fun setmEtTextColor(color: Int) = boxes.forEach { it.setTextColor(color) }

    fun setmEtTextSize(px: Float) = boxes.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, px) }

    fun setmEtInputType(type: InputType) = boxes.forEach { it.inputType = type.value }

    fun setOnCodeFinishListener(listener: OnCodeFinishListener) {
        this.listener = listener
    }

    /** Empties the boxes and puts the cursor in the first. */
    fun refresh() {
        boxes.forEach { it.setText("") }
        boxes[0].requestFocus()
    }

    private fun notifyListener() {
        val code = boxes.joinToString("") { it.text.toString() }
        if (code.length == CODE_LENGTH) {
            listener?.showLoginButton(this, code)
        } else {
            listener?.showRefetchButton(this, code)
        }
    }

    companion object {
        /** The backend's SMS codes have six digits. */
        const val CODE_LENGTH = 6
    }
}
