/*
 * Gathers a view's measured width and a resource's width and height, and calls each registered
 * SizeListener once all three are known. attachView installs a pre-draw listener that re-reads the
 * view's size on every pre-draw. Changes to the observed width fields trigger notifyListeners.
 * TargetRateSizeListener turns these values into an output width and height through onSizeChanged.
 * reset unregisters the listener and puts the values back to the -1 "unknown" marker.
 */
package app.ui.sizing

import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import java.lang.ref.SoftReference
import kotlin.properties.Delegates

class CementSizeDeterminer {
    /**
     * Held softly, so this class alone does not keep the view alive. If the view has been
     * collected, the pre-draw reads fall back to 0.
     */
    var viewRef: SoftReference<View>? = null
        private set

    var onSizeChanged: ((width: Float, height: Float) -> Unit)? = null

    var targetRate = 1f // 设置ViewHolder的宽高比, 一般为 item view的宽高比



    var viewWidth  by Delegates.observable(-1f) { _, old, new ->
        if(old!=new){
            notifyListeners()
        }
    }
    /**
     * A height change alone sends no notification. onPreDraw sets the height before the width, so
     * listeners woken by the width change already see the current height.
     */
    private var viewHeight = -1f

    var resourceWidth by Delegates.observable(-1f) { _, old, new ->
        if(old!=new){
            notifyListeners()

        }
    }
    var resourceHeight by Delegates.observable(-1f) { _, old, new ->
        if(old!=new) {
            notifyListeners()
        }
    }

    var listeners = mutableListOf<SizeListener>()
        private set

    private var preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            viewRef?.let {
                viewHeight = it.get()?.measuredHeight?.toFloat() ?: 0f
                viewWidth = it.get()?.measuredWidth?.toFloat() ?: 0f
            }

            // Returning true lets the draw continue.
            return true
        }
    }


    fun attachView(view: View?) {
        viewRef = SoftReference(view)
        viewRef?.get()?.viewTreeObserver?.addOnPreDrawListener(preDrawListener)
    }

    fun reset(){
        // The listener is removed while the view can still be reached, before the reference is
        // dropped.
        viewRef?.get()?.viewTreeObserver?.removeOnPreDrawListener(preDrawListener)

        viewRef = null
        viewWidth = -1f
        resourceWidth = -1f
        resourceHeight = -1f
    }



    fun notifyListeners() {

        // A value of -1 means not measured yet. A measured width of 0 still passes this check.
        if (viewRef == null || viewWidth == -1f || resourceWidth == -1f || resourceHeight == -1f) {
            return
        }
        Log.e("CementSizeDeterminer", "view: $viewRef  width: $viewWidth")

        listeners.forEach {
            it.onSizeDetermined(this)
        }
    }
    interface SizeListener {
        fun onSizeDetermined(sizeDeterminer: CementSizeDeterminer)
    }

    override fun toString(): String {
        return "CementSizeDeterminer(targetRate=$targetRate, viewHeight=$viewHeight, view=$viewRef " +
                "viewWidth=$viewWidth resourceWidth=$resourceWidth resourceHeight=$resourceHeight)"
    }

    companion object {
        /**
         * One instance is shared by all determiners; it keeps no state and reads everything from
         * the determiner passed in.
         */
        private var defaultListener = TargetRateSizeListener()

        fun getDefaultListener(): TargetRateSizeListener {
            return defaultListener
        }

    }

    class TargetRateSizeListener() : SizeListener {
        override fun onSizeDetermined(sizeDeterminer: CementSizeDeterminer) {

            // Example: a 1200x600 resource gives 2, and max(2, targetRate 1) is 2, so a 300 px
            // view width gives height 150. A 600x1200 resource gives 0.5, which is raised to 1, so
            // the height is 300 and never exceeds width / targetRate.
            val result = maxOf(
                sizeDeterminer.resourceWidth / sizeDeterminer.resourceHeight,
                sizeDeterminer.targetRate
            )

            val maxWidth = sizeDeterminer.viewWidth
            val height = maxWidth / result
            sizeDeterminer.onSizeChanged?.invoke(maxWidth, height)
        }


    }

}
