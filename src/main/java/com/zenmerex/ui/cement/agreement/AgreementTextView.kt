package com.zenmerex.ui.cement.agreement

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.sections.span.ResultCallback
import com.zenmerex.router.scheme.SchemeGoto
import com.zenmerex.ui.R

/**
 * A text in which some parts are links (the agreements a user accepts, the topics of a post). A
 * tapped link goes to the listener set with setAgreementClickListener (its url as the message),
 * or else opens its url as an app scheme.
 */
class AgreementTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /** A link: the part of the text it covers, where it leads, and its colour. */
    class Agreement @JvmOverloads constructor(
        val text: String,
        val url: String,
        @ColorRes val color: Int = R.color.color_C7B370
    )

    /** The whole text, its links, the colour of the rest, and whether the links are bold. */
    class AgreementData @JvmOverloads constructor(
        val content: String,
        val agreements: List<Agreement>,
        @ColorRes val color: Int = R.color.color_999999,
        val bold: Boolean = false
    )

    private var listener: ResultCallback? = null

    fun setAgreementClickListener(listener: ResultCallback?) {
        this.listener = listener
    }

    fun setAgreementData(data: AgreementData) {
        setTextColor(ContextCompat.getColor(context, data.color))
        val text = SpannableString(data.content)
        for (agreement in data.agreements) {
            val start = data.content.indexOf(agreement.text)
            if (start < 0) continue
            text.setSpan(LinkSpan(agreement, data.bold), start, start + agreement.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        setText(text)
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = Color.TRANSPARENT
    }

    private inner class LinkSpan(val agreement: Agreement, val bold: Boolean) : ClickableSpan() {
        override fun onClick(widget: View) {
            listener?.onResult(agreement.text, agreement.url, true) ?: SchemeGoto.handleSchemeGoto(agreement.url)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(context, agreement.color)
            ds.isUnderlineText = false
            if (bold) ds.typeface = Typeface.DEFAULT_BOLD
        }
    }
}
