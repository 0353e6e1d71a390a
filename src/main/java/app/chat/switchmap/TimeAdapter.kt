/*
 * Shows one time string in a list cell and sets the label's text on every bind. position is a
 * public, mutable integer carried with the model but not read in this class.
 */
package app.chat.switchmap

import android.view.View
import android.widget.TextView
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.yalantis.ucrop.R

class TimeAdapter(time: String, position: Int) : BaseCellModel<TimeAdapter.TimeHolder>() {
    private var time: String = time
    var position: Int = position
    override fun onBind(holder: TimeHolder) {
        super.onBind(holder)
        // Each bind overwrites the text left by a previous model on a recycled holder, so no
        // unbind cleanup is needed.
        holder.timeText.text = time
    }

    class TimeHolder(itemView: View) : ItemViewHolder(itemView) {
        val timeText: TextView = itemView.findViewById(R.id.tv_time)
    }

    override fun getLayoutRes(): Int {
        return R.layout.text_time_list_item_layout
    }


    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<TimeHolder> =
        TimeHolderFactory

    object TimeHolderFactory : CementBinderRegistry.ViewHolderCreator<TimeHolder> {
        override fun create(it: View): TimeHolder {
            return TimeHolder(it)
        }
    }
}
