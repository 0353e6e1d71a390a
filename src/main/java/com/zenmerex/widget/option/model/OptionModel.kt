/*
 * Binds one option to a recycled row. The holder looks up the icon and name views once, and onBind
 * sets the name and shows the left icon only when the option has a drawable id.
 */
package com.zenmerex.widget.option.model

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.zenmerex.base.R
import com.zenmerex.base.dialog.MeteorOptionDialogFragment

/**
 * One row of the option sheet: the option's name, with its icon on the left when it has one.
 */
class OptionModel(val option: MeteorOptionDialogFragment.Option) : BaseItem<OptionModel.OptionViewHolder>() {

    override fun getLayoutRes() = R.layout.meteor_option_layout_item

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { OptionViewHolder(it) }

    override fun onBind(holder: OptionViewHolder) {
        super.onBind(holder)
        holder.name.text = option.name
        // A drawLeftResId of 0 means no icon. Visibility is set both ways because the holder may
        // be reused from a row that had an icon.
        holder.icon.visibility = if (option.drawLeftResId == 0) View.GONE else View.VISIBLE
        if (option.drawLeftResId != 0) {
            holder.icon.setImageResource(option.drawLeftResId)
        }
    }

    class OptionViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_option_icon)
        val name: TextView = itemView.findViewById(R.id.tv_option_name)
    }
}
