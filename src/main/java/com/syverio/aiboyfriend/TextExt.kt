package com.syverio.aiboyfriend

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import app.util.ResourceUtils

/** The text with characters start until end in the colour colorRes and sizePx pixels high. */
fun String.highlightText(start: Int, end: Int, colorRes: Int, sizePx: Int): SpannableString =
    SpannableString(this).apply {
        setSpan(ForegroundColorSpan(ResourceUtils.getColor(colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSpan(AbsoluteSizeSpan(sizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
