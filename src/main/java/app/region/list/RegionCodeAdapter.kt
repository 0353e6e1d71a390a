/*
 * Section-index cell for the lettered region list: it shows a Region's letter, upper-cased with
 * the default locale, in its own regions_item_code_layout. The holder caches the TextView when
 * created, and RegionCodeViewHolderCreator is the factory handed to the registry to build holders
 * for this layout.
 */
package app.region.list

import android.view.View
import android.widget.TextView
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.example.regions.R
import com.zenmerex.regions.bean.Region
import java.util.Locale

/**
 * @description: 区域指示器适配器，也就是A-Z字母适配器
 */
class RegionCodeAdapter(var region: Region?) :
    BaseCellModel<RegionCodeAdapter.RegionCodeViewHolder>() {

    override fun onBind(holder: RegionCodeViewHolder) {
        super.onBind(holder)
        // A null region or a null letter leaves the TextView with null text.
        holder.regionCodeStr.text = region?.letter?.uppercase(Locale.getDefault())
    }

    override fun getLayoutRes(): Int = R.layout.regions_item_code_layout

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<RegionCodeViewHolder> =
        RegionCodeViewHolderCreator

    class RegionCodeViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val regionCodeStr = itemView.findViewById<TextView>(R.id.tv_region_code_start_with)
    }

    object RegionCodeViewHolderCreator :
        CementBinderRegistry.ViewHolderCreator<RegionCodeViewHolder> {
        override fun create(itemView: View): RegionCodeViewHolder = RegionCodeViewHolder(itemView)
    }

}
