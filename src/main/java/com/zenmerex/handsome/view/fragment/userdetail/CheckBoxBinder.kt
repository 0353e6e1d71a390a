package com.zenmerex.handsome.view.fragment.userdetail

import app.chat.switchmap.PrivateRadioItem
import app.core.content.viewmodel.UserDetailViewModel
import app.core.recycler.view.radio.binder.HolderBinder

class CheckBoxBinder(private val viewModel: UserDetailViewModel?) : HolderBinder<PrivateRadioItem.PrivateRadioHolder> {
    override fun bind(holder: PrivateRadioItem.PrivateRadioHolder) {
        // Every check change flips the view-model mode; isChecked itself is never read.
        holder.binding?.checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            viewModel?.toggleMode()
        }
    }
}
