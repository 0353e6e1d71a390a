/*
 * Shows one search keyword as a list cell: onBind writes keyword into the name TextView of the
 * cloud_search_item layout, which KeywordHolder finds once when KeywordHolderFactory builds it.
 */
package app.discover.cards

import android.view.View
import android.widget.TextView
import com.example.discover.R
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder

class KeywordController(var keyword: String) : BaseCellModel <KeywordController.KeywordHolder> () {
    override fun getLayoutRes(): Int {
        return  R.layout.cloud_search_item
    }

    override fun onBind(holder: KeywordHolder) {
        super.onBind(holder)
        // Setting the text on every bind overwrites the keyword that a reused holder showed
        // before.
        holder.nameView.text = keyword
    }

    class KeywordHolder(itemView: View) : ItemViewHolder(itemView) {
        val nameView = itemView.findViewById<TextView>(R.id.tv_name)
    }

    object KeywordHolderFactory : ViewHolderCreator<KeywordHolder> {
        override fun create(itemView: View) = KeywordHolder(itemView)
    }

    override fun createViewHolderFactory(): ViewHolderCreator<KeywordHolder> {
        return KeywordHolderFactory
    }
}
