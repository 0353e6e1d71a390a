/*
 * Shows the current user's comment notifications in a list backed by IMCommentViewModel and wires
 * taps on each row. loadData registers the adapter binders. Tapping the reply area opens an input
 * dialog whose text goes to sendComment. Tapping the avatar opens the commenter's profile, and
 * tapping the comment icon or the item content opens the commented item's detail page. A long
 * press stores the row in pendingModel and shows a delete dialog; onDeleteConfirmed later deletes
 * that stored row through the view model and removes it from the adapter on success. Each
 * resumeTab re-subscribes to the current user, and any non-null user value refreshes the list.
 */
package com.zenmerex.im.view.fragment

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.im.list.IMCommentViewModel
import app.im.newsitem.CommentItemController
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.recycler.binder.CementLongClickBinder
import app.util2.ToastUtil
import com.google.gson.Gson
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.base.dialog.MeteorDeleteDialogFragment
import com.zenmerex.im.R
import com.zenmerex.meme.v.d.MeteorInputTextMsgDialog
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.comment.AtUserInfo
import com.zenmerex.router.content.IContent
import com.zenmerex.router.dynamic.IDynamic
import com.zenmerex.router.loadServer
import com.zenmerex.ui.at.AtEditText
import java.util.concurrent.CopyOnWriteArrayList

class CommentFragment : BaseTabOptionListV2Fragment<IMCommentViewModel>(),MeteorDeleteDialogFragment.MeteorClickListener {

    /**
     * Set by a long press and read when the delete dialog is confirmed. Only setPendingModel
     * assigns it, and nothing here clears it.
     */
    private var pendingModel:BaseItem<*>? = null
    /**
     * Passed to removeNew as the kind of record being deleted.
     */
    private val interactType = "interact"
    private var curUserLiveData: LiveData<*>? = null
    /**
     * Null emissions are ignored, so only a loaded user triggers viewModel.refresh.
     */
    private val curUserObserver = Observer<Any?> {
        it?.let {
            viewModel.refresh()
        }
    }

    override fun getViewModelClass() = IMCommentViewModel::class.java

    override fun loadData() {
        super.loadData()
        bindAdapterListeners()
    }

    override fun resumeTab() {
        super.resumeTab()
        observeCurrentUser()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Deletion happens only when the dialog reports a confirm (cancelled is false) and a row was
     * stored by a long press.
     */
    override fun onDeleteConfirmed(cancelled:Boolean) {
        if(!cancelled){
            pendingModel?.let {
                deleteComment(it)
            }
        }

    }

    private fun bindAdapterListeners(){
        getAdapter().addBinder(object :CementBinder<CommentItemController.CommentViewHolder>(CommentItemController.CommentViewHolder::class.java){
            override fun onBind(viewHolder: CommentItemController.CommentViewHolder): View? {
                return viewHolder.binding?.commentReply
            }

            override fun onClick(
                v: View,
                holder: CommentItemController.CommentViewHolder,
                position: Int,
                item: BaseItem<*>
            ) {
                showInputDialog(item,position)
            }
        })

        getAdapter().addBinder(object : CementBinder<CommentItemController.CommentViewHolder>(CommentItemController.CommentViewHolder::class.java){
            override fun onBind(viewHolder: CommentItemController.CommentViewHolder): View? {
                return viewHolder.binding?.userIcon
            }

            override fun onClick(
                v: View,
                holder: CommentItemController.CommentViewHolder,
                position: Int,
                item: BaseItem<*>
            ) {
                openUserProfile(item)
            }
        })

        // Returning true from onLongClick consumes the long press, so a long press anywhere on the
        // row does not also fire a click.
        getAdapter().addBinder(object : CementLongClickBinder<CommentItemController.CommentViewHolder>(CommentItemController.CommentViewHolder::class.java){
            override fun onBind(viewHolder: CommentItemController.CommentViewHolder): View? {
                return viewHolder.binding?.root
            }

            override fun onLongClick(
                v: View,
                holder: CommentItemController.CommentViewHolder,
                position: Int,
                item: BaseItem<*>
            ): Boolean {
                setPendingModel(item)
                showDeleteDialog()
                return true
            }

        })

        getAdapter().addBinder(object :
            CementBinder<CommentItemController.CommentViewHolder>(CommentItemController.CommentViewHolder::class.java){
            override fun onBind(viewHolder: CommentItemController.CommentViewHolder): View? {
                return viewHolder.binding?.commentIcon
            }
            override fun onClick(
                v: View,
                holder: CommentItemController.CommentViewHolder,
                position: Int,
                item: BaseItem<*>
            ) {
                openItemDetail(item)
            }
        })

        getAdapter().addBinder(object : CementBinder<CommentItemController.CommentViewHolder>(CommentItemController.CommentViewHolder::class.java){
            override fun onBind(viewHolder: CommentItemController.CommentViewHolder): View? {
                return viewHolder.binding?.itemContent
            }

            override fun onClick(
                v: View,
                holder: CommentItemController.CommentViewHolder,
                position: Int,
                item: BaseItem<*>
            ) {
                openItemDetail(item)
            }
        })
    }

    private fun openItemDetail(model: BaseItem<*>){
        if (model is CommentItemController) {
            val newsId = model.commentInfo?.item?.id
            // Navigation happens only when the commented item has status 2 and a non-null id; any
            // other status does nothing. After that check, item_type 1 opens the content page with
            // the comment's trace_info, or an empty trace if it is missing. item_type 2 opens the
            // dynamic detail page, and any other type does nothing.
            if (model.commentInfo?.item?.status == 2&&newsId!=null){
                /**
                 * item_type
                 *值为1，即为meme详情页面
                 * 值为2，即为帖子详情页面
                 */
                if (model.commentInfo?.item_type == 1) {
                    loadServer(this,IContent::class.java).skipContentInfoPage(newsId,model.commentInfo?.trace_info?:"")

                } else if (model.commentInfo?.item_type == 2) {
                    // The dynamic detail page takes its arguments as a string map, with the item
                    // id under "id".
                    LinkedHashMap<String,String>().apply {
                        this["id"] = newsId
                        loadServer(this@CommentFragment,IDynamic::class.java).startDynamicDetail(this)
                    }
                }
            }
        }
    }
     private fun openUserProfile(model: BaseItem<*>){
        if (model is CommentItemController) {
            // Requires commentInfo.user.uid to be non-null; if it is null, the !! throws
            // NullPointerException.
            loadServer(this,IUserInfo::class.java).skipPage(model.commentInfo?.user?.uid!!)
        }

     }

    fun setPendingModel(model:BaseItem<*>){
        pendingModel = model
    }
    /**
     * Each mention becomes an AtUserInfo from its id, with its start and end parsed as Int. A
     * non-numeric value throws NumberFormatException. Null or empty input gives an empty list,
     * which Gson writes as [].
     */
    private fun buildAtUserInfos(entities: CopyOnWriteArrayList<AtEditText.Entity>?): List<AtUserInfo> {
        val atUserInfos: MutableList<AtUserInfo> = ArrayList()
        if (!entities.isNullOrEmpty()) {
            for (entity in entities) {
                atUserInfos.add(
                    AtUserInfo(
                        entity.id,
                        entity.start.toInt(),
                        entity.end.toInt()
                    )
                )
            }
        }
        return atUserInfos
    }

    /**
     * The dialog's onSend callback passes the typed text and the mention entities to sendComment,
     * together with this row and its position.
     */
    private fun showInputDialog(model:BaseItem<*>,position:Int){
        activity?.let {
            MeteorInputTextMsgDialog.show(
                it,
                R.style.dialog_center,
                onSend = {inputText,atEntities->
                    sendComment(model,position,inputText,atEntities)
                })
        }
    }

    /**
     *发表评论
     */
    private  fun sendComment(
        model:BaseItem<*>,
        pos:Int,
        s: String?,
        atEntities: CopyOnWriteArrayList<AtEditText.Entity>?
    ){
        // Null or empty text sends nothing, and so does a row whose commentInfo has no comment.
        if (s.isNullOrEmpty()) return
        if (model is CommentItemController){
            model.commentInfo?.comment?:return
            // item_type 1 replies through replyPublish, passing the comment type as a string and
            // the comment's trace_info. Every other item type replies through replyPost. In both
            // paths nothing is sent when the comment type is null, and the comment id must be
            // non-null or the !! throws.
            if(model.commentInfo?.item_type==1){
                val id=model.commentInfo?.comment?.id!!
                val atJson = Gson().toJson(buildAtUserInfos(atEntities))
                val traceInfo = model.commentInfo?.comment?.type
                val content = if(model.commentInfo?.interact_type==CommentItemController.kindOne){
                    "$s"
                }else if(model.commentInfo?.interact_type==CommentItemController.kindTwo){
                    s
                }else{
                    "$s"
                }

                traceInfo?.let {
                    viewModel.replyPublish(id,content,"$traceInfo",atJson,model.commentInfo?.comment?.trace_info)
                }

                // Each send replaces the view model's commentResultCallback. An ec of 0 shows the
                // success toast; any other ec shows the returned em text.
                viewModel.commentResultCallback = {
                    if (it.ec==0){
                        ToastUtil.showAsyncNoContext("发表评论成功")

                    }else{
                        ToastUtil.showAsyncNoContext(it.em)
                    }
                }



            }else{
                val atJson = Gson().toJson(buildAtUserInfos(atEntities))

                viewModel.apply {
                    val id = model.commentInfo?.comment?.id!!
                    model.commentInfo?.comment?.type?.let {
                        replyPost(id,"$s",it.toString(),atJson)
                    }
                }

                // Each send through replyPost replaces replyListener in the same way. An ec of 0
                // shows the success toast; any other ec shows em.
                viewModel.replyListener = {
                    if (it.ec==0){
                        ToastUtil.showAsyncNoContext("发表评论成功")
                    }else{
                        ToastUtil.showAsyncNoContext(it.em)

                    }
                }
            }
        }
    }
    private fun showDeleteDialog() {
        // Passes this fragment, which implements MeteorClickListener, so the user's confirm or
        // cancel returns through onDeleteConfirmed.
        MeteorDeleteDialogFragment.showFromFragment(
            this,
            1009,
            "MeteorDeleteDialogFragment",
            getString(R.string.meteor_delete_title),
            getString(R.string.meteor_cancel),
            getString(R.string.meteor_confirm)
        )
    }
    private fun deleteComment(model:BaseItem<*>){
        if (model is CommentItemController){
            viewModel.run {
                // Deletes by the row's news_id, which must be non-null or the !! throws, with the
                // interact type. The resultListener set next replaces any earlier one: an ec of 0
                // removes this row from the adapter, and any other ec toasts em.
                removeNew(model.commentInfo?.news_id!!,interactType)
                resultListener = {
                    if (it.ec== 0){
                        getAdapter().removeModel(model)
                    }else{
                        ToastUtil.showAsyncNoContext(it.em)
                    }

                }
            }
        }
    }
    private fun observeCurrentUser(){
        // Detaching the previous LiveData first stops repeated resumeTab calls from piling up
        // observers. LiveData hands its latest value to a newly active observer, so resuming with
        // a user already loaded triggers a refresh.
        curUserLiveData?.removeObserver(curUserObserver)
        curUserLiveData = loadServer(this,IAccount::class.java).fetchCurUser().also {
            it.observe(this, curUserObserver)
        }
    }
}
