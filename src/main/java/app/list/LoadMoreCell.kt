/*
 * Load-more footer cell that spans the full row, through isFullSpan in staggered grids and through
 * getSpanSize in span-based grids. It binds no data in any state, and its holder keeps only an
 * image found by id.
 */
package app.list

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import app.recycler.StateItem
import com.zenmerex.base.R

class LoadMoreCell : StateItem<LoadMoreCell.LoadMoreViewHolder>() {

  /**
   * Stateless singleton, so every LoadMoreCell shares one creator.
   */
  object LoadMoreCellCreator : ViewHolderCreator<LoadMoreViewHolder> {
    override fun create(view: View): LoadMoreViewHolder {
      return LoadMoreViewHolder(view)
    }
  }

  override fun onBind(holder: LoadMoreViewHolder) {
    // Null params are skipped; only staggered-grid params carry isFullSpan.
    val layoutParams = holder.itemView.layoutParams
    if (layoutParams != null) {
      if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
        layoutParams.isFullSpan = true
      }
    }
    super.onBind(holder)
  }

  override fun createViewHolderFactory(): ViewHolderCreator<LoadMoreViewHolder> {
    return LoadMoreCellCreator
  }

  override fun getLayoutRes(): Int {
    return R.layout.layout_load_more_cement
  }

  override fun getSpanSize(
      totalSpanSize: Int,
      position: Int,
      itemCount: Int,
  ): Int {
    // Example: with 3 total spans the footer takes all 3, at any position.
    return totalSpanSize
  }

  override fun bindPrimary(holder: LoadMoreViewHolder) {}

  override fun bindSecondary(holder: LoadMoreViewHolder) {}

  override fun bindDefault(holder: LoadMoreViewHolder) {}

  class LoadMoreViewHolder(itemView: View) : ItemViewHolder(itemView) {
    val animationView: ImageView

    init {
      // Throws when the holder is created if the layout lacks animation_view, because the field is
      // non-null.
      animationView = itemView.findViewById(R.id.animation_view)
    }
  }
}
