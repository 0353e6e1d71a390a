package com.zenmerex.ui

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view for post and content descriptions: its text is folded to a few lines (ending in an
 * ellipsis) until the fold state is lifted, and each text set goes through the text processor,
 * which adds the spans (topics, badges) to it.
 */
class SpannableFoldTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    private var textProcess: ((SpannableStringBuilder) -> Unit)? = null
    private var showMaxLine = FOLDED_LINES
    private var expandSpanClick = false

    init {
        ellipsize = TextUtils.TruncateAt.END
        resetFoldState()
    }

    /** The processor that styles each text set from now on; null sets texts as they are. */
    fun setTextProcess(process: ((SpannableStringBuilder) -> Unit)?) {
        textProcess = process
    }

    /** Sets the current text again, through the current processor. */
    fun refreshText() {
        text = text.toString()
    }

    fun setMShowMaxLine(lines: Int) {
        showMaxLine = lines
        maxLines = lines
    }

    /** Folds the text to its line limit again. */
    fun resetFoldState() {
        maxLines = showMaxLine
    }

    /** Set by a span that took a tap, so that the tap does not click the view as well. */
    fun setExpandSpanClick(clicked: Boolean) {
        expandSpanClick = clicked
    }

    /** The layout width and height (pixels, or MATCH_PARENT / WRAP_CONTENT). */
    fun setSize(width: Float, height: Float) {
        layoutParams?.let {
            it.width = width.toInt()
            it.height = height.toInt()
            layoutParams = it
        }
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        // TextView's constructor sets a text before this class's fields are set; an empty text
        // has nothing for the processor's spans to cover
        val process = textProcess
        if (text.isNullOrEmpty() || process == null) {
            super.setText(text, type)
        } else {
            super.setText(SpannableStringBuilder(text).also(process), BufferType.SPANNABLE)
        }
    }

    override fun performClick(): Boolean {
        if (expandSpanClick) {
            expandSpanClick = false
            return true
        }
        return super.performClick()
    }

    private companion object {
        const val FOLDED_LINES = 3
    }
}
