/*
 * Shows a bottom-anchored comment panel that hosts a CommentGroupFragment and relays the launch
 * extras into it. When a new child is created, the header count, click handlers and LiveData
 * observers are wired before it is added. A reply target picked in the child, or a tap on the
 * prompt, opens an input dialog. Submitted text and mentions go back into the child's
 * atUserEntities after a login check. Count changes update the header and are reposted to a
 * process-wide LiveData, which launchShowDialog returns to its caller.
 */
package com.zenmerex.handsome.view.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.account.binding.requireLogin
import com.zenmerex.base.dialog.core.DialogBuilder
import app.navigation2.Navigator
import app.chat.switchmap.CommentItemController
import app.util.StatusBarUtils
import com.zenmerex.base.dialog.core.BaseDialogFragment
import com.zenmerex.handsome.R
import com.zenmerex.router.at.IAt
import com.zenmerex.router.loadServer
import com.zenmerex.handsome.view.fragment.CommentGroupFragment
import com.zenmerex.meme.v.d.MeteorInputTextMsgDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

class CommentContentDialogFragment : BaseDialogFragment() {

  fun getLayoutId(): Int {
    return R.layout.dialog_comment_content_layout
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // The dialog is built on the host activity with a no-dim style, so the content behind it is
    // not darkened.
    return Dialog(requireActivity(), R.style.SDL_DialogNoDimStyle)
  }

  override fun buildContent(builder: BaseDialogFragment.ContentViewBuilder): BaseDialogFragment.ContentViewBuilder {
    // The view is inflated with no parent, so its size comes from the window attributes set in
    // onStart.
    return builder?.apply {
      setCustomView(LayoutInflater.from(requireActivity()).inflate(getLayoutId(), null))
    }!!
  }

  override fun onStart() {
    super.onStart()
    val window = dialog?.window!!
    window.run {
      // Reapplied on every start: transparent background, bottom gravity, full width and
      // wrap-content height.
      activity?.let {
        setBackgroundDrawable(ContextCompat.getDrawable(it, R.color.transparent))
        val params = dialog?.window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        attributes = params
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The window flags are set before the child is added, so they are in place before the dialog
    // is first shown.
    setupWindow()
    addChildFragment()
  }

  private fun dismissSafely() {
    // The isAdded check skips dismissal once detached; the state-loss variant avoids an exception
    // after the state has been saved.
    if (isAdded) {
      dismissAllowingStateLoss()
    }
  }

  private fun addChildFragment() {
    // If a child with TAG already exists, it is returned as is, and none of the argument copying,
    // wiring or adding below runs.
    Navigator.findChildFragment(this, TAG) as? CommentGroupFragment
      ?: CommentGroupFragment()
        .apply group@{
          this@CommentContentDialogFragment.childFragmentManager.beginTransaction().apply {
            // Here arguments belongs to the child. A key that is missing or null in this dialog's
            // arguments becomes "", but if this dialog has no arguments at all the value is null.
            // The comment count is not copied; it reaches the child through its commentCount
            // LiveData instead.
            arguments = Bundle().apply {
              putString(
                EXTRA_CONTENT_ID,
                this@CommentContentDialogFragment.arguments?.getString(EXTRA_CONTENT_ID, "")
              )
              putString(
                EXTRA_AUTHOR_ID,
                this@CommentContentDialogFragment.arguments?.getString(EXTRA_AUTHOR_ID, "")
              )
              putString(
                EXTRA_SRC,
                this@CommentContentDialogFragment.arguments?.getString(EXTRA_SRC, "")
              )
              putString(
                EXTRA_TRACE_INFO,
                this@CommentContentDialogFragment.arguments?.getString(EXTRA_TRACE_INFO, "")
              )
            }
            // These calls run inside onViewCreated, so findViewById can reach this dialog's views
            // before the child is attached.
            setCommentCountText(this@group)
            bindClickListeners(this@group)
            observeViewModel(this@group)
            // The child and this dialog share TAG, but they live in different managers, so the
            // lookups do not collide.
            add(
              R.id.fl_container,
              this@group, TAG
            ).commitAllowingStateLoss()
          }
        }
  }

  private fun setupWindow() {
    // Keep the window unfocusable until the dialog is shown, then switch it to full screen
    dialog?.window?.apply {
      addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
      dialog?.setOnShowListener {
        clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        StatusBarUtils.setFullScreen(this)
      }
    }
  }

  private fun bindClickListeners(commentContentFragment: CommentGroupFragment) {
    // The prompt opens the input dialog with no reply nickname, so the text is sent as a plain
    // comment.
    view?.findViewById<TextView>(R.id.tv_content)?.setOnClickListener {
      showInputDialog(commentContentFragment)
    }
    view?.findViewById<ImageView>(R.id.dismiss_iv)?.setOnClickListener {
      dismissSafely()
    }
    // The input is shown first, then the @ picker over it.
    requireView().findViewById<ImageView>(R.id.comment_at).setOnClickListener {
      scope.launch(Dispatchers.Main) {
        showInputDialog(commentContentFragment)
        loadServer(IAt::class.java).startAtFollow()
      }
    }
  }

  /**
   * The observers use this fragment, not its view lifecycle, as owner, so they stay registered
   * until the dialog itself is destroyed.
   */
  @SuppressLint("FragmentLiveDataObserve")
  private fun observeViewModel(commentContentFragment: CommentGroupFragment) {
    commentContentFragment.run {
      // Fires when the child sets a comment as the reply target. The input dialog opens with that
      // comment author's nickname, and the result is delivered only if requireLogin lets the block
      // run. A null mention list becomes an empty CopyOnWriteArrayList.
      replyTarget.observe(this@CommentContentDialogFragment, object : Observer<CommentItemController> {
        override fun onChanged(t: CommentItemController?) {
          if (t == null) return
          val atName = t.comment?.author?.nickname
          this@CommentContentDialogFragment.activity?.let { MeteorInputTextMsgDialog.show2(it, R.style.dialog_center, nickName = atName) { message, atUserEntities ->
            this@CommentContentDialogFragment.requireLogin {
              commentContentFragment.atUserEntities.setValue(Pair(message, atUserEntities ?: CopyOnWriteArrayList()))
            }
          } }
        }
      })
      // Same flow as above, but for replying to a reply, using the reply author's nickname.
      replyItem.observe(this@CommentContentDialogFragment, object : Observer<CommentGroupFragment.CommentReply> {
        override fun onChanged(t: CommentGroupFragment.CommentReply?) {
          if (t == null) return
          val atName = t.reply.author.nickname
          this@CommentContentDialogFragment.activity?.let { MeteorInputTextMsgDialog.show2(it, R.style.dialog_center, nickName = atName) { message, atUserEntities ->
            this@CommentContentDialogFragment.requireLogin {
              commentContentFragment.atUserEntities.setValue(Pair(message, atUserEntities ?: CopyOnWriteArrayList()))
            }
          } }
        }
      })
      // Because LiveData replays its latest value to a new active observer, this also fires once
      // for the count seeded in setCommentCountText.
      commentCount.observe(this@CommentContentDialogFragment, object : Observer<Int> {
        override fun onChanged(t: Int?) {
          this@CommentContentDialogFragment.requireView().findViewById<TextView>(R.id.textView).apply {
            text = this@CommentContentDialogFragment.getString(R.string.meteor_comment_count, t)
          }
          // postValue is used, so the shared LiveData updates asynchronously on the main thread.
          countLiveData.postValue(t)
        }
      })
    }
  }

  private fun setCommentCountText(commentContentFragment: CommentGroupFragment) {
    // Null only when the dialog has no arguments. A missing key gives 0, but the Builder always
    // writes the key, with 0 by default.
    val commentCount = arguments?.getInt(EXTRA_COMMENT_COUNT, 0)
    view?.findViewById<TextView>(R.id.textView)?.run {
      text = getString(R.string.meteor_comment_count, commentCount)
    }
    // Seeds the child's count before its observer exists. For example, a Builder count of 5 shows
    // 5 here and, through the observer, is later posted as 5 to countLiveData.
    commentContentFragment.commentCount.value = commentCount
  }

  /**
   * Collects the launch values in fields and turns them into the dialog's argument Bundle.
   */
  class Builder(context: Context, manager: FragmentManager, cls: Class<*>) : DialogBuilder(context, manager, cls) {
    private var authorId: String? = null
    private var contentId: String? = null
    private var commentCount: Int = 0
    private var src: String? = null
    private var traceInfo: String? = null

    /**
     * All five keys are written every time, so string extras may hold null and the count is at
     * least its default of 0.
     */
    override fun buildArguments(): Bundle {
      return Bundle().apply {
        putString(EXTRA_CONTENT_ID, contentId)
        putInt(EXTRA_COMMENT_COUNT, commentCount)
        putString(EXTRA_AUTHOR_ID, authorId)
        putString(EXTRA_SRC, src)
        putString(EXTRA_TRACE_INFO, traceInfo)
      }
    }

    override fun build(): DialogBuilder {
      // Returns the builder itself and constructs nothing; display is done by show(tag) inherited
      // from DialogBuilder.
      return self()
    }

    fun self(): Builder {
      return this
    }

    fun setCommentCount(commentCount: Int?): Builder {
      // A null count is ignored, so the previous value, initially 0, is kept.
      if (commentCount != null) {
        this.commentCount = commentCount
      }
      return this
    }

    fun setAuthorId(authorId: String): Builder {
      this.authorId = authorId
      return this
    }

    fun setContentId(contentId: String): Builder {
      this.contentId = contentId
      return this
    }

    fun setSrc(src: String?): Builder {
      this.src = src
      return this
    }

    fun setTraceInfo(traceInfo: String?): Builder {
      this.traceInfo = traceInfo
      return this
    }
  }

  companion object {
    /**
     * One LiveData is shared by every instance in the process, so it holds the last count posted
     * by any dialog.
     */
    val countLiveData = MutableLiveData<Int>()
    val EXTRA_CONTENT_ID = "extra_content_id"
    val EXTRA_COMMENT_COUNT = "extra_comment_count"
    val EXTRA_AUTHOR_ID = "extra_author_id"
    val EXTRA_SRC = "extra_src"
    val EXTRA_TRACE_INFO = "extra_traceInfo"
    val EXTRA_TARGET_USER_ID = "extra_target_user_id"
    private const val TAG = "TopicSelectorDialogFragment"

    fun create(context: Context, manager: FragmentManager): Builder {
      return Builder(context, manager, CommentContentDialogFragment::class.java)
    }

    fun show(
      activity: FragmentActivity,
      authorId: String,
      contentId: String,
      src: String?,
      commentCount: Int?,
      traceInfo: String?
    ) = launchShowDialog(activity, TAG, authorId, contentId, src, commentCount, traceInfo)
    fun launchShowDialog(
      activity: FragmentActivity,
      tag: String,
      authorId: String,
      contentId: String,
      src: String?,
      commentCount: Int?,
      traceInfo: String?
    ): MutableLiveData<Int> {
      activity.run {
        // The coroutine runs later on the main thread. The tag check prevents a second dialog if
        // one with this tag is already in the activity's manager.
        GlobalScope.launch(Dispatchers.Main) {
          supportFragmentManager.let { manager ->
            if (manager.findFragmentByTag(tag) == null) {
              create(activity, manager)
                ?.setAuthorId(authorId)
                ?.setAuthorId(authorId)
                ?.setContentId(contentId)
                ?.setSrc(src)
                ?.setTraceInfo(traceInfo)
                ?.setCommentCount(commentCount)
                ?.show(tag)
            }
          }
        }
      }
      // The incoming count, which may be null, is posted and returned right away, before the
      // dialog is shown. Live counts then arrive through the observer.
      return countLiveData.apply { postValue(commentCount) }
    }
  }

  /**
   * Opens the input dialog without a nickname and routes its result into the given child, but only
   * if requireLogin lets the block run.
   */
  private fun showInputDialog(op: CommentGroupFragment) {
    activity?.run { MeteorInputTextMsgDialog.show2(this, R.style.dialog_center) { message, atUserEntities ->
      this@CommentContentDialogFragment.requireLogin {
        op.atUserEntities.setValue(Pair(message, atUserEntities ?: CopyOnWriteArrayList()))
      }
    } }
  }
}
