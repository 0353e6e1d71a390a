/*
 * List cell that shows one Sub entry's cn text in regions_item_layout, with the features_select
 * icon when that entry has its own sub data. onBind sets the text and then hands the result of
 * getSelectIcon to ViewUtils.setSelectIcon, while the holder looks up the name TextView once when
 * it is created.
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
import com.zenmerex.regions.bean.Sub

/**
 * @description: 区域适配器
 */
class RegionAdapter(var sub: Sub?) : BaseCellModel<RegionAdapter.RegionViewHolder>() {

    override fun onBind(holder: RegionViewHolder) {
        super.onBind(holder)
        holder.regionName.text = sub?.cn
        ViewUtils.setSelectIcon(holder.itemView.context, holder.regionName, getSelectIcon())
    }

    private fun getSelectIcon(): Drawable? {
        // A null entry, a null sub or an empty one all give null, so no icon drawable is passed.
        return if (sub?.sub.orEmpty().isNotEmpty()) {
            ResourceUtils.getDrawable(R.mipmap.features_select)
        } else null
    }

    override fun getLayoutRes(): Int = R.layout.regions_item_layout

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<RegionViewHolder> =
        RegionViewHolderCreator

    class RegionViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val regionName = itemView.findViewById<TextView>(R.id.tv_region_name)
    }

    object RegionViewHolderCreator : CementBinderRegistry.ViewHolderCreator<RegionViewHolder> {
        override fun create(itemView: View): RegionViewHolder = RegionViewHolder(itemView)
    }

}
