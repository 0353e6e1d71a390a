/*
 * A bottom-sheet style reply dialog with a text field, a send button and two switchable panels:
 * one with emoji or meme content (MemeFragment) and one with quick interactions
 * (QuickInteractContainerFragment). The companion show method stores the show type in the
 * arguments, and onViewCreated reads it to open a panel or the keyboard. Every outcome is reported
 * through one callback as an ActionType, an event id and text. The handled flag links the send
 * paths to onDestroyView, so a DISMISS is reported only when nothing was sent. The panel toggles
 * run as coroutines because they wait for the keyboard between steps, and they share the two
 * fragment fields, which removeChildFragments clears.
 */
package com.syverio.aiboyfriend.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.NonNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.syverio.aiboyfriend.R
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.meme.v.f.MemeFragment
import com.zenmerex.meme.v.f.QuickInteractContainerFragment
import android.widget.EditText
import android.view.KeyEvent
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.util.FieldReflector as ReflectionUtils
import app.util.ResourceUtils
import app.util.AppContextHolder as AppContext
import app.log.DebugLog as LogUtils
import app.util2.EmojiUtils as EmojiSpanHelper
import app.keyboard.KeyboardVisibilityHelper as KeyboardHelper

class ReplyBFDialogFragment : BaseDialogFragment() {

    /**
     * Receives every user outcome. It is set only by show, not restored from arguments, and
     * invoked with null-safe calls so a missing callback is ignored.
     */
    private var callback: ((actionType: ActionType, eventId: Int, text: String) -> Unit)? = null
    /**
     * Set by either send path so that onDestroyView skips the DISMISS report.
     */
    private var handled = false
    @Volatile
    private var memeFragment: MemeFragment? = null
    private var interactionFragment: QuickInteractContainerFragment? = null

    /**
     * Matches one whole tag: "[", an optional "/", then one or more ASCII letters, digits or CJK
     * ideographs, then "]". "[smile]" and "[/b]" match, but "[]" and "[a b]" do not.
     */
    private val tagRegex = Regex("\\[/?[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]")

    private val memeTag = "meme_tag"
    private val interactionTag = "interaction_tag"

    /**
     * Looked up again on every access through requireView, so it throws if used before the view
     * exists or after it is destroyed.
     */
    private val inputView: EditText
        get() = requireView().findViewById(R.id.etInput)

    private var inputEventHelper: KeyboardHelper? = KeyboardHelper(activity)

    companion object {
        // Opens the dialog unless the manager is null or destroyed, or a dialog with the same tag
        // is already attached. A second call while one is showing is silently dropped.
        fun show(
            fragmentManager: FragmentManager?,
            showType: Int,
            callback: ((actionType: ActionType, eventId: Int, text: String) -> Unit)?
        ) {
            if (fragmentManager != null && !fragmentManager.isDestroyed) {
                if (fragmentManager.findFragmentByTag("ReplyBFDialogFragment") != null) return
                val dialogFragment = ReplyBFDialogFragment().apply {
                    // The show type goes into the arguments and is read back in handleView. The
                    // callback is set directly on the instance.
                    arguments = Bundle().apply { putInt("show_type_key", showType) }
                    this.callback = callback
                }
                dialogFragment.showAllowingStateLoss(fragmentManager, "ReplyBFDialogFragment")
            }
        }
    }

    /**
     * Chooses the first state from the show type. MEME or INTERACTION hides the keyboard and opens
     * that panel. Any other value, including missing arguments (null), shows the keyboard instead.
     */
    private fun handleView(view: View) {
        when (arguments?.getInt("show_type_key")) {
            ShowType.MEME.code -> {
                inputEventHelper?.hideKeyboard(inputView)
                getScope().launch {
                    handleEmoJi(view)
                }
            }
            ShowType.INTERACTION.code -> {
                inputEventHelper?.hideKeyboard(inputView)
                getScope().launch {
                    handleInteraction(view)
                }
            }
            else -> {
                inputEventHelper?.showKeyboard(inputView)
            }
        }
        // The send button starts disabled because the field starts empty. The text watcher below
        // enables it later.
        val findViewById = requireView().findViewById<ImageView>(R.id.iv_send_msg)
        findViewById?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_send_no))
        findViewById?.isEnabled = false
        findViewById?.isClickable = false
    }

    private fun handleViewListener(view: View) {
        requireView().findViewById<ImageView>(R.id.ivEmoJi).setOnClickListener {
            getScope().launch {
                handleEmoJi(view)
            }
        }

        // Tapping the field closes any open panel and clears both toggle selections, so the panel
        // and the system keyboard are not shown together.
        inputView.setOnClickListener {
            requireView().findViewById<FrameLayout?>(R.id.fl_emoji_container)?.let {
                if (it.visibility == View.VISIBLE) {
                    it.visibility = View.GONE
                }
            }
            requireView().findViewById<FrameLayout?>(R.id.fl_interaction_container)?.let {
                if (it.visibility == View.VISIBLE) {
                    it.visibility = View.GONE
                }
            }
            requireView().findViewById<ImageView?>(R.id.ivEmoJi)?.isSelected = false
            requireView().findViewById<ImageView?>(R.id.iv_quick_interaction)?.isSelected = false
        }

        inputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

            // Trimming keeps whitespace-only input from enabling send. For example, "  " becomes
            // "" and the button stays disabled.
            override fun afterTextChanged(editable: Editable?) {
                if (editable == null) {
                    updateSendButton(false)
                    return
                }
                val input = editable.toString().trim()
                updateSendButton(input.isNotEmpty())
            }
        })

        // Sends the trimmed text with event id 10001, then closes the dialog. Marking it handled
        // suppresses the DISMISS report from onDestroyView.
        requireView().findViewById<ImageView?>(R.id.iv_send_msg)?.setOnClickListener {
            callback?.invoke(ActionType.SEND, 10001, inputView.text.toString().trim())
            inputEventHelper?.hideKeyboard(inputView)
            dismissAllowingStateLoss()
            setHandled(true)
        }

        requireView().findViewById<ImageView>(R.id.iv_quick_interaction).setOnClickListener {
            getScope().launch {
                handleInteraction(view)
            }
        }
    }

    fun setHandled(value: Boolean) {
        handled = value
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        // Wraps the dialog so a tap outside hides the keyboard and dismisses the dialog through a
        // coroutine. The listener returns true synchronously, so OutsideClickDialog consumes the
        // touch.
        return OutsideClickDialog(context!!, theme).apply {
            outsideClickListener = {
                LogUtils.i("ReplyBFDialogFragment------OutSideClick")
                getScope().launch {
                    inputEventHelper?.hideKeyboard(inputView)
                    dismissAllowingStateLoss()
                }
                true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_reply_bf_layout, viewGroup, false)
    }

    /**
     * Child fragments and the keyboard helper are released here. If no send happened, the callback
     * receives DISMISS with id 0 and empty text.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        removeChildFragments()
        inputEventHelper?.release()
        if (!handled) {
            callback?.invoke(ActionType.DISMISS, 0, "")
        }
    }

    /**
     * Reapplied on each resume. Zero decor padding is needed so the MATCH_PARENT width reaches
     * both screen edges.
     */
    override fun onResume() {
        super.onResume()
        val window: Window? = dialog?.window
        window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = it.attributes
            with(layoutParams) {
                // The dialog spans the width and sits at the bottom.
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
                dimAmount = 0.3f
            }
            it.attributes = layoutParams
        }
    }

    /**
     * handleView must run before handleViewListener is in place; otherwise the initial disabled
     * send state would be set after the watcher could change it.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        handleView(view)
        handleViewListener(view)
        afterViews()
    }

    private fun afterViews() {}

    /**
     * Deletes a whole bracket tag in one step when the text before the cursor ends in "]". The
     * span from the last "[" up to the cursor must match tagRegex as one tag. For "ab[smile]"
     * with the cursor at 9, characters 2 to 9 are removed. If it ends in "]" but does not match,
     * nothing is deleted; any other ending falls back to a normal backspace.
     */
    private fun removeTagBeforeCursor() {
        // A cursor at 0, or a selection starting at 0, leaves nothing to delete.
        val editText = inputView
        val cursorPosition = editText.selectionStart
        if (cursorPosition > 0) {
            val text = editText.text.toString()
            if (!TextUtils.isEmpty(text)) {
                val beforeCursor = text.substring(0, cursorPosition)
                if (beforeCursor.endsWith("]")) {
                    val tagStart = beforeCursor.lastIndexOf("[")
                    if (tagStart >= 0) {
                        val tag = beforeCursor.substring(tagStart, cursorPosition)
                        if (!TextUtils.isEmpty(tag) && tagRegex.matches(tag)) {
                            inputView.editableText.delete(tagStart, cursorPosition)
                        }
                    }
                } else {
                    inputView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                }
            }
        }
    }

    /**
     * Toggles the emoji panel in three cases. With no fragment, it creates one and shows its
     * container. With a fragment whose container is hidden, it shows the container again. With a
     * visible container, it hides both panels and brings back the keyboard.
     */
    suspend fun handleEmoJi(view: View) {
        if (memeFragment == null) {
            inputEventHelper?.hideKeyboard(inputView)
            // Waits 200 ms after hiding the keyboard, giving it time to close before the panel
            // takes its place.
            delay(200)
            // Clears any interaction fragment, so a later interaction tap takes the creation path
            // again.
            removeChildFragments()
            this.view?.findViewById<FrameLayout>(R.id.fl_emoji_container)?.visibility = View.VISIBLE

            this.view?.findViewById<ImageView>(R.id.ivEmoJi)?.isSelected = true
            this.view?.findViewById<ImageView>(R.id.iv_quick_interaction)?.isSelected = false

            memeFragment = MemeFragment()
            replaceChildFragment(memeFragment, R.id.fl_emoji_container, memeTag)

            memeFragment?.setOnDelListener(object : MemeFragment.OnDelListener {
                override fun onDelete() {
                    // Only calls the tag-aware delete on non-empty text, so an empty field does
                    // nothing on a delete tap.
                    if (!inputView.text.toString().isNullOrEmpty()) {
                        removeTagBeforeCursor()
                    }
                }
            })
            memeFragment?.setEmoJiClickListener(object : MemeFragment.OnEmoJiClickListener {
                override fun onEmoJiClick(emoJi: String) {
                    appendSpannableText(emoJi)
                }
            })

            this.view?.findViewById<FrameLayout>(R.id.fl_interaction_container)?.visibility = View.GONE
            callback?.invoke(ActionType.SHOW_EMOJI, 10001, "")
        } else {
            // Fragment已存在，执行切换逻辑
            if (this.view?.findViewById<FrameLayout>(R.id.fl_emoji_container)?.visibility == View.GONE) {
                inputEventHelper?.hideKeyboard(inputView)
                this.view?.findViewById<ImageView>(R.id.ivEmoJi)?.isSelected = true
                this.view?.findViewById<ImageView>(R.id.iv_quick_interaction)?.isSelected = false
                delay(200)
                this.view?.findViewById<FrameLayout>(R.id.fl_emoji_container)?.visibility = View.VISIBLE
                this.view?.findViewById<FrameLayout>(R.id.fl_interaction_container)?.visibility = View.GONE
                callback?.invoke(ActionType.SHOW_EMOJI, 10001, "")
            } else {
                this.view?.findViewById<FrameLayout>(R.id.fl_emoji_container)?.visibility = View.GONE
                this.view?.findViewById<FrameLayout>(R.id.fl_interaction_container)?.visibility = View.GONE
                delay(200)
                this.view?.findViewById<ImageView>(R.id.ivEmoJi)?.isSelected = false
                this.view?.findViewById<ImageView>(R.id.iv_quick_interaction)?.isSelected = false
                inputEventHelper?.showKeyboard(inputView)
            }
        }
    }

    /**
     * The code values are compared with the int stored under "show_type_key".
     */
    enum class ShowType(val code: Int) {
        DEFAULT(0),
        MEME(1),
        INTERACTION(2)
    }

    /**
     * Holds the dialog weakly, so the listener kept by the interaction child does not keep a
     * dismissed dialog alive. Messages are forwarded only while the fragment is still added.
     */
    class SendInteractionBlock(reference: WeakReference<ReplyBFDialogFragment>) : (String) -> Unit {
        private var ref = reference

        override fun invoke(msg: String) {
            val fragment = ref.get()
            if (fragment != null && fragment.isAdded) {
                LogUtils.i("SendInteractionBlock---msg--$msg")
                fragment.sendMessage(msg)
            }
        }
    }

    /**
     * Adds the child when no fragment holds the tag yet, otherwise replaces it. It does nothing
     * for a null fragment or a destroyed child manager. Commits allow state loss, since these run
     * from coroutines after delays.
     */
    private fun replaceChildFragment(
        fragment: Fragment?,
        containerId: Int,
        tag: String
    ) {
        val childFragment = fragment ?: return
        val childPage = childFragmentManager
        if (!childPage.isDestroyed) {
            if (childFragmentManager.findFragmentByTag(tag) == null) {
                childFragmentManager.beginTransaction().add(containerId, childFragment, tag).commitAllowingStateLoss()
            } else {
                childFragmentManager.beginTransaction().replace(containerId, childFragment, tag).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Same three-way toggle as handleEmoJi for the interaction panel. It reports SHOW_INTERACTION
     * with id 10007 when the panel opens, and returns early after creation so the toggle branch
     * below runs only for an existing fragment.
     */
    suspend fun handleInteraction(view: View) {
        if (interactionFragment == null) {
            inputEventHelper?.hideKeyboard(inputView)
            delay(200)
            removeChildFragments()
            this.view?.findViewById<FrameLayout>(R.id.fl_interaction_container)?.visibility = View.VISIBLE
            interactionFragment = QuickInteractContainerFragment()
            replaceChildFragment(interactionFragment, R.id.fl_interaction_container, interactionTag)
            // The weak-reference block sends the chosen interaction text through sendMessage.
            interactionFragment?.categoryListener = SendInteractionBlock(WeakReference(this))
            this.view?.findViewById<FrameLayout>(R.id.fl_emoji_container)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivEmoJi).isSelected = false
            requireView().findViewById<ImageView>(R.id.iv_quick_interaction).isSelected = true
            callback?.invoke(ActionType.SHOW_INTERACTION, 10007, "")
            return
        }
        // Fragment已存在，执行切换逻辑
        if (this.view?.findViewById<FrameLayout>(R.id.fl_interaction_container)?.visibility == View.GONE) {
            inputEventHelper?.hideKeyboard(inputView)
            delay(200)
            this.view?.findViewById<FrameLayout>(R.id.fl_interaction_container)?.visibility = View.VISIBLE
            this.view?.findViewById<FrameLayout>(R.id.fl_emoji_container)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivEmoJi).isSelected = false
            requireView().findViewById<ImageView>(R.id.iv_quick_interaction).isSelected = true
            callback?.invoke(ActionType.SHOW_INTERACTION, 10007, "")
        } else {
            // Closing the panel shows the keyboard first, then waits 200 ms before hiding the
            // containers. This is the reverse of the opening order.
            inputEventHelper?.showKeyboard(inputView)
            delay(200)
            this.view?.findViewById<FrameLayout>(R.id.fl_emoji_container)?.visibility = View.GONE
            this.view?.findViewById<FrameLayout>(R.id.fl_interaction_container)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivEmoJi).isSelected = false
            requireView().findViewById<ImageView>(R.id.iv_quick_interaction).isSelected = false
        }
    }

    /**
     * Used for interaction sends: SEND with id 10007, marked handled before dismiss so no DISMISS
     * follows.
     */
    private fun sendMessage(content: String) {
        callback?.invoke(ActionType.SEND, 10007, content)
        setHandled(true)
        dismiss()
    }

    /**
     * Makes the button visible in both states. Enabled swaps in the active drawable and makes it
     * clickable; disabled restores the inactive drawable and blocks clicks.
     */
    private fun updateSendButton(enabled: Boolean) {
        requireView().findViewById<ImageView?>(R.id.iv_send_msg)?.visibility = View.VISIBLE
        if (enabled) {
            requireView().findViewById<ImageView?>(R.id.iv_send_msg)?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_send_ok_red))
            requireView().findViewById<ImageView?>(R.id.iv_send_msg)?.isEnabled = true
            requireView().findViewById<ImageView?>(R.id.iv_send_msg)?.isClickable = true
            return
        }
        requireView().findViewById<ImageView?>(R.id.iv_send_msg)?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_send_no))
        requireView().findViewById<ImageView?>(R.id.iv_send_msg)?.isEnabled = false
        requireView().findViewById<ImageView?>(R.id.iv_send_msg)?.isClickable = false
    }

    /**
     * Appends the span for the emoji at the end of the text, not at the cursor. A null span from
     * the helper adds nothing.
     */
    private fun appendSpannableText(text: String) {
        val context = AppContext.getContext()
        val inputView = inputView
        val size = inputView.textSize.toInt()
        val spannable = EmojiSpanHelper.generateEmojiSpan(text)
        if (spannable != null) {
            inputView.append(spannable)
        }
    }

    /**
     * Removes the children found under the two fragment ids and sets their field named "mInLayout"
     * to false through the reflection helper, printing any Throwable instead of failing. Both
     * fragment fields are nulled even when no child is found, which sends the next toggle down its
     * creation path.
     */
    private fun removeChildFragments() {
        val memeChild = childFragmentManager.findFragmentById(R.id.emoJiContainerFragment)
        if (memeChild != null) {
            childFragmentManager.beginTransaction().remove(memeChild).commitAllowingStateLoss()
            try {
                ReflectionUtils.setFieldValue(memeChild, "mInLayout", java.lang.Boolean.FALSE)
            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }
        memeFragment = null
        val interactionChild = childFragmentManager.findFragmentById(R.id.quickInteractFragment)
        if (interactionChild != null) {
            childFragmentManager.beginTransaction().remove(interactionChild).commitAllowingStateLoss()
            try {
                ReflectionUtils.setFieldValue(interactionChild, "mInLayout", java.lang.Boolean.FALSE)
            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }
        interactionFragment = null
    }

    /**
     * The code argument is not stored as a property. Callers tell actions apart by the constant
     * itself.
     */
    enum class ActionType(code: Int) {
        DISMISS(0),
        SEND(1),
        SHOW_EMOJI(2),
        SHOW_INTERACTION(3)
    }

    /**
     * A dialog that reports taps outside its window to a listener before the default touch
     * handling runs.
     */
    class OutsideClickDialog(@NonNull context: Context, theme: Int) : Dialog(context, theme) {
        var outsideClickListener: (() -> Boolean)? = null

        /**
         * Coordinates are relative to the window, so anything beyond the decor bounds by more than
         * the touch slop counts as outside. With slop 16 and width 1080: x = -20 is outside, x =
         * 1090 is inside, and x = 1100 is outside.
         */
        fun isOutsideTouch(context: Context, ev: MotionEvent): Boolean {
            val x = ev.x.toInt()
            val y = ev.y.toInt()
            val scaledWindowTouchSlop = ViewConfiguration.get(context).scaledWindowTouchSlop
            val decorView = window!!.decorView
            if (x >= -scaledWindowTouchSlop && y >= -scaledWindowTouchSlop) {
                return x > decorView.width + scaledWindowTouchSlop || y > decorView.height + scaledWindowTouchSlop
            }
            return true
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (isShowing) {
                // Fires on a finger lift outside the bounds, or on the system's ACTION_OUTSIDE. If
                // the listener returns true, the event stops here and super never sees it.
                if ((event.action == MotionEvent.ACTION_UP && isOutsideTouch(context, event)) || event.action == MotionEvent.ACTION_OUTSIDE) {
                    if (outsideClickListener?.invoke() == true) {
                        return true
                    }
                }
                return super.onTouchEvent(event)
            }
            return super.onTouchEvent(event)
        }

        override fun setCanceledOnTouchOutside(cancel: Boolean) {
            super.setCanceledOnTouchOutside(cancel)
        }
    }
}
