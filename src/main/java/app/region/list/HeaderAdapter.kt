/*
 * Builds the header cell of the region list: the region's cn text, a select icon when it has sub
 * entries, and a start-location label fed by an ObservableField. bindStartLocation shows the
 * current value, or the regions_start_location string when it is null or empty, and registers a
 * callback that keeps the label in step with later changes. The adapter remembers its single
 * registration so a rebind swaps it instead of stacking another.
 */
package app.region.list

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.util.ResourceUtils
import app.util.ViewUtils
import com.example.regions.R
import com.zenmerex.regions.bean.Region

/**
 * @description: 列表第一项
 */
class HeaderAdapter(
    var mRegionsItem: Region?,
    var startLocation: ObservableField<String>?
) : BaseCellModel<HeaderAdapter.HeaderViewHolder>() {

    /**
     * The registered callback and the field it sits on are kept as a pair, so the next bind
     * unregisters from that exact field even if startLocation has since been reassigned.
     */
    private var startLocationCallback: StartLocationCallback? = null
    private var observedStartLocation: ObservableField<String>? = null

    override fun onBind(holder: HeaderViewHolder) {
        super.onBind(holder)
        holder.regionName.text = mRegionsItem?.cn
        ViewUtils.setSelectIcon(holder.itemView.context, holder.regionName, getSelectIcon())
        bindStartLocation(holder)
    }

    private fun getSelectIcon(): Drawable? {
        // The icon is requested only when sub is non-null and non-empty; otherwise null is passed.
        return if (mRegionsItem?.sub.orEmpty().isNotEmpty()) {
            ResourceUtils.getDrawable(R.mipmap.features_select)
        } else null
    }

    fun bindStartLocation(holder: HeaderViewHolder) {
        val value = startLocation?.get()
        holder.tvStartLocation.text = if (value.isNullOrEmpty())
            ResourceUtils.getString(R.string.regions_start_location)
        else value
        // Without this removal each rebind would add one more callback, and the old ones would
        // keep writing into holders that may by then show another row.
        startLocationCallback?.let { observedStartLocation?.removeOnPropertyChangedCallback(it) }
        observedStartLocation = startLocation
        startLocationCallback = StartLocationCallback(holder).also {
            startLocation?.addOnPropertyChangedCallback(it)
        }
    }

    class StartLocationCallback(private val holder: HeaderViewHolder) :
        Observable.OnPropertyChangedCallback() {

        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // Only the ObservableField class is checked at runtime, not its String type argument;
            // any other sender gives null and the label is left as it was.
            val field = sender as? ObservableField<String>
            field?.let {
                val value = it.get()
                holder.tvStartLocation.text = if (value.isNullOrEmpty())
                    ResourceUtils.getString(R.string.regions_start_location)
                else value
            }
        }


    }

    override fun getLayoutRes(): Int = R.layout.regions_item_header_layout

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<HeaderViewHolder> =
        HeaderViewHolderCreator

    class HeaderViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val regionNotAvailable = itemView.findViewById<TextView>(R.id.tv_region_not_available)
        val regionName = itemView.findViewById<TextView>(R.id.tv_region_china)
        val currentLocation = itemView.findViewById<TextView>(R.id.tv_current_location)
        val tvStartLocation = itemView.findViewById<TextView>(R.id.tv_start_location)
    }

    object HeaderViewHolderCreator : CementBinderRegistry.ViewHolderCreator<HeaderViewHolder> {
        override fun create(itemView: View): HeaderViewHolder = HeaderViewHolder(itemView)
    }

}
