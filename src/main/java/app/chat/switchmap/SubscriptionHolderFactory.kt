/*
 * Supplies view holders for subscription topic items, wrapping each inflated item view in a
 * SubscriptionHolder.
 */
package app.chat.switchmap

import android.view.View
import app.recycler.CementBinderRegistry

object SubscriptionHolderFactory :
    CementBinderRegistry.ViewHolderCreator<SubscriptionTopicItem.SubscriptionHolder> {
    override fun create(it: View): SubscriptionTopicItem.SubscriptionHolder {
        return SubscriptionTopicItem.SubscriptionHolder(it)
    }
}
