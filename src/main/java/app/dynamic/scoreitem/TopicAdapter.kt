/*
 * A cell model that shows a selected topic as one line of text. onBind formats the string resource
 * collection_add_topic_pre with the topic title and puts it into tv_topic_name. The holder looks
 * its views up by id once, when it is built, not on each bind.
 */
package app.dynamic.scoreitem

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import app.util.ResourceUtils
import com.zenmerex.dynamic.R
import com.zenmerex.router.collection.SelTopicInfo

class TopicAdapter(mSelTopicInfo: SelTopicInfo): BaseCellModel<TopicAdapter.TopicHolder>() {

    val selTopic = mSelTopicInfo
    override fun onBind(holder: TopicHolder) {
        super.onBind(holder)
        // When mTopic or its title is null, the format argument passed is null.
        holder.topicName?.text = ResourceUtils.getString(R.string.collection_add_topic_pre, selTopic.mTopic?.title)
    }

    class TopicHolder(itemView: View) : ItemViewHolder(itemView) {
        val topicName = itemView.findViewById<TextView>(R.id.tv_topic_name)
        private val deleteIcon = itemView.findViewById<ImageView>(R.id.iv_delete)
    }

    override fun getLayoutRes() = R.layout.topic_info_item

    override fun createViewHolderFactory() = TopicHolderCreator


    object TopicHolderCreator : ViewHolderCreator<TopicHolder> {
        override fun create(view: View) = TopicHolder(view)
    }
}
