/*
 * Shows a row of web search icons, one per entry. Tapping an icon opens a cloud preview of that
 * entry's query URL, with the title supplied at tap time appended.
 */
package app.chat.switchmap

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import app.image2.ImageLoader
import app.layout.binding.ItemSearchResultWebBinding as WebSearchBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.util.ResourceUtils
import com.zenmerex.discover.view.fragment.CloudPreviewFragment
import com.zenmerex.handsome.model.SearchApi
import com.yalantis.ucrop.R

class WebSearchAdapter constructor(private val searchList: List<SearchApi.WebSearch>, private val titleProvider: (() -> String)?) : BaseCellModel<WebSearchAdapter.WebSearchHolder>() {
    override fun onBind(holder: WebSearchHolder) {
        super.onBind(holder)
        // Removes icons from an earlier bind, so rebinding does not duplicate them.
        holder.binding.container.removeAllViews()
        for (webSearch in searchList) {
            val ctx = holder.itemView.context
            val iconView = createIconView(ctx, webSearch)
            // Each icon is 66dp square with a 4dp right margin and a 5dp elevation.
            val width = ResourceUtils.getDimensionPixelSize(R.dimen.dp_66)
            val height = ResourceUtils.getDimensionPixelSize(R.dimen.dp_66)
            val linearLayoutParam = LinearLayout.LayoutParams(width, height)
            linearLayoutParam.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_4)
            iconView.setOnClickListener(SearchItemClickListener(webSearch, titleProvider))
            holder.binding.container.addView(iconView, linearLayoutParam)
        }
    }

    private fun createIconView(ctx: Context, webSearch: SearchApi.WebSearch): View {
        val imageView = ImageView(ctx)
        ImageLoader.with(imageView).load(webSearch.icon).into(imageView)
        val elevation = ResourceUtils.getDimensionPixelSize(R.dimen.dp_5).toFloat()
        imageView.elevation = elevation
        return imageView
    }

    override fun onUnbind(holder: WebSearchHolder) {
        super.onUnbind(holder)
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<WebSearchHolder> {
        return SearchHolderFactory
    }

    override fun getLayoutRes(): Int = R.layout.web_search
    class WebSearchHolder constructor(itemView: View) : ItemViewHolder(itemView) {
        var binding: WebSearchBinding

        init {
            // The !! requires the item layout to bind; a null binding throws here.
            binding = DataBindingUtil.bind(itemView)!!
        }

    }

    object SearchHolderFactory : CementBinderRegistry.ViewHolderCreator<WebSearchHolder> {
        override fun create(view: View): WebSearchHolder {
            return WebSearchHolder(view)
        }

    }

    class SearchItemClickListener constructor(private val search: SearchApi.WebSearch, private val titleProvider: (() -> String)?) : View.OnClickListener {
        /**
         * The title is read at tap time, not at bind time. It is appended to query_url with its
         * reserved ASCII characters URL-encoded; a query_url ending in "q=" plus the title "cat & dog"
         * ends in "q=cat%20%26%20dog".
         */
        override fun onClick(v: View?) {
            // Does nothing when titleProvider is null.
            titleProvider?.let {
                CloudPreviewFragment.openCloudPreview(search.query_url.plus(it().map { c -> if (c.code < 0x80) Uri.encode(c.toString()) else c }.joinToString("")))
            }
        }

    }

}
