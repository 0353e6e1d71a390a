/*
 * List cell showing one Option as an icon and a name in the cooperate dialog's item layout. The
 * registry gets its holder from the shared creator object, and the holder looks up its data
 * binding once on creation. onBind then writes the option's drawable and name into that binding.
 */
package app.share.items

import android.view.View
import androidx.databinding.DataBindingUtil
import com.zenmerex.share.R
import com.zenmerex.share.mvvm.model.Option
import app.share.binding.item.DevHandleItemBindingBase
import app.util.ResourceUtils
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder

class CooperateOptionItem(val mOption: Option) : BaseCellModel<CooperateOptionItem.CooperateOptionHolder>() {

    class CooperateOptionHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding: DevHandleItemBindingBase? = DataBindingUtil.bind(itemView)
    }

    override fun getLayoutRes() = R.layout.dialog_dev_handle_cooperate_item_layout

    override fun createViewHolderFactory() = CooperateOptionCreator

    /**
     * Stateless singleton, so every item of this type hands the registry the same factory.
     */
    object CooperateOptionCreator : CementBinderRegistry.ViewHolderCreator<CooperateOptionHolder> {
        override fun create(itemView: View) = CooperateOptionHolder(itemView)
    }

    override fun onBind(holder: CooperateOptionHolder) {
        super.onBind(holder)
        // The icon is resolved from the option's resource id at each bind, and the safe calls make
        // both writes skip silently when there is no binding.
        holder.binding?.iconView?.setImageDrawable(ResourceUtils.getDrawable(mOption.iconResId))
        holder.binding?.nameView?.text = mOption.name
    }
}
