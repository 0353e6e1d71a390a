/*
 * Binds one Comment and its replies into a CommentDetailBaseBinding row. onBind draws the avatar,
 * name, author flag, content and like state, then rebuilds the reply lines. The mutable comment
 * field is shared with the like coroutine, which replaces it with a copy holding the server's
 * answer. A tag on the like view ties the view to its current controller, so a late answer redraws
 * only a row still bound here.
 */
package app.dynamic.scoreitem

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.binding.requireLogin
import app.dynamic.binding.layout.CommentDetailBaseBinding
import app.list.BaseCellModel
import app.network.Http
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.util.DateUtils2
import app.util.ResourceUtils
import com.bumptech.glide.Glide
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.model.PostCommentApi
import com.zenmerex.dynamic.view.fragment.DynamicDetailsFragment
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.comment.Comment
import com.zenmerex.router.comment.Reply
import com.zenmerex.router.loadServer
import kotlinx.coroutines.launch

/**
 * A comment on a post in the post's detail list, with its replies under it. Taps on the comment
 * are handled by the detail screen (reply, options); a tap on a reply asks for a reply to that
 * reply through commentReply. authorId is the post's author, whose comments carry the author flag.
 */
class CommentItemController(
    val authorId: String?,
    var comment: Comment?,
    val viewModel: ViewModel,
    val commentReply: MutableLiveData<DynamicDetailsFragment.CommentReply>?,
    val source: String?,
    val callback: ControllerCallback?,
    val traceInfo: String?
) : BaseCellModel<CommentItemController.CommentViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.layout_comment_item

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<CommentViewHolder> =
        CommentViewHolderCreator

    override fun onBind(holder: CommentViewHolder) {
        super.onBind(holder)
        // With no comment, nothing past the base bind runs.
        val model = comment ?: return
        val binding = holder.binding
        Glide.with(holder.itemView).load(model.author.avatar).placeholder(R.mipmap.meteor_avatar_default)
            .circleCrop().into(binding.avatarImage)
        binding.avatarImage.setOnClickListener {
            loadServer(IUserInfo::class.java).skipPage(model.author.uid)
        }
        binding.nameText.text = model.author.nickname
        binding.authorFlagText.isVisible = model.author_id == authorId
        // Content and relative time share one TextView, joined by two spaces.
        binding.contentText.text = "${model.content}  ${DateUtils2.formatRelativeTime(model.create_time)}"
        bindLike(binding, model.in_like, model.like_num)
        // likeComment compares this tag by identity before redrawing. If the view has been rebound
        // to another comment by the time the answer arrives, only this model is updated, not the
        // other comment's row.
        binding.likeContainerImage.tag = this
        binding.likeContainerImage.setOnClickListener {
            // likeComment runs only through requireLogin's callback.
            requireLogin(this) { likeComment(binding) }
        }
        bindReplies(holder, model)
    }

    private fun bindLike(binding: CommentDetailBaseBinding, liked: Boolean, count: Int) {
        binding.likeNumText.text = count.toString()
        binding.likeIndicateImage.setImageDrawable(
            ResourceUtils.getDrawable(if (liked) R.mipmap.icon_comment_liked else R.mipmap.icon_comment_unlike))
    }

    private fun likeComment(binding: CommentDetailBaseBinding) {
        val id = comment?.comment_id ?: return
        // Runs in the passed ViewModel's scope, so the request is tied to that ViewModel's life
        // rather than to the row's.
        viewModel.viewModelScope.launch {
            val like = Http.createService(PostCommentApi::class.java).commentLike(id).data ?: return@launch
            // Storing the server's state in comment means the next onBind of this controller draws
            // it, even if the view was recycled meanwhile.
            comment = comment?.copy(in_like = like.in_like, like_num = like.like_num)
            if (binding.likeContainerImage.tag === this@CommentItemController) {
                bindLike(binding, like.in_like, like.like_num)
            }
        }
    }

    /**
     * One line a reply: "name: content", or "name 回复 other: content" when it answers a reply.
     */
    private fun bindReplies(holder: CommentViewHolder, model: Comment) {
        val container = holder.binding.replyLayout
        // Row views are reused, so reply lines from an earlier bind are removed before new ones
        // are added.
        container.removeAllViews()
        holder.binding.replyContainer.isVisible = model.replies.isNotEmpty()
        // The more area shows when the server counts more replies than were sent, e.g. reply_num 5
        // with 3 replies.
        holder.binding.extLayout.isVisible = model.reply_num > model.replies.size
        for (reply in model.replies) {
            val line = LayoutInflater.from(container.context)
                .inflate(R.layout.posts_item_comment_reply, container, false) as TextView
            // A reply aimed at the comment's own author uses the plain form even when
            // reply_to_username is set.
            line.text = if (reply.reply_to_username.isEmpty() || reply.reply_to_user_id == model.author_id) {
                "${reply.author.nickname}: ${reply.content}"
            } else {
                "${reply.author.nickname} 回复 ${reply.reply_to_username}: ${reply.content}"
            }
            line.setOnClickListener { replyTo(reply) }
            container.addView(line)
        }
    }

    private fun replyTo(reply: Reply) {
        // The comment id is null when comment is null; nothing is posted when commentReply is
        // null.
        commentReply?.value = DynamicDetailsFragment.CommentReply(this, comment?.comment_id, reply)
    }

    /** What the detail screen is told about actions on a comment. */
    interface ControllerCallback

    class CommentViewHolder(itemView: View) : ItemViewHolder(itemView) {
        /**
         * Bound once per holder, so onBind reuses this binding for every comment the row shows.
         */
        val binding = DataBindingUtil.bind<CommentDetailBaseBinding>(itemView)!!
    }

    object CommentViewHolderCreator : CementBinderRegistry.ViewHolderCreator<CommentViewHolder> {
        override fun create(view: View) = CommentViewHolder(view)
    }
}
