package app.collection.recommend

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.util.ResourceUtils
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import com.example.collection.R
import com.zenmerex.router.collection.SelTopicInfo

class TopicSelectItem(val mSelTopicInfo: SelTopicInfo) : BaseCellModel<TopicSelectItem.TopicSelectHolder>() {
    override fun getLayoutRes() = R.layout.collection_topic_selector_layout_item

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<TopicSelectHolder> = TopicSelectHolderFactory

    override fun onBind(holder: TopicSelectHolder) {
        super.onBind(holder)
        holder.topicNameView?.text = ResourceUtils.getString(R.string.collection_add_topic_pre, mSelTopicInfo.mTopic?.title)
        bindStatus(holder)
        bindLabel(holder)
    }

    // The "create" hint stays hidden only for a topic with a non-zero status and an id
    fun bindStatus(holder: TopicSelectHolder?) {
        // The hint is hidden first so that the early return below leaves it hidden. Only the
        // fall-through path shows it.
        holder?.createView?.visibility = View.GONE
        // A missing mTopic or status falls through and shows the hint.
        mSelTopicInfo.mTopic?.status?.let {
            if (it != 0 && !mSelTopicInfo.mTopic?.id.isNullOrEmpty()) {
                return
            }
        }
        holder?.createView?.visibility = View.VISIBLE
    }

    fun bindLabel(holder: TopicSelectHolder?) {
        // Both label views and the text color are reset on every bind so that a reused holder
        // shows neither a label nor a text color of a previous topic.
        holder?.labelView?.visibility = View.GONE
        holder?.cardLabel?.visibility = View.GONE
        holder?.defaultLabelColors?.let { holder.labelView?.setTextColor(it) }
        mSelTopicInfo.mTopic?.label?.let { label ->
            holder?.labelView?.visibility = View.VISIBLE
            holder?.cardLabel?.visibility = View.VISIBLE
            holder?.labelView?.text = label.text
            // Color.parseColor throws IllegalArgumentException for any string it cannot parse, so
            // label colors must be in a form such as "#RRGGBB" or "#AARRGGBB".
            label.bgColor?.takeIf { it.isNotBlank() }?.let {
                holder?.labelView?.setBackgroundColor(Color.parseColor(label.bgColor))
            }
            label.color?.takeIf { it.isNotEmpty() }?.let {
                holder?.labelView?.setTextColor(Color.parseColor(label.color))
            }
        }
    }

    class TopicSelectHolder(itemView: View) : ItemViewHolder(itemView) {
        val topicNameView: TextView? = itemView.findViewById(R.id.tv_topic_name)
        val createView: TextView? = itemView.findViewById(R.id.tv_create)
        val labelView: TextView? = itemView.findViewById(R.id.tv_topic_label)
        val cardLabel: CardView? = itemView.findViewById(R.id.cd_label)
        val defaultLabelColors = labelView?.textColors
    }

    object TopicSelectHolderFactory : CementBinderRegistry.ViewHolderCreator<TopicSelectHolder> {
        override fun create(itemView: View) = TopicSelectHolder(itemView)
    }
}
