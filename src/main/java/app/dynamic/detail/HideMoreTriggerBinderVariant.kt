/*
 * Binds a score item on the detail screen the same way: hides its more button and gives the whole
 * item a click listener that does nothing.
 */
package app.dynamic.detail

import android.view.View
import androidx.core.view.isGone
import app.dynamic.scoreitem.DynamicScoreItemController
import com.zenmerex.router.dynamic.Dynamic

object HideMoreTriggerBinderVariant {
    fun bindMoreTrigger(viewHolder: DynamicScoreItemController.ViewHolder, dynamic: Dynamic) {
        // The !! throws if the holder has no binding.
        viewHolder.binding?.moreTriggerBtn!!.isGone = true
        viewHolder.itemView.setOnClickListener(NoopClickListenerVariant)
    }

    private object NoopClickListenerVariant : View.OnClickListener {
        override fun onClick(view: View?) {
            return
        }
    }
}
