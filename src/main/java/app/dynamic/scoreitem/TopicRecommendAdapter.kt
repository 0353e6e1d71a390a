/*
 * A cell model for a recommended topic chip in a flexbox list. onBind stops the chip from growing
 * in its flex line, sets the title from collection_add_topic_pre and then draws the optional
 * label. bindLabel first resets the label to the layout's look. If the topic has a label, it then
 * shows the label with its text and any colors it carries. The holder keeps the label's original
 * text colors from when it was built, so the reset can restore them.
 */
package app.dynamic.scoreitem

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import app.util.ResourceUtils
import com.google.android.flexbox.FlexboxLayoutManager
import com.zenmerex.dynamic.R
import com.zenmerex.router.collection.SelTopicInfo

class TopicRecommendAdapter(mSelTopicInfo: SelTopicInfo): BaseCellModel<TopicRecommendAdapter.TopicRecommendHolder>() {
    val selTopic = mSelTopicInfo
    override fun onBind(holder: TopicRecommendHolder) {
        super.onBind(holder)
        applyFlexLayout(holder)
        holder.topicName?.text = ResourceUtils.getString(R.string.collection_add_topic_pre, selTopic.mTopic?.title)
        bindLabel(holder)
    }

    class TopicRecommendHolder(itemView: View) : ItemViewHolder(itemView) {
        val topicName = itemView.findViewById<TextView>(R.id.tv_topic_name)
        val topicLabel= itemView.findViewById<TextView>(R.id.tv_topic_label)
        val labelCard= itemView.findViewById<CardView>(R.id.cd_label)
        /**
         * This is read at creation, before any bind has changed the color, so it holds the
         * layout's own text colors.
         */
        val defaultLabelColors = topicLabel?.textColors
    }

    @SuppressLint("WrongConstant")
    fun applyFlexLayout(holder: TopicRecommendHolder) {
        val lp = holder.itemView.layoutParams
        // This only applies when FlexboxLayoutManager lays out the row. A flexGrow of 0 keeps the
        // chip at its own width instead of stretching it to fill the rest of the line.
        if (lp is FlexboxLayoutManager.LayoutParams) {
            (holder.itemView.layoutParams as FlexboxLayoutManager.LayoutParams).flexGrow = 0.0f
        }

    }

    fun bindLabel(holder: TopicRecommendHolder?) {
        // Start from a hidden, white, empty label in the layout's text color so a recycled holder
        // drops the previous topic's label before this topic's own label is applied.
        holder?.topicLabel?.visibility = View.GONE
        holder?.labelCard?.visibility = View.GONE
        holder?.topicLabel?.background = ResourceUtils.getDrawable(R.color.white)
        holder?.defaultLabelColors?.let { holder.topicLabel?.setTextColor(it) }
        holder?.topicLabel?.text = ""

        // 后端返回就设置默认的,
        selTopic.mTopic?.label?.let { label ->
            holder?.topicLabel?.visibility = View.VISIBLE
            holder?.labelCard?.visibility = View.VISIBLE
            holder?.topicLabel?.text = label.text
            label.bgColor?.run {
                if (isNotBlank()) {
                    // Color.parseColor throws IllegalArgumentException on text it cannot read:
                    // "#FF8800" parses, while "orange" and other unknown names do not. Blank
                    // values are skipped here before parsing.
                    holder?.topicLabel?.setBackgroundColor(Color.parseColor(this))
                }
            }
            label.color?.run {
                if (!isNullOrEmpty()) {
                    // A null or empty color leaves the default text colors restored above in
                    // place.
                    holder?.topicLabel?.setTextColor(Color.parseColor(this))
                }
            }
        }
    }



    override fun getLayoutRes() = R.layout.topic_info_recommend_item

    override fun createViewHolderFactory() = TopicRecommendHolderCreator


    object TopicRecommendHolderCreator : ViewHolderCreator<TopicRecommendHolder> {
        override fun create(view: View) = TopicRecommendHolder(view)
    }

}
