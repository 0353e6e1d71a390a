/*
 * Binds one comment entry into a list row: the author's avatar, nickname, title and relative time,
 * the comment text with mentions, an optional quoted target, a like toggle, and either a text
 * preview or a cover image of the commented item. onBind fills the row through the bind helpers
 * against the view holder's data binding. The cell keeps the CommentInfo and a view model whose
 * scope runs like requests. A like tap picks an endpoint from item_type and interact_type, stores
 * the server's in_like back into the comment, and redraws the icon only if the holder still shows
 * this cell.
 */
package app.im.newsitem

import android.graphics.Color
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.util.ClickableSpanTouchListener
import app.util.DateUtils2 as DateUtils
import app.util.ResourceUtils
import app.list.BaseCellModel
import com.zenmerex.im.R
import app.social.api2.CommentService
import app.databinding.layout.CommentItemBindingBase
import com.zenmerex.im.model.ContentApiV2
import com.zenmerex.im.model.IMApi
import app.im.list.IMCommentViewModel
import app.network.Http
import app.textspan.SpanBuilder
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.animation.AnimationUtils2 as AnimationUtils
import kotlinx.coroutines.launch
import app.util.ViewUtils.setRoundCorner as setRoundedCorners

class CommentItemController(commentInfo: IMApi.CommentInfo?, mIMCommentViewModel: IMCommentViewModel) : BaseCellModel<CommentItemController.CommentViewHolder>() {
    /**
     * Nullable and mutable, but onBind and bindLikeButton assert create_time and comment.in_like
     * with !!, so both must be set before the row is bound; onLikeClicked rewrites
     * comment.in_like.
     */
    var commentInfo: IMApi.CommentInfo? = null
    /**
     * Like requests are launched in this view model's viewModelScope, so they are cancelled when
     * the view model is cleared.
     */
    private val viewModel: IMCommentViewModel

    override fun getLayoutRes(): Int {
        return R.layout.im_layout_comment_item
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<CommentViewHolder> {
        // Every cell returns the same shared creator instance.
        return CommentViewHolderCreator.CREATOR
    }

    override fun onBind(holder: CommentViewHolder) {
        super.onBind(holder)
        // Rounds the avatar with a dp_20 radius before Glide loads into it; the !! on userIcon
        // means a row without a binding throws here.
        setRoundedCorners(holder.binding?.userIcon, ResourceUtils.getDimensionPixelSize(R.dimen.dp_20))
        Glide.with(holder.binding?.userIcon!!)
                .load(commentInfo?.user?.avatar)
                .placeholder(R.mipmap.meteor_avatar_default)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(holder.binding?.userIcon!!)
        holder.binding?.userNickname?.text = commentInfo?.user?.nickname
        holder.binding?.userInfo?.text = commentInfo?.title
        // create_time is asserted non-null, so a comment without it throws during binding.
        holder.binding?.userTime?.text = DateUtils.formatRelativeTime(commentInfo?.create_time!!)
        // Content, like button, quoted target, control visibility and cover are bound in this
        // order, each reading the same CommentInfo.
        bindContent(holder, commentInfo)
        bindLikeButton(holder, commentInfo)
        bindTarget(holder, commentInfo)
        bindInteractVisibility(holder, commentInfo)
        bindCover(holder)
    }

    /**
     * A missing target only empties replyContainer; an empty target content only hides it;
     * otherwise the container is shown and refilled with one freshly inflated quote view.
     */
    fun bindTarget(holder: CommentViewHolder, commentInfo: IMApi.CommentInfo?) {
        val target = commentInfo?.comment?.target
        if (target == null) {
            holder.binding?.replyContainer?.removeAllViews()
            return
        }
        val content = target.content

        if (content == null || content.isEmpty()) {
            holder.binding?.replyContainer?.visibility=View.GONE
            return
        }
        holder.binding?.replyContainer?.visibility=View.VISIBLE
        val context = holder.binding?.replyContainer?.context
        // Inflated with attachToRoot false, so the view is added explicitly below with
        // MATCH_PARENT width and WRAP_CONTENT height.
        val porstRelyView = LayoutInflater.from(context).inflate(R.layout.im_layout_comment_other_item, holder.binding?.replyContainer, false)
        val tvReplyComment = porstRelyView.findViewById<TextView>(R.id.tv_comment_content)
        // Mentions are resolved against the outer comment's at_users; textSize is in pixels and
        // truncated, so 42.5f becomes 42.
        tvReplyComment.text = SpanBuilder.buildMentionSpannable(context!!, content, commentInfo?.comment?.at_users,
                tvReplyComment.textSize.toInt(), Color.parseColor("#999999"))
        // Lets taps on clickable mention spans inside the TextView reach their handlers.
        tvReplyComment.setOnTouchListener(ClickableSpanTouchListener)
        // Clearing before adding keeps exactly one quote view in a recycled row.
        holder.binding?.replyContainer?.removeAllViews()

        holder.binding?.replyContainer?.addView(porstRelyView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    fun bindCover(holder: CommentViewHolder) {
        // An item of type "text" shows its description and hides the image; every other type shows
        // cover_url in the image with a dp_6 corner radius and hides the text.
        if ("text" == commentInfo?.item?.type) {
            holder.binding?.itemContent?.text = commentInfo?.item?.description
            holder.binding?.itemContent?.visibility=View.VISIBLE
            holder.binding?.commentIcon?.visibility=View.GONE
        } else {
            setRoundedCorners(holder.binding?.commentIcon, ResourceUtils.getDimensionPixelSize(R.dimen.dp_6))
            Glide.with(holder.binding?.commentIcon!!)
                    .load(commentInfo?.item?.cover_url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(holder.binding?.commentIcon!!)
            holder.binding?.itemContent?.visibility=View.GONE
            holder.binding?.commentIcon?.visibility=View.VISIBLE
        }
    }


    fun bindLikeButton(holder: CommentViewHolder, commentInfo: IMApi.CommentInfo?) {
        // The icon reflects the stored in_like flag, which must be non-null here.
        holder.binding?.likeIcon?.setImageDrawable(if (commentInfo?.comment?.in_like!!) ResourceUtils.getDrawable(R.mipmap.icon_comment_liked) else ResourceUtils.getDrawable(R.mipmap.icon_comment_unlike))
        holder.binding?.likeIcon?.setOnClickListener(View.OnClickListener {
            onLikeClicked(holder, commentInfo)
            // The animation starts right after the request is launched, without waiting for the
            // server's answer.
            AnimationUtils.playAnimation(holder.binding?.likeIcon, R.anim.meteor_like_anim)
        })
    }

    /**
     * item_type 1 uses ContentApiV2 and item_type 2 uses CommentService; any other item_type sends
     * nothing. Within each, interact_type equal to kindOne or kindFour likes the comment itself,
     * any other value likes a reply.
     */
    fun onLikeClicked(holder: CommentViewHolder, commentInfo: IMApi.CommentInfo?) {
        if (commentInfo?.item_type == 1 ) {
            // A failed request, or a result without in_like (its !! throws), ends in the empty
            // catch and leaves both the flag and the icon unchanged.
            viewModel.viewModelScope.launch { try {
                val likeResult = if( commentInfo?.interact_type==kindOne || commentInfo?.interact_type==kindFour){
                    Http.instance.createService(ContentApiV2::class.java).commentLike(commentInfo?.comment?.id!!).data
                }else{  Http.instance.createService(ContentApiV2::class.java).replyLike(commentInfo?.comment?.id!!).data }
                // The icon follows the server's in_like result rather than being flipped locally,
                // so repeated taps show what the server reports. The comment keeps it for later
                // binds, and the row changes only while it still shows this comment.
                commentInfo?.comment?.in_like = likeResult?.in_like!!
                if (holder.currentItem == this@CommentItemController) holder.binding?.likeIcon?.setImageDrawable(if (likeResult?.in_like!!) ResourceUtils.getDrawable(R.mipmap.icon_comment_liked) else ResourceUtils.getDrawable(R.mipmap.icon_comment_unlike))
                } catch (e: Exception) {
                }
            }
        }else if (commentInfo?.item_type == 2){
            viewModel.viewModelScope.launch { try {
                val likeResult = if( commentInfo?.interact_type==kindOne || commentInfo?.interact_type==kindFour){
                    // Same flow as the item_type 1 branch, with CommentService endpoints.
                    Http.instance.createService(CommentService::class.java).likeComment(commentInfo?.comment?.id!!).data
                }else{  Http.instance.createService(CommentService::class.java).likeReply(commentInfo?.comment?.id!!).data }
                commentInfo?.comment?.in_like = likeResult?.in_like!!
                if (holder.currentItem == this@CommentItemController) holder.binding?.likeIcon?.setImageDrawable(if (likeResult?.in_like!!) ResourceUtils.getDrawable(R.mipmap.icon_comment_liked) else ResourceUtils.getDrawable(R.mipmap.icon_comment_unlike))
                } catch (e: Exception) {
                }
            }
        }
    }

    fun bindContent(holder: CommentViewHolder, commentInfo: IMApi.CommentInfo?) {
        // The text is cleared before the spannable is built and assigned.
        holder.binding?.commentContent?.text = ""
        val context = holder.binding?.commentContent?.context
        val spannable: Spannable = SpanBuilder.buildMentionSpannable(context!!,
                commentInfo?.comment?.content, commentInfo?.comment?.at_users, holder.binding?.commentContent?.textSize!!.toInt(), Color.parseColor("#999999"))
        holder.binding?.commentContent?.text = spannable
        holder.binding?.commentContent?.setOnTouchListener(ClickableSpanTouchListener)
    }

    fun bindInteractVisibility(holder: CommentViewHolder, commentInfo: IMApi.CommentInfo?) {
        // Plain equality, not a bit test: 16 or 32 hide the like and reply controls, while 48
        // matches neither and shows them.
        if (commentInfo?.interact_type == FLAG_SIXTEEN || commentInfo?.interact_type == FLAG_THIRTY_TWO) {
            holder.binding?.likeIcon?.setVisibility(View.GONE)
            holder.binding?.commentReply?.visibility=View.GONE
        } else {
            holder.binding?.likeIcon?.setVisibility(View.VISIBLE)
            holder.binding?.commentReply?.visibility=View.VISIBLE
        }
    }

    class CommentViewHolder(itemView: View) : ItemViewHolder(itemView) {
        /**
         * Bound from the inflated row; the nullable type is why every access in this cell goes
         * through safe calls.
         */
        val binding: CommentItemBindingBase? = DataBindingUtil.bind(itemView)
    }

    private class CommentViewHolderCreator<VH : ItemViewHolder?> : CementBinderRegistry.ViewHolderCreator<CommentViewHolder> {
        override fun create(itemView: View): CommentViewHolder {
            return CommentViewHolder(itemView)
        }

        companion object {
            /**
             * One creator shared by all cells through createViewHolderFactory.
             */
            val CREATOR: CommentViewHolderCreator<*> = CommentViewHolderCreator<ItemViewHolder?>()
        }
    }

    companion object {
        // Values of IMApi.CommentInfo.interact_type
        private val KIND_ONE = 1
        private val KIND_TWO = 2
        private val KIND_FOUR = 4
        private val FLAG_SIXTEEN = 16
        private val FLAG_THIRTY_TWO = 32

        /**
         * Public read access to the private constants; onLikeClicked compares interact_type
         * against kindOne and kindFour.
         */
        val kindOne: Int
            get() = KIND_ONE
        val kindTwo: Int
            get() = KIND_TWO
        val kindFour: Int
            get() = KIND_FOUR
    }

    /**
     * Copies the constructor arguments into the fields; viewModel has no initializer, so it is
     * assigned only here.
     */
    init {
        this.commentInfo = commentInfo
        this.viewModel = mIMCommentViewModel
    }
}
