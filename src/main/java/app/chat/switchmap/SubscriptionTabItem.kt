/*
 * Shows one subscription as a selectable tab cell in a recycler list and keeps its look in step
 * with the subscription's observable isSelected flag. Binding fills the text, registers a property
 * callback that restyles the tab whenever the flag changes, and applies the current style.
 * Unbinding removes that callback. A click passes the subscription to the activity's shared view
 * model, rewrites the content fragment's arguments and redraws the whole tab strip.
 */
package app.chat.switchmap

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.lifecycle.ViewModelProvider
import app.analytics.GrowingIoHelper
import app.content.label.MainActivityViewModel
import app.layout.binding.SingleTextBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.handsome.view.fragment.HomeRecommendFragment
import com.yalantis.ucrop.R

class SubscriptionTabItem(val subscription: HomeApi.Subscription, val fragment: HomeRecommendFragment) :
    BaseCellModel<SubscriptionTabItem.SubscriptionTabHolder>() {

    /**
     * Callback registered on isSelected during onBind and kept so onUnbind can remove the same
     * instance; each bind replaces it with a new one tied to the new holder.
     */
    private var listener: Observable.OnPropertyChangedCallback? = null

    override fun onBind(holder: SubscriptionTabHolder) {
        super.onBind(holder)
        listener = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                refreshHolder(this@SubscriptionTabItem, holder)
            }
        }
        holder.binding.textView.text = subscription.text
        // Any change of isSelected, whether made by this tab or another, restyles this holder
        // through refreshHolder.
        subscription.isSelected.addOnPropertyChangedCallback(listener!!)
        // Apply the style once now, since the callback only fires on later changes.
        updateTabStyle(holder)
        holder.itemView.setOnClickListener {
            ViewModelProvider(fragment.activity!!).get(MainActivityViewModel::class.java)
                .selectSubscription(subscription)
            // The channel key goes under "task_type" in a fresh Bundle that replaces the content
            // fragment's earlier arguments; nothing is set when there is no content fragment.
            fragment.contentFragment?.arguments = Bundle().also { it.putString("task_type", subscription.key) }
            // Rebinds every tab so each one restyles from its own flag.
            fragment.tabAdapter?.notifyDataSetChanged()
            // channel_source is "operation" for recommended subscriptions and "search" for the
            // rest.
            GrowingIoHelper.trackEvent(
                eventId = "channel_tab_click",
                params = mapOf(
                    "action_is_success" to "true",
                    "channel_source" to if (subscription.recommend) "operation" else "search",
                    "channel_name" to subscription.text,
                    "channel_id" to subscription.key
                )
            )
        }
    }

    private fun updateTabStyle(holder: SubscriptionTabHolder) {
        // Selected tabs get a dark rounded background with white text, the others a light one with
        // grey text.
        if (subscription.isSelected.get()) {
            holder.binding.textView.setBackgroundResource(R.drawable.bg_333333_r6)
            holder.binding.textView.setTextColor(Color.WHITE)
        } else {
            holder.binding.textView.setBackgroundResource(R.drawable.bg_eeeeee_r6)
            holder.binding.textView.setTextColor(Color.parseColor("#666666"))
        }
    }

    override fun onUnbind(holder: SubscriptionTabHolder) {
        super.onUnbind(holder)
        listener?.run { subscription.isSelected.removeOnPropertyChangedCallback(this) }
    }

    override fun createViewHolderFactory(): ViewHolderCreator<SubscriptionTabHolder> {
        return SubscriptionTabCreator
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_home_recommend_tab2
    }

    class SubscriptionTabHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding = DataBindingUtil.bind<SingleTextBinding>(itemView)!!
    }

    object SubscriptionTabCreator : ViewHolderCreator<SubscriptionTabHolder> {
        override fun create(view: View) = SubscriptionTabHolder(view)
    }

    companion object {
        private fun refreshHolder(item: SubscriptionTabItem, holder: SubscriptionTabHolder) {
            item.updateTabStyle(holder)
        }
    }
}
