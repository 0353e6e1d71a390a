/*
 * Resolves a color resource with the view's own context and sets it as the text color.
 */
package app.collection.manage

import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun setTextColorRes(mTv: TextView, @ColorRes colorRes: Int) {
    mTv.setTextColor(ContextCompat.getColor(mTv.context, colorRes))
}
