/*
 * Draws one comment row and its nested replies. onBind fills the comment's own views, wires its
 * taps, then rebuilds the reply container from cached reply groups. A tap on the unfold area
 * either collapses the replies or launches a coroutine in the view model's scope. That coroutine
 * shows the next cached group, or pages more replies from the server through ReplyFetcher. Each
 * reply view is filled by its own ReplyContent, and its tap or long-press goes to the shared live
 * data or the delete/reply dialog. replyGroups, replyIndex, unfolded and needsRefresh outlive a
 * single bind, so a recycled row redraws the same expanded state.
 */
package app.chat.switchmap

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.binding.requireLogin
import app.animation.AnimationUtils2
import app.layout.binding.ItemCommentBinding
import app.list.BaseCellModel
import app.log.DebugLog
import app.navigation.ActivityUtils
import app.network.Http
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.textspan.SpanBuilder
import app.util.AppContextHolder as AppContext
import app.util.ClickableSpanTouchListener
import app.util.DateUtils2
import app.util.ResourceUtils
import com.bumptech.glide.Glide
import com.zenmerex.adventive.BuriedPointULManager
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.view.dialog.CommentLCDialogFragment
import com.zenmerex.handsome.view.fragment.CommentGroupFragment
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.comment.Comment
import com.zenmerex.router.comment.Reply
import com.zenmerex.router.loadServer
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.expandTouchArea
import unnamed.setRoundedCorners

/**
 * One list cell per comment: reply taps are posted to selectCommentTwoLevelReplyLiveData,
 * deletions lower replyCountLiveData when one is given, and a null pageId turns off show tracking.
 */
class CommentItemController(
    var sourceKey: String?,
    var model: Comment,
    var viewModel: ViewModel,
    var selectCommentTwoLevelReplyLiveData: MutableLiveData<CommentGroupFragment.CommentReply>,
    var pageId: String?,
    var replyCountLiveData: MutableLiveData<Int>?,
    var sourceTag: String?
) : BaseCellModel<CommentItemController.CommentHolder>() {
    /** The row's comment, under the name the comment list and dialog use. */
    val comment: Comment get() = model


    /**
     * Cursor pager for one comment's replies: each doFetch sends the current offset and score,
     * then replaces both with the values the server returns, so successive calls walk forward page
     * by page.
     */
    class ReplyFetcher {
        /**
         * Set right after construction by replyFetcher's initializer; doFetch reads the comment id
         * through it.
         */
        lateinit var itemController: CommentItemController
        /**
         * First request asks for offset 1; afterwards this always holds the server's next_offset.
         */
        var nextOffset: Long = 1
        var lastScore: Long = 0
        var hasNext = false
        /**
         * Suspends on the network call and returns the page's reply list, which may be null or
         * empty.
         */
        suspend fun doFetch(): List<Reply>? {
            val replyRes = Http.instance.createService(ContentApi::class.java).replyList(itemController.model.id!!,
                nextOffset, lastScore).data
            hasNext = replyRes?.has_next!!
            nextOffset = replyRes?.next_offset!!
            lastScore = replyRes.last_score
            return replyRes?.lists
        }
    }

    /**
     * A batch of replies shown together; index is the replyIndex value the batch was stored under,
     * so group 0 holds the model's first reply plus any first page merged into it.
     */
    data class ReplyShowInfo(val index: Int, var replyList: MutableList<Reply>)

    /**
     * Cache of every reply batch shown so far, in the order they were loaded; bindReplies replays
     * it when the row is rebound.
     */
    var replyGroups = mutableListOf<ReplyShowInfo>()
    /**
     * Count of groups currently expanded: 0 means only the initial state, and each unfold step
     * raises it by one.
     */
    private var replyIndex = 0
    /**
     * The back-reference is set inside apply so the lateinit field is filled before any doFetch
     * call.
     */
    private var replyFetcher = ReplyFetcher().apply {
        itemController = this@CommentItemController
    }
    /**
     * Becomes true on the first collapse, and from then on unfold steps replay replyGroups instead
     * of calling the server; it is written both from click handlers and from the unfold coroutine.
     */
    @Volatile
    private var unfolded = false
    /**
     * Held so a second tap while a fetch is still running is ignored.
     */
    private var unfoldJob: Job? = null
    /**
     * The displayed label is compared with this literal to decide whether a tap collapses or
     * expands, so the label text acts as the toggle state.
     */
    private val collapseText = "收起"
    private val expandText = "展开更多回复"
    @Volatile
    private var needsRefresh = true

    override fun getLayoutRes(): Int {
        return R.layout.item_comment
    }

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<CommentHolder> {
        return CementBinderRegistry.ViewHolderCreator { CommentHolder(it) }
    }

    /**
     * Runs on every attach, so scrolling the row back into view records another show event.
     */
    override fun onViewAttached(holder: CommentHolder) {
        super.onViewAttached(holder)
        trackCommentShow()
    }

    private fun trackCommentShow() {
        pageId?.let { BuriedPointULManager.recordAction("content_comment_show", it, model.id, sourceTag) }
    }

    /**
     * Order matters: bindCommentData hides the unfold controls, and bindReplies then shows them
     * again only when there are replies.
     */
    override fun onBind(holder: CommentHolder) {
        super.onBind(holder)
        bindCommentData(holder)
        bindCommentActions(holder)
        bindReplies(holder)
    }

    private fun bindCommentActions(holder: CommentHolder) {
        // Enlarges the tappable area of the small unfold control by 5dp on each side.
        holder.binding?.unfoldArea?.expandTouchArea(ResourceUtils.dpToPx(5f))
        holder.binding?.unfoldArea?.setOnClickListener { handleUnfoldReply(holder) }
        holder.binding?.likeButton?.setOnClickListener {
            // The like request is sent only through requireLogin.
            requireLogin {
                handleCommentLike(holder)
            }

        }
        // Avatar and nickname both open the comment author's profile.
        holder.binding?.avatar?.setOnClickListener {
            loadServer(IUserInfo::class.java).skipPage(model.author_id)
        }
        holder.binding?.nickname?.setOnClickListener {
            loadServer(IUserInfo::class.java).skipPage(model.author_id)
        }
    }

    /**
     * Rebuilds the reply container for this bind, choosing between a first-time fill, the
     * collapsed state and a replay of the cached groups up to replyIndex.
     */
    private fun bindReplies(holder: CommentHolder) {

        // A userAction on the model forces the first-reply path below even on a rebind.
        if(model.userAction) {
            needsRefresh = true
        }

        if (!model.replies.isNullOrEmpty()) {
            if (needsRefresh) {
                if(!model.userAction) {
                    // For a userAction the current views are kept and the new first reply is
                    // stacked on top of them; otherwise the container is emptied first so recycled
                    // views do not pile up.
                    clearReplyViews(holder.binding?.replyContainer)
                }
                val firstReply = model.replies!![0]
                prependReplyView(holder, holder.binding?.replyContainer, firstReply)

                // The first reply always lands at position 0 of group 0, creating that group on
                // the first bind.
                if (replyGroups.isEmpty()) {
                    val replyList = mutableListOf<Reply>()
                    replyList.add(firstReply)
                    replyGroups.add(ReplyShowInfo(0, replyList))
                } else {
                    replyGroups[0].replyList.add(0, firstReply)
                }

                // With a single reply everything is already visible, so the control offers
                // collapse.
                if(model.reply_num == 1) {
                    holder.binding?.moreDivider?.isVisible = true
                    holder.binding?.unfoldText?.isVisible = true
                    holder.binding?.unfoldArrow?.isVisible = true
                    holder.binding?.unfoldArrow?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_up_triangle))
                    holder.binding?.unfoldText?.text = collapseText
                } else {
                    // Example: reply_num 5 with one reply view gives childCount 1, so the label
                    // shows the remaining count 5 - 1 = 4 with a down arrow.
                    val childCount = holder.binding?.replyContainer?.childCount
                    if (childCount != model.reply_num) {
                        holder.binding?.moreDivider?.isVisible = true
                        holder.binding?.unfoldText?.isVisible = true
                        holder.binding?.unfoldArrow?.isVisible = true
                        holder.binding?.unfoldArrow?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_down_triangle))
                        childCount?.let {
                            holder.binding?.unfoldText?.text = ResourceUtils.getString(R.string.meteor_show_num_reply, model.reply_num - it)
                        }
                    } else {
                        holder.binding?.moreDivider?.isVisible = true
                        holder.binding?.unfoldText?.isVisible = true
                        holder.binding?.unfoldArrow?.isVisible = true
                        holder.binding?.unfoldArrow?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_up_triangle))
                        holder.binding?.unfoldText?.text = collapseText
                    }
                }
                // Clearing both flags sends later rebinds of this row to the replay branch.
                model.userAction = false
                needsRefresh = false
            } else {

                // Collapsed state: unfolded is true and replyIndex was reset to 0 by
                // handleUnfoldReply, so no replies are drawn and the label shows the full
                // reply_num.
                if (unfolded && replyIndex == 0) {
                    holder.binding?.moreDivider?.isVisible = true
                    holder.binding?.unfoldText?.isVisible = true
                    holder.binding?.unfoldArrow?.isVisible = true
                    clearReplyViews(holder.binding?.replyContainer)

                    holder.binding?.unfoldText?.text = ResourceUtils.getString(R.string.meteor_show_num_reply, model.reply_num)
                    holder.binding?.unfoldArrow?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_down_triangle))
                    return
                } else {
                    clearReplyViews(holder.binding?.replyContainer)
                    val replyList = mutableListOf<Reply>()
                    // Groups are stored in ascending index order, so the loop stops at the first
                    // group beyond replyIndex; return@loop leaves only the run block. Example:
                    // replyIndex 1 with groups 0, 1, 2 replays groups 0 and 1.
                    run loop@{
                        replyGroups.forEach {
                            if (it.index <= replyIndex) {
                                replyList.addAll(it.replyList)
                            } else {
                                return@loop
                            }
                        }
                    }
                    // The views are built from a copy, so later changes to the group lists do not
                    // affect this loop.
                    val copyList = mutableListOf<Reply>()
                    copyList.addAll(replyList)
                    copyList.forEachIndexed { _, item ->
                        appendReplyView(holder, holder.binding?.replyContainer, item)
                    }
                    // The label offers expansion until the number of drawn views equals reply_num.
                    if (holder.binding?.replyContainer?.childCount != model.reply_num) {
                        holder.binding?.moreDivider?.isVisible = true
                        holder.binding?.unfoldText?.isVisible = true
                        holder.binding?.unfoldArrow?.isVisible = true
                        holder.binding?.unfoldArrow?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_down_triangle))
                        holder.binding?.unfoldText?.text = expandText
                    } else {
                        holder.binding?.moreDivider?.isVisible = true
                        holder.binding?.unfoldText?.isVisible = true
                        holder.binding?.unfoldArrow?.isVisible = true
                        holder.binding?.unfoldArrow?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_up_triangle))
                        holder.binding?.unfoldText?.text = collapseText
                    }
                }
            }
        }
    }
    /**
     * Adds a reply view at the bottom of the container and records a reply-show event for it.
     */
    private fun appendReplyView(holder: CommentHolder, container: ViewGroup?, item: Reply) {
        container?.let {
            trackReplyShow(item.id)
            val replyView = LayoutInflater.from(it.context).inflate(R.layout.item_comment_reply, it, false)
            it.addView(replyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Each view gets its own ReplyContent, so its like button updates only that view's
            // count and icon.
            val replyContent = ReplyContent(viewModel)
            replyContent.bindViews(replyView)
            replyContent.bindData(item)
            bindReplyActions(replyView, holder, it, item)
        }
    }

    /**
     * Same as appendReplyView but inserts at index 0, so the newest first reply sits above any
     * views already present.
     */
    private fun prependReplyView(holder: CommentHolder, container: ViewGroup?, item: Reply) {
        container?.let {
            DebugLog.log(item)
            trackReplyShow(item.id)
            val replyView = LayoutInflater.from(it.context).inflate(R.layout.item_comment_reply, it, false)
            it.addView(replyView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            val replyContent = ReplyContent(viewModel)
            replyContent.bindViews(replyView)
            replyContent.bindData(item)
            bindReplyActions(replyView, holder, it, item)
        }
    }

    private fun bindReplyActions(view: View?, holder: CommentHolder, container: ViewGroup?, item: Reply) {
        // Lets clickable spans inside the reply text receive touches.
        view?.findViewById<TextView>(R.id.contentText)?.setOnTouchListener(ClickableSpanTouchListener)
       // A plain tap selects this reply as the target of a second-level reply.
       view?.setOnClickListener {
            val reply = CommentGroupFragment.CommentReply(this, model.id, item)
            selectCommentTwoLevelReplyLiveData.value = reply
        }
        // A long-press requires login and then opens the action dialog for this reply.
        view?.setOnLongClickListener {
            requireLogin {
                // The cast assumes the row is hosted in a FragmentActivity.
                val activity = holder.itemView.context as FragmentActivity
                CommentLCDialogFragment.showWithActivity(sourceKey, item.author.uid, activity, item.id, item.content,
                    "reply") {
                    it?.run {
                        // The first flag means delete: the view, the model entry, the count, the
                        // cached groups and the external counter are all updated, in that order.
                        if (first) {
                            ActivityUtils.logObject("ViewGroup ---clear--view")
                            container?.removeView(view)
                            // The cast requires model.replies to be a MutableList at runtime; the
                            // removal runs only when the reply is still in that list.
                            if(model.replies!!.contains(item)) {
                                (model.replies as MutableList<Reply>).remove(item)
                                // reply_num is never lowered below zero.
                                if(model.reply_num > 0) {
                                    model.reply_num = model.reply_num - 1
                                }
                            }

                            // Runs after the view and count are reduced, so its childCount and
                            // reply_num comparison uses the values after the deletion.
                            removeReplyView(holder, container, item)
                            decrementReplyCount()
                        }
                        // The second flag means reply, and it posts the same selection as a tap.
                        if (second) {
                            val reply = CommentGroupFragment.CommentReply(this@CommentItemController, model.id, item)
                            selectCommentTwoLevelReplyLiveData.value = reply
                        }
                    }
                }
            }
            // Returning true consumes the long-press, so the tap listener does not also fire.
            true
        }
    }

    /**
     * Toggles the reply list: a label equal to collapseText collapses it, and any other label
     * loads or reveals the next batch inside a coroutine.
     */
    private fun handleUnfoldReply(holder: CommentHolder) {
        holder.binding?.replyContainer?.isVisible = true
        // String interpolation turns the CharSequence label into text that can be compared with
        // the literal.
        if ("${holder.binding?.unfoldText?.text}" == collapseText) {
            holder.binding?.moreDivider?.isVisible = true
            holder.binding?.unfoldText?.isVisible = true
            holder.binding?.unfoldArrow?.isVisible = true
            unfolded = true
            clearReplyViews(holder.binding?.replyContainer)

            holder.binding?.unfoldText?.text = ResourceUtils.getString(R.string.meteor_show_num_reply, model.reply_num)
            holder.binding?.unfoldArrow?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_down_triangle))
            // Resetting to 0 makes the next unfold start again from group 0, and makes bindReplies
            // draw the collapsed state.
            replyIndex = 0
            return
        } else {
            // A tap during a running fetch does nothing, so one page is never requested twice in
            // parallel.
            if (unfoldJob?.isActive == true) return
            val replyList = mutableListOf<Reply>()
            ActivityUtils.logObject("-----handleUnfoldReply---$replyFetcher")
            // viewModelScope runs on the main dispatcher, so the view updates inside the coroutine
            // happen on the UI thread.
            unfoldJob = viewModel.viewModelScope.launch {
                var fetchServer = true
                // After a collapse, show the groups already loaded instead of fetching again
                if (unfolded&&replyGroups.isNotEmpty()) {
                    // Example: after a collapse with three cached groups, taps show groups 0, 1
                    // and 2, and then further taps add nothing and make no server call.
                    if (replyGroups.size > replyIndex) {
                        replyList.clear()
                        replyList.addAll(replyGroups[replyIndex].replyList)
                        replyIndex++
                        ActivityUtils.logObject("index--0->$replyIndex")
                    }
                    fetchServer = false
                }
                if (fetchServer) {
                    // Advances the fetcher's cursor as a side effect.
                    val replies = replyFetcher.doFetch()
                    replyList.clear()
                    if (!replies.isNullOrEmpty()) {
                        (model.replies as MutableList<Reply>).addAll(replies)
                        // Each fetched page is appended to both model.replies and the shown batch.
                        replyList.addAll(replies)
                        var existedGroup = false
                        // While fewer than three reply views are shown at index 0, the first page
                        // joins group 0 instead of starting a new group.
                        if(replyIndex == 0 && holder.binding?.replyContainer?.childCount!! < 3) {
                                replyGroups[0].replyList.addAll(replyList)
                                existedGroup = true
                            }

                        if(!existedGroup) {
                            replyGroups.add(ReplyShowInfo(replyIndex, replyList))
                        }
                        // replyIndex grows only when a page actually returned replies.
                        replyIndex++
                    }
                }
                // New views are appended after those already present, so expansion accumulates
                // batches.
                replyList.forEach { item ->
                    appendReplyView(holder, holder.binding?.replyContainer, item)
                }
                // Same label rule as in bindReplies: expand until the drawn views equal reply_num,
                // then offer collapse.
                if (holder.binding?.replyContainer?.childCount != model.reply_num) {
                    holder.binding?.moreDivider?.isVisible = true
                    holder.binding?.unfoldText?.isVisible = true
                    holder.binding?.unfoldArrow?.isVisible = true
                    holder.binding?.unfoldArrow?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_down_triangle))
                    holder.binding?.unfoldText?.text = expandText
                } else {
                    holder.binding?.moreDivider?.isVisible = true
                    holder.binding?.unfoldText?.isVisible = true
                    holder.binding?.unfoldArrow?.isVisible = true
                    holder.binding?.unfoldArrow?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_up_triangle))
                    holder.binding?.unfoldText?.text = collapseText
                }
            }
        }
    }

    /**
     * A null container is ignored.
     */
    private fun clearReplyViews(container: ViewGroup?) {
        container?.removeAllViews()
    }

    /**
     * Skipped when pageId is null.
     */
    private fun trackReplyShow(replyId: String?) {
        pageId?.let { BuriedPointULManager.recordAction("content_reply_show", it, replyId, sourceTag) }
    }

    /**
     * Sends the like toggle and then shows the server's count and liked state instead of changing
     * them locally; no view changes when the response data is null.
     */
    private fun handleCommentLike(holder: CommentHolder) {
        viewModel.viewModelScope.launch {
            val likeRes = Http.instance.createService(ContentApi::class.java).commentLike(model.id!!).data
            if (likeRes != null) {
                holder.binding?.likeCount?.text = likeRes.like_num.toString()
                if (likeRes.in_like) {

                    holder.binding?.likeIcon?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.icon_comment_liked))
                } else {
                    holder.binding?.likeIcon?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.icon_comment_unlike))
                }
                AnimationUtils2.playAnimation(holder.binding?.likeIcon, R.anim.meteor_like_anim)
            }
        }
    }

    /**
     * Fills the comment's avatar, text with relative time, nickname and like state, and shows the
     * reply section only when model.replies is non-empty.
     */
    private fun bindCommentData(holder: CommentHolder) {
        holder.binding?.avatar?.apply {
            Glide.with(holder.itemView).load(model.author.avatar)
                    .placeholder(R.mipmap.meteor_avatar_default).into(this)
        }
        holder.binding?.avatar?.setRoundedCorners(ResourceUtils.dpToPx(18f))
        val timeStr = DateUtils2.formatRelativeTime(model.create_time)
        holder.binding?.contentTv?.setOnTouchListener(ClickableSpanTouchListener)
        // The time is added into the same spannable as the comment text, sized from the text
        // view's current text size.
        holder.binding?.contentTv?.text = SpanBuilder.buildCommentWithTime(holder.itemView.context, model.content, model.at_users, holder.binding?.contentTv!!.textSize.toInt(),
            timeStr, 11)
        holder.binding?.nickname?.text = model.author.nickname
        holder.binding?.likeCount?.text = model.like_num.toString()
        if (model.in_like) {
            holder.binding?.likeIcon?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.icon_comment_liked))
        } else {
            holder.binding?.likeIcon?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.icon_comment_unlike))
        }
        // A null replies list counts as zero and hides the whole reply section.
        val replySize = model.replies?.size ?: 0
        if (replySize == 0) {
            holder.binding?.replySection?.isVisible = false
        } else {
            holder.binding?.replySection?.isVisible = true
            holder.binding?.moreDivider?.isVisible = false
            holder.binding?.unfoldText?.isVisible = false
            holder.binding?.unfoldArrow?.isVisible = false
        }
    }
    /**
     * Syncs the cached groups and the unfold label after a reply is deleted; it expects the view
     * to be removed and reply_num lowered beforehand.
     */
    fun removeReplyView(holder: CommentHolder, container: ViewGroup?, item: Reply) {
        container?.run group@{
            model.replies?.run {
                // With no replies left, the section is hidden and the cache is dropped.
                if(model.reply_num == 0) {
                    holder.binding?.replySection?.isVisible = false
                    replyGroups.clear()
                }else {
                    replyGroups.forEach {
                        if(it.replyList.contains(item)) {
                            it.replyList.remove(item)
                        }
                    }
                    // Example: deleting one of three fully shown replies leaves 2 views with
                    // reply_num 2, so the label switches to collapse.
                    if(this@group.childCount == model.reply_num) {
                        holder.binding?.moreDivider?.isVisible = true
                        holder.binding?.unfoldText?.isVisible = true
                        holder.binding?.unfoldArrow?.isVisible = true
                        holder.binding?.unfoldArrow?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_up_triangle))
                        holder.binding?.unfoldText?.text = collapseText
                    } else {
                        holder.binding?.moreDivider?.isVisible = true
                        holder.binding?.unfoldText?.isVisible = true
                        holder.binding?.unfoldArrow?.isVisible = true
                        holder.binding?.unfoldArrow?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_down_triangle))
                        holder.binding?.unfoldText?.text = expandText
                    }
                }
            }
        }
    }

    /**
     * postValue is asynchronous, and the counter is lowered only when it is non-null and positive.
     */
    private fun decrementReplyCount() {
        val replyCount = replyCountLiveData?.value
        if (replyCount != null && replyCount > 0) {
            replyCountLiveData?.postValue(replyCount - 1)
        }
    }

    /**
     * Holds the views of one inflated reply layout and binds a single Reply into them; bindViews
     * must run before bindData.
     */
    class ReplyContent(var viewModel: ViewModel) {
        private var rootView: View? = null
        private var nicknameView: TextView? = null
        private var avatarView: ImageView? = null
        private var contentView: TextView? = null
        /**
         * Public so the like result can update this row's count and icon.
         */
        var likeCountView: TextView? = null
        var likeIconView: ImageView? = null
        private var likeButton: ImageView? = null
        /**
         * Finds the child views by id in the inflated reply layout and stores them; none of them
         * are null-checked here.
         */
        fun bindViews(view: View) {
            this.rootView = view
            nicknameView = view.findViewById(R.id.nicknameTV)
            avatarView = view.findViewById(R.id.avatar)
            contentView = view.findViewById(R.id.contentText)
            likeCountView = view.findViewById(R.id.likeCount)
            likeIconView = view.findViewById(R.id.likeIcon)
            likeButton = view.findViewById(R.id.likeButton)
        }

        /**
         * Sets text, avatar, like state and click listeners for one reply.
         */
        fun bindData(reply: Reply) {
            nicknameView?.text = reply.author.nickname
            val dateStr = DateUtils2.formatRelativeTime(reply.create_time)
            // A reply with no reply-to name is shown as plain content with its time.
            val content = if (reply.reply_to_username.isNullOrEmpty()) {
                SpanBuilder.buildCommentWithTime(AppContext.getContext(), reply.content, reply.at_users, contentView?.textSize!!.toInt(),
                    dateStr, 11)
            } else {
                // The anchor text is the two-character prefix literal, then the name, then the
                // content.
                val anchorStr = "回复" + reply.reply_to_username + reply.content
                // Adding 2 skips that prefix, so the name span covers characters 2 up to the name
                // length plus 2; for a three-letter name that is 2 to 5.
                val anchorSize = reply.reply_to_username?.length!! + 2
                SpanBuilder.buildCommentSpannable(contentView?.context, 2, anchorSize, anchorStr, reply.at_users,
                    contentView?.textSize!!.toInt(),
                    dateStr, 11)
            }

            contentView?.text = content
            // Loads the reply author's avatar, with a placeholder shown until it arrives.
            Glide.with(avatarView!!).load(reply.author.avatar)
                    .placeholder(R.mipmap.meteor_avatar_default).into(avatarView!!)

            avatarView?.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_10))
            if (reply.in_like) {
                likeIconView?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.icon_comment_liked))
            } else {
                likeIconView?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.icon_comment_unlike))
            }
            likeCountView?.text = reply.like_num.toString()
            // Each tap sends a like toggle for this reply and applies the returned count and state
            // to this view only.
            likeButton?.setOnClickListener {
                viewModel.viewModelScope.launch {
                    val likeRes = Http.instance.createService(ContentApi::class.java).replyLike(reply.id).data
                    if (likeRes != null) {
                        likeCountView?.text = likeRes.like_num.toString()
                        if (likeRes.in_like) {
                            likeIconView?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.icon_comment_liked))
                        } else {
                            likeIconView?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.icon_comment_unlike))
                        }
                        AnimationUtils2.playAnimation(likeIconView, R.anim.meteor_like_anim)
                    }
                }
            }
            // Avatar and nickname both open the reply author's profile.
            avatarView?.setOnClickListener {

                loadServer(IUserInfo::class.java).skipPage(reply.author_id)
            }
            nicknameView?.setOnClickListener {
                loadServer(IUserInfo::class.java).skipPage(reply.author_id)
            }
        }
    }

    /**
     * View holder that keeps the data binding created for the item view.
     */
    open class CommentHolder(itemView: View) : ItemViewHolder(itemView) {
        var binding: ItemCommentBinding? = null

        init {
            // The binding is nullable, so every access in this file goes through safe calls.
            binding = DataBindingUtil.bind(itemView)


        }
    }
}
