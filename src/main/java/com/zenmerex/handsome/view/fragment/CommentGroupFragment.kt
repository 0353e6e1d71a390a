/*
 * Shows the comments on one content item and publishes new comments, replies to comments, and
 * replies to replies. The list's data store fetches the comments and wraps each one in a
 * CommentItemController that shares replyItem and commentCount with this fragment. It also
 * refreshes the count and stamps a new requestId, which the scroll listener uses to ask for more
 * at most once per loaded page. Taps on a row set replyTarget. Long presses open an options
 * dialog, whose choice returns through lcResult. Submitted text arrives through atUserEntities,
 * and its observer picks the publish path from replyItem and replyTarget.
 */
package com.zenmerex.handsome.view.fragment

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.util.AppContextHolder
import app.toast.ToastUtils
import app.util.ResourceUtils as UIUtils
import app.log.DebugLog
import com.google.gson.Gson
import com.zenmerex.base.BaseTabOptionListFragment
import app.chat.switchmap.CommentItemController
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.view.dialog.CommentContentDialogFragment
import com.zenmerex.handsome.view.dialog.CommentLCDialogFragment
import app.list.EmptyInfo
import app.list.ListState
import app.navigation.loadRepository
import app.navigation.logObject
import app.account.binding.requireLogin
import com.zenmerex.router.loadServer
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.comment.AtUserInfo
import com.zenmerex.router.comment.Author
import com.zenmerex.router.comment.Comment
import com.zenmerex.router.comment.ICommentLCListener
import com.zenmerex.router.comment.Reply
import app.network.Http
import app.image2.showSafely
import com.zenmerex.ui.LoadMoreRecyclerView
import com.zenmerex.ui.at.AtEditText
import app.recycler.BaseItem
import app.recycler.ItemAdapter as SimpleCementAdapter
import app.recycler.binder.CementBinder
import app.recycler.binder.CementLongClickBinder
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Acts as the ICommentLCListener for the options dialog. It passes itself to
 * CommentLCDialogFragment so that delete and reply choices come back to lcResult.
 */
class CommentGroupFragment : BaseTabOptionListFragment(), ICommentLCListener {
    var contentId = ""
    var source = ""
    /**
     * Replaced with a new random UUID after every load. The scroll listener compares it with the
     * last id it fired for, so each loaded page can trigger load-more at most once.
     */
    var requestId = ""
    /**
     * Set by showCommentDialog before the dialog opens and read later by lcResult. It therefore
     * always points at the row that was last long-pressed.
     */
    private var selectedModel: BaseItem<*>? = null
    var topicId: String? = null
    var targetUserId: String? = null
    /**
     * A non-null value means the next submission is a reply to that comment. It is set by row taps
     * or the reply option and cleared after each one-level publish, whether it succeeded or
     * failed.
     */
    val replyTarget = MutableLiveData<CommentItemController>()
    /**
     * Each posted pair holds the typed text and its mention entities. Posting a value is what
     * starts a publish, through the observer in observeAtUserInput.
     */
    val atUserEntities = MutableLiveData<Pair<String, CopyOnWriteArrayList<AtEditText.Entity>>>()
    //二级评论
    val replyItem = MutableLiveData<CommentReply>()
    /**
     * Passed to every CommentItemController, so the fragment and the rows see one shared count. It
     * stays null until the first load completes.
     */
    val commentCount = MutableLiveData<Int>()
    override fun getDataStore(): ListState {
        return run {
            val config = ListState()
            config.enabled = false
            config.loadRepository {
                val adapterList = arrayListOf<CommentItemController>()
                val loadRemoteData = config.createService(ContentApi::class.java)
                    .commentList(contentId)
                // Uses the server total. If the total is 0 but the page still has items, the page
                // size is used instead: total 0 with 3 items gives a count of 3.
                loadRemoteData?.data?.total?.let {
                    commentCount.value = it
                    if (it == 0 && !loadRemoteData?.data?.lists.isNullOrEmpty()) {
                        commentCount.value = loadRemoteData?.data?.lists?.size
                    }
                }
                loadRemoteData?.data?.lists?.forEach { bean ->
                    adapterList.add(
                        CommentItemController(
                            targetUserId,
                            bean,
                            viewModel,
                            replyItem,
                            source,
                            commentCount,
                            topicId
                        )
                    )
                }
                // A new id is needed after each load. Without it, preRid would match and the
                // listener would never request the next page.
                requestId = UUID.randomUUID().toString()
                adapterList.toList()
            }
            config.scrollCallback = { recyclerView ->
                setAdapter(recyclerView.adapter as SimpleCementAdapter)
                recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // Belongs to this single listener and holds the requestId that last triggered
                    // load-more.
                    private var preRid = ""
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // The fraction of the content scrolled through, counting the visible part.
                        // For example, offset 600 plus extent 900 over a range of 2000 gives 0.75,
                        // which triggers load-more.
                        val fl: Float =
                            recyclerView.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent() * 1.0f
                        val curScrollRange: Int = recyclerView.computeVerticalScrollRange()
                        val step = fl / curScrollRange
                        if (step >= 0.75 && preRid != requestId) {
                            (recyclerView as? LoadMoreRecyclerView)?.onLoadMoreListener?.onLoadMore()
                            preRid = requestId
                        }

                    }
                })
                false
            }
            // Chooses the empty-state icon. It compares the target-user argument with the current
            // user's uid. If both sides are null, as with no arguments and no logged-in user, they
            // compare equal and the master icon is used.
            if (arguments?.getString(CommentContentDialogFragment.EXTRA_TARGET_USER_ID) == loadServer(
                    config,
                    IAccount::class.java
                ).fetchCurUser().value?.uid
            ) {
                config.config = EmptyInfo(
                    R.mipmap.master_status_empty_icon,
                    UIUtils.getString(R.string.meteor_empty_not_comment)
                )
            } else {
                config.config = EmptyInfo(
                    R.mipmap.guest_status_empty_icon,
                    UIUtils.getString(R.string.meteor_empty_not_comment)
                )
            }
            config
        }
    }

    /**
     * The option arrives as display text and is matched against the localized resource strings.
     * Any other option is ignored.
     */
    override fun lcResult(option: String) {
        when (option) {
            UIUtils.getString(R.string.meter_delete) -> {
                selectedModel?.let {
                    getAdapter().apply {
                        removeItem(it)
                        // After the removal, two or fewer remaining items cause a full reload
                        // instead of a local update.
                        items?.let { list ->
                            if (list.size <= 2) {
                                viewModel?.refresh()
                            }
                        }
                    }
                    // Runs whether or not the reload above was started. The count never drops
                    // below zero.
                    decrementCommentCount()
                }

            }
            UIUtils.getString(R.string.meteor_reply) -> {
                selectedModel?.let {
                    // If the selection is not a CommentItemController, the cast yields null and
                    // clears any existing reply target.
                    replyTarget.value = it as? CommentItemController
                }

            }
        }
    }


    /**
     * Reads the arguments here so that contentId and the other ids are set before the data store's
     * first request. Missing keys default to an empty string. topicId is taken from the
     * EXTRA_AUTHOR_ID key.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            contentId = it.getString(CommentContentDialogFragment.EXTRA_CONTENT_ID, "")
            source = it.getString(CommentContentDialogFragment.EXTRA_SRC, "")
            topicId = it.getString(CommentContentDialogFragment.EXTRA_AUTHOR_ID, "")
            targetUserId = it.getString(CommentContentDialogFragment.EXTRA_TARGET_USER_ID, "")
        }
    }

    /**
     * Does nothing while commentCount is still null, that is, before the first load has set it.
     */
    private fun incrementCommentCount() {
        logObject("--handleCommentCount-----0-")
        commentCount.value?.let {
            val newValue = it + 1
            logObject("--handleCommentCount-----1-$newValue")
            commentCount.value = newValue

        }
    }

    /**
     * Also does nothing while commentCount is null.
     */
    private fun decrementCommentCount() {
        logObject("--handleCommentCount-----0-")
        commentCount.value?.let {
            // 确保计数不小于0
            if (it > 0) {
                val newValue = it - 1
                logObject("--handleCommentCount-----1-$newValue")
                commentCount.value = newValue
            }
        }
    }
    /**
     * Publishes a top-level comment. On success it inserts the comment at the top of the list
     * locally instead of reloading.
     */
    private fun handleContentComment(
        author: Author,
        account: UserLiteModel,
        comment: Comment,
        content: String,
        atUserEntities: CopyOnWriteArrayList<AtEditText.Entity>
    ) {
        viewModel.viewModelScope.launch {
            val atUsers2 = buildAtUserInfos(atUserEntities)
            val atUserStr = Gson().toJson(atUsers2).also {
                DebugLog.log("handleContentComment--atUsersStr-->$it")
            }
            val remoteData = Http.instance.createService(ContentApi::class.java)
                .commentPublish(
                    comment.content_id,
                    content,
                    atUserStr,
                    topicId ?: ""
                )
            // An ec of 0 counts as success. A null response goes to the else branch and shows no
            // message.
            if (remoteData != null && remoteData.ec == 0) {
                // When the list is empty, a reload replaces the empty state, and the count then
                // comes from the server total. The local insert and the increment are skipped.
                if (getAdapter().dataList.size == 0) {
                    viewModel.refresh()
                    return@launch
                }
                // 创建新评论数据
                val newComment = Comment(
                    at_users = atUsers2,
                    author = author,
                    author_id = account.uid,
                    content_id = contentId,
                    content = content,
                    create_time = System.currentTimeMillis(),
                    id = remoteData.data?.id!!,
                    userAction = false,
                    in_like = false,
                    is_author = false, is_self = true,
                    like_num = 0,
                    replies = mutableListOf(),
                    reply_num = comment.reply_num
                )

                // 创建新的控制器并添加到适配器顶部
                val newController = CommentItemController(
                    targetUserId, newComment, viewModel, replyItem, source, commentCount, topicId
                )

                // Inserting at index 0 and then scrolling there keeps the new comment in view.
                getAdapter().insertItem(0, newController)
                getRecyclerView().layoutManager?.scrollToPosition(0)

                incrementCommentCount()
            } else {
                // A failure message is shown only when the response carries em.
                remoteData?.em?.let { message ->
                    ToastUtils.showToastNoGravity(message)
                }
            }
        }

    }
    /**
     * Converts mention entities into server form by parsing the string start and end offsets. For
     * example, start "3" and end "8" give AtUserInfo(id, 3, 8). Non-numeric offsets throw
     * NumberFormatException. A null list gives an empty list.
     */
    fun buildAtUserInfos(atUserEntities: CopyOnWriteArrayList<AtEditText.Entity>?): List<AtUserInfo> {
        val atUsers = atUserEntities?.map {
            AtUserInfo(
                it.id,
                Integer.parseInt(it.start),
                Integer.parseInt(it.end)
            )
        }

        return atUsers ?: emptyList()
    }

    /**
     * Replies to the comment in replyTarget, using level "1". The target, its replies and its id
     * are captured before the coroutine starts, so later changes to replyTarget do not affect this
     * reply.
     */
    private fun handleOneLevelComment(
        author: Author,
        account: UserLiteModel,
        content: String,
        atUserEntities: CopyOnWriteArrayList<AtEditText.Entity>
    ) {

        val targetItem = replyTarget.value
        val replies = replyTarget.value?.comment?.replies
        val comment_id = replyTarget.value?.comment?.id
        val atUsers2 = buildAtUserInfos(atUserEntities)
        val atUserStr = Gson().toJson(atUsers2).also {
            DebugLog.log("handleOneLevelComment--atUsersStr-->$it")
        }
        // 协程的启动
        viewModel.viewModelScope.launch {

            // With no target comment id, no request is sent. remoteData stays null, which leads to
            // the failure branch.
            val remoteData = comment_id?.let {
                Http.instance.createService(ContentApi::class.java).replyPublish(
                    it,
                    "1",
                    content,
                    atUserStr,
                    topicId.orEmpty()
                )
            }
            if (remoteData != null && remoteData.ec == 0) {
                targetItem?.let { targetController ->
                    // 更新评论数量
                    targetController.comment?.let { comment ->
                        comment.reply_num += 1
                        // Marks the comment as changed by the user, next to the reply count
                        // increase above.
                        comment.userAction = true
                    }

                    // 创建新回复
                    val newReply = Reply(
                        at_users = atUsers2,
                        author = author,
                        author_id = account.uid,
                        isUserOperation = true,
                        comment_id = comment_id!!,
                        content = content,
                        create_time = System.currentTimeMillis(),
                        id = remoteData.data?.id!!,
                        is_author = false,
                        in_like = false,
                        is_self = true,
                        like_num = 0,
                        reply_to_user_id = remoteData.data?.reply_to_user_id ?: "",
                        reply_to_username = remoteData.data?.reply_to_username ?: ""
                    )
                    // The new reply is added to the front of the captured list only if that list
                    // is a MutableList. The row is then redrawn through updateItem.
                    DebugLog.logValue(newReply)
                    // 添加到回复列表
                    (replies as? MutableList<Reply>)?.add(0, newReply)

                    // 更新适配器
                    getAdapter().updateItem(targetController)
                    // Refreshes the placeholder after the row update. Each reply, like each new
                    // comment, also adds one to the shared count.
                    getAdapter().refreshPlaceholder()

                    // 通知评论添加
                    incrementCommentCount()
                }
            } else {
                val toast = Toast.makeText(
                    AppContextHolder.context,
                    remoteData?.em, Toast.LENGTH_SHORT
                )
                toast.showSafely()
            }
            // Runs after both success and failure, so the next submission falls back to a
            // top-level comment unless a new target is chosen.
            replyTarget.value = null
        }
    }

    /**
     * Replies to an existing reply, using level "2" and sending the id of the reply being
     * answered. The reply-to user fields come from that reply's author, not from the server
     * response as in handleOneLevelComment.
     */
    private fun handleTwoLevelComment(
        author: Author,
        account: UserLiteModel,
        content: String,
        atUserEntities: CopyOnWriteArrayList<AtEditText.Entity>
    ) {
        val commentReply = replyItem.value
        val atTargetName = commentReply?.reply?.author?.nickname
        val target_id = commentReply?.reply?.author?.uid
        val atUsers2 = buildAtUserInfos(atUserEntities)
        val atUserStr = Gson().toJson(atUsers2).also {
            DebugLog.log("handleTwoLevelComment--atUsersStr-->$it")
        }
        val comment_id = commentReply?.comment_id
        viewModel.viewModelScope.launch {

            val remoteData = comment_id?.let {
                commentReply?.reply?.id?.let { replyId ->
                    Http.instance.createService(ContentApi::class.java)
                        .replyPublish(
                            replyId,
                            "2",
                            content,
                            atUserStr,
                            topicId.orEmpty()
                        )
                }
            }
            if (remoteData != null && remoteData.ec == 0) {
                // Reads replyItem again at completion instead of reusing the captured
                // commentReply. The early return below also skips clearing replyItem at the end.
                val controller = replyItem.value?.mCommentItemController
                if (controller == null || controller.comment == null) {
                    return@launch
                }
                controller.comment?.apply {
                    reply_num += 1
                    userAction = true
                }
                // The check above guarantees a non-null comment at this point. The reply is added
                // to the front of the parent comment's replies.
                val replies = controller.comment!!.replies
                // 创建二级评论数据
                val newReply = Reply(
                    at_users = atUsers2,
                    author = author,
                    author_id = account.uid,
                    isUserOperation = true, // 二级评论
                    comment_id = comment_id ?: "", // 根评论ID
                    content = content,
                    create_time = System.currentTimeMillis(),
                    id = remoteData.data?.id ?: "",
                    is_author = false,
                    in_like = false,
                    is_self = true,
                    like_num = 0,
                    reply_to_user_id = target_id ?: "",
                    reply_to_username = atTargetName ?: ""
                )
                (replies as? MutableList<Reply>)?.add(0, newReply)
                // Redraws the parent row, refreshes the placeholder and adds one to the shared
                // count, in the same way as the one-level path.
                getAdapter().updateItem(controller)
                getAdapter().refreshPlaceholder()
                incrementCommentCount()
            } else {
                remoteData?.em?.let { message ->
                    ToastUtils.showToastNoGravity(message)
                }
            }
            // Cleared after success or failure, so the next submission no longer targets this
            // reply.
            replyItem.value = null
        }
    }

    /**
     * Observes with viewLifecycleOwner, so a view must exist when this is called; loadData calls
     * it. Each value is split into the text and its entities.
     */
    private fun observeAtUserInput() {
        atUserEntities.observe(viewLifecycleOwner) { (content, entities) ->
            val account = loadServer(this@CommentGroupFragment, IAccount::class.java).fetchCurUser().value
            // Submissions are ignored when no user is logged in. The author built below requires a
            // non-null avatar_thumb.
            if (account != null && content != null) {
                val author = Author(
                    age = account.age,
                    avatar = account.avatar,
                    gender = account.gender,
                    nickname = account.name,
                    uid = account.uid,
                    avatar_thumb = account.avatar_thumb!!
                )

                val atUserInfos = buildAtUserInfos(entities)
                // Carries an empty id. handleContentComment reads only content_id and reply_num
                // from it, so 0 becomes the new comment's reply_num.
                val comment = Comment(
                    at_users = atUserInfos, author = author,
                    author_id = account.uid,
                    content = content,
                    content_id = contentId,
                    create_time = System.currentTimeMillis(),
                    id = "",
                    userAction = false,
                    in_like = false,
                    is_author = false, is_self = true,
                    like_num = 0,
                    replies = mutableListOf(),
                    reply_num = 0
                )
                // The path is chosen in this order. A pending replyItem always wins, even if a row
                // was tapped afterward. With no replyTarget the text becomes a top-level comment.
                // Otherwise it becomes a reply to replyTarget.
                when {
                    replyItem.value != null -> handleTwoLevelComment(
                        author,
                        account,
                        content,
                        entities
                    )

                    replyTarget.value == null -> handleContentComment(
                        author,
                        account,
                        comment,
                        content,
                        entities
                    )

                    else -> handleOneLevelComment(author, account, content, entities)
                }

            }
        }
    }

    /**
     * Registers a tap binder and a long-press binder on each of five row views: the row root,
     * content_cl, click_view, click_view_top and click_view_name. Every tap sets the reply target,
     * and every long press opens the options dialog.
     */
    private fun bindClickListeners() {

        getAdapter().addBinder(object : CementBinder<CommentItemController.CommentHolder>(
            CommentItemController.CommentHolder::class.java
        ) {
            // Binds to the whole row through its binding root.
            override fun onBind(viewHolder: CommentItemController.CommentHolder): View? {
                return viewHolder.binding?.root
            }

            override fun onClick(
                view: View,
                viewHolder: CommentItemController.CommentHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                // Only CommentItemController rows can become reply targets. Other item types are
                // ignored.
                if (rawModel is CommentItemController) {
                    replyTarget.value = rawModel
                }
            }
        })


        getAdapter().addBinder(object : CementBinder<CommentItemController.CommentHolder>(
            CommentItemController.CommentHolder::class.java
        ) {
            override fun onBind(viewHolder: CommentItemController.CommentHolder): View? {
                return viewHolder.itemView.findViewById<ConstraintLayout>(R.id.content_cl)
            }

            override fun onClick(
                view: View,
                viewHolder: CommentItemController.CommentHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                if (rawModel is CommentItemController) {
                    replyTarget.value = rawModel
                }
            }
        })

        getAdapter().addBinder(object : CementLongClickBinder<CommentItemController.CommentHolder>(
            CommentItemController.CommentHolder::class.java
        ) {
            override fun onBind(viewHolder: CommentItemController.CommentHolder): View? {
                return viewHolder.binding?.root
            }

            override fun onLongClick(
                view: View,
                viewHolder: CommentItemController.CommentHolder,
                position: Int,
                rawModel: BaseItem<*>
            ): Boolean {
                // Returning true consumes the long press, so the tap binder on the same view does
                // not also run.
                showCommentDialog(rawModel)
                return true
            }
        })
        getAdapter().addBinder(object : CementLongClickBinder<CommentItemController.CommentHolder>(
            CommentItemController.CommentHolder::class.java
        ) {
            override fun onBind(viewHolder: CommentItemController.CommentHolder): View? {
                return viewHolder.itemView.findViewById<ConstraintLayout>(R.id.content_cl)
            }

            override fun onLongClick(
                view: View,
                viewHolder: CommentItemController.CommentHolder,
                position: Int,
                rawModel: BaseItem<*>
            ): Boolean {
                showCommentDialog(rawModel)
                return true
            }
        })
        getAdapter().addBinder(object : CementBinder<CommentItemController.CommentHolder>(
            CommentItemController.CommentHolder::class.java
        ) {
            override fun onBind(viewHolder: CommentItemController.CommentHolder): View? {
                return viewHolder.itemView.findViewById<View>(R.id.click_view)
            }

            override fun onClick(
                view: View,
                viewHolder: CommentItemController.CommentHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                if (rawModel is CommentItemController) {
                    replyTarget.value = rawModel
                }
            }
        })

        getAdapter().addBinder(object : CementLongClickBinder<CommentItemController.CommentHolder>(
            CommentItemController.CommentHolder::class.java
        ) {
            override fun onBind(viewHolder: CommentItemController.CommentHolder): View? {
                return viewHolder.itemView.findViewById<View>(R.id.click_view)
            }

            override fun onLongClick(
                view: View,
                viewHolder: CommentItemController.CommentHolder,
                position: Int,
                rawModel: BaseItem<*>
            ): Boolean {
                showCommentDialog(rawModel)
                return true
            }
        })

        getAdapter().addBinder(object : CementBinder<CommentItemController.CommentHolder>(
            CommentItemController.CommentHolder::class.java
        ) {
            override fun onBind(viewHolder: CommentItemController.CommentHolder): View? {
                return viewHolder.itemView.findViewById<View>(R.id.click_view_top)
            }

            override fun onClick(
                view: View,
                viewHolder: CommentItemController.CommentHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                if (rawModel is CommentItemController) {
                    replyTarget.value = rawModel
                }
            }
        })

        getAdapter().addBinder(object : CementLongClickBinder<CommentItemController.CommentHolder>(
            CommentItemController.CommentHolder::class.java
        ) {
            override fun onBind(viewHolder: CommentItemController.CommentHolder): View? {
                return viewHolder.itemView.findViewById<View>(R.id.click_view_top)
            }

            override fun onLongClick(
                view: View,
                viewHolder: CommentItemController.CommentHolder,
                position: Int,
                rawModel: BaseItem<*>
            ): Boolean {
                showCommentDialog(rawModel)
                return true
            }
        })

        getAdapter().addBinder(object : CementBinder<CommentItemController.CommentHolder>(
            CommentItemController.CommentHolder::class.java
        ) {
            override fun onBind(viewHolder: CommentItemController.CommentHolder): View? {
                return viewHolder.itemView.findViewById<View>(R.id.click_view_name)
            }

            override fun onClick(
                view: View,
                viewHolder: CommentItemController.CommentHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                if (rawModel is CommentItemController) {
                    replyTarget.value = rawModel
                }
            }
        })

        getAdapter().addBinder(object : CementLongClickBinder<CommentItemController.CommentHolder>(
            CommentItemController.CommentHolder::class.java
        ) {
            override fun onBind(viewHolder: CommentItemController.CommentHolder): View? {
                return viewHolder.itemView.findViewById<View>(R.id.click_view_name)
            }

            override fun onLongClick(
                view: View,
                viewHolder: CommentItemController.CommentHolder,
                position: Int,
                rawModel: BaseItem<*>
            ): Boolean {
                showCommentDialog(rawModel)
                return true
            }
        })
    }

    /**
     * Calls super first, then registers the row binders, then starts observing submissions. The
     * binders go onto the adapter that getAdapter returns.
     */
    override fun loadData() {
        super.loadData()
        bindClickListeners()
        observeAtUserInput()
    }

    /**
     * selectedModel is stored before the login check, so lcResult acts on this row once the dialog
     * answers. The dialog receives the comment's author uid, id and text, together with the
     * "comment" type, and reports back through this fragment.
     */
    private fun showCommentDialog(rawModel: BaseItem<*>) {
        selectedModel = rawModel
        if (rawModel is CommentItemController) {
            requireLogin {
                CommentLCDialogFragment.showFragmentOptions(
                    targetUserId,
                    rawModel.comment.author.uid,
                    this,
                    rawModel.comment.id,
                    rawModel.comment.content,
                    "comment"
                )
            }
        }

    }

    /**
     * Holds the parent comment's controller, the root comment id and the reply being answered.
     * handleTwoLevelComment consumes it.
     */
    @Keep
    data class CommentReply(
        val mCommentItemController: CommentItemController,
        var comment_id: String,
        var reply: Reply,
    )

}
