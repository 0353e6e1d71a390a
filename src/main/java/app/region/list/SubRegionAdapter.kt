/*
 * Leaf cell that shows only a SubX entry's cn text in regions_item_layout; unlike the other region
 * cells it never sets a select icon.
 */
package app.region.list

import android.view.View
import android.widget.TextView
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.example.regions.R
import com.zenmerex.regions.bean.SubX

/**
 * @description: 区域适配器
 */
class SubRegionAdapter(var subRegion: SubX?) :
    BaseCellModel<SubRegionAdapter.SubRegionViewHolder>() {

    override fun onBind(holder: SubRegionViewHolder) {
        super.onBind(holder)
        // A null subRegion or cn sets null text, and with no setSelectIcon call nothing here
        // touches the name view's drawables.
        holder.regionName.text = subRegion?.cn
    }

    override fun getLayoutRes(): Int = R.layout.regions_item_layout

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<SubRegionViewHolder> =
        SubRegionViewHolderCreator

    class SubRegionViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val regionName = itemView.findViewById<TextView>(R.id.tv_region_name)
    }

    object SubRegionViewHolderCreator : CementBinderRegistry.ViewHolderCreator<SubRegionViewHolder> {
        override fun create(itemView: View): SubRegionViewHolder = SubRegionViewHolder(itemView)
    }

}
