/*
 * Binds one image-and-text post (a Dynamic) into a recycled list row: author, time, text, media,
 * like count, first comment, collection link and follow button. It also routes taps to details,
 * profile, collection, like and share handlers. onBind runs the bind helpers in a fixed order,
 * then applies its own visibility and listener settings, some of which override what the helpers
 * set. State that outlives a single bind (media items, the adapter on the media list, the
 * follow-state observer) is undone in onUnbind. Network calls run in the inherited job scope and
 * write their results back into the views, and for likes also into dynamic.
 */
package app.dynamic.scoreitem

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.zenmerex.adventive.BuriedPointULManager
import com.zenmerex.dynamic.DynamicInitializer
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.model.DynamicApi
import com.zenmerex.dynamic.model.PostCommentApi
import com.zenmerex.dynamic.ContentInfoActivity
import com.zenmerex.dynamic.view.activity.DynamicDetailsActivity
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.collection.IFavoriteInfo
import com.zenmerex.router.dynamic.Dynamic
import com.zenmerex.router.dynamic.IDynamic
import com.zenmerex.router.dynamic.Media
import com.zenmerex.router.dynamic.Operation
import com.zenmerex.router.loadServer
import app.account.binding.requireLogin
import app.animation.AnimationUtils2
import app.dynamic.binding.layout.ContentBaseBinding
import app.follow.FollowButtonBinder
import app.list.BaseCellModel
import app.navigation.ActivityUtils
import app.network.Http
import app.recycler.BaseItem
import app.recycler.ItemAdapter
import app.recycler.ItemViewHolder
import app.recycler.CementBinderRegistry.ViewHolderCreator
import app.textspan.SpanBuilder
import app.util.DateUtils2
import app.util.ResourceUtils
import app.util.AppContextHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import kotlinx.coroutines.launch

/**
 * 图文动态视图控制器
 */
class DynamicGraphicController(
    val dynamic: Dynamic, val isSelf: Boolean? = false, val itemListener: ItemActionListener? = null,
    val position: Int = 0, val source: String = "", val actionListener: DynamicControllerShareProvider? = null) : BaseCellModel<DynamicGraphicController.GraphicViewHolder>() {
    /**
     * One adapter per cell model. It is attached to the row's media list only when that list has
     * no adapter, and onUnbind detaches it again.
     */
    val mediaAdapter = ItemAdapter()
    /**
     * Acts as a cache: bindMediaList fills it only while it is empty, and onUnbind clears it.
     */
    val mediaItems = mutableListOf<BaseItem<*>>()
    /**
     * Removes the observer registered by the last bindClickListeners call. It is null when nothing
     * is registered.
     */
    private var followStateRelease: (() -> Unit)? = null
    /**
     * The helper order matters. bindCreateTime sets time visibility from isSelf, and the
     * show_create_time line further down runs later, so show_create_time decides the final
     * visibility.
     */
    override fun onBind(holder: GraphicViewHolder) {
        super.onBind(holder)
        bindAuthor(holder)
        bindCreateTime(holder)
        bindMedia(holder)
        bindLikeState(holder, dynamic)
        bindActions(holder)
        bindClickListeners(holder)
        // 合集信息：优先取 collection，否则取 media_collection
        val collection = dynamic.collection
        // A collection that is present but not a JSON object (for example JsonNull) counts as
        // missing, so the media_collection check takes over.
        if ((collection != null && collection.isJsonObject) || (dynamic.media_collection != null && dynamic.media_collection!!.isJsonObject)) {
            // id and title are read from whichever source the condition above accepted. A missing
            // "id" key yields null.
            val id = if (dynamic.collection != null && dynamic.collection!!.isJsonObject) dynamic.collection?.asJsonObject?.get("id")?.asString else dynamic.media_collection?.asJsonObject?.get("id")?.asString
            val title = if (dynamic.collection != null && dynamic.collection!!.isJsonObject) dynamic.collection?.asJsonObject?.get("title")?.asString else dynamic.media_collection?.asJsonObject?.get("title")?.asString
            holder.binding?.favoriteLayout?.visibility = View.VISIBLE
            holder.binding?.favoriteLayout?.findViewById<TextView>(R.id.favotite_title_tv)?.text = title
            holder.binding?.favoriteLayout?.findViewById<TextView>(R.id.favotite_title_tv)?.setBackgroundResource(R.drawable.bg_f5f5f5_r6)
            // With a null id the row still shows the title, but this bind attaches no click
            // listener.
            id?.let { holder.binding?.favoriteLayout?.setOnClickListener(FavoriteClickListener(it)) }
        } else {
            holder.binding?.favoriteLayout?.visibility = View.GONE
        }
        // Runs after bindCreateTime, so it replaces the visibility that method chose from isSelf.
        holder.binding?.createTime?.visibility = if (dynamic.show_create_time) View.VISIBLE else View.GONE
        // Both buttons forward to the same handler with this model. Without an actionListener,
        // neither gets a listener here.
        if (actionListener != null) {
            holder.binding?.favoriteButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionListener?.handleDynamic(dynamic, this@DynamicGraphicController)
                }

            })
            holder.binding?.shareButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionListener?.handleDynamic(dynamic, this@DynamicGraphicController)
                }

            })
        }
        // Taps on the row open the details page and record a "post_click" action. Content text
        // taps are forwarded here as well (see bindActions).
        holder.itemView.setOnClickListener {
            DynamicDetailsActivity.start(dynamic.post_id, source)
            BuriedPointULManager.recordAction("post_click", "post_all", dynamic.post_id, dynamic.trace_info)
        }
        // Called last, so the listener sees the row after every binding above has been applied.
        itemListener?.onItemAction(holder, this@DynamicGraphicController)
    }

    /**
     * When author is null, avatar, nickname and follow button keep whatever the recycled view last
     * showed.
     */
    private fun bindAuthor(holder: GraphicViewHolder?) {
        dynamic?.let { dynamic ->
            dynamic.author?.let { author ->
                holder?.binding?.avatar?.let {
                    Glide.with(it).load(author.avatar).placeholder(R.mipmap.meteor_avatar_default).transform(CircleCrop()).into(it)
                }
                holder?.binding?.nickname?.text = author.nickname

                // Only relationship values 0 and 2 show the follow button. Every other value hides
                // it.
                if (author.relationship == 0 || author.relationship == 2) {
                    holder?.binding?.followButton?.visibility = View.VISIBLE
                    holder?.binding?.followButton?.text = ResourceUtils.getString(R.string.meteor_follow_title)
                    holder?.binding?.followButton?.setBackground(ResourceUtils.getDrawable(R.drawable.bg_stroke_0_5_d600))
                } else {
                    holder?.binding?.followButton?.visibility = View.GONE
                }
            }
        }
    }


    /**
     * Shows the comment count title and fills the layout from the first comment only. A null
     * comments list leaves the views untouched.
     */
    private fun bindComments(holder: GraphicViewHolder) {
        holder?.binding?.commentsTitle?.text = ResourceUtils.getFormattedString(R.string.meteor_comment_count, dynamic?.comment_num)
        val comments = dynamic?.comments
        comments?.let { list ->
            if (list.isEmpty()) {
                holder?.binding?.commentLayout?.visibility = View.GONE
            } else {
                val comment = list[0]
                holder?.binding?.commentAvatar?.let {
                    Glide.with(holder.itemView).load(comment?.author?.avatar).circleCrop().into(it)
                }
                holder?.binding?.commentNickname?.text = comment.author?.nickname
                holder?.binding?.commentContent?.text = SpanBuilder.buildEmojiSpannable(holder.itemView.context, comment.content, holder?.binding?.commentContent?.textSize?.toInt())
                holder?.binding?.commentLikeCount?.text = comment.like_num.toString()
                holder?.binding?.likeIcon?.setBackground(if (comment.in_like) ResourceUtils.getDrawable(R.mipmap.icon_comment_liked) else ResourceUtils.getDrawable(R.mipmap.icon_comment_unlike))
            }
        }
    }

    /**
     * Hides the list first, so a post with null or empty medias never shows a recycled row's
     * media.
     */
    private fun bindMedia(holder: GraphicViewHolder) {
        holder?.binding?.mediaList?.visibility = View.GONE
        dynamic?.let { dynamic ->
            dynamic.medias?.let { list ->
                if (list.isNotEmpty()) {
                    holder?.binding?.mediaList?.visibility = View.VISIBLE
                    bindMediaList(holder, list)
                }
            }
        }
    }

    /**
     * Example: a single 1080×1920 media gets one MediaAdapter item in a linear layout. Twelve
     * medias get nine SquareImageItemModel items in a 3-column grid, and each item receives
     * media_count.
     */
    private fun bindMediaList(holder: GraphicViewHolder, list: List<Media>) {
        val adapter = holder?.binding?.mediaList?.adapter
        // A list that already holds an adapter keeps it. onUnbind sets it to null, so the next
        // bind reattaches mediaAdapter.
        if (adapter == null) {
            holder?.binding?.mediaList?.let {
                it.adapter = mediaAdapter
            }
        }
        // Media items are built only while mediaItems is empty. A rebind without a recycle reuses
        // the same items and keeps the layout manager set earlier. onUnbind clears the
        // items so the next bind rebuilds them.
        if (mediaItems.size == 0) {
            if (list.size == 1) {
                val layoutManager = LinearLayoutManager(AppContextHolder.getContext())
                val media = list[0]
                // Square or taller media (width ≤ height) uses MediaAdapter. Strictly wider media
                // uses ImageItemModel.
                if (media.width <= media.height) {
                    mediaItems.add(MediaAdapter(media, this))
                } else {
                    mediaItems.add(ImageItemModel(media, this))
                }
                holder?.binding?.mediaList?.layoutManager = layoutManager
            } else {
                val layoutManager = GridLayoutManager(AppContextHolder.getContext(), 3)
                for ((index, media) in list.withIndex()) {
                    // Only indices 0–8 are added. The full media_count is passed to each item
                    // separately.
                    if (index < 9) {
                        mediaItems.add(SquareImageItemModel(media, this, index, dynamic.media_count))
                    }
                }
                holder?.binding?.mediaList?.layoutManager = layoutManager
            }
        }
        // The parent list does the scrolling, so the inner media list does not take part in nested
        // scrolling.
        holder?.binding?.mediaList?.isNestedScrollingEnabled = false
        mediaAdapter.setItems(mediaItems)
    }

    /**
     * The text is always refreshed. With isSelf null, visibility is left as is until onBind
     * applies show_create_time.
     */
    private fun bindCreateTime(holder: GraphicViewHolder) {
        val createTime = dynamic.create_time
        holder?.binding?.createTime?.text = DateUtils2.formatRelativeTime(createTime)

        if (isSelf != null) {
            if (isSelf) {
                holder?.binding?.createTime?.visibility = View.VISIBLE
            } else {
                holder?.binding?.createTime?.visibility = View.GONE
            }
        }
    }


    /**
     * DynamicInitializer.bind receives a listener that calls performClick on the row, so taps on
     * the text open the details page just like taps elsewhere on the row.
     */
    private fun bindActions(holder: GraphicViewHolder) {
        holder.binding?.contentText?.let {
            DynamicInitializer.bind(dynamic, it, isSelf == true, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    holder.itemView.performClick()
                }
            })
            it.setTextIsSelectable(true)
        }
        holder.binding?.likeCount?.text = dynamic?.like_num.toString()
        holder.binding?.commentCount?.text = dynamic?.comment_num.toString()

        // Hidden by default, so a null isSelf or an empty comment list leaves the layout hidden.
        holder.binding?.commentLayout?.visibility = View.GONE

        // The comment preview is shown and filled only when comments exist and isSelf is exactly
        // false.
        if ((dynamic?.comments?.size ?: 0) > 0) {
            if (isSelf != null) {
                if (isSelf) {
                    holder.binding?.commentLayout?.visibility = View.GONE
                } else {
                    holder.binding?.commentLayout?.visibility = View.VISIBLE
                    bindComments(holder)
                }
                if (isSelf != null && isSelf) {
                    holder.binding?.commentLayout?.visibility = View.GONE
                }
            }
        } else {
            holder.binding?.commentLayout?.visibility = View.GONE
        }
        // With isSelf null the favorite button keeps its recycled visibility.
        if (isSelf != null) {
            if (isSelf) {
                holder?.binding?.favoriteButton?.visibility = View.GONE
            } else {
                holder?.binding?.favoriteButton?.visibility = View.VISIBLE
            }
        }
    }

    private fun bindClickListeners(holder: GraphicViewHolder) {
        // Passes the author id and this cell's position to the user-info service.
        holder?.binding?.avatar?.setOnClickListener {
            loadServer(IUserInfo::class.java).skipPageAndSubPage(dynamic.author_id, position)
        }
        holder?.binding?.authorArea?.setOnClickListener(AuthClickListener(holder))
        holder.binding?.followButton?.let { view ->
            val context = view.context
            if (context is FragmentActivity) {
                // Releases any observer from an earlier bind of this model before adding a new
                // one, so rebinding does not stack observers on the follow state.
                followStateRelease?.invoke()
                val followState = FollowButtonBinder.bindAuthor(dynamic.author, view, job)
                val followObserver = FollowStateObserver(view, holder)
                followState.observe(context, followObserver)
                // The observer is tied to the activity's lifecycle, so it is also dropped when
                // that activity is destroyed.
                followStateRelease = { followState.removeObserver(followObserver) }
            }
        }
    }

    /**
     * Takes the Dynamic as a parameter so the like response can be drawn with the same code as the
     * initial bind.
     */
    private fun bindLikeState(holder: GraphicViewHolder?, dynamic: Dynamic) {
        holder?.binding?.likeCount?.setOnClickListener(PraiseClickListener(holder))
        holder?.binding?.likeCount?.text = dynamic.like_num.toString()
        val drawable: Drawable = if (dynamic.in_like) {
            ResourceUtils.getDrawable(R.drawable.src_assets_images_iconliked)
        } else {
            ResourceUtils.getDrawable(R.drawable.src_assets_images_iconlike)
        }
        // setCompoundDrawables draws with the drawable's current bounds, so the icon is sized here
        // to dp_20 by dp_20.
        drawable.setBounds(0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.dp_20), ResourceUtils.getDimensionPixelSize(R.dimen.dp_20))
        holder?.binding?.likeCount?.setCompoundDrawables(drawable, null, null, null)
    }

    override fun getLayoutRes(): Int = R.layout.item_dynamic_graphic_layout

    /**
     * Runs on every attach, so a row scrolled out and back into view records "post_show" again.
     */
    override fun onViewAttached(holder: GraphicViewHolder) {
        super.onViewAttached(holder)
        trackShow()
    }

    private fun trackShow() {
        BuriedPointULManager.recordAction("post_show", "post_all", dynamic?.post_id, dynamic?.trace_info)
    }

    /**
     * Does nothing when job is null, when there are no comments, or when the first comment has no
     * comment_id.
     */
    private fun handleCommentLike(holder: GraphicViewHolder) {
        job?.launch {
            // Only the first comment, the one bindComments displays, is liked.
            val comment = dynamic?.comments?.firstOrNull() ?: return@launch
            val commentId = comment.comment_id ?: return@launch
            val result = Http.createService(PostCommentApi::class.java).commentLike(commentId)
            val like = result.data
            // The response updates only the comment views and plays the like animation. A null
            // data field changes nothing.
            like?.let {
                holder?.binding?.commentLikeCount?.text=like.like_num.toString()
                if (like.in_like) {
                    holder?.binding?.likeIcon?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.icon_comment_liked))
                }else{
                    holder?.binding?.likeIcon?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.icon_comment_unlike))
                }
               AnimationUtils2.playAnimation(holder?.binding?.likeIcon, R.anim.meteor_like_anim)
            }
        }
    }

    /**
     * Hides the follow button once the author is followed and shows it again when not.
     */
    internal class FollowStateObserver(val view: TextView, val holder: GraphicViewHolder) : Observer<Boolean> {
        override fun onChanged(followed: Boolean) {
            if (followed) {
                holder.binding?.followButton?.visibility = View.GONE
            } else {
                holder.binding?.followButton?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * binding is nullable, which is why every view access in this class goes through ?.
     */
    class GraphicViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding = DataBindingUtil.bind<ContentBaseBinding>(itemView)
    }


    /**
     * Holds no state, so a single instance serves every row of this layout.
     */
    internal object GraphicViewHolderFactory : ViewHolderCreator<GraphicViewHolder> {
        override fun create(inflated: View): GraphicViewHolder {
            return GraphicViewHolder(inflated)
        }
    }

    inner class AuthClickListener(val holder: GraphicViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            this@DynamicGraphicController.requireLogin {
                handleCommentLike(holder)
            }
        }
    }

    /**
     * Opens the collection with the id read in onBind.
     */
    inner class FavoriteClickListener(val favoriteId: String) : View.OnClickListener {
        override fun onClick(v: View?) {
            this@DynamicGraphicController.loadServer(IFavoriteInfo::class.java).start(favoriteId)
        }
    }

    /**
     * The holder is captured at bind time, so the response is drawn into the row this listener was
     * set on.
     */
    inner class PraiseClickListener(val holder: GraphicViewHolder?) : View.OnClickListener {
        override fun onClick(v: View?) {
            // No request is made when job is null. When the response has no data, both dynamic and
            // the views stay unchanged.
            job?.launch {
                val result = Http.createService(DynamicApi::class.java).likePost(dynamic.post_id)
                val response = result.data
                response?.let {
                    // The returned like state is kept on the field, so a rebind shows it. For the
                    // user's own posts, an EDIT change is also reported for this post_id.
                    dynamic.in_like = it.in_like
                    dynamic.like_num = it.like_num
                    bindLikeState(holder, it)
                    val selfPost = isSelf
                    if (selfPost != null && selfPost) {
                        loadServer(IDynamic::class.java).dynamicDetailsChange(Operation.EDIT, dynamic.post_id)
                    }
                }
            }
        }
    }

    /**
     * The list of media JSON strings, post id, description, total media count, collection id and
     * tapped index are handed to ContentInfoActivity in one bundle.
     */
    fun openContentInfo(index: Int) {
        val bundle = Bundle()
        bundle.putStringArrayList("react_model_params", ArrayList<String>().apply {
            // Precondition: medias must be non-null, or the !! throws. Each media is serialized to
            // JSON on its own.
            addAll(dynamic?.medias!!.map { Gson().toJson(it) })
        })
        bundle.putString("remote_id", dynamic?.post_id)
        bundle.putBoolean("key_is_self", dynamic.is_self)
        bundle.putString("key_desc", dynamic?.description)
        // media_count is narrowed to Int for the bundle.
        bundle.putInt("key_dynamic_medias_total", dynamic.media_count.toInt())
        bundle.putString("collection_id", dynamic.media_collection_id)
        bundle.putInt("position", index)
        ActivityUtils.startVisibleActivityWithBundle(this, ContentInfoActivity::class.java, bundle)
    }

    /**
     * Gets the holder and this model at the end of every onBind.
     */
    interface ItemActionListener {
        fun onItemAction(holder: GraphicViewHolder, dynamicGraphicController: DynamicGraphicController)
    }

    override fun createViewHolderFactory(): ViewHolderCreator<GraphicViewHolder> {
        return GraphicViewHolderFactory
    }

    /**
     * Clearing mediaItems makes the next bind rebuild the media items and the layout manager.
     * Releasing and nulling followStateRelease stops a recycled row from reacting to this author's
     * follow state.
     */
    override fun onUnbind(holder: GraphicViewHolder) {
        super.onUnbind(holder)
        holder.binding?.mediaList?.adapter = null
        mediaItems.clear()
        followStateRelease?.invoke()
        followStateRelease = null
    }
}
