/*
 * List cell showing one Option as an icon and a name in the invite dialog's item layout. The
 * registry gets its holder from the shared creator object, and the holder looks up its data
 * binding once on creation. onBind then writes the option's drawable and name into that binding.
 */
package app.share.items

import android.view.View
import androidx.databinding.DataBindingUtil
import com.zenmerex.share.R
import com.zenmerex.share.mvvm.model.Option
import app.share.binding.item.InviteItemBindingBase
import app.util.ResourceUtils
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder

class InviteCooperateItem(val mOption: Option) : BaseCellModel<InviteCooperateItem.InviteCooperateHolder>() {

    class InviteCooperateHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding: InviteItemBindingBase? = DataBindingUtil.bind(itemView)
    }

    override fun getLayoutRes() = R.layout.dialog_invite_cooperate_item_layout

    override fun createViewHolderFactory() = InviteCooperateCreator

    /**
     * Stateless singleton, so every item of this type hands the registry the same factory.
     */
    object InviteCooperateCreator : CementBinderRegistry.ViewHolderCreator<InviteCooperateHolder> {
        override fun create(itemView: View) = InviteCooperateHolder(itemView)
    }

    override fun onBind(holder: InviteCooperateHolder) {
        super.onBind(holder)
        // The icon is resolved from the option's resource id at each bind, and the safe calls make
        // both writes skip silently when there is no binding.
        holder.binding?.iconView?.setImageDrawable(ResourceUtils.getDrawable(mOption.iconResId))
        holder.binding?.nameView?.text = mOption.name
    }
}
