/*
 * Binds a PK item on the detail screen: hides its more button and gives the whole item a click
 * listener that does nothing.
 */
package app.dynamic.detail

import android.view.View
import androidx.core.view.isGone
import app.dynamic.scoreitem.PkItemController
import com.zenmerex.router.dynamic.Dynamic

object HideMoreTriggerBinder {
    fun bindMoreTrigger(viewHolder: PkItemController.PkViewHolder, dynamic: Dynamic) {
        // The !! throws if the holder has no binding.
        viewHolder.binding?.moreTriggerBtn!!.isGone = true
        viewHolder.itemView.setOnClickListener(NoopClickListener)
    }

    private object NoopClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            return
        }
    }
}
