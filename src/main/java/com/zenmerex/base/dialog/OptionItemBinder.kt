package com.zenmerex.base.dialog

import android.view.View
import com.zenmerex.ui.cement.ListItem
import com.zenmerex.ui.cement.eventhook.ItemClickBinder
import com.zenmerex.widget.option.model.OptionModel

// Forwards clicks on an option row to the owning dialog.
class OptionItemBinder(clazz: Class<OptionModel.OptionViewHolder>, val fragment: MeteorOptionDialogFragment) :
    ItemClickBinder<OptionModel.OptionViewHolder>(clazz) {
    /**
     * The whole row is the click target.
     */
    override fun getClickView(viewHolder: OptionModel.OptionViewHolder): View {
        return viewHolder.itemView
    }

    override fun onItemClick(view: View, viewHolder: OptionModel.OptionViewHolder, position: Int, rawModel: ListItem<*>) {
        // Goes through the companion because handleSelection is private.
        MeteorOptionDialogFragment.handleModelClick(fragment, rawModel)
    }
}
