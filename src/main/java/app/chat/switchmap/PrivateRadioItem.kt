/*
 * Binds a checkbox cell to an Int state, where 1 means checked. onBind stretches the cell across
 * every column in a staggered grid, runs the base binding, then attaches one shared listener and
 * sets the checkbox. The holder comes from the HolderFactory singleton, and the listener only
 * passes each change to VdsAgent.
 */
package app.chat.switchmap

import android.view.View
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.layout.binding.CheckBoxBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.zenmerex.handsome.R
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

class PrivateRadioItem(var state: Int) : BaseCellModel<PrivateRadioItem.PrivateRadioHolder>() {
    override fun onBind(holder: PrivateRadioHolder) {
        holder.itemView.run {
            val layoutParams = holder.itemView.layoutParams
            // Only StaggeredGridLayoutManager params have isFullSpan; with other layout managers
            // the cell keeps its normal width.
            if (layoutParams != null && layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                layoutParams.isFullSpan = true
            }
        }
        super.onBind(holder)
        // The listener is attached before isChecked is set, so a bind that changes the checked
        // value also reaches the listener.
        holder.binding!!.checkBox.setOnCheckedChangeListener (CheckedChangeListener)
        // A state of 1 gives checked; 0 or any other value gives unchecked.
        holder.binding!!.checkBox.isChecked=state==1
    }
    class PrivateRadioHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding: CheckBoxBinding? = DataBindingUtil.bind(itemView)
    }

    override fun getLayoutRes() = R.layout.checkbox

    object CheckedChangeListener : CompoundButton.OnCheckedChangeListener {
        @Instrumented
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            VdsAgent.onCheckedChanged(this, buttonView, isChecked)
        }
    }
    object HolderFactory : CementBinderRegistry.ViewHolderCreator<PrivateRadioHolder> {
        override fun create(view: View): PrivateRadioHolder {
            return PrivateRadioHolder(view)
        }
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<PrivateRadioHolder> {
        return HolderFactory
    }
}
