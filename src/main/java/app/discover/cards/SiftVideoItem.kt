/*
 * Binds one featured-video entry from a Lists object to a card that shows the cover, description,
 * topic label, author avatar and name, and a formatted duration. onBind runs after the base bind
 * and calls the helpers in a fixed order. Each helper writes only its own views, which the
 * factory's holder finds by id once per inflated view and keeps for reuse.
 */
package app.discover.cards

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import app.util.DateUtils2
import app.util.ResourceUtils
import com.example.discover.R
import com.zenmerex.router.content.Lists
import com.bumptech.glide.Glide
import unnamed.setRoundedCorners

class SiftVideoItem(mList: Lists) : BaseCellModel<SiftVideoItem.SiftVideoHolder>() {

    val list = mList

    override fun onBind(holder: SiftVideoHolder) {
        super.onBind(holder)
        Glide.with(holder.itemView).load(list.cover_url).into(holder.coverView)
        holder.infoView.text = list.description
        bindTopic(holder)
        bindUser(holder)
        bindDuration(holder)
    }

    fun bindUser(holder: SiftVideoHolder) {
        // The avatar corners are rounded with a 10dp radius, converted to pixels, before the image
        // loads. The default avatar placeholder shows until the author's thumbnail arrives.
        setRoundedCorners(holder.avatarView, ResourceUtils.getDimensionPixelSize(R.dimen.dp_10))
        Glide.with(holder.itemView).load(list?.author?.avatar_thumb)
                .placeholder(R.mipmap.meteor_avatar_default).into(holder.avatarView)
        holder.nameView.text = list?.author?.nickname
    }

    fun bindTopic(holder: SiftVideoHolder) {
        // Hiding the label first matters because holders are reused: a card with no topics, or
        // with an empty first title, must not keep a label from an earlier binding. Only the first
        // topic is ever shown.
        holder.topicLabelView.visibility = View.GONE
        list?.topics?.takeIf {
            it.isNotEmpty()
        }?.let {
            val topicTitle = it[0].title
            if (!topicTitle.isNullOrEmpty()) {
                holder.topicLabelView.visibility = View.VISIBLE
                holder.topicLabelView.text = ResourceUtils.getString(R.string.collection_add_topic_pre, topicTitle)
            }
        }
    }

    fun bindDuration(holder: SiftVideoHolder) {
        // The duration is multiplied by 1000 before formatting, so it is treated as seconds and
        // passed on as milliseconds; for example, 75 becomes 75000.
        val durationDesc = DateUtils2.formatDuration((list.duration * 1000).toLong())
        holder.durationView.text = durationDesc
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_sift_video_layout
    }

    override fun createViewHolderFactory() = SiftVideoItemFactory

    class SiftVideoHolder(itemView: View) : ItemViewHolder(itemView) {
        val coverView: ImageView = itemView.findViewById(R.id.iv_icon)
        val infoView: TextView = itemView.findViewById(R.id.tv_info)
        val topicLabelView: TextView = itemView.findViewById(R.id.tv_topic_label)
        val avatarView: ImageView = itemView.findViewById(R.id.iv_user_avatar)
        val nameView: TextView = itemView.findViewById(R.id.tv_user_name)
        val durationView: TextView = itemView.findViewById(R.id.tv_video_duration)
    }

    object SiftVideoItemFactory : ViewHolderCreator<SiftVideoHolder> {
        override fun create(it: View): SiftVideoHolder {
            return SiftVideoHolder(it)
        }
    }
}
