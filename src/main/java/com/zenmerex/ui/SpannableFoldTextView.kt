package com.zenmerex.ui

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.zenmerex.dynamic.R

/**
 * A text view for post texts: the text process adds its spans (topics) to the text before it is
 * shown; a text longer than mShowMaxLine lines is folded to them, ending in a tap-to-expand mark.
 * A tap on a span inside the text marks itself with setExpandSpanClick(true), so that the view's
 * own click (open the post) doesn't run for it.
 */
class SpannableFoldTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var mShowMaxLine = 3
    private var textProcess: ((SpannableStringBuilder) -> Unit)? = null
    private var expandSpanClick = false
    private var expanded = false
    private var folded = false
    private var fullText: CharSequence = ""

    fun setMShowMaxLine(lines: Int) {
        mShowMaxLine = lines
        requestLayout()
    }

    fun setTextProcess(process: ((SpannableStringBuilder) -> Unit)?) {
        textProcess = process
    }

    fun setExpandSpanClick(clicked: Boolean) {
        expandSpanClick = clicked
    }

    fun resetFoldState() {
        expanded = false
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        val built = SpannableStringBuilder(text ?: "")
        textProcess?.invoke(built)
        fullText = built
        folded = false
        super.setText(built, type)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val shown = layout ?: return
        if (expanded || folded || shown.lineCount <= mShowMaxLine) return
        val mark = context.getString(R.string.posts_fold_expand)
        val end = (shown.getLineEnd(mShowMaxLine - 1) - mark.length - 1).coerceAtLeast(0)
        val shortText = SpannableStringBuilder(fullText.subSequence(0, end)).append("…")
        val markStart = shortText.length
        shortText.append(mark).setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                expandSpanClick = true
                expanded = true
                super@SpannableFoldTextView.setText(fullText, BufferType.SPANNABLE)
            }
        }, markStart, shortText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        folded = true
        super.setText(shortText, BufferType.SPANNABLE)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun performClick(): Boolean {
        if (expandSpanClick) {
            expandSpanClick = false
            return true
        }
        return super.performClick()
    }
}
