/*
 * Shows one operation string in a list row: onBind writes the operation text into the holder's
 * editView, and the holder factory builds an OperationHolder from the row layout.
 */
package app.chat.switchmap

import android.view.View
import android.widget.TextView
import app.list.BaseCellModel
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator
import com.zenmerex.handsome.R

class OperationItem(operationStr: String) : BaseCellModel<OperationItem.OperationHolder>() {
    /**
     * Mutable so the caller can change the text, but a new value reaches the screen only on the
     * next onBind.
     */
    var operation = operationStr

    override fun onBind(holder: OperationHolder) {
        super.onBind(holder)
        holder.editView.text = operation
    }

    override fun getLayoutRes() = R.layout.item_operation

    override fun createViewHolderFactory() = OperationHolderFactory

    object OperationHolderFactory : ViewHolderCreator<OperationHolder> {
        override fun create(itemView: View) = OperationHolder(itemView)
    }

    class OperationHolder(itemView: View) : ItemViewHolder(itemView) {
        private val titleView = itemView.findViewById<TextView>(R.id.version)
        val editView = itemView.findViewById<TextView>(R.id.create_time)
        val actionView = itemView.findViewById<TextView>(R.id.toupdate_version)
    }


}
