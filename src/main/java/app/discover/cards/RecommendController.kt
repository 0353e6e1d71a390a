/*
 * Shows a single row of recommended widgets as one list cell. Each bind gives the nested
 * RecyclerView a Flexbox layout that keeps the items on one line with even spacing. It also gives
 * it a new adapter holding one RecommendItemController per widget. Each item loads its icon
 * through Glide with a placeholder, shows the widget's title, and passes a tap to the widget's
 * action through SchemeGoto.
 */
package app.discover.cards

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.discover.R
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.zenmerex.discover.model.DiscoverApi
import com.zenmerex.router.scheme.SchemeGoto
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemAdapter
import app.recycler.ItemViewHolder

class RecommendController( var widgets: List<DiscoverApi.Widget>) :  BaseCellModel<RecommendController.RecommendHolder>(){

    override fun getLayoutRes(): Int {
        return  R.layout.layout_recomment_meteor_item
    }

    override fun onBind(holder: RecommendHolder) {
        super.onBind(holder)
        setupLayout(holder)
    }

    fun setupLayout(holder: RecommendHolder) {
        val context = holder.itemView.context
        val layoutManager =
            FlexboxLayoutManager(context).apply {
                flexDirection = FlexDirection.ROW
                // NOWRAP keeps every widget on one line, so adding widgets never starts a second
                // row.
                flexWrap = FlexWrap.NOWRAP
                // SPACE_AROUND splits spare width equally around each item, so each outer edge
                // gets half the gap found between two neighbours.
                justifyContent = JustifyContent.SPACE_AROUND
            }
        val adapter = ItemAdapter().also {
            holder.recyclerView.adapter = it
        }
        holder.recyclerView.layoutManager = layoutManager
        // There is one item controller per widget, in list order. Because a new adapter is set on
        // each bind, a reused holder never keeps another row's widgets.
        adapter.setItems(widgets.map { RecommendItemController(it) })
    }

    class RecommendHolder(itemView: View) : ItemViewHolder(itemView) {
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.rv_meteor_recommend)
    }

    object RecommendHolderFactory : ViewHolderCreator<RecommendHolder> {
        override fun create(itemView: View) = RecommendHolder(itemView)
    }

    override fun createViewHolderFactory(): ViewHolderCreator<RecommendHolder> {
        return RecommendHolderFactory
    }

    class RecommendItemController(var widget: DiscoverApi.Widget) : BaseCellModel<RecommendItemController.RecommendItemHolder>() {
        override fun getLayoutRes(): Int {
            return R.layout.item_layout_recomment_meteor
        }

        override fun onBind(holder: RecommendItemHolder) {
            super.onBind(holder)
            // Glide.with(iconView) ties the request to the view's lifecycle. into() replaces any
            // load still pending on this reused ImageView, and the placeholder shows until the
            // icon arrives.
            Glide.with(holder.iconView).load(widget.icon_url).placeholder(R.drawable.meteor_f0_bg).into(holder.iconView)
            holder.nameView.text = widget.title
            bindClick(holder)
        }

        class RecommendItemHolder(itemView: View) : ItemViewHolder(itemView) {
            val nameView = itemView.findViewById<TextView>(R.id.tv_name)
            val iconView = itemView.findViewById<ImageView>(R.id.iv_icon)
        }

        object RecommendItemHolderFactory : ViewHolderCreator<RecommendItemHolder> {
            override fun create(itemView: View) : RecommendItemHolder = RecommendItemHolder(itemView)
        }

        override fun createViewHolderFactory(): ViewHolderCreator<RecommendItemHolder> {
            return RecommendItemHolderFactory
        }

        fun bindClick(holder: RecommendItemHolder) {
            holder.itemView.setOnClickListener {
                // The action is read at tap time, and a null action leaves the tap without effect.
                widget.action?.apply {
                    SchemeGoto.handleSchemeGoto(this)
                }
            }
        }
    }
}
