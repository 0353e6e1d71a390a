package app.core.user.widget.popup

import android.view.View
import android.widget.PopupMenu

/** The favorites tab's menu, shown at the anchor when its header is tapped: 新建收藏夹 (0) and 批量管理 (1). */
object CollectionMenuPopup {
    fun setOnDebouncedClickListener(anchor: View, onItemClick: (Int) -> Unit) {
        val popup = PopupMenu(anchor.context, anchor)
        listOf("新建收藏夹", "批量管理").forEachIndexed { i, title -> popup.menu.add(0, i, i, title) }
        popup.setOnMenuItemClickListener { onItemClick(it.itemId); true }
        popup.show()
    }
}
