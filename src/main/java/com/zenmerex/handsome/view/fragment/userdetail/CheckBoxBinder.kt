/*
 * Binds a PrivateRadioHolder's checkbox so that each checked change calls toggleMode on the view
 * model.
 */
package com.zenmerex.handsome.view.fragment.userdetail

import app.chat.switchmap.PrivateRadioItem
import app.content.label.TopicViewState as UserDetailViewModel
import app.ui.popup.ItemBinder as HolderBinder

class CheckBoxBinder(private val viewModel: UserDetailViewModel?) : HolderBinder<PrivateRadioItem.PrivateRadioHolder> {
    override fun bind(holder: PrivateRadioItem.PrivateRadioHolder) {
        // isChecked is not passed on, and a null binding or view model skips the call.
        holder.binding?.checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            viewModel?.toggleMode()
        }
    }
}
