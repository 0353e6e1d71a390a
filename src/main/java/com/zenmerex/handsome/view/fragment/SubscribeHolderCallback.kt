package com.zenmerex.handsome.view.fragment

import com.zenmerex.handsome.view.itemcontroller.SearchSubscribeController
import app.ui.popup.ItemBinder

// Binder for search result holders that does nothing
class SubscribeHolderCallback : ItemBinder<SearchSubscribeController.ViewHolder> {
    /**
     * No-op binder: search result holders need no extra binding here.
     */
    override fun onBind(holder: SearchSubscribeController.ViewHolder) {
    }
}
