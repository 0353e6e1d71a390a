/*
 * Binds one topic card from a raw Gson JsonObject: a title forced to start with "#", the desc text
 * and a centre-cropped cover. Clicking the card opens the topic details screen for topic_id in
 * whatever activity the IActivityOwner service reports as current. title, desc and cover_url are
 * read with asString, so each must be present as a non-null JSON primitive. Gson's get returns
 * null for a missing key, and asString throws on a JSON null.
 */
package app.chat.switchmap

import android.view.View
import androidx.databinding.DataBindingUtil
import com.google.gson.JsonObject
import app.image2.ImageLoader
import com.yalantis.ucrop.R
import com.zenmerex.handsome.databinding.TopicBinding
import com.zenmerex.handsome.view.activity.TopicDetailsCommonActivity
import app.list.BaseCellModel
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder

class TopicItemController constructor(
    val model: JsonObject
) : BaseCellModel<TopicItemController.TopicViewHolder>() {
    override fun onBind(holder: TopicViewHolder) {
        super.onBind(holder)
        //标题 nameView viewTv coverView
        val title = model.get("title").asString
        // "news" becomes "#news", while "#news" stays as it is, so the title never gets a double
        // hash.
        val finalTitle = if (!title.startsWith("#")) "#${title}" else title
        holder.binding.nameView.text = finalTitle
        holder.binding.viewTv.text = model.get("desc").asString

        ImageLoader.with(holder.itemView).load(model.get("cover_url").asString).centerCrop()
            .into(holder.binding.coverView)

        holder.itemView.setOnClickListener {
            // If curActivity or its get result is null, the click does nothing.
            loadServer(IActivityOwner::class.java).curActivity()?.get()
                ?.run {
                    // A JSON null topic_id skips navigation instead of letting asString throw.
                    if (!model.get("topic_id").isJsonNull) {
                        TopicDetailsCommonActivity.startTopicDetails(
                            this, model.get("topic_id").asString
                        )
                    }
                }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.topic
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<TopicViewHolder> {
        return TopicViewHolderFactory
    }


    class TopicViewHolder constructor(itemView: View) : ItemViewHolder(itemView) {

        val binding = DataBindingUtil.bind<TopicBinding>(itemView)!!
    }

    object TopicViewHolderFactory : CementBinderRegistry.ViewHolderCreator<TopicViewHolder> {
        override fun create(itemView: View): TopicViewHolder {
            return TopicViewHolder(itemView)
        }
    }

}
