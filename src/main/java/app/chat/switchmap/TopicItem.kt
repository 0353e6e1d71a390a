/*
 * Shows a topic as a recycler cell with a title, a view count, up to three cover thumbnails and a
 * follow button, all read from the item's TopicInfo. onBind fills these through the data binding
 * created once per holder, styles the button from the current followed flag and installs the click
 * listeners. A row tap opens the topic details through the ITopic service. A follow tap asks the
 * optional UserTopicListViewModel to flip the state; its callback then writes the result back into
 * topicInfo and restyles the button, so later binds show it.
 */
package app.chat.switchmap

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import app.log.log as logErrorInfo
import app.content.label.UserTopicListViewModel
import app.layout.binding.ItemTopicBinding
import app.list.BaseCellModel
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.util.ResourceUtils
import com.bumptech.glide.Glide
import com.zenmerex.router.collection.TopicInfo
import com.zenmerex.router.content.ITopic
import com.zenmerex.router.loadServer
import com.yalantis.ucrop.R

open class TopicItem(topicInfo: TopicInfo, followHandler: UserTopicListViewModel?) :
    BaseCellModel<TopicItem.TopicViewHolder>() {
    object TopicItemCreator : ViewHolderCreator<TopicViewHolder> {
        override fun create(itemView: View): TopicViewHolder = TopicViewHolder(itemView)
    }

    private var topicInfo: TopicInfo = topicInfo


    private var followHandler: UserTopicListViewModel? = followHandler

    override fun onViewAttached(holder: TopicViewHolder) {
        super.onViewAttached(holder)
    }


    override fun getLayoutRes(): Int = R.layout.item_topic
    override fun onBind(holder: TopicViewHolder) {
        super.onBind(holder)
        bindCovers(holder)
        // tvName and tvNum are dereferenced with !!, so a holder whose view did not bind to
        // ItemTopicBinding throws here.
        holder.binding?.tvName!!.text =
            ResourceUtils.formatString(R.string.meteor_topic_prefix, topicInfo.title)
        holder.binding?.tvNum!!.text =
            ResourceUtils.formatString(R.string.meteor_num_views, topicInfo.views_count)
        // A null followed flag is treated as not followed.
        styleFollowButton(holder.binding?.followButton, topicInfo.followed ?: false)
        bindClicks(holder)
    }


    override fun createViewHolderFactory(): ViewHolderCreator<TopicViewHolder> = TopicItemCreator

    class TopicViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding = DataBindingUtil.bind<ItemTopicBinding>(itemView)
    }


    fun getTopicInfo(): TopicInfo {
        return topicInfo
    }

    private fun bindCovers(holder: TopicViewHolder) {
        // Each cover slot shows the URL at its index only when the list is long enough. For
        // example, two covers fill slots one and two and clear slot three, and clearing matters
        // because holders are recycled. last_content_covers must be non-null here.
        holder.binding?.coverOne?.run {
            if (topicInfo.last_content_covers!!.isNotEmpty()) {
                Glide.with(this)
                    .load(topicInfo.last_content_covers!![0])
                    .into(this)
            } else {
                setImageDrawable(null)
            }
        }
        holder.binding?.coverTwo?.run {
            if (topicInfo.last_content_covers!!.size >= 2) {
                Glide.with(this)
                    .load(topicInfo.last_content_covers!![1])
                    .into(this)
            } else {
                setImageDrawable(null)
            }
        }
        holder.binding?.coverThree?.run {
            if (topicInfo.last_content_covers!!.size >= 3) {
                Glide.with(this)
                    .load(topicInfo.last_content_covers!![2])
                    .into(this)
            } else {
                setImageDrawable(null)
            }
        }
    }

    private fun toggleFollow(b: TopicViewHolder) {
        // Requests the opposite of the current state, with null counting as not followed;
        // topicInfo itself is not changed at this point.
        followHandler?.followOptionTopic(!(topicInfo.followed ?: false), topicInfo.id)
        logErrorInfo(topicInfo.followed)
        // the new state is applied only once the request reports back
        followHandler?.followCallback = { isFollowed, error ->
            if (error) {
                logErrorInfo(isFollowed)
                getTopicInfo().followed = isFollowed
                styleFollowButton(b.binding?.followButton, isFollowed)
            }
        }

    }

    private fun styleFollowButton(view: TextView?, isFollowed: Boolean) {
        view?.text =
            if (isFollowed) ResourceUtils.getString(R.string.followed) else ResourceUtils.getString(R.string.not_followed)
        view?.background =
            if (isFollowed) ResourceUtils.getDrawable(R.drawable.bg_topic_followed) else ResourceUtils.getDrawable(R.drawable.favorites_watch_bg)
        view?.setTextColor(
            if (isFollowed) ResourceUtils.getColor(R.color.color_999999) else ResourceUtils.getColor(
                R.color.color_C7B370
            )
        )
    }

    private fun bindClicks(b: TopicViewHolder) {
        b.itemView.setOnClickListener {
            // The id is read at click time, so a tap on a topic with a null id does nothing.
            val id: String? = getTopicInfo().id
            id?.let {
                loadServer(ITopic::class.java).startTopicDetails(it)
            }

        }
        b.binding?.followButton?.setOnClickListener {
            toggleFollow(b)
        }
    }
}
