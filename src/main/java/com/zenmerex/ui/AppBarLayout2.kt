/*
 * Supplies an AppBarLayout whose coordinator behavior is SimpleBehavior, a subclass whose nested
 * scroll and fling handlers pass every argument straight to the standard AppBarLayout behavior.
 */
package com.zenmerex.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

class AppBarLayout2 @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?
) : AppBarLayout(context, attrs) {
    /**
     * A new SimpleBehavior instance is built on every call rather than cached.
     */
    override fun getBehavior(): CoordinatorLayout.Behavior<AppBarLayout> {
        return SimpleBehavior()
    }

    /**
     * Both overrides only delegate to super, so scrolling and flinging act exactly as in the stock
     * behavior; these are the places to change that handling.
     */
    class SimpleBehavior : Behavior() {
        override fun onNestedScroll(
                coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View,
                dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int, consumed: IntArray
        ) {
            super.onNestedScroll(
                    coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                    dyUnconsumed, type, consumed
            )
        }

        override fun onNestedFling(
                coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View,
                velocityX: Float, velocityY: Float, consumed: Boolean
        ): Boolean {
            return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed)
        }
    }
}
