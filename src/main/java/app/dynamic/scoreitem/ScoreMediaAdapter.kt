/*
 * A cell model for one media item of a Dynamic post. onBind loads the cover with a grey
 * placeholder, shows indicateImage only for type "video" and shows gifMarkText for GIFs. A tap
 * opens ContentInfoActivity for the whole post. The extras carry every media of the post as a Gson
 * JSON string, the post id, whether the post is the user's own, its description and this media's
 * index, so the screen has the full set plus a starting point.
 */
package app.dynamic.scoreitem

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import app.dynamic.binding.layout.VideoBaseBinding as ItemScoreMediaBinding
import app.image2.ImageLoader
import app.list.BaseCellModel
import app.navigation.ActivityUtils
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.recycler.ItemViewHolder
import com.google.gson.Gson
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.ContentInfoActivity
import com.zenmerex.router.dynamic.Dynamic
import com.zenmerex.router.dynamic.Media

class ScoreMediaAdapter(model: Media, models: Dynamic):
        BaseCellModel<ScoreMediaAdapter.ScoreMediaHolder>() {

    val media = model
    val dynamic = models

    override fun onBind(holder: ScoreMediaHolder) {
        super.onBind(holder)
        // The cover load and gifMarkText are handled the same way in both branches; only
        // indicateImage depends on the type.
        if(media.type == "video") {
            ImageLoader.with(holder.itemView).load(media.cover_url).placeholder(R.drawable.bg_d8d8d8).into(holder.v.mediaImage)
            holder.v.indicateImage.visibility = View.VISIBLE
            holder.v.gifMarkText.visibility = if (media.isGif()) View.VISIBLE else View.GONE
        } else {
            holder.v.indicateImage.visibility = View.GONE
            ImageLoader.with(holder.itemView).load(media.cover_url).placeholder(R.drawable.bg_d8d8d8).into(holder.v.mediaImage)
           holder.v.gifMarkText.visibility = if (media.isGif()) View.VISIBLE else View.GONE
        }
        holder.itemView.setOnClickListener {
            val bundle = Bundle().apply {
                putStringArrayList(
                        "react_model_params",
                        ArrayList(dynamic.medias.map {
                            Gson().toJson(it)
                        })
                )
                putString("remote_id", dynamic.post_id)
                putBoolean("key_is_self", dynamic.is_self)
                putString("key_desc", dynamic.description)
                // indexOf compares with equals, so this gives -1 if media is not in
                // dynamic.medias, and the first match if it appears twice.
                putInt("position", dynamic.medias.indexOf(media))
            }
            ActivityUtils.startActivity(this, ContentInfoActivity::class.java, bundle)
        }
    }

    class ScoreMediaHolder(itemView: View) : ItemViewHolder(itemView) {
        /**
         * The !! makes holder creation throw when the view has no VideoBaseBinding, so onBind can
         * use v without null checks.
         */
        val v = DataBindingUtil.bind<ItemScoreMediaBinding>(itemView)!!
    }

    override fun getLayoutRes() = R.layout.item_score_media

    override fun createViewHolderFactory() = ScoreMediaHolderCreator

    object ScoreMediaHolderCreator : ViewHolderCreator<ScoreMediaHolder> {
        override fun create(view: View) =
            ScoreMediaHolder(view)
    }
}
