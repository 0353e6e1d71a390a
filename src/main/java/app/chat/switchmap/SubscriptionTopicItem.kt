/*
 * Shows one subscription topic chip whose look depends on option.isSelf, option.isEdit, and the
 * subscription's canDelete and isSelected. onBind styles the holder and registers a
 * SelectionListener on the observable isSelected flag. That listener restyles the same holder when
 * the selection changes later. Only one listener per item stays registered: the previous one is
 * removed before each bind and on unbind. The listener reaches the holder through a WeakReference.
 */
package app.chat.switchmap

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.Observable
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.handsome.view.itemcontroller.SubscribeOption
import com.yalantis.ucrop.R
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.util.ResourceUtils
import unnamed.setRoundedCorners
import java.lang.ref.WeakReference

class SubscriptionTopicItem(
    var subscription: HomeApi.Subscription,
    val option: SubscribeOption
) : BaseCellModel<SubscriptionTopicItem.SubscriptionHolder>() {

    /**
     * The callback currently on subscription.isSelected, kept so it can be removed later.
     */
    private var selectionListener: SelectionListener? = null
    var boundHolder: SubscriptionHolder? = null
        private set

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<SubscriptionHolder> {
        return SubscriptionHolderFactory
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_subscription_topic
    }

    class SubscriptionHolder(itemView: View) : ItemViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.title)
        val label = itemView.findViewById<TextView>(R.id.label)
        val deleteIcon = itemView.findViewById<ImageView>(R.id.deleteIcon)
    }

    override fun onBind(holder: SubscriptionHolder) {
        super.onBind(holder)
        boundHolder = holder
        registerSelectionListener(holder)
        // Reset on every bind because holders are reused. Only the not-self branch shows it again,
        // and only when a label exists.
        holder.label.visibility = View.GONE
        holder.label.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_2))
        holder.title.text = subscription.text
        // When option.isSelf is false, the chip always gets the plain stroke look with no delete
        // icon, and its listener is made read-only.
        if (!option.isSelf) {
            holder.itemView.background =
                ResourceUtils.getDrawable(R.drawable.meteor_stroke_r15_dd_bg)
            holder.title.setTextColor(Color.BLACK)
            holder.deleteIcon.visibility = View.GONE
            subscription.label?.let {
                holder.label.visibility = View.VISIBLE
                holder.label.text = it.text
                // Color.parseColor throws IllegalArgumentException on an unparsable color string.
                holder.label.setBackgroundColor(Color.parseColor(it.bgColor))
                holder.label.setTextColor(Color.parseColor(it.color))
            }
        } else {
            // There are three self cases: not deletable and unselected, not deletable and
            // selected, and deletable. In the deletable case, selection picks the colors, and the
            // delete icon shows only when isEdit is true; false or null hides it.
            if (!subscription.canDelete && !subscription.isSelected.get()) {
                holder.itemView.background =
                    ResourceUtils.getDrawable(R.drawable.meteor_stroke_r15_dd_bg)
                holder.title.setTextColor(Color.BLACK)
                holder.deleteIcon.visibility = View.GONE
            } else if (!subscription.canDelete && subscription.isSelected.get()) {
                holder.itemView.background =
                    ResourceUtils.getDrawable(R.drawable.collection_favorites_add_topic_bg)
                holder.title.setTextColor(ResourceUtils.getColor(R.color.color_FFFFFF))
                holder.deleteIcon.setColorFilter(Color.WHITE)
                holder.deleteIcon.visibility = View.GONE
            } else {
                if (subscription.isSelected.get()) {
                    holder.itemView.background =
                        ResourceUtils.getDrawable(R.drawable.collection_favorites_add_topic_bg)
                    holder.title.setTextColor(ResourceUtils.getColor(R.color.color_FFFFFF))
                    holder.deleteIcon.setColorFilter(Color.WHITE)
                } else {
                    holder.itemView.background =
                        ResourceUtils.getDrawable(R.drawable.home_subscription_unselected_bg)
                    holder.title.setTextColor(Color.BLACK)
                    holder.deleteIcon.setColorFilter(Color.parseColor("#ffdddddd"))
                }
                holder.deleteIcon.visibility =
                    if (option.isEdit == true) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Without removing the old callback first, repeated binds would stack callbacks that keep
     * restyling earlier holders, possibly recycled to other items.
     */
    fun registerSelectionListener(b: SubscriptionHolder) {
        selectionListener?.let {
            subscription.isSelected.removeOnPropertyChangedCallback(it)
        }
        val listener = SelectionListener(subscription, WeakReference(b))
        listener.readOnly = !option.isSelf
        selectionListener = listener
        subscription.isSelected.addOnPropertyChangedCallback(listener)
    }

    /**
     * Once the weakly held holder is collected, updateHolder's safe calls do nothing.
     */
    class SelectionListener(
        var subscription: HomeApi.Subscription,
        var holderRef: WeakReference<SubscriptionHolder>
    ) : Observable.OnPropertyChangedCallback() {
        var readOnly: Boolean = false

        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            updateHolder(holderRef.get())
        }

        fun updateHolder(b: SubscriptionHolder?) {
            if (readOnly) return
            // Unlike onBind, this never changes the delete icon's visibility. It gives any
            // selected chip the selected look, deletable or not.
            if (subscription.isSelected.get()) {
                b?.itemView?.background =
                    ResourceUtils.getDrawable(R.drawable.collection_favorites_add_topic_bg)
                b?.title?.setTextColor(ResourceUtils.getColor(R.color.color_FFFFFF))
                b?.deleteIcon?.setColorFilter(Color.WHITE)
            } else if (!subscription.canDelete) {
                b?.itemView?.background =
                    ResourceUtils.getDrawable(R.drawable.meteor_stroke_r15_dd_bg)
                b?.title?.setTextColor(Color.BLACK)
            } else {
                b?.itemView?.background =
                    ResourceUtils.getDrawable(R.drawable.home_subscription_unselected_bg)
                b?.title?.setTextColor(Color.BLACK)
                b?.deleteIcon?.setColorFilter(Color.parseColor("#ffdddddd"))
            }
        }
    }

    /**
     * Detaching here stops later selection changes from restyling a holder that may by then show
     * another item.
     */
    override fun onUnbind(holder: SubscriptionHolder) {
        super.onUnbind(holder)
        selectionListener?.let { listener ->
            subscription.isSelected.removeOnPropertyChangedCallback(listener)
        }
    }
}
