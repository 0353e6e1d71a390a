/*
 * A cell base item that, only between onBind and onUnbind, owns a main-thread coroutine scope and
 * a size determiner attached to the holder's itemView.
 */
package app.list

import app.recycler.BaseItem
import app.recycler.ItemViewHolder
import app.ui.sizing.CementSizeDeterminer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Cell 的 ViewModel, 生命周期与挂载绑定
 */
abstract class BaseCellModel<V : ItemViewHolder> : BaseItem<V>() {
  var job: CoroutineScope? = null
    private set
  val sizeDeterminer: CementSizeDeterminer = CementSizeDeterminer()

  override fun onUnbind(holder: @UnsafeVariance V) {
    super.onUnbind(holder)
    sizeDeterminer.reset()
    job?.cancel()
  }

  override fun onBind(holder: @UnsafeVariance V) {
    super.onBind(holder)
    sizeDeterminer.attachView(holder.itemView)
    // A new scope is created on each bind, and onUnbind cancels it.
    job = MainScope()
  }
}
