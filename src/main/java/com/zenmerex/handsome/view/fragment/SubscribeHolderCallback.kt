package com.zenmerex.handsome.view.fragment

import app.chat.switchmap.SubscriptionItem as SearchSubscribeController
import app.ui.popup.ItemBinder

// Binder for search result holders that does nothing
class SubscribeHolderCallback : ItemBinder<SearchSubscribeController.SubscriptionHolder> {
    /**
     * No-op binder: search result holders need no extra binding here.
     */
    override fun bind(holder: SearchSubscribeController.SubscriptionHolder) {
    }
}
