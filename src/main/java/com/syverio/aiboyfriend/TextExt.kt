package com.syverio.aiboyfriend

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.util.ResourceUtils
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.scheme.SchemeDispatcher
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The text with characters start until end in the colour colorRes and sizePx pixels high. */
fun String.highlightText(start: Int, end: Int, colorRes: Int, sizePx: Int): SpannableString =
    SpannableString(this).apply {
        setSpan(ForegroundColorSpan(ResourceUtils.getColor(colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSpan(AbsoluteSizeSpan(sizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

/** Times as the companion's pages show them. */
object TimeUtils {
    /** A span of time as m:ss, or h:mm:ss from an hour up: 125000 ms gives "02:05". */
    fun formatDuration(millis: Long): String {
        val seconds = (millis / 1000).coerceAtLeast(0)
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
    }

    fun formatTime(millis: Long): String = formatDuration(millis)

    /** The local day of a moment, as yyyy-MM-dd. */
    fun formatDate(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(millis))
}

/** Text in which the given stretches are links: coloured, and opening their address when tapped. */
object LinkSpanHelper {
    fun buildSpannable(context: Context, content: String, links: List<IAiBoyFriend.Link>?, textSize: Int, color: Int): CharSequence {
        val text = SpannableString(content)
        links.orEmpty().forEach { link ->
            val start = link.start.coerceIn(0, content.length)
            val end = (link.start + link.length).coerceIn(start, content.length)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = SchemeDispatcher.dispatch(link.url)
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color
                    ds.textSize = textSize.toFloat()
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }
}
