/*
 * Binds one search result or history row for SearchFragment. The row shows result.text and a
 * delete area that is visible only when actionVisible is true. Its click listeners are set again
 * on each bind, so they always refer to this controller. Tapping the row runs a search; tapping
 * delete hides the keyboard, removes the row locally and asks the server to clear that history
 * entry.
 */
package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import app.util.KeyboardUtils
import app.network.Http
import com.yalantis.ucrop.R
import app.layout.binding.ItemSearchResultBinding as SearchResultBinding
import com.zenmerex.handsome.model.SearchApi
import com.zenmerex.handsome.view.fragment.SearchFragment
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import kotlinx.coroutines.launch

class SearchResultItemController constructor(
    val result: SearchApi.SearchResultAssociate,
    private val actionVisible: Boolean = false,
    val fragment: SearchFragment
) : BaseCellModel<SearchResultItemController.SearchResultViewHolder>() {
    override fun onBind(holder: SearchResultViewHolder) {
        super.onBind(holder)
        holder.binding?.titleText?.setText(result.text)
        holder.binding?.deleteLayout?.visibility = if (actionVisible.not()) View.GONE else View.VISIBLE
        holder.binding?.deleteLayout?.setOnClickListener {
            KeyboardUtils.hideSoftInput(fragment.activity)
            // The row leaves the adapter before the request starts, so it disappears without
            // waiting for the network.
            fragment.getResultAdapter()?.removeItem(this)
            // The request runs only when job and result.text are both non-null. Otherwise the row
            // is gone locally but the server entry stays.
            job?.launch {
                result.text?.let { Http.instance.createService(SearchApi::class.java).cleanOneHistory(it) }
            }
        }
        holder.binding?.itemLayout?.setOnClickListener {
            // A null text searches with an empty string, and request_id is passed through before
            // tab 0 is selected.
            fragment.searchKeyword(result.text ?: "", result.request_id)
            fragment.selectTab(0)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.search_result
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<SearchResultViewHolder> {
        return SearchResultViewHolderFactory
    }


    class SearchResultViewHolder constructor(itemView: View) : ItemViewHolder(itemView) {

        val binding = DataBindingUtil.bind<SearchResultBinding>(itemView)
    }

    object SearchResultViewHolderFactory :
        CementBinderRegistry.ViewHolderCreator<SearchResultViewHolder> {
        override fun create(itemView: View): SearchResultViewHolder {
            return SearchResultViewHolder(itemView)
        }
    }

}
