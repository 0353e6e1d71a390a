/*
 * Renders a list cell that holds a two-column grid of hot topics. Each bind gives the nested
 * RecyclerView a fresh grid layout and ItemAdapter, filled with one HotTopicController per topic
 * in list order. Each HotTopicController shows a topic's title and optional coloured label, and
 * routes a tap to the topic's action through SchemeGoto. HotTopicHolder records the label's
 * original text colours when it is created, so every bind can restore them before applying a new
 * label.
 */
package app.discover.cards

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.discover.R
import com.zenmerex.discover.model.DiscoverApi
import com.zenmerex.router.scheme.SchemeGoto
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemAdapter
import app.recycler.ItemViewHolder
import app.util.ResourceUtils

class HotTopicsController(var topics: List<DiscoverApi.HotSport>) : BaseCellModel<HotTopicsController.HotTopicsHolder>() {
    override fun getLayoutRes(): Int {
        return R.layout.layout_discover_hot_points_item
    }

    override fun onBind(holder: HotTopicsHolder) {
        super.onBind(holder)
        val context = holder.itemView.context

        // Two spans in vertical orientation fill the topics row by row, two per row: five topics
        // give three rows, and the last row holds one.
        val layoutManager =
            androidx.recyclerview.widget.GridLayoutManager(context, 2).apply {
                orientation = GridLayoutManager.VERTICAL
            }

        // A new adapter and layout manager are installed on every bind, so a reused holder shows
        // this controller's topics rather than the previous ones.
        val adapter = ItemAdapter().also {
            holder.listView.adapter = it
        }
        holder.listView?.layoutManager = layoutManager
        adapter.setItems(topics.map {
            HotTopicController(
                it
            )
        })
    }

    class HotTopicsHolder(itemView: View) : ItemViewHolder(itemView) {
        val titleView = itemView.findViewById<TextView>(R.id.tv_activity_title)
        val listView = itemView.findViewById<RecyclerView>(R.id.rv_list)
    }

    object HotTopicsHolderFactory : ViewHolderCreator<HotTopicsHolder> {
        override fun create(itemView: View) = HotTopicsHolder(itemView)
    }

    override fun createViewHolderFactory(): ViewHolderCreator<HotTopicsHolder> {
        return HotTopicsHolderFactory
    }

    class HotTopicController(var topic: DiscoverApi.HotSport) : BaseCellModel<HotTopicController.HotTopicHolder>() {
        override fun getLayoutRes(): Int {
            return R.layout.layout_hot_point_item
        }

        override fun onBind(holder: HotTopicHolder) {
            super.onBind(holder)
            holder.topicNameView.text = topic.title
            // Visibility, background, text color and text are reset before the label is applied
            // because holders are reused. Without the reset, a previous topic's label could remain.
            holder.labelView?.visibility = View.GONE
            holder.labelCardView?.visibility = View.GONE
            holder.labelView?.background = ResourceUtils.getDrawable(R.color.white)
            holder.defaultLabelColors?.let { holder.labelView?.setTextColor(it) }
            holder.labelView?.text = ""
            // Inside apply, text, bgColor and color are the label's own fields. The card and the
            // label become visible only when a label exists.
            topic.label?.apply {
                holder.labelCardView?.visibility = View.VISIBLE
                holder.labelView?.visibility = View.VISIBLE
                holder.labelView?.text = text
                // Each colour is applied only when it is given. Color.parseColor accepts strings
                // such as "#FF5722" and throws IllegalArgumentException for a string it cannot
                // parse.
                if (!bgColor.isNullOrBlank()) {
                    holder.labelView?.setBackgroundColor(Color.parseColor(bgColor))
                }
                if (!color.isNullOrEmpty()) {
                    holder.labelView?.setTextColor(Color.parseColor(color))
                }
            }
            bindClick(holder)
        }

        fun bindClick(holder: HotTopicHolder) {
            // The listener is replaced on each bind and reads topic when tapped. If the topic has
            // no action, the tap does nothing.
            holder.itemView.setOnClickListener {
                topic.action?.apply {
                    SchemeGoto.handleSchemeGoto(this)
                }
            }
        }

        class HotTopicHolder(itemView: View) : ItemViewHolder(itemView) {
            val topicNameView = itemView.findViewById<TextView>(R.id.tv_topic_name)
            val labelView = itemView.findViewById<TextView>(R.id.tv_topic_label)
            val labelCardView = itemView.findViewById<CardView>(R.id.cd_label)
            /**
             * This is captured when the holder is created, before any bind changes the label's
             * colour, so it keeps the layout's original colours that onBind restores. It is null
             * when the label view is absent.
             */
            val defaultLabelColors = labelView?.textColors
        }

        object HotTopicHolderFactory : ViewHolderCreator<HotTopicHolder> {
            override fun create(itemView: View) = HotTopicHolder(itemView)
        }

        override fun createViewHolderFactory(): ViewHolderCreator<HotTopicHolder> {
            return HotTopicHolderFactory
        }
    }
}
