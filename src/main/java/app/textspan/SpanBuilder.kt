/*
 * Builds styled Spannable text for comments and captions: coloured or clickable ranges, emoji tags
 * replaced by scaled drawable images, mention ranges that open a user page, and a grey timestamp
 * suffix. The emoji work is shared: emojiPattern finds candidate tokens,
 * MemeRepository.findMemeResId maps each one to a drawable, and createEmojiImageSpan wraps the
 * scaled bitmap in an ImageSpan. Mention offsets come from AtUserInfo.start and end and are
 * clamped to the text before a MentionSpan is set. The simple builders return an empty
 * SpannableString for null or empty text.
 */
package app.textspan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import app.emoji.MemeRepository
import app.navigation.ActivityUtils
import app.util.ResourceUtils
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.collection.IFavoriteInfo
import com.zenmerex.router.comment.AtUserInfo
import com.zenmerex.router.loadServer
import com.zenmerex.ui.R
import java.util.regex.Pattern

object SpanBuilder {

    /**
     * Matches a bracketed run of CJK ideographs or word characters, such as [abc]. It also matches
     * a single symbol from two supplementary-plane ranges, written as surrogate pairs, or from the
     * U+2600–U+27FF block. Only bracketed tokens can match a name in MemeRepository's table; other
     * matches find no drawable and stay as text.
     */
    private val emojiPattern = Pattern.compile("\\[([\u4e00-\u9fa5\\w])+\\]|[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]")


    fun buildColorSpan(text: String?, startAt: Int?, endAt: Int?, color: Int?) : Spannable {
        if (text == null || text.isEmpty()) {
            return SpannableString("")
        }
        val spannable = SpannableString(text)
        if (startAt != null && endAt != null && color != null) {
            // A span is set only when 0 <= startAt < endAt <= text.length; otherwise, or when any
            // argument is null, the plain text is returned. The color goes through
            // ResourceUtils.getColor before use.
            if (text.length >= endAt && text.length >= startAt && startAt >= 0 && endAt >= 0 && endAt > startAt && endAt <= text.length) {
                spannable.setSpan(ForegroundColorSpan(ResourceUtils.getColor(color)), startAt, endAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return spannable
    }

    class FavoriteSpan(
        private var favoriteId: String?,
        private var color: Int?
    ): ClickableSpan() {
        /**
         * A null favoriteId makes the click a no-op; otherwise IFavoriteInfo.start receives it.
         */
        override fun onClick(widget: View) {
            this.favoriteId?.let {
                loadServer(IFavoriteInfo::class.java).start(it)
            }
        }

        /**
         * Replaces ClickableSpan's default link styling: it keeps the current text colour unless
         * one was given, forces a normal typeface and removes the underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            this.color?.let {
                ds.color = it
            }
            ds.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            ds.isUnderlineText = false
        }
    }

    fun buildClickableSpan(text: String?, startAt: Int?, endAt: Int?, color: Int?, favoriteId: String?) : Spannable {
        if (text == null || text.isEmpty()) {
            return SpannableString("")
        }
        val spannable = SpannableString(text)
        if (startAt != null && endAt != null && color != null) {
            if (text.length >= endAt && text.length >= startAt && startAt >= 0 && endAt >= 0 && endAt > startAt && endAt <= text.length) {
                // Uses the same range rule as buildColorSpan. A null color skips the span even
                // when favoriteId is set, and the resolved colour is what FavoriteSpan paints.
                spannable.setSpan(FavoriteSpan(favoriteId, ResourceUtils.getColor(color)), startAt, endAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return spannable
    }

    @Synchronized
    fun buildCommentSpannable(context: Context?, startAt: Int, endAt: Int, text: String?, atUsers: List<AtUserInfo>, size: Int, timeStr: String, sp: Int) : Spannable {
        val builder = SpannableStringBuilder()
        // The meteor_two_blank string is appended after any text, so the body always ends with it,
        // and a null or empty text becomes just that string.
        val textValue = if (text == null || text.isEmpty()) {
            ResourceUtils.getString(R.string.meteor_two_blank)
        } else {
            text + ResourceUtils.getString(R.string.meteor_two_blank)
        }

        if ((textValue == null || textValue.isEmpty()) && timeStr.isEmpty()) {
            return builder
        }

        var timeSpannable: SpannableString? = null
        if (timeStr.isNotEmpty()) {
            timeSpannable = SpannableString(timeStr)
            timeSpannable.setSpan(
                ForegroundColorSpan(ResourceUtils.getColor(R.color.color_999999)),
                0,
                timeStr.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The true flag makes sp a size in density-independent pixels.
            timeSpannable.setSpan(
                AbsoluteSizeSpan(sp, true),
                0,
                timeStr.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        if (textValue != null) {
            // Both offsets must be below the suffixed length; otherwise the whole result,
            // timestamp included, is empty. Because of the suffix, endAt may equal the original
            // text length when that suffix is not empty.
            if (endAt >= textValue.length || startAt >= textValue.length) {
                return builder
            }
            // The text splits at endAt: the prefix gets the grey range [startAt, endAt), and
            // everything after endAt becomes content.
            val current = textValue.substring(0, endAt)
            var currentSpannable = SpannableString(current)
            if (startAt >= 0 && endAt >= 0 && endAt > startAt && endAt <= current.length) {
                currentSpannable.setSpan(
                    ForegroundColorSpan(
                        Color.parseColor(
                            "#999999"
                        )
                    ), startAt, endAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // Emoji and mention offsets below are relative to content, not to the full text. For
            // example, with endAt 4, a mention at full-text index 7 needs start 3.
            val content = textValue.substring(endAt, textValue.length)
            val matcher = emojiPattern.matcher(content)
            var mainSpannable = SpannableString(content)

            // Each match calls findMemeResId, which parses the meme table again. With a null
            // context no image spans are set, but the scan still runs.
            while (matcher.find()) {
                val emotionKey = matcher.group()
                val resId = MemeRepository.findMemeResId(emotionKey)
                if (resId != -1) {
                    val emojiStart = matcher.start()
                    val emojiEnd = emojiStart + emotionKey.length
                    context?.let {
                        val emotionSpan = createEmojiImageSpan(resId, it, size)
                        if (emojiStart >= 0 && emojiEnd >= 0 && emojiEnd > emojiStart && emojiEnd <= content.length) {
                            mainSpannable.setSpan(
                                emotionSpan,
                                emojiStart,
                                emojiEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }
            }

            atUsers.forEach {
                var begin = it.start
                var end = it.end
                // A mention ending past the content is clamped to its end. A negative start, or a
                // range that is empty after clamping, is skipped.
                if (mainSpannable.length < end) {
                    end = mainSpannable.length
                }
                if (begin < 0 || end <= begin) {
                    return@forEach
                }
                ActivityUtils.logObject("--buildEmotionSpannable--startAt--$begin--endAt--$end")
                val urlSpan = MentionSpan(it, Color.parseColor("#FFD600"))
                mainSpannable.setSpan(urlSpan, begin, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            // Output order is prefix, then content, then timestamp.
            builder.append(currentSpannable).append(mainSpannable)
        }
        if (timeSpannable != null) {
            builder.append(timeSpannable)
        }
        return builder
    }

    fun buildEmojiSpannable(context: Context, text: String?, size: Int?) : Spannable {
        if (text == null || text.isEmpty()) {
            return SpannableString("")
        }
        val spannable = SpannableString(text)
        // A null size leaves the text without images.
        if (size != null) {
            val matcher = emojiPattern.matcher(text)
            while (matcher.find()) {
                val imageKey = matcher.group()
                val resId = MemeRepository.findMemeResId(imageKey)
                if (resId != -1) {
                    val startAt = matcher.start()
                    val endAt = startAt + imageKey.length
                    val emotionSpan = createEmojiImageSpan(resId, context, size)
                    if (startAt >= 0 && endAt >= 0 && endAt > startAt && endAt <= text.length) {
                        spannable.setSpan(
                            emotionSpan,
                            startAt,
                            endAt,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
        }
        return spannable
    }

    /**
     * Works like buildCommentSpannable without the grey prefix. Emoji and mention offsets index
     * the whole suffixed text. The timestamp span is appended even when timeStr is empty, which
     * adds no characters.
     */
    @Synchronized
    fun buildCommentWithTime(context: Context, text: String?, atUsers: List<AtUserInfo>, size: Int, timeStr: String, sp: Int) : Spannable {
        val builder = SpannableStringBuilder()
        val textValue = if (text == null || text.isEmpty()) {
            ResourceUtils.getString(R.string.meteor_two_blank)
        } else {
            text + ResourceUtils.getString(R.string.meteor_two_blank)
        }

        if ((textValue == null || textValue.isEmpty()) && timeStr.isEmpty()) {
            return builder
        }

        val timeSpannable = SpannableString(timeStr)
        timeSpannable.setSpan(ForegroundColorSpan(ResourceUtils.getColor(R.color.color_999999)), 0, timeStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        timeSpannable.setSpan(AbsoluteSizeSpan(sp, true), 0, timeStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        textValue?.let { t ->
            val matcher = emojiPattern.matcher(t)
            var spannable = SpannableString(t)
            while (matcher.find()) {
                val imageKey = matcher.group()
                val resId = MemeRepository.findMemeResId(imageKey)
                if (resId != -1) {
                    val startAt = matcher.start()
                    val endAt = startAt + imageKey.length
                    val emotionSpan = createEmojiImageSpan(resId, context, size)
                    // Equivalent to the 0 <= startAt < endAt <= length check used in the other
                    // builders.
                    if (startAt in 0..t.length && endAt in (startAt + 1)..t.length) {
                        spannable.setSpan(emotionSpan, startAt, endAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            atUsers.forEach {
                var startAt = it.start
                var endAt = it.end
                if (spannable.length < endAt) {
                    endAt = spannable.length
                }
                if (startAt in 0 until endAt) {
                    spannable.setSpan(MentionSpan(it, Color.parseColor("#FFD600")), startAt, endAt, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                }
            }
            builder.append(spannable)
        }
        builder.append(timeSpannable)
        return builder
    }

    /**
     * Unlike buildClickableSpan, the color reaches MentionSpan unresolved. Mentions are still
     * applied when size is null and emoji are skipped.
     */
    @Synchronized
    fun buildMentionSpannable(context: Context, text: String?, atUsers: List<AtUserInfo>?, size: Int?, color: Int?) : Spannable {
        if (text == null || text.isEmpty()) {
            return SpannableString("")
        }
        var spannable = SpannableString(text)
        if (size != null) {
            val matcher = emojiPattern.matcher(text)
            while (matcher.find()) {
                val imageKey = matcher.group()
                val resId = MemeRepository.findMemeResId(imageKey)
                if (resId != -1) {
                    val startAt = matcher.start()
                    val endAt = startAt + imageKey.length
                    val emotionSpan = createEmojiImageSpan(resId, context, size)
                    if (startAt in 0..text.length && endAt in (startAt + 1)..text.length) {
                        spannable.setSpan(emotionSpan, startAt, endAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }

        atUsers?.forEach {
            var startAt = it.start
            var endAt = it.end
            if (spannable.length < endAt) {
                endAt = spannable.length
            }
            if (startAt in 0 until endAt) {
                spannable.setSpan(MentionSpan(it, color), startAt, endAt, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        }
        return spannable
    }

    /**
     * 生成转态表情
     */
    fun createEmojiImageSpan(resId: Int, context: Context, size: Int): ImageSpan {
        val sourceBitmap = BitmapFactory.decodeResource(context.resources, resId)
        // Images are drawn at 130% of size using integer division; for example, size 15 gives a
        // 19-pixel square. The source's aspect ratio is not kept.
        val tempSize = size * 13 / 10
        val resizeBitmap = Bitmap.createScaledBitmap(
            sourceBitmap, tempSize, tempSize, true
        )
        return ImageSpan(context, resizeBitmap)
    }

    /**
     * A clickable mention styled like FavoriteSpan. A click with a null userInfo or uid does
     * nothing; otherwise IUserInfo.skipPage receives the uid.
     */
    class MentionSpan(
        private var userInfo: AtUserInfo?,
        private var color: Int?
    ): ClickableSpan() {
        override fun onClick(widget: View) {
            val uid = this.userInfo?.uid
            uid?.let {
                loadServer(IUserInfo::class.java).skipPage(it)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            this.color?.let {
                ds.color = it
            }
            ds.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            ds.isUnderlineText = false
        }
    }
}
