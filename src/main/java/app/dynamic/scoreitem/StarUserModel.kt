/*
 * Cell showing a user's avatar, name, follow button and up to three media thumbnails taken from a
 * JSON array. onBind hides all three thumbnail slots, then fills slots in order from the start of
 * medias. Tapping a thumbnail opens ContentInfoActivity with every media entry and the tapped
 * index, and tapping the row opens the user's page through IUserInfo.
 */
package app.dynamic.scoreitem

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import app.dynamic.binding.layout.CommentMediaBaseBinding
import app.follow.FollowButtonBinder
import app.image2.ImageLoader
import app.list.BaseCellModel
import app.navigation.ActivityUtils
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.util.DateUtils2
import app.util.ResourceUtils
import unnamed.setRoundedCorners
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.ContentInfoActivity
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.loadServer

class StarUserModel(val user: UserLiteModel?, val medias: JsonArray) :
    BaseCellModel<StarUserModel.StarUserHolder>() {

    override fun onBind(holder: StarUserHolder) {
        super.onBind(holder)
        ImageLoader.with(holder.itemView)
            .load(user?.avatar_thumb)
            .circleCrop()
            .into(holder.binding.avatarImage)
        holder.binding.nameText.text = user?.name

        // The follow binding is given this cell's job.
        FollowButtonBinder.bindUser(user, holder.binding.followText, this.job)

        val list = listOf(
            Pair(holder.binding.mediaImage, holder.binding.markText),
            Pair(holder.binding.media1Image, holder.binding.markText1),
            Pair(holder.binding.media2Image, holder.binding.markText2)
        )
        // Holders are reused, so every slot is hidden first; slots with no matching media stay
        // hidden.
        list.forEach { it.first.isGone = true;it.second.isGone = true }

        // zip stops at the shorter side: five medias fill all three slots and the last two are not
        // shown, while one media fills only the first slot.
        medias.zip(list).forEachIndexed { index, pair ->
            bindMedia(pair.first.asJsonObject, pair.second.first, pair.second.second, index)
        }

        holder.itemView.setOnClickListener {
            // A null user sends an empty uid; the 4 is passed through unchanged.
            loadServer(IUserInfo::class.java).skipPageAndSubPage(user?.uid ?: "", 4)
        }

    }

    fun bindMedia(
        media: JsonObject,
        imageView: ImageView,
        markText: TextView,
        position: Int
    ) {
        // The mark is shown up front and hidden again below for types other than video and gif.
        imageView.isVisible = true
        markText.isVisible = true
        imageView.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_6))
        ImageLoader.with(imageView)
            .load(media["cover_url"].asString)
            .centerCrop()
            .into(imageView)
        when (media["type"].asString) {
            "video" -> {
                // Duration is multiplied by 1000 before formatting, so a duration of 75 passes
                // 75000 to formatElapsed.
                val time = media["duration"].asLong * 1000
                markText.text = DateUtils2.formatElapsed(time)
            }

            "gif" -> markText.text = "GIF"

            else -> markText.isVisible = false
        }
        imageView.setOnClickListener {
            val bundle = Bundle().apply {
                // Every media entry is sent as a JSON string, including any beyond the third.
                // position is the slot index, which is also the entry's index in medias because
                // zip pairs from the start.
                putStringArrayList(
                    "react_model_params",
                    ArrayList(medias.map { it.toString() }))
                putInt("position", position)
            }
            // Inside the click lambda, this refers to the StarUserModel, not the view.
            ActivityUtils.startVisibleActivityWithBundle(
                this,
                ContentInfoActivity::class.java,
                bundle
            )
        }
    }

    override fun getLayoutRes(): Int = R.layout.item_star_user

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<StarUserHolder> =
        StarUserHolderCreator

    /**
     * Single shared factory that wraps each inflated item_star_user view in a StarUserHolder.
     */
    object StarUserHolderCreator : CementBinderRegistry.ViewHolderCreator<StarUserHolder> {
        override fun create(view: View) = StarUserHolder(view)

    }

    class StarUserHolder(itemView: View) : ItemViewHolder(itemView) {
        /**
         * The !! makes holder creation throw if the view cannot be bound as
         * CommentMediaBaseBinding.
         */
        val binding = DataBindingUtil.bind<CommentMediaBaseBinding>(itemView)!!
    }
}
