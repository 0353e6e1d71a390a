/*
 * Extension helpers for views: they change margins and size, widen the touch area through the
 * parent's TouchDelegate, drop rapid repeat clicks using a time stored in the view's tag, clip to
 * a rounded outline, and set a TextView icon through ViewUtils. Most helpers accept a null
 * receiver and then do nothing.
 */
package unnamed

import android.graphics.Outline
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.graphics.drawable.Drawable
import android.widget.TextView
import app.util.ViewUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.zenmerex.ui.R

// set view margin top
fun View.changeMarginTop(topMargin: Int) {
    (this.layoutParams as ViewGroup.MarginLayoutParams?)?.run {
        this.topMargin = topMargin
        // Assigning layoutParams back makes the view request layout, so the new margin takes
        // effect; a view without layout params is left unchanged.
        layoutParams = this
    }
}

// set view margin bottom
fun View.changeMarginBottom(bottomMargin: Int) {
    (this.layoutParams as ViewGroup.MarginLayoutParams?)?.run {
        this.bottomMargin = bottomMargin
        layoutParams = this
    }
}

// set view expand touch able area
fun View?.expandTouchArea(delta: Int) {
    this ?: return
    val parent = (this?.parent as View)
    // Posting waits until after the parent's layout, so getHitRect reads laid-out bounds; delta 10
    // turns a 0,0–40,40 rect into -10,-10–50,50.
    parent.post {
        val rect = Rect()
        this!!.getHitRect(rect)
        rect.top -= delta
        rect.bottom += delta
        rect.left -= delta
        rect.right += delta
        // A parent holds one TouchDelegate, so a later call for another child replaces this one.
        parent.touchDelegate = TouchDelegate(rect, this)
    }
}

fun View.reSize(width: Float, height: Float) {
    layoutParams?.let {
        it.width = width.toInt()
        it.height = height.toInt()
        layoutParams = it
    }
}


// -1f and -2f stand for match_parent and wrap_content
fun View?.setSize(width: Float, height: Float) = this?.reSize(width, height)


// set debounced click listener: clicks within 700 ms of the previous one are ignored
fun View?.setOnDebouncedClickListener(listener: ((View?) -> Unit)?) {
    this ?: return
    setOnClickListener(object : View.OnClickListener {
        @Instrumented
        override fun onClick(v: View?) {
            VdsAgent.onClick(this, v)
            val tag = this@setOnDebouncedClickListener.getTag(R.id.click_view_id)
            when {
                tag == null -> {
                    listener?.invoke(v)
                }
                (tag is Long) -> {
                    // Ignored clicks still refresh the stored time below, so tapping every 500 ms
                    // fires only the first click.
                    if ((System.currentTimeMillis() - tag) >= 700) {
                        listener?.invoke(v)
                    }
                }
            }
            this@setOnDebouncedClickListener.setTag(R.id.click_view_id, System.currentTimeMillis())
        }

    })
}

fun View?.setRoundedCorners(radius: Float) {
    this ?: return
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline?) {
            outline?.setRoundRect(0, 0, view.measuredWidth, view.measuredHeight, radius)
        }

    }
    clipToOutline = true
}

fun View?.setRoundedCorners(radius: Int) = setRoundedCorners(radius.toFloat())
@JvmName("setRoundedCornersOf") fun setRoundedCorners(view: View?, radius: Int) = view.setRoundedCorners(radius)

fun TextView.setIconDrawable(icon: Drawable?) = ViewUtils.setSelectIcon(context, this, icon)
