/*
 * Paints the toolbar container's background, back icon and title from constructor values, then
 * runs an optional renderer for further changes.
 */
package app.toolbar

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.base.R

class CustomToolbar(
        @ColorInt
        var titleColor: Int = Color.BLACK,
        var backIconRes: Int = R.drawable.left_black_arrow,
        @ColorInt
        var backgroundColor: Int = Color.WHITE,
        var title: String = "",
        var renderer: ((ViewGroup) -> Unit)? = null
) : BaseToolbar() {
    override fun bindToolbar(container: ViewGroup) {
        // The container must be the inflated toolbar layout holding toolbar_back_btn and
        // toolbar_title_tv.
        val ivBack = container.findViewById<ImageView>(R.id.toolbar_back_btn)
        // The back button finishes the screen only when the container's context is a
        // BaseToolbarActivity; in any other context the click does nothing.
        ivBack.setOnClickListener {
            if (container.context is BaseToolbarActivity) {
                (container.context as BaseToolbarActivity).finish()
            }
        }
        container.setBackgroundColor(backgroundColor)
        ivBack.setImageResource(backIconRes)
        container.findViewById<TextView>(R.id.toolbar_title_tv).apply {
            text = title
            setTextColor(titleColor)
        }
        // Runs last, so it can override anything set above.
        renderer?.invoke(container)
    }
}
