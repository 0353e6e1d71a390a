/*
 * Binds one Favorite into a list card: up to five cover images, the title, the content count, an
 * overlapping row of collaborator avatars, three flag icons and a follow button. It then hands the
 * holder to an optional listener for extra setup. onBind resets every reused view before filling
 * it, so rows recycled from other Favorites show no stale covers or avatars. BaseFavoriteListener
 * is one such listener: it hides the follow button, gates the last-push mark and, on click, starts
 * an activity with the Favorite's id and title.
 */
package binding.mapper

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import app.navigation.ActivityUtils
import app.image2.BorderTransform
import app.image2.GlideLoadLogger
import app.follow.FollowButtonBinder
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import collection.databinding.CollectionCardItemBinding as CollectionItemFactoriesBinding
import com.bumptech.glide.Glide
import com.example.collection.R
import com.zenmerex.base.BaseTabOptionListFragment
import com.zenmerex.router.collection.Creator
import com.zenmerex.router.collection.Favorite
import app.util.ResourceUtils
import com.bumptech.glide.request.RequestOptions

class FavoriteItem constructor(
    var favorite: Favorite?,
    private val listener: FavoriteItemListener? = null,
    extra: String = ""
) : BaseCellModel<FavoriteItem.FavoriteViewHolder>() {

    override fun onViewAttached(holder: FavoriteViewHolder) {
        super.onViewAttached(holder)
    }

    override fun onBind(holder: FavoriteViewHolder) {
        super.onBind(holder)
        holder.binding.run {
            // All five covers are cleared first, pending loads included. A list with fewer than
            // five covers only overwrites some of them, and a reused row would otherwise keep old
            // covers in the rest.
            listOf(coverIv, coverIv2, coverIv3, coverIv4, coverIv5).forEach { Glide.with(holder.itemView).clear(it) }
            // Each slot then gets a transparent drawable, and the loads below fill only the
            // leading slots. For example, two covers fill coverIv and coverIv2 while coverIv3 to
            // coverIv5 stay transparent.
            coverIv.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
            coverIv2.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
            coverIv3.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
            coverIv4.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
            coverIv5.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
            // A null favorite or a null cover list skips this step and leaves all five slots
            // transparent.
            favorite?.last_content_covers?.forEachIndexed { index, image ->
                when (index) {
                    0 -> {
                            Glide.with(holder.itemView).load(image).centerCrop()
                            .listener(GlideLoadLogger())
                            .into(coverIv)
                    }
                    1 -> {
                            Glide.with(holder.itemView).load(image).centerCrop()
                            .listener(GlideLoadLogger())
                            .into(coverIv2)
                    }
                    2 -> {
                            Glide.with(holder.itemView).load(image).centerCrop()
                            .listener(GlideLoadLogger())
                            .into(coverIv3)
                    }
                    3 -> {
                            Glide.with(holder.itemView).load(image).centerCrop()
                            .listener(GlideLoadLogger())
                            .into(coverIv4)
                    }
                    4 -> {
                            Glide.with(holder.itemView).load(image).centerCrop()
                            .listener(GlideLoadLogger())
                            .into(coverIv5)
                    }
                    else -> {
                            // only the first five covers are shown
                        }
                }
            }
            // From here on favorite must be non-null, since each !! throws otherwise, even though
            // the cover step above tolerates null.
            nameTv.text = favorite!!.title
            // The count is shown as its number followed by a fixed suffix.
            contentCountTv.text = "${favorite!!.content_count}条"

            // These two sizes go to the avatar border transform, not to the views; the avatar
            // views themselves are dp_22 squares.
            val avatarSize = ResourceUtils.getDimensionPixelSize(R.dimen.dp_10)
            val borderWidth = ResourceUtils.getDimensionPixelSize(R.dimen.dp_1)

            collaboratorsContainer.run {
                // Every existing avatar view is first emptied and hidden. The container only
                // grows, so a row reused from a Favorite with more collaborators keeps its extra
                // children, and these stay GONE.
                for (index in 0 until childCount) {
                    val avatarImageView = getChildAt(index)
                    (avatarImageView as? ImageView)?.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
                    avatarImageView.visibility = View.GONE
                }
                // When is_multiple_collaborators is false no avatar is shown at all, whatever
                // collaborators holds.
                if (favorite!!.is_multiple_collaborators) {
                    favorite?.collaborators?.forEachIndexed { index, creator ->
                        if (collaboratorsContainer.childCount <= index) {
                            val imageView = ImageView(collaboratorsContainer.context)
                            val avatarViewSize = ResourceUtils.getDimensionPixelSize(R.dimen.dp_22)
                            val layoutParams = LinearLayout.LayoutParams(
                                avatarViewSize,
                                avatarViewSize
                            )
                            // Every avatar after the first gets a negative left margin, so it
                            // overlaps its left neighbour.
                            if (index > 0) {
                                layoutParams.leftMargin = -ResourceUtils.getDimensionPixelSize(R.dimen.dp_8)
                            }
                            collaboratorsContainer.addView(imageView, layoutParams)
                            // translationZ is the list size minus the index, so earlier avatars
                            // draw on top: with three collaborators the z values are 3, 2 and 1.
                            imageView.translationZ =
                                favorite?.collaborators?.let { (it.size - index).toFloat() } ?: 0f
                            loadAvatar(holder,creator,avatarSize,borderWidth,imageView)
                        } else {
                            loadAvatar(holder,creator,avatarSize,borderWidth,
                                (collaboratorsContainer.getChildAt(index) as ImageView).also { imageView ->
                                    imageView.visibility = View.VISIBLE
                                    imageView.translationZ =
                                        favorite?.collaborators?.let { (it.size - index).toFloat() } ?: 0f
                                }
                            )
                        }
                    }
                }
            }
            // Each mark icon is visible exactly when its flag is true, though the listener may
            // override these.
            collectionImageView2.visibility = if (favorite!!.is_last_push) VISIBLE else GONE
            collectionImageView3.visibility = if (favorite!!.is_top) VISIBLE else GONE
            collectionImageView4.visibility = if (favorite!!.is_private) VISIBLE else GONE
            FollowButtonBinder.bindFavorite(favorite, tvFavoritesFollow, job)
        }
        // The listener runs after all default binding, so anything it sets replaces the values
        // above.
        listener?.onBindItem(holder, this)
    }

    /**
     * Loads the avatar thumbnail into imageView with a default-avatar placeholder. It applies a
     * BorderTransform built from the holder's context, avatarSize, borderWidth, a fixed colour
     * string and borderWidth again.
     */
    fun loadAvatar(holder: FavoriteViewHolder,creator: Creator,avatarSize:Int,borderWidth: Int,imageView: ImageView){
        Glide.with(holder.itemView).load(creator.avatar_thumb)
            .placeholder(R.drawable.meteor_avatar_default)
            .apply(
                RequestOptions.bitmapTransform(
                    BorderTransform(
                        holder.itemView.context,
                        avatarSize,
                        borderWidth,
                        "#ffffff",
                        borderWidth
                    )
                )
            )
            .into(imageView)
    }

    override fun getLayoutRes(): Int = R.layout.collection_item_factories

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<FavoriteViewHolder> =
        FavoriteItemFactory

    /**
     * The binding is obtained once per holder, and the !! throws if the view carries no data
     * binding.
     */
    class FavoriteViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding: CollectionItemFactoriesBinding =
            DataBindingUtil.bind<CollectionItemFactoriesBinding>(itemView)!!
    }

    /**
     * Callback invoked at the end of each onBind with the holder and this item.
     */
    interface FavoriteItemListener {
        fun onBindItem(holder: FavoriteViewHolder, mFavoriteItemController: FavoriteItem)
    }

    open class BaseFavoriteListener(
        fragment: BaseTabOptionListFragment,
        val activityClass: Class<out FragmentActivity>,
        private val showLastPushMark: Boolean = false
    ) :
        FavoriteItemListener {
        override fun onBindItem(
            holder: FavoriteViewHolder,
            mFavoriteItemController: FavoriteItem
        ) {
            // The last-push mark shows only when the Favorite has is_last_push and this listener
            // was built with showLastPushMark, which defaults to false. This replaces the
            // visibility onBind set from is_last_push alone.
            holder.binding.collectionImageView2.visibility =
                if (mFavoriteItemController.favorite!!.is_last_push && showLastPushMark) VISIBLE else GONE
            // The follow button is always hidden for rows that use this listener.
            holder.binding.tvFavoritesFollow.visibility = GONE
            // The click handler is replaced on each bind and reads favorite when clicked, so it
            // uses whatever Favorite the item holds at that moment.
            holder.itemView.setOnClickListener {
                val id = mFavoriteItemController.favorite!!.id
                val title = mFavoriteItemController.favorite!!.title
                ActivityUtils.startVisibleActivityWithBundle(
                    this@BaseFavoriteListener,
                    activityClass,
                    Bundle().apply {
                        // The id and title travel under these two fixed keys, so whatever reads
                        // the bundle must use the same strings.
                        putString("favoriteIdKey", id)
                        putString("favoriteNameKey", title)
                    }
                )
            }
        }

    }

    /**
     * Behaves exactly as BaseFavoriteListener with showLastPushMark left false, so the last-push
     * mark stays hidden.
     */
    class FavoriteClickListener(
        fragment: BaseTabOptionListFragment,
        activityClass: Class<out FragmentActivity>
    ) :
        BaseFavoriteListener(fragment, activityClass) {
        override fun onBindItem(
            holder: FavoriteViewHolder,
            mFavoriteItemController: FavoriteItem
        ) {
            super.onBindItem(holder, mFavoriteItemController)
        }
    }

    /**
     * Stateless single instance returned by createViewHolderFactory; each create wraps the given
     * view in a new holder.
     */
    object FavoriteItemFactory : CementBinderRegistry.ViewHolderCreator<FavoriteViewHolder> {
        override fun create(view: View) = FavoriteViewHolder(view)
    }
}
