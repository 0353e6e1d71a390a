/*
 * Keeps a category row's selected look in step with a shared observable title. While bound, the
 * model registers a callback on selectedTitle that re-checks the bound holder, and it removes the
 * callback when unbound. Many rows can share one ObservableField, each comparing it with its own
 * title.
 */
package common.app.meme.list.models

import android.view.View
import android.widget.TextView
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.example.memelibs.R
import com.zenmerex.router.aiboyfriend.IAiBoyFriend

/**
 * One category of quick interactions in the bottom bar; it shows as selected while selectedTitle
 * holds its title.
 */
class CategoryModel(
    val category: IAiBoyFriend.Category,
    private val selectedTitle: ObservableField<String>,
) : BaseItem<CategoryModel.ViewHolder>() {

    class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_category_title)
    }

    /**
     * The holder the callback updates; null outside the span from onBind to onUnbind.
     */
    private var boundHolder: ViewHolder? = null

    private val selectionCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            boundHolder?.let { showSelected(it) }
        }
    }

    override fun getLayoutRes() = R.layout.item_quick_interaction_category

    override fun createViewHolderFactory() = CementBinderRegistry.ViewHolderCreator { ViewHolder(it) }

    override fun onBind(holder: ViewHolder) {
        super.onBind(holder)
        boundHolder = holder
        // The same callback object is added on each bind and removed on unbind, so removal finds
        // it. showSelected below then applies the current value at once.
        selectedTitle.addOnPropertyChangedCallback(selectionCallback)
        holder.title.text = category.title
        showSelected(holder)
    }

    override fun onUnbind(holder: ViewHolder) {
        super.onUnbind(holder)
        selectedTitle.removeOnPropertyChangedCallback(selectionCallback)
        boundHolder = null
    }

    private fun showSelected(holder: ViewHolder) {
        // Selected only on an equal title: a selectedTitle of "Daily" selects just the row whose
        // title is "Daily".
        holder.title.isSelected = selectedTitle.get() == category.title
    }
}
