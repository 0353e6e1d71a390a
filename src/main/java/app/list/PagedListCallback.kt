package app.list

import androidx.recyclerview.widget.RecyclerView

/**
 * A list's callback (ListState.scrollCallback) that is also told of each item created and bound,
 * and says whether the list takes long presses; on its own it adds nothing to the list's view.
 */
interface PagedListCallback : (RecyclerView) -> Any {
    fun onItemCreate(item: Any?)

    fun onItemBind(item: Any?, position: Int)

    val allowLongPress: Boolean

    fun notifyDataSetChanged()

    override fun invoke(recyclerView: RecyclerView): Any = Unit
}
