/*
 * Shows a list dialog of actions for one comment or reply: reply, copy, report or delete. The
 * companion entry points compare the signed-in user's uid with the given uids to pick an option
 * list. A Builder then writes the options, id, content, type and self-publish flag into the
 * fragment arguments and shows the dialog under one fixed tag. On display, the list rows are built
 * from those arguments. A tapped label is routed by the "type" argument to reporting, a network
 * removal, the clipboard or a reply signal. Results for post_comment and comment go to
 * ICommentLCListener listeners as a label string, while post_reply and reply go through the shared
 * resultCallback.
 */
package com.zenmerex.handsome.view.dialog

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.StatusBarUtils
import app.util.ResourceUtils as UIUtils
import app.network.Http
import app.image2.ReportHelper
import app.image2.AppUiUtils.showSafely
import com.zenmerex.base.dialog.core.DialogBuilder as BaseBuilder
import app.chat.switchmap.OptionItem
import app.navigation.logObject
import app.recycler.BaseItem
import app.recycler.ItemAdapter
import app.recycler.binder.CementBinder
import com.zenmerex.base.dialog.core.BaseDialogFragment
import com.zenmerex.dynamic.model.PostCommentApi
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.comment.ICommentLCListener
import com.zenmerex.router.loadServer
import com.yalantis.ucrop.R
import kotlinx.coroutines.launch

class CommentLCDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * Shared by every instance because it lives in the companion, and each showFragmentOptions
         * or showWithActivity call replaces it. The pair is (reply chosen, removal succeeded):
         * reply sends (true, false), a successful reply removal sends (false, true), and a failed
         * one sends (false, false).
         */
        var resultCallback:((Pair<Boolean, Boolean>) -> Unit)?=null
        /**
         * Reply, copy and report are always present, and delete is appended only when selfPublish
         * is true. So true gives four entries and false gives three, and the list order is the
         * display order.
         */
        fun buildOptionsForOthers(selfPublish: Boolean): ArrayList<String> {
            val selectArr = arrayListOf<String>()
            selectArr.add(UIUtils.getString(R.string.meteor_reply))
            selectArr.add(UIUtils.getString(R.string.meteor_copy))
            selectArr.add(UIUtils.getString(R.string.meteor_report))
            if (selfPublish) {
                selectArr.add(UIUtils.getString(R.string.meter_delete))
            }
            return selectArr
        }

        /**
         * The owner list never offers report and always offers delete, independent of any
         * self-publish flag.
         */
        fun buildOptionsForOwner(): ArrayList<String>{
            val selectArrForOwner= arrayListOf<String>()
            selectArrForOwner.add(UIUtils.getString(R.string.meteor_reply))
            selectArrForOwner.add(UIUtils.getString(R.string.meteor_copy))
            selectArrForOwner.add(UIUtils.getString(R.string.meter_delete))
            return selectArrForOwner
        }
        fun createFromFragment(
            fragment: Fragment?, tag: String, id: String, content: String, type: String,
            optionsList: ArrayList<String>, selfPublish: Boolean, requestCode: Int
        ): CommentLCDialogFragment? {
            // Returns null when the fragment is null or not added. An existing dialog under the
            // same tag in parentFragmentManager is returned unchanged, so none of the new
            // arguments reach it.
            if (fragment != null && fragment.isAdded) {
                val fragmentManager = fragment.parentFragmentManager
                val dialog = fragmentManager.findFragmentByTag(tag)
                if (dialog == null) {
                    val dialogBuilder = createBuilder(fragment.context, fragmentManager)
                    // setTargetFragment returns the base builder type, so it is cast back to
                    // Builder to reach the subclass setters. The target and request code let the
                    // base dialog deliver results to the calling fragment.
                    return (dialogBuilder.setTargetFragment(fragment, requestCode) as Builder?)
                        ?.setOptionList(optionsList)
                        ?.setSelfPublish(selfPublish)
                        ?.setId(id)
                        ?.setContent(content)
                        ?.setType(type)
                        ?.show(tag) as? CommentLCDialogFragment
                } else {
                    return dialog as? CommentLCDialogFragment
                }
            }
            return null
        }

        /**
         * The activity path sets no target fragment or request code, and it takes selfPublish
         * before optionsList, the reverse of createFromFragment.
         */
        fun createFromActivity(
            activity: FragmentActivity?, tag: String, id: String, content: String, type: String,
            selfPublish: Boolean, optionsList: ArrayList<String>
        ): CommentLCDialogFragment? {
            if (activity != null && !activity.isFinishing) {
                val fragmentManager = activity.supportFragmentManager
                val dialog = fragmentManager.findFragmentByTag(tag)
                if (dialog == null) {
                    val dialogBuilder = createBuilder(activity, fragmentManager)
                    return dialogBuilder.setOptionList(optionsList)
                        .setId(id)
                        .setSelfPublish(selfPublish)
                        .setContent(content)
                        .setType(type)
                        .show(tag) as? CommentLCDialogFragment
                } else {
                    return dialog as? CommentLCDialogFragment
                }

            }
            return null
        }

        /**
         * Same as showFragmentOptions, except the callback has to be passed explicitly.
         */
        fun showWithFragment(commentUid: String?, uid: String, mFragment: Fragment, mId: String, mContent: String, mType: String, showCommentCLOption: ((Pair<Boolean, Boolean>) -> Unit)?) = showFragmentOptions(commentUid, uid, mFragment, mId, mContent, mType, showCommentCLOption)

        fun showFragmentOptions(
            commentUid: String?,
            uid: String,
            mFragment: Fragment,
            mId: String,
            mContent: String,
            mType: String,
            showCommentCLOption:((Pair<Boolean, Boolean>)->Unit)?=null
        ): CommentLCDialogFragment? {
            // The callback is replaced before the user check, so a call that returns null still
            // overwrites any callback stored by an earlier call.
            resultCallback=showCommentCLOption
            val mAccountServer = loadServer(IAccount::class.java)
            // With no current user or no uid, the apply block is skipped and null is returned.
            // Inside the block, this is the current uid.
            mAccountServer.fetchCurUser().value?.uid?.apply {
                // A null commentUid never equals a non-null uid, so in that case selfPublish is
                // false.
                var selfPublish = commentUid == this
                // Example: current uid "a", uid "a", commentUid "b" gives the owner list [reply,
                // copy, delete] with selfPublish false. Uid "c" with commentUid "a" gives the
                // others list with delete, four entries in total.
                if (this == uid) {
                    return showFragmentForOwner(
                        mFragment,
                        mId,
                        mContent,
                        mType,
                        selfPublish
                    )
                } else {
                    return showFragmentForOthers(
                        mFragment,
                        mId,
                        mContent,
                        mType,
                        selfPublish
                    )
                }
            }
            return null
        }

        fun showWithActivity(
            commentUid: String?,
            replyUid:String,
            mFragmentActivity: FragmentActivity,
            mId: String,
            mContent: String,
            mType: String,
            showCommentCLOption:((Pair<Boolean, Boolean>)->Unit)?
        ): CommentLCDialogFragment? {
            resultCallback=showCommentCLOption
            val mAccountServer = loadServer(IAccount::class.java)
            mAccountServer.fetchCurUser().value?.uid?.apply {
                // Logs the three uids compared below; replyUid plays the role that uid plays in
                // showFragmentOptions.
                logObject("--showCommentCLOption--commentUid-${commentUid}--replyUid--${replyUid}--uid--${this}")
                var selfPublish = commentUid == this
                if (this == replyUid) {
                    return showActivityForOwner(
                        mFragmentActivity,
                        mId,
                        mContent,
                        mType,
                        selfPublish
                    )
                } else {
                    return showActivityForOthers(
                        mFragmentActivity,
                        mId,
                        mContent,
                        mType,
                        selfPublish
                    )
                }
            }
            return null
        }

        /**
         * Passes this class and the hosting manager to the base builder, which the callers then
         * fill through the subclass setters.
         */
        fun createBuilder(context: Context?, fm: FragmentManager): Builder {
            return Builder(context, fm, CommentLCDialogFragment::class.java)
        }

        /**
         * histDelete both decides whether delete is listed and becomes the self_publish argument.
         * All fragment-hosted dialogs share the request code 1002.
         */
        fun showFragmentForOthers(
            fragment: Fragment,
            id: String,
            mContent: String,
            mType: String,
            histDelete: Boolean
        ): CommentLCDialogFragment? {
            return createFromFragment(
                fragment,
                "CommentLCDialogFragment",
                id,
                mContent,
                mType,
                buildOptionsForOthers(histDelete),
                histDelete,
                1002
            )
        }

        fun showActivityForOthers(
            fragment: FragmentActivity,
            id: String,
            mContent: String,
            mType: String,
            histDelete: Boolean
        ): CommentLCDialogFragment? {
            return createFromActivity(
                fragment,
                "CommentLCDialogFragment",
                id,
                mContent,
                mType,
                histDelete,
                buildOptionsForOthers(histDelete)
            )
        }

        /**
         * Here histDelete only reaches the self_publish argument, because the owner list is fixed.
         */
        fun showFragmentForOwner(
            fragment: Fragment,
            id: String,
            mContent: String,
            mType: String,
            histDelete: Boolean
        ): CommentLCDialogFragment? {
            return createFromFragment(
                fragment,
                "CommentLCDialogFragment",
                id,
                mContent,
                mType,
                buildOptionsForOwner(),
                histDelete,
                1002
            )
        }


        fun showActivityForOwner(
            fragment: FragmentActivity,
            id: String,
            mContent: String,
            mType: String,
            histDelete: Boolean
        ): CommentLCDialogFragment? {
            return createFromActivity(
                fragment,
                "CommentLCDialogFragment",
                id,
                mContent,
                mType,
                histDelete,
                buildOptionsForOwner()
            )
        }
    }

    /**
     * The isAdded guard skips a detached fragment. dismissAllowingStateLoss lets a dismissal
     * triggered by a late network response proceed even after state has been saved.
     */
    private fun dismissIfAdded() {
        if (isAdded)
            dismissAllowingStateLoss()
    }

    private fun getListeners(): List<ICommentLCListener> {
        return getListeners(ICommentLCListener::class.java)
    }

    /**
     * The result is the localized label of the completed action: the delete label after a
     * successful removal, the reply label for a reply.
     */
    private fun notifyLcResult(result: String) {
        getListeners().forEach {
            it.lcResult(result)
        }
    }

    override fun buildContent(builder: ContentViewBuilder): ContentViewBuilder {
        // Inflated without a parent. The option rows are filled before the view is handed to the
        // builder.
        var contentView = LayoutInflater.from(context).inflate(R.layout.dialog_comment_layout, null)
        initOptions(contentView)
        builder?.setCustomView(contentView)

        return  builder!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This show listener is later replaced in onStart by one doing the same call.
        return Dialog(activity, R.style.SDL_DialogStyle).apply {
            setOnShowListener {
                StatusBarUtils.setStableLayout(activity)
            }
        }
    }

    /**
     * The window exists only once the dialog has been created. So here the background is made
     * transparent and the window set to full width with height wrapping its content.
     */
    override fun onStart() {
        super.onStart()
        val win = dialog?.window

        win?.apply {
            setBackgroundDrawable(activity?.let { ContextCompat.getDrawable(it, R.color.transparent) })
            val params = win.getAttributes()
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = params
        }
        dialog?.setOnShowListener {
            StatusBarUtils.setStableLayout(activity)
        }
    }
    /**
     * Holds the dialog inputs until buildArguments copies them into a Bundle. Unset fields stay
     * empty strings or false. The keys it writes must match the ones read by initOptions and
     * handleOption.
     */
    class Builder(mContext: Context?, fm: FragmentManager, mClazz: Class<*>) :
        BaseBuilder(mContext, fm, mClazz) {

        private var optionList = arrayListOf<String>()

        private var id = ""

        private var content = ""
        private var type = ""
        private var selfPublish = false


        fun setSelfPublish(isSelfPublish:Boolean):Builder {
            this.selfPublish = isSelfPublish
            return this
        }

        /**
         * Returns this same instance, so build keeps every value set so far.
         */
        override fun build(): BaseBuilder {
            return asBuilder()
        }
        fun setOptionList(optionArray:ArrayList<String>):Builder {
            this.optionList = optionArray
            return this
        }

        fun setId(id: String): Builder {
            this.id = id
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setType(type: String): Builder {
            this.type = type
            return this
        }

        /**
         * Writes the five argument keys. self_publish is stored here, but the option list already
         * reflects it, and the dialog code never reads it back.
         */
        override fun buildArguments(): Bundle {
            val args = Bundle()
            args.putStringArrayList("options_list",optionList)
            args.putString("id", id)
            args.putString("content",content)
            args.putString("type",type)
            args.putBoolean("self_publish",selfPublish)
            return args
        }
        fun asBuilder():Builder {
            return this
        }
    }

    private fun removePostComment(id: String) {
        // An ec of 0 counts as success and notifies listeners with the delete label; any other ec
        // only dismisses. When the call yields null, the apply block is skipped, so there is
        // neither a notification nor a dismissal.
        scope.launch {
            val s= Http.instance.createService(PostCommentApi::class.java)
            s.removePostComment(id)?.apply {
                if(ec==0){
                notifyLcResult(UIUtils.getString(R.string.meter_delete))
                }
                dismissIfAdded()
            }
        }
    }

    private fun removePostReply(id: String) {
        // Reports the outcome through the shared callback rather than through listeners:
        // (false,true) when ec is 0, otherwise (false,false).
        scope.launch {
            val s= Http.instance.createService(PostCommentApi::class.java)
            s.removePostReply(id)?.apply {
                if(ec==0){
                    resultCallback?.invoke(Pair(false,true))
                }else{
                    resultCallback?.invoke(Pair(false,false))
                }
                dismissIfAdded()
            }
        }
    }

    private fun removeReply(id: String) {
        // Same flow as removePostReply, but it goes through ContentApi for content replies.
        scope.launch {
            val s= Http.instance.createService(ContentApi::class.java)
            s.removeReply(id)?.apply {
                if(ec==0){
                    resultCallback?.invoke(Pair(false,true))
                }else{
                    resultCallback?.invoke(Pair(false,false))
                }
                dismissIfAdded()
            }
        }
    }

    private fun removeComment(id:String){
        // Same flow as removePostComment, but it goes through ContentApi for content comments.
        scope.launch {
            val s= Http.instance.createService(ContentApi::class.java)
            s.removeComment(id)?.apply {
                if(ec==0){
                notifyLcResult(UIUtils.getString(R.string.meter_delete))
                }
                dismissIfAdded()
            }
        }
    }

    private fun copyToClipboard(context: Context?, text: String?) {
        // Null or empty text returns early, so nothing is copied and no toast appears. The clip is
        // stored as plain text with a null label.
        if (text.isNullOrEmpty()) return
        val clipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText(null, text)
        clipboardManager.setPrimaryClip(clipData)
        showSafely(Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_SHORT))
    }

    private fun bindItemClicks(adapter: ItemAdapter) {
        // Only rows bound by OptionItem.OptionHolder are handled; a click passes the row's model
        // on to handleOption.
        adapter.registerBinder(object :CementBinder<OptionItem.OptionHolder>(OptionItem.OptionHolder::class.java){
            override fun onBind(viewHolder: OptionItem.OptionHolder): View? {
                return viewHolder.itemView
            }

            override fun onClick(
                view: View, viewHolder: OptionItem.OptionHolder,
                position: Int, rawModel: BaseItem<*>
            ) {
                handleOption(rawModel)
            }

        })
    }

    private fun handleOption(model: BaseItem<*>) {
        // Options are matched by their resolved label text. This works because the option lists
        // are built from the same string resources. Models that are not OptionItem are ignored.
        if(model is OptionItem) {
            val s=model.option
            when (s) {
                UIUtils.getString(R.string.meteor_report) -> {
                    // A missing id or an unknown type reports nothing, but the dialog is still
                    // dismissed.
                    val id = arguments?.getString("id")
                    id?.apply {
                        val type = arguments?.getString("type")
                        when(type) {
                            "post_comment" -> ReportHelper.reportPostComment(this)
                            "reply" -> ReportHelper.reportContentReply(this)
                            "comment" -> ReportHelper.reportContentComment(this)
                            "post_reply" -> ReportHelper.reportPostReply(this)
                        }
                    }
                    dismissIfAdded()
                }
                UIUtils.getString(R.string.meter_delete) -> {
                    // If the id or type argument is null, nothing runs and the dialog stays open.
                    val id = arguments?.getString("id")
                    id?.apply {
                        val type = arguments?.getString("type")
                        type?.apply {
                            // removal requests dismiss the dialog once they complete
                            when (this) {
                                "post_comment" -> removePostComment(id)
                                "post_reply" -> removePostReply(id)
                                "reply" -> removeReply(id)
                                "comment" -> removeComment(id)
                                else -> {
                                    dismissIfAdded()
                                }
                            }
                        }
                    }
                }
                UIUtils.getString(R.string.meteor_copy) -> {
                    // Missing content copies nothing, and the dialog is dismissed either way.
                    val content = arguments?.getString("content")
                    content?.apply {
                        copyToClipboard(context, this)
                    }
                    dismissIfAdded()
                }
                UIUtils.getString(R.string.meteor_reply) -> {
                    // A null type leaves the dialog open; any unlisted type just dismisses it.
                    val type = arguments?.getString("type")
                    type?.apply {
                        when (this) {
                            "post_comment" -> {
                                notifyLcResult(UIUtils.getString(R.string.meteor_reply))
                                dismissIfAdded()
                            }
                            "post_reply" -> {
                                resultCallback?.invoke(Pair(true,false))
                                dismissIfAdded()
                            }
                            "reply" -> {
                                resultCallback?.invoke(Pair(true,false))
                                dismissIfAdded()
                            }
                            "comment" -> {
                                notifyLcResult(UIUtils.getString(R.string.meteor_reply))
                                dismissIfAdded()
                            }
                            else -> {
                                dismissIfAdded()
                            }
                        }
                    }

                }
            }
        }
    }


    private fun initOptions(view: View?) {
        // The layout must contain this RecyclerView, and the arguments must hold "options_list";
        // either one missing throws a NullPointerException.
        val recyclerView: RecyclerView = view?.findViewById<RecyclerView>(R.id.tv_comment_cl_option)!!
        val adapter= ItemAdapter()
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter=adapter
        // Each label becomes one OptionItem row, in list order. The click binder is registered
        // after the items are set.
        arguments?.getStringArrayList("options_list")!!.map {
            OptionItem(it)
        }.apply {
            adapter.setItemsInternal(this, false)
        }
        bindItemClicks(adapter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback is shared through the companion, so clearing it here means that a removal
        // response arriving after this view is destroyed calls nothing.
        resultCallback = null
    }
}
