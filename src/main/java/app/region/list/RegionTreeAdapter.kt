/*
 * Cell for a Region in the tree list, drawn with the same regions_item_layout as RegionAdapter. It
 * shows the region's cn text and, through ViewUtils.setSelectIcon, the features_select drawable
 * when the region has sub entries; the holder finds the name view once and the creator object
 * builds holders for the registry.
 */
package app.region.list

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.util.ResourceUtils
import app.util.ViewUtils
import com.example.regions.R
import com.zenmerex.regions.bean.Region

/**
 * @description: 区域适配器
 */
class RegionTreeAdapter(var mRegionsItem: Region?) :
    BaseCellModel<RegionTreeAdapter.RegionTreeViewHolder>() {

    override fun onBind(holder: RegionTreeViewHolder) {
        super.onBind(holder)
        holder.regionName.text = mRegionsItem?.cn
        ViewUtils.setSelectIcon(holder.itemView.context, holder.regionName, getSelectIcon())
    }

    private fun getSelectIcon(): Drawable? {
        // orEmpty makes a null region or a null sub count as empty, so only a non-empty sub earns
        // the icon.
        return if (mRegionsItem?.sub.orEmpty().isNotEmpty()) {
            ResourceUtils.getDrawable(R.mipmap.features_select)
        } else null
    }

    override fun getLayoutRes(): Int = R.layout.regions_item_layout

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<RegionTreeViewHolder> =
        RegionTreeViewHolderCreator

    class RegionTreeViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val regionName = itemView.findViewById<TextView>(R.id.tv_region_name)
    }

    object RegionTreeViewHolderCreator :
        CementBinderRegistry.ViewHolderCreator<RegionTreeViewHolder> {
        override fun create(itemView: View): RegionTreeViewHolder = RegionTreeViewHolder(itemView)
    }

}
