package app.common.util

import android.graphics.drawable.Drawable
import app.util.ResourceUtils

/** A dimen resource id's size in pixels. */
fun Int.toPixX(): Int = ResourceUtils.getDimensionPixelSize(this)

/** A drawable resource id's drawable. */
fun Int.toDrawable(): Drawable = ResourceUtils.getDrawable(this)
