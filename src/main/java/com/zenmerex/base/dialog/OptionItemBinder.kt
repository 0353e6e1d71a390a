/*
 * Binds option rows by returning the holder's item view as the click target. It sends each clicked
 * model to the dialog's handleModelClick, which acts only on OptionModel items.
 */
package com.zenmerex.base.dialog

import android.view.View
import app.recycler.BaseItem as ListItem
import app.recycler.binder.CementBinder as ItemClickBinder
import com.zenmerex.widget.option.model.OptionModel

// Forwards clicks on an option row to the owning dialog.
class OptionItemBinder(clazz: Class<OptionModel.OptionViewHolder>, val fragment: MeteorOptionDialogFragment) :
    ItemClickBinder<OptionModel.OptionViewHolder>(clazz) {
    override fun onBind(viewHolder: OptionModel.OptionViewHolder): View {
        return viewHolder.itemView
    }

    override fun onClick(view: View, viewHolder: OptionModel.OptionViewHolder, position: Int, rawModel: ListItem<*>) {
        MeteorOptionDialogFragment.handleModelClick(fragment, rawModel)
    }
}
