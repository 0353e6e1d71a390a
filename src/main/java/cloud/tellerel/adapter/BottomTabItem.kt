/*
 * A list cell for one bottom navigation tab. It sizes the cell, shows the tab title, and colours
 * that title dark when the shared observable holds this tab's title and grey otherwise. Every cell
 * listens to the same ObservableField, so changing the selected title recolours every bound tab.
 * The view holder remembers which field and callback it is subscribed to, so a recycled holder
 * drops its previous subscription before the next bind adds a new one.
 */
package cloud.tellerel.adapter

import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import app.list.BaseCellModel
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.util.ResourceUtils
import unnamed.setSize
import com.zenmerex.cloudalbum.R
import com.zenmerex.cloudalbum.model.CloudAlbumApi

class BottomTabItem(val mTab: CloudAlbumApi.Tab, private val tabPadding: Float, private val mObservableTab: ObservableField<String>) : BaseCellModel<BottomTabItem.TabViewHolder>() {

  @LayoutRes
  override fun getLayoutRes() = R.layout.item_bottom_navigation_layout

  override fun onBind(holder: TabViewHolder) {
    super.onBind(holder)
    val flRoot = holder.itemView
    //更新宽,这里根据平分处理
    flRoot.setSize(tabPadding, ResourceUtils.getDimensionPixelSize(R.dimen.dp_44).toFloat())
    val tvTabName = holder.tvTabName
    tvTabName.text = mTab.title
    updateTabTextColor(holder)
    //数据绑定
    holder.tabCallback?.let { holder.boundTab?.removeOnPropertyChangedCallback(it) }
    val callback = object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        //更新颜色
        updateTabTextColor(holder)
      }
    }
    mObservableTab.addOnPropertyChangedCallback(callback)
    holder.tabCallback = callback
    holder.boundTab = mObservableTab
  }

  private fun updateTabTextColor(holder: TabViewHolder) {
    // Selection is matched by title, so two tabs with the same title would both show as selected.
    if (mObservableTab.get() == mTab.title)
      holder.tvTabName.setTextColor(ResourceUtils.getColor(R.color.color_333333))
    else
      holder.tvTabName.setTextColor(ResourceUtils.getColor(R.color.color_999999))
  }

  override fun createViewHolderFactory(): ViewHolderCreator<TabViewHolder> {
    return TabViewCreator
  }

  class TabViewHolder(itemView: View) : ItemViewHolder(itemView) {
    val tvTabName = itemView.findViewById<TextView>(R.id.tv_tab_name)
    var boundTab: ObservableField<String>? = null
    var tabCallback: Observable.OnPropertyChangedCallback? = null
  }

  object TabViewCreator : ViewHolderCreator<TabViewHolder> {
    override fun create(view: View): TabViewHolder {
      return TabViewHolder(view)
    }
  }
}
