package com.zenmerex.dynamic.view.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.base.dialog.MeteorDeleteDialogFragment
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.model.DynamicApi
import com.zenmerex.dynamic.model.PostCommentApi
import com.zenmerex.meme.v.d.MeteorInputTextMsgDialog
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.at.IAt
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.comment.AtUserInfo
import com.zenmerex.router.comment.Author
import com.zenmerex.router.comment.Comment
import com.zenmerex.router.comment.ICommentLC
import com.zenmerex.router.comment.ICommentLCListener
import com.zenmerex.router.comment.Reply
import com.zenmerex.router.dynamic.Dynamic
import com.zenmerex.router.dynamic.IDynamic
import com.zenmerex.router.dynamic.Operation
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import com.zenmerex.ui.at.AtEditText
import app.navigation.ActivityUtils
import app.account.binding.requireLogin
import app.network.Http
import app.dynamic.scoreitem.CommentItemController
import app.dynamic.scoreitem.DynamicGraphicController
import app.dynamic.scoreitem.DynamicScoreItemController
import app.dynamic.scoreitem.PkItemController
import app.dynamic.detail.DynamicDetailsViewModel
import app.list.PagingListViewModel
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.recycler.binder.CementLongClickBinder
import app.util.ResourceUtils as DensityUtils
import app.util.ResourceUtils
import app.util.AppContextHolder
import app.image2.AppUiUtils
import app.toast.ToastUtils
import app.log.DebugLog
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Acts as the listener for both the delete dialog (onDeleteConfirmed) and the comment action sheet
 * (lcResult); those callbacks act on state set earlier, dynamic for deletion and currentModel for
 * comment actions.
 */
class DynamicDetailsFragment : BaseTabOptionListV2Fragment<DynamicDetailsViewModel>(),
    MeteorDeleteDialogFragment.MeteorClickListener, ICommentLCListener {

    /**
     * The post that share and delete act on. initToolbar's callback sets it when the view model
     * reports the post, and tapping a header row's share button overwrites it; deleteDynamic does
     * nothing while it is null.
     */
    var dynamic: Dynamic? = null

    /**
     * The row last long-pressed; lcResult removes it or replies to it, so handleModelClick must
     * set it before the action sheet answers.
     */
    private var currentModel: BaseItem<*>? = null
    /**
     * Taken from the "dynamic_id" argument; it becomes post_id of new top-level comments and the
     * id reported as EDIT when the comment count changes.
     */
    var dynamicId: String? = null
        private set
    /**
     * The comment row being replied to. A null value means the next submit is a top-level comment.
     * openInputDialog sets it to null before showing the dialog, and submitOneLevelComment clears
     * it once its request finishes; any non-null value opens the reply dialog through the observer
     * in observeViewModel.
     */
    val detailLiveData = MutableLiveData<CommentItemController?>()
    /**
     * first is the typed text and second the mention entities; it is set from the dialog callbacks
     * only after requireLogin passes, and observeAtInput turns each value into a network submit.
     */
    val atUsersLiveData =
        MutableLiveData<Pair<String?, CopyOnWriteArrayList<AtEditText.Entity>?>>()
    val commentInput: String = ""
    val replyInput: String = ""
    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic_details_layout
    }

    override fun getViewModelClass(): Class<out PagingListViewModel> {
        return DynamicDetailsViewModel::class.java
    }

    /**
     * Runs from onCreate, before any view exists. Because getString is given a default, the let
     * blocks run whenever arguments exist, so a missing key still overwrites postId and source.
     */
    fun readArguments() {
        arguments?.getString("dynamic_id", "")?.let {
            dynamicId = it
            viewModel.postId = it
        }
        arguments?.getString("dynamic_src", "")?.let {
            viewModel.source = it
        }
    }

    /**
     * The observers are registered with the fragment itself as owner (hence the lint suppression),
     * so they stay active until the fragment is destroyed rather than its view; calling this again
     * would register a second set.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun observeViewModel() {
        detailLiveData.observe(this@DynamicDetailsFragment, { controller ->
            if (controller == null) return@observe
            // The tapped comment's author nickname goes to the dialog. The dialog callback only
            // fills atUsersLiveData, and the actual submit happens in observeAtInput, which reads
            // detailLiveData again to choose the reply path.
            val replyNickName =  controller.comment?.author?.nickname
            this.activity?.let {
                MeteorInputTextMsgDialog.show(it,R.style.dialog_center,null,null,replyNickName
                ) {first,second->
                    requireLogin(this) {
                        atUsersLiveData.value = Pair(first,second)
                    }
                }
            }
        })

        // commentReply is handed to each CommentItemController built in handleContentComment, so a
        // row can set it; here it opens the same dialog for replying to a reply, with the nickname
        // defaulting to "" instead of null.
        viewModel.commentReply?.observe(this@DynamicDetailsFragment, { commentReply ->
            if (commentReply == null) {
                return@observe
            }
            val replyNickName =  commentReply.reply?.author?.nickname?:""
            this.activity?.let {
                MeteorInputTextMsgDialog.show(it,R.style.dialog_center,null,null,replyNickName
                ) {first,second->
                    requireLogin(this) {
                        atUsersLiveData.value = Pair(first,second)
                    }
                }
            }
        })

        // The value is a pair of (count, flag). A non-null count rewrites the header row; a false
        // flag reports an EDIT for dynamicId, which syncDynamicChangeAndFinish later forwards.
        // incrementCommentCount and decrementCommentCount post false each time, so a local change
        // both refreshes the header and records the edit.
        viewModel.commentCount?.observe(this@DynamicDetailsFragment, {
            it?.let {
                it.first?.let { commentCount ->
                    refreshCommentNumInList(commentCount)
                }
                if (!it.second) {
                    dynamicId?.let { id ->
                        loadServer(IDynamic::class.java).dynamicDetailsChange(
                            Operation.EDIT,
                            id
                        )
                    }
                }
            }
        })
    }

    /**
     * An own post (is_self) opens the invite variant, any other post the cooperate variant; either
     * call returns a LiveData of the option the user picks, or null when there is no activity.
     */
    fun showShareDialog(dynamic: Dynamic?) {
        dynamic?.let {
            val liveData = if (it.is_self) {
                activity?.let { activity ->
                    MeteorShareOrInviteDialogFragment.showInviteCooperate(
                        activity, "post", dynamic.post_id
                    )
                }
            } else {
                activity?.let { activity ->
                    MeteorShareOrInviteDialogFragment.showCooperateInvite(
                        activity, "post", dynamic.post_id
                    )
                }
            }
            // The observer uses this fragment as owner and is added again on every call. "delete"
            // opens the confirm dialog; resetting the value to "" afterwards makes the
            // isNullOrEmpty check skip it, so the same option is not handled twice.
            liveData?.let { li ->
                li.observe(this,{ o ->
                    if (!o.isNullOrEmpty()) {
                        if (o == "delete") {
                            showDeleteDialog()
                        }
                        ActivityUtils.logObject("------handleShareDialog--option-$o")
                        li.value = ""
                    }
                })
            }
        }
    }

    /**
     * Shows the confirm dialog with this fragment as target; the user's answer arrives in
     * onDeleteConfirmed.
     */
    fun showDeleteDialog() {
        MeteorDeleteDialogFragment.showFromFragment(
            this,
            1009,
            "MeteorDeleteDialogFragment",
            getString(R.string.meteor_delete_title),
            getString(R.string.meteor_cancel),
            getString(R.string.meteor_confirm)
        )
    }

    /**
     * 调整状态栏高度
     */
    fun adjustToolbarMargin() {
        // Pins the toolbar's top to the root layout's top and pushes it down by the status bar
        // height; the params are only changed when they are ConstraintLayout params.
        val params = requireView().findViewById<View>(R.id.toolbar_include_view).layoutParams as? ConstraintLayout.LayoutParams
        params?.let {
            params.topToTop = requireView().findViewById<ConstraintLayout>(R.id.dynamic_detail_root).id
        }
        params?.let {
            params.topMargin = DensityUtils.getStatusBarHeight(context)
        }
        requireView().findViewById<View>(R.id.toolbar_include_view).layoutParams = params
    }

    /**
     * 初始化头部
     */
    fun initToolbar() {
        requireView().findViewById<TextView>(R.id.toolbar_title_tv).text =
            ResourceUtils.getString(R.string.meteor_dynamic_title)

        requireView().findViewById<ImageView>(R.id.iv_dy_share).visibility = View.GONE
        // The share icon stays hidden until the view model reports the post; the same callback
        // stores the post in dynamic so toolbar share and delete have something to act on.
        viewModel.onDynamicLoaded = {
            dynamic = it
            requireView().findViewById<ImageView>(R.id.iv_dy_share).visibility = View.VISIBLE
        }
    }

    override fun loadData() {
        // super.loadData runs first, then every setup step below, each of which calls requireView
        // and so needs the view already created.
        super.loadData()
        adjustToolbarMargin()
        initToolbar()
        setupAtButton()
        bindItemClicks()
        bindClickListeners()
        observeViewModel()
        observeAtInput()
    }

    fun setupAtButton() {
        // The click opens the input dialog and then starts the followed-user list for picking
        // mentions. Since openInputDialog clears detailLiveData, text submitted from here becomes
        // a top-level comment unless commentReply still holds a value.
        val view = requireView().findViewById<ImageView>(R.id.comment_at)
        view.setOnClickListener {
            // 1️⃣ 打开底部评论输入框
            ActivityUtils.scopeOf(viewModel).launch {
                openInputDialog()
                // 2️⃣ 弹出关注用户列表
                loadServer(IAt::class.java).startAtFollow()
            }
        }
    }

    /**
     * 绑定各种点击事件
     */
    fun bindClickListeners() {
        // 点击输入框区域弹出评论弹窗
        requireView().findViewById<TextView>(R.id.tv_content)?.setOnClickListener {
            // Opens the dialog for a new top-level comment.
            openInputDialog()
        }

        // 返回按钮
        requireView().findViewById<ImageView>(R.id.toolbar_back_btn).setOnClickListener {
            // Forwards any pending post change before the activity closes.
            syncDynamicChangeAndFinish()
        }

        // 分享按钮
        requireView().findViewById<ImageView>(R.id.iv_dy_share).setOnClickListener {
            showShareDialog(dynamic)
        }
    }

    /**
     * 绑定所有 item 点击与长按事件
     */
    fun bindItemClicks() {

        /** 点击评论内容 - 回复 */
        getAdapter().addBinder(object : CementBinder<CommentItemController.CommentViewHolder>(CommentItemController.CommentViewHolder::class.java) {

            // onBind picks which child view of the comment row listens. Five targets (content_tv,
            // click_view_name, click_view_top, content_cl, click_view) each get a tap binder and a
            // long-press binder below; the taps all set detailLiveData and the long presses all
            // call handleModelClick.
            override fun onBind(holder: CommentItemController.CommentViewHolder): View? {
                return holder.itemView.findViewById(R.id.content_tv)
            }

            override fun onClick(
                v: View,
                holder: CommentItemController.CommentViewHolder,
                position: Int,
                model: BaseItem<*>
            ) {
                if (model is CommentItemController) {
                    // Setting the controller opens the reply dialog through observeViewModel and
                    // makes the next submit a reply to this comment.
                    detailLiveData.value = model
                }
            }
        })

        // 长按 - 评论操作
        getAdapter().addBinder(object:CementLongClickBinder<CommentItemController.CommentViewHolder>(CommentItemController.CommentViewHolder::class.java){
            override fun onBind(holder: CommentItemController.CommentViewHolder): View? {
                return holder.itemView.findViewById(R.id.content_tv)
            }

            override fun onLongClick(
                v: View,
                holder: CommentItemController.CommentViewHolder,
                position: Int,
                model: BaseItem<*>
            ): Boolean {
                handleModelClick(model)
                // Returning true marks the long press as handled.
                return true
            }
        })

        // 点击昵称 - 回复
        getAdapter().addBinder(object :
            CementBinder<CommentItemController.CommentViewHolder>(CommentItemController.CommentViewHolder::class.java) {

            override fun onBind(holder: CommentItemController.CommentViewHolder): View? {
                return holder.itemView.findViewById(R.id.click_view_name)
            }

            override fun onClick(
                v: View, holder: CommentItemController.CommentViewHolder, position: Int, model: BaseItem<*>
            ) {
                if (model is CommentItemController) detailLiveData.value = model
            }
        })

        // 长按 - 评论操作
        getAdapter().addBinder(object :
            CementLongClickBinder<CommentItemController.CommentViewHolder>(CommentItemController.CommentViewHolder::class.java) {

            override fun onBind(holder: CommentItemController.CommentViewHolder): View? {
                val item = holder
                return item.itemView.findViewById(R.id.click_view_name)
            }

            override fun onLongClick(v: View, holder: CommentItemController.CommentViewHolder, position: Int, model: BaseItem<*>): Boolean {
                handleModelClick(model)
                return true
            }
        })

        // 点击顶部区域 - 回复
        getAdapter().addBinder(object :
            CementBinder<CommentItemController.CommentViewHolder>(CommentItemController.CommentViewHolder::class.java) {

            override fun onBind(holder: CommentItemController.CommentViewHolder): View? {
                val item = holder
                return item.itemView.findViewById(R.id.click_view_top)
            }

            override fun onClick(
                v: View, holder: CommentItemController.CommentViewHolder, position: Int, model: BaseItem<*>,
            ) {
                if (model is CommentItemController) detailLiveData.value = model
            }
        })

        // 长按 - 评论操作
        getAdapter().addBinder(object :
            CementLongClickBinder<CommentItemController.CommentViewHolder>(CommentItemController.CommentViewHolder::class.java) {

            override fun onBind(holder: CommentItemController.CommentViewHolder): View? {
                val item = holder
                return item.itemView.findViewById(R.id.click_view_top)
            }

            override fun onLongClick(
                v: View, holder: CommentItemController.CommentViewHolder, position: Int, model: BaseItem<*>,
            ): Boolean {
                handleModelClick(model)
                return true
            }
        })

        // 点击评论 item
        getAdapter().addBinder(object :
            CementBinder<CommentItemController.CommentViewHolder>(CommentItemController.CommentViewHolder::class.java) {

            override fun onBind(holder: CommentItemController.CommentViewHolder): View? {
                val item = holder
                return item.itemView.findViewById(R.id.content_cl)
            }

            override fun onClick(
                v: View, holder: CommentItemController.CommentViewHolder, position: Int, model: BaseItem<*>,
            ) {
                if (model is CommentItemController) detailLiveData.value = model
            }
        })

        // 长按 - 评论操作
        getAdapter().addBinder(object :
            CementLongClickBinder<CommentItemController.CommentViewHolder>(CommentItemController.CommentViewHolder::class.java) {

            override fun onBind(holder: CommentItemController.CommentViewHolder): View? {
                val item = holder
                return item.itemView.findViewById(R.id.content_cl)
            }

            override fun onLongClick(
                v: View, holder: CommentItemController.CommentViewHolder, position: Int, model: BaseItem<*>,
            ): Boolean {
                handleModelClick(model)
                return true
            }
        })

        getAdapter().addBinder(object :
            CementBinder<CommentItemController.CommentViewHolder>(CommentItemController.CommentViewHolder::class.java) {

            override fun onBind(holder: CommentItemController.CommentViewHolder): View? {
                val item = holder
                return item.itemView.findViewById(R.id.click_view)
            }

            override fun onClick(
                v: View, holder: CommentItemController.CommentViewHolder, position: Int, model: BaseItem<*>,
            ) {
                if (model is CommentItemController) detailLiveData.value = model
            }
        })

        // 长按 - 评论操作
        getAdapter().addBinder(object :
            CementLongClickBinder<CommentItemController.CommentViewHolder>(CommentItemController.CommentViewHolder::class.java) {

            override fun onBind(holder: CommentItemController.CommentViewHolder): View? {
                val item = holder
                return item.itemView.findViewById(R.id.click_view)
            }

            override fun onLongClick(
                v: View, holder: CommentItemController.CommentViewHolder, position: Int, model: BaseItem<*>,
            ): Boolean {
                handleModelClick(model)
                return true
            }
        })

        /** DynamicGraphicController：分享 */
        getAdapter().addBinder(object :
            CementBinder<DynamicGraphicController.GraphicViewHolder>(DynamicGraphicController.GraphicViewHolder::class.java) {

            override fun onBind(holder: DynamicGraphicController.GraphicViewHolder): View? {
                return holder.binding?.shareButton
            }

            override fun onClick(
                v: View,
                holder: DynamicGraphicController.GraphicViewHolder,
                position: Int,
                model: BaseItem<*>
            ) {
                // Sharing from the header row also replaces dynamic, so a later delete from that
                // share sheet targets this row's post.
                if (model is DynamicGraphicController) {
                    dynamic = model.dynamic
                    showShareDialog(dynamic)
                }
            }
        })

        /** PkItemController：分享 */
        getAdapter().addBinder(object :
            CementBinder<PkItemController.PkViewHolder>(PkItemController.PkViewHolder::class.java) {

            override fun onBind(holder: PkItemController.PkViewHolder): View? {
                return holder.binding?.shareTriggerBtn
            }

            override fun onClick(
                v: View,
                holder: PkItemController.PkViewHolder,
                position: Int,
                model: BaseItem<*>
            ) {
                if (model is PkItemController) {
                    // This row type keeps its post in model rather than in dynamic.
                    dynamic = model.model
                    showShareDialog(dynamic)
                }
            }
        })

        /** DynamicScoreItemController：分享 */
        getAdapter().addBinder(object :
            CementBinder<DynamicScoreItemController.ViewHolder>(DynamicScoreItemController.ViewHolder::class.java) {

            override fun onBind(holder: DynamicScoreItemController.ViewHolder): View? {
                return holder.binding?.shareTriggerBtn
            }

            override fun onClick(
                v: View,
                holder: DynamicScoreItemController.ViewHolder,
                position: Int,
                model: BaseItem<*>
            ) {
                if (model is DynamicScoreItemController) {
                    dynamic = model.dynamic
                    showShareDialog(dynamic)
                }
            }
        })
    }

    /**
     * 同步列表头部动态的评论数
     */
    fun refreshCommentNumInList(commentCount: Int) {
        // Only row 0 is treated as the post. Example: commentCount 5 posted while the header shows
        // 4 sets comment_num to 5 and redraws row 0; an empty list changes nothing, and a row 0 of
        // another type is left as is.
        getAdapter().models?.let { models ->
            if (models.isNotEmpty()) {
                when (val first = models[0]) {
                    is DynamicGraphicController -> {
                        if (first.dynamic?.comment_num != commentCount) {
                            first.dynamic?.comment_num = commentCount
                        }
                    }
                    is PkItemController -> {
                        if (first.model?.comment_num != commentCount) {
                            first.model?.comment_num = commentCount
                        }
                    }
                    is DynamicScoreItemController -> {
                        if (first.dynamic?.comment_num != commentCount) {
                            first.dynamic?.comment_num = commentCount
                        }
                    }
                }
                // Row 0 is redrawn even when the count already matched.
                getAdapter().notifyItemChanged(0)
            }
        }
    }


    /**
     * 打开评论输入弹框
     */
    fun openInputDialog() {
        //回调传值 输入框输入的内容
        detailLiveData.value = null
        // Clearing detailLiveData first makes observeAtInput take the top-level path, unless
        // commentReply holds a value, which takes precedence.
        this.activity?.let { activity ->
            MeteorInputTextMsgDialog.show(activity,R.style.dialog_center
            ) {first,second->
                requireLogin(this) {
                    atUsersLiveData.value = Pair(first,second)
                }
            }
        }
    }

    /**
     * 上传评论或回复
     */
    fun observeAtInput() {

        // Tied to the view's lifecycle. Example: with commentReply set, the text goes to
        // handleTwoLevelComment whatever detailLiveData holds; with both null it goes to
        // handleContentComment; with only detailLiveData set it goes to submitOneLevelComment.
        atUsersLiveData.observe(viewLifecycleOwner, Observer<Pair<String?,CopyOnWriteArrayList<AtEditText.Entity>?>> {
            val content = it.first
            val users = it.second
            if(content == null)return@Observer
            // With no current user in the account LiveData, nothing is sent and the typed text is
            // dropped.
            val me = loadServer(IAccount::class.java).fetchCurUser().value ?: return@Observer
            val author =
                Author(me.age, me.avatar, me.gender, me.name, me.uid, me.avatar_thumb)
            //评论相关的参数 解析得到@用户的id列表 和@用户的位置
            val atUser = buildAtUserInfos(users)

            // Only the top-level path receives this Comment, and it reads just post_id (dynamicId)
            // from it; the row it inserts is rebuilt from the server response.
            val comment = Comment(
                atUser,
                author,
                me.uid,
                content,
                commentInput,
                System.currentTimeMillis(), "", false, false, false, 0,
                ArrayList<Reply>(), dynamicId, reply_num = 0
            )
            val reply = viewModel.commentReply?.value
            if (reply != null) {
                handleTwoLevelComment(author, me, content, users)
            } else if (detailLiveData.value == null) {
                handleContentComment(author, me, comment, content, users)
            } else {
                submitOneLevelComment(author, me, content, users)
            }
        })

    }

    /**
     * Each entity's start and end become the start and end positions of the mention. toInt
     * throws on non-numeric text. A null or empty list yields an empty list, which Gson serializes
     * as "[]".
     */
    fun buildAtUserInfos(users: CopyOnWriteArrayList<AtEditText.Entity>?): MutableList<AtUserInfo> {
        val atUser = mutableListOf<AtUserInfo>()
        users?.forEach {
            val id: String = it.id
            val start = it.start.toInt()
            val end = it.end.toInt()
            val atUserInfo = AtUserInfo(id, start, end)
            atUser.add(atUserInfo)
        }
        ActivityUtils.logObject("--handleContentLiveDataV2---" + atUser.size)
        return atUser
    }

    fun handleTwoLevelComment(
        author: Author,
        me: UserLiteModel,
        content: String,
        atUsers: CopyOnWriteArrayList<AtEditText.Entity>?
    ) {
        //二级评论
        val commentReply = viewModel.commentReply?.value
        // The replied-to reply's author name and uid are stored on the new Reply as its target.
        var nickName = commentReply?.reply?.author?.nickname ?: ""
        var replyId = commentReply?.reply?.author?.uid ?: ""

        val atUser = buildAtUserInfos(atUsers)

        // The mention list is sent as a JSON array string alongside the text.
        val atUsersStr = Gson().toJson(atUser)
        DebugLog.logText("handleTwoLevelComment---atUsersStr---->$atUsersStr")

        val mCommentId = commentReply?.comment_id
        viewModel.viewModelScope.launch {
            // The request needs both the stored comment_id and the target reply_id; if either is
            // null, res stays null, no toast is shown and commentReply is still cleared below.
            val res = mCommentId?.let {
                commentReply?.reply?.reply_id?.let {reply_id->
                    Http.createService(PostCommentApi::class.java)
                        .replyPublish(reply_id, "2", content, atUsersStr)
                }
            }
            if (res != null && res.ec == 0) {
                // commentReply is read again after the request, and the row it names is the one
                // updated.
                val mCommentItemController = viewModel.commentReply?.value?.mCommentItemController ?: return@launch
                val comment = mCommentItemController.comment ?: return@launch
                // Raises the comment's reply count by one and sets userAction on it.
                comment.reply_num = ++comment.reply_num
                comment.userAction = true
                // The new reply is only added when replies is a MutableList.
                val replyList = comment.replies as? MutableList<Reply>
                val commentResModel = res.data
                // res can only be non-null when mCommentId was, so mCommentId is the value used
                // here.
                val mIndCommentId = mCommentId ?: commentResModel?.comment_id ?: ""
                val reply = Reply(
                    atUser,
                    author,
                    me.uid,
                    true,
                    mIndCommentId,
                    content,
                    System.currentTimeMillis(),
                    commentResModel?.id ?: "",
                    commentResModel?.in_like ?: false,
                    commentResModel?.is_author ?: false,
                    commentResModel?.is_self ?: false,
                    commentResModel?.reply_id ?: "", null,
                    commentResModel?.like_num ?: 0, replyId, nickName
                )
                // The new reply goes first in the list, then the row is redrawn and the post's
                // total comment count raised.
                replyList?.add(0, reply)
                getAdapter().updateItem(mCommentItemController)
                getAdapter().refreshPlaceholder()
                incrementCommentCount()
            } else {
                res?.em?.let { ToastUtils.showToastNoGravity(it) }
            }
            // Clearing commentReply makes the next submit fall back to the other paths, since
            // observeAtInput checks it first.
            viewModel.commentReply?.value = null
        }
    }

    fun handleContentComment(
        author: Author,
        me: UserLiteModel,
        comment: Comment,
        content: String,
        atUsers: CopyOnWriteArrayList<AtEditText.Entity>?
    ) {
        viewModel.viewModelScope.launch {
            // post_id is dynamicId; without it no request is made.
            val postId = comment.post_id ?: return@launch
            val atUser = buildAtUserInfos(atUsers)
            val atUsersStr = Gson().toJson(atUser)
            DebugLog.logText("handleContentComment---atUsersStr---->$atUsersStr")
            //一级评论
            val res = Http.createService(PostCommentApi::class.java)
                .commentPublish(postId, content, atUsersStr)
            if (res != null && res.ec == 0) {
                // With no rows loaded, the whole list is reloaded instead of inserting one row.
                val size = getAdapter().items?.size
                if(size == 0){
                    viewModel.refresh()
                    return@launch
                }
                val commentResModel = res.data
                val author = author
                val userId = me.uid
                val reply = commentResModel?.content_id ?: ""
                val currentTimeMillis = System.currentTimeMillis()
                val id = commentResModel?.id ?: ""
                val commentId = commentResModel?.comment_id ?: ""
                val replyId = commentResModel?.reply_id ?: ""
                val isLike = commentResModel?.in_like ?: false
                val isAuthor = commentResModel?.is_author ?: false
                val isSelfCom = commentResModel?.is_self ?: false
                val likeNum = commentResModel?.like_num ?: 0
                val replies = ArrayList<Reply>()
                val reply1Num = commentResModel?.reply_num ?: 0
                val commentModel = Comment(
                    atUser, author, userId, content, reply, currentTimeMillis, id, isLike,
                    isAuthor, isSelfCom, likeNum, replies, postId, commentId, reply1Num, reply_id = replyId
                )
                // The post's author id goes to the new row with the view model and commentReply,
                // so replies started from it flow back into this fragment.
                val authorId = dynamic?.author_id
                val commentController = CommentItemController(
                    authorId,
                    commentModel,
                    viewModel,
                    viewModel.commentReply,
                    replyInput, null, viewModel.traceInfo
                )
                getAdapter().models?.let {
                    // The new comment goes in after the first two rows. Example: [post, row1, c1]
                    // becomes [post, row1, new, c1], then the list scrolls to it; with fewer than
                    // two rows nothing is inserted, but the count is still raised.
                    if (it.isNotEmpty() && it.size >= 2) {
                        getAdapter().insertItem(2,commentController)
                        getRecyclerView().layoutManager?.scrollToPosition(2)
                    }
                }
                incrementCommentCount()
            } else {
                res?.em?.let { ToastUtils.showToastNoGravity(it) }
            }
        }
    }

    /**
     * 回复一级评论
     */
    fun submitOneLevelComment(
        author: Author,
        me: UserLiteModel,
        content: String,
        atUsers: CopyOnWriteArrayList<AtEditText.Entity>?
    ){
        // The target comment, its replies list and its comment id are read before the request, so
        // the reply goes to the comment tapped at submit time.
        val item = detailLiveData.value
        val replyList  = item?.comment?.replies as? MutableList<Reply>
        val commentId = item?.comment?.comment_id

        val atUserList = buildAtUserInfos(atUsers)

        val atUsersStr = Gson().toJson(atUserList)
        DebugLog.logText("handleOneLevelComment---atUsersStr---->$atUsersStr")

        // Without a comment id, the method returns before any request.
        if (commentId == null) {
            return
        }
        viewModel.viewModelScope.launch {
            val res = Http.createService(PostCommentApi::class.java)
                .replyPublish(commentId, "1", content, atUsersStr)
            if (res != null && res.ec == 0) {
                // detailLiveData is read again after the request; if it was cleared meanwhile, no
                // local update is made, though it is still cleared below.
                val commentController = detailLiveData.value
                if (commentController != null) {
                    commentController.comment?.let { comment1 ->
                        comment1.reply_num = ++comment1.reply_num
                        comment1.userAction = true
                    }
                    val comment1 = res.data
                    val reply = Reply(
                        atUserList,
                        author,
                        me.uid,
                        true,
                        commentId,
                        content,
                        System.currentTimeMillis(),
                        comment1?.id ?: "",
                        comment1?.in_like ?: false,
                        comment1?.is_author ?: false,
                        comment1?.is_self ?: false,
                        comment1?.reply_id ?: "",
                        comment1?.post_id ?: "",
                        comment1?.like_num ?: 0,
                        comment1?.reply_to_user_id ?: "",
                        comment1?.reply_to_username ?: ""
                    )
                    DebugLog.logObject(reply)
                    // replyList was captured before the request, so the reply goes first in that
                    // comment's list.
                    replyList?.add(0, reply)
                    getAdapter().updateItem(commentController)
                    getAdapter().refreshPlaceholder()
                    incrementCommentCount()
                }
            } else {
                AppUiUtils.showSafely(Toast.makeText(AppContextHolder.appContext, res?.em, Toast.LENGTH_SHORT))
            }
            // Clearing the target makes the next submit a top-level comment by default.
            detailLiveData.value = null
        }
    }

    fun incrementCommentCount() {
        // Does nothing until commentCount holds a count. Example: (7, x) posts (8, false), which
        // the observer turns into a header refresh and an EDIT report.
        viewModel.commentCount?.value?.first?.plus(1)?.let {
            viewModel.commentCount?.postValue(Pair(it, false))
            ActivityUtils.logObject("-----handleCommentCount--commentCount-$it")
        }
    }

    fun decrementCommentCount() {
        // The count stays at zero or above: (1, x) posts (0, false), while (0, x) posts nothing.
        viewModel.commentCount?.value?.first?.let {
            if (it > 0) {
                viewModel.commentCount?.postValue(Pair(it.minus(1), false))
                ActivityUtils.logObject("-----handleCommentCount--commentCount-" + it.minus(1))
            }
        }
    }

    fun syncDynamicChangeAndFinish() {
        ActivityUtils.logObject("----handleDynamicDetailsChange--------调用")
        // Reads the pending detail change, which includes the EDIT set by the commentCount
        // observer, and forwards its operation and post id through dynamicChange.
        val value =
            loadServer(IDynamic::class.java).dynamicDetailsChange().value
        if (value != null) {
            ActivityUtils.logObject("----handleDynamicDetailsChange--------" + Http.gson?.toJson(value))
            loadServer(IDynamic::class.java).dynamicChange(value.mOperation, value.post_id)
            // Clearing the pending change stops the same change from being forwarded twice.
            loadServer(IDynamic::class.java).dynamicDetailsChange().postValue(null)
        }
        // The activity is finished whether or not a change was pending.
        activity?.finish()
    }

    /**
     * 长按评论，打开操作选项
     */
    fun handleModelClick(model: BaseItem<*>?) {
        // currentModel is stored before the login check, so lcResult can use it once the action
        // sheet answers.
        currentModel = model
        if (model is CommentItemController) {
            requireLogin(this) {
                val comment = model.comment ?: return@requireLogin
                val reply = comment.comment_id ?: return@requireLogin
                // Passes the post author id, the comment author uid, this fragment as listener,
                // the comment id and its text; rows without a comment or comment_id open nothing.
                loadServer(ICommentLC::class.java).openCommentLcWithFragment(
                    model.authorId,
                    comment.author.uid,
                    this,
                    reply,
                    comment.content,
                    "post_comment"
                )
            }
        }
    }

    override fun onDeleteConfirmed(isCancel: Boolean) {
        // Only a confirmed dialog deletes the post.
        if (isCancel) {
            return
        }
        deleteDynamic()
    }

    /**
     *  删除动态
     */
    fun deleteDynamic() {
        // On ec 0 the header post's DELETE is reported and the activity closes; on failure the
        // page stays open with no message.
        val postId = dynamic?.post_id ?: return
        viewModel.viewModelScope.launch {
            val service =
                Http.createService(DynamicApi::class.java)
            val res = service.removePost(postId)
            if (res != null && res.ec == 0) {
                sendOperation(Operation.DELETE)
                activity?.finish()
            }
        }
    }

    override fun lcResult(option: String) {
        // Options are matched against localized strings, so the action sheet must return exactly
        // these texts. Delete removes the row locally and lowers the count by one; reply sets
        // detailLiveData, which opens the reply dialog.
        if (option == ResourceUtils.getString(R.string.meter_delete)) {
            //删除
            currentModel?.let {
                getAdapter().removeItem(it)
                decrementCommentCount()
            }
        } else if (option == ResourceUtils.getString(R.string.meteor_reply)) {
            //回复
            currentModel?.let {
                detailLiveData.setValue(it as? CommentItemController)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading arguments here sets the view model's postId and source before loadData runs.
        readArguments()
    }

    @Keep
    data class CommentReply(
        val mCommentItemController: CommentItemController,
        var comment_id: String?,
        var reply: Reply?
    )

    fun sendOperation(operation: Operation) {
        getAdapter().let {
            // The post id comes from the header row, not from dynamic; an empty list or a row 0 of
            // another type reports nothing.
            it.models ?: return
            if (it.models.isEmpty()) return
            val bm = it.models[0]
            var d: Dynamic? = null
            when (bm) {
                is DynamicGraphicController -> d = bm.dynamic
                is PkItemController -> d = bm.model
                is DynamicScoreItemController -> d = bm.dynamic
            }
            d?.let {
                loadServer(IDynamic::class.java).dynamicChange(
                    operation,
                    it.post_id
                )
            }
        }
    }

    override fun isPreloadEnabled(): Boolean {
        syncDynamicChangeAndFinish()
        return true
    }

}
