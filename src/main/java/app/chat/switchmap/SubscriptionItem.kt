/*
 * Renders a subscription row with one button that either adds or deletes the subscription. onBind
 * sets the button label from can_sub and attaches a click listener. The listener reads the label,
 * not can_sub, to choose which repository call to run. It flips the label only when that call
 * returns a non-null result.
 */
package app.chat.switchmap

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.content.label.MainActivityViewModel
import app.list.BaseCellModel
import app.navigation.viewModelScope
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.HomeApi
import kotlinx.coroutines.launch

class SubscriptionItem(
    val subscription: HomeApi.Subscription, val repository: MainActivityViewModel?
) : BaseCellModel<SubscriptionItem.SubscriptionHolder>() {
    override fun onBind(holder: SubscriptionHolder) {
        super.onBind(holder)
        holder.titleView?.text = subscription.text
        holder.createButton.visibility = View.VISIBLE
        // When can_sub is false, the button gets the delete label, so a click calls
        // deleteSelfSubscription; otherwise it gets the add label, which leads to
        // addSubscriptionToSelf.
        if (!subscription.can_sub) {
            holder.createButton.text = "删除"
        } else {
            holder.createButton.text = "添加"
        }
        holder.labelView.visibility = View.GONE
        holder.cardLabel.visibility = View.GONE
        // Rebinding replaces the listener so that a recycled holder acts on this item's
        // subscription.
        bindCreateButton(holder)
    }

    fun bindCreateButton(holder: SubscriptionHolder) {
        // 点击添加或删除
        holder.createButton.setOnClickListener(CreateButtonClickListener(this, holder))
    }

    class CreateButtonClickListener(
        private val item: SubscriptionItem,
        private val holder: SubscriptionHolder
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            // The current label is the toggle state: after a successful delete it reads the add
            // label, so the next click adds again. Trim ignores surrounding whitespace.
            if (holder.createButton.text.trim() == "删除") {
                // With a null repository nothing is launched, and the click has no effect.
                item.repository?.viewModelScope?.launch {
                    val repository = item.repository
                    repository?.let { repo ->
                        val result = repo.deleteSelfSubscription(item.subscription)
                        // A null result leaves the label unchanged, so the same action is offered
                        // again.
                        result?.let {
                            holder.createButton.text = "添加"
                        }
                    }
                }
            } else {
                item.repository?.viewModelScope?.launch {
                    val repository = item.repository
                    repository?.let { repo ->
                        val result = repo.addSubscriptionToSelf(item.subscription)
                        result?.let {
                            holder.createButton.text = "删除"
                        }
                    }
                }
            }
        }

    }

    override fun getLayoutRes() = R.layout.item_follows_sub

    override fun createViewHolderFactory() = SubscriptionHolderFactory

    object SubscriptionHolderFactory : ViewHolderCreator<SubscriptionHolder> {
        override fun create(itemView: View) = SubscriptionHolder(itemView)
    }

    class SubscriptionHolder(itemView: View) : ItemViewHolder(itemView) {
        val titleView = itemView.findViewById<TextView>(R.id.follow_title)
        val createButton = itemView.findViewById<TextView>(R.id.button_follow_create)
        val labelView = itemView.findViewById<TextView>(R.id.textview_tag)
        val cardLabel = itemView.findViewById<CardView>(R.id.cardview_Label)
    }
}
