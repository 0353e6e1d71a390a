/*
 * Collects a comment or message in a bottom-anchored dialog with an at-mention edit field, an
 * emoji panel and a send control, then hands the trimmed text and its mention list to a
 * TextSendListener. The companion show builds the dialog, wraps the caller's lambda in a listener,
 * and ignores opens within a second of the last one. Construction inflates the layout and wires
 * every listener, unless ClickThrottle reports a fast click. Emoji taps and delete presses from
 * the two fragments already hosted by the activity edit the text at the cursor. The at-follow
 * LiveData observer is attached in onStart and removed in onStop, and dismiss, cancel and window
 * detach all remove the fragments again.
 */
package com.zenmerex.meme.v.d

import android.content.DialogInterface
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.example.memelibs.R
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenmerex.meme.v.f.MemeFragment
import com.zenmerex.meme.v.f.RecentlyMemeFragment
import com.zenmerex.router.at.IAt
import com.zenmerex.router.loadServer
import com.zenmerex.ui.at.AtEditText
import app.util.ClickThrottle
import app.util.FieldReflector
import app.util.ResourceUtils
import app.util.AppContextHolder
import app.toast.ToastUtils
import app.log.DebugLog
import app.navigation.logObject
import app.textspan.KeyEventHelper
import app.textspan.SpanBuilder
import app.image2.AppUiUtils
import app.keyboard.KeyboardVisibilityHelper as InputMethodEssential
import java.util.concurrent.CopyOnWriteArrayList

/**
 * sendMode picks the send control in updateSendMode: null or false shows the image button, true
 * shows the text button labelled with sendLabel.
 */
class MeteorInputTextMsgDialog(
    private val activity: FragmentActivity,
    themeResId: Int,
    private var sendMode: Boolean?,
    private var sendLabel: String?
) : AppCompatDialog(activity, themeResId) {
    private var inputEditText: AtEditText? = null
    private var outsideView: RelativeLayout? = null
    /**
     * Last keyboard height measured by the root layout listener; dismiss resets it to 0 so a
     * reused dialog starts with no keyboard recorded.
     */
    private var keyboardHeight = 0
    private var wordCountView: TextView? = null
    /**
     * Limit checked by submitInput and the editor action; the counter text also shows it, while
     * the watcher's toast uses its own literal 300.
     */
    private var maxLength = 300
    private var emotionButton: View? = null
    private var atButton: View? = null
    private var confirmImage: ImageView? = null
    private var sendText: TextView? = null
    private var memeLayoutView: View? = null
    private var messageSender: TextSendListener? = null
    private var inputHelper = InputMethodEssential()
    private var memeFragment: MemeFragment? = null
    private var recentlyFragment:
            RecentlyMemeFragment? = null
    private var memeFrame: FrameLayout? = null
    private var recentlyFrame: FrameLayout? = null
    /**
     * Set only by observeAt, which runs from bindListeners, so when init skips setup on a fast
     * click both stay null and onStart and onStop do nothing.
     */
    private var attachAtObserver: (() -> Unit)? = null
    private var detachAtObserver: (() -> Unit)? = null
    /**
     * The whole string must be one bracketed token of letters, digits or CJK characters with an
     * optional slash after the bracket: "[smile]" and "[/smile]" match, "[a b]" does not.
     */
    private val stickerRegex = Regex("\\[/?[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]")

    init {
        // On a fast click the window animation, layout and listeners are all skipped, so the
        // dialog has no content view.
        if (!ClickThrottle.isFastClick()) {
            window?.setWindowAnimations(R.style.main_menu_animstyle)
            initViews()
            configureWindow()
        } else {
            DebugLog.log("-----MeteorInputTextMsgDialog---isFastDoubleClick-")
        }
    }

    fun setOnTextSendListener(sender: TextSendListener?) {
        this.messageSender = sender
    }

    /**
     * Builds the emoji span sized to the field's current text size and inserts it at the cursor; a
     * null name, a missing field or a selectionStart of -1 inserts nothing.
     */
    private fun insertEmoji(emoji: String?) {
        if (emoji == null) return
        val index = inputEditText?.selectionStart
        val editable = inputEditText?.editableText
        val es = SpanBuilder.buildEmojiSpannable(
            context,
            emoji,
            inputEditText?.textSize?.toInt()
        )
        if (index != null && index >= 0 && editable != null) {
            editable.insert(index, es)
        }
    }

    /**
     * Three states: null and false both show the image button and hide the text button, true does
     * the reverse and sets the label; false and true each set their own hint, null leaves the hint
     * alone.
     */
    private fun updateSendMode() {
        if (sendMode == null) {
            if (confirmImage != null) {
                confirmImage!!.visibility = View.VISIBLE
            }
            if (sendText != null) {
                sendText!!.visibility = View.GONE
            }
            return
        }
        if (sendMode!!) {
            if (confirmImage != null) {
                confirmImage!!.visibility = View.GONE
            }
            if (sendText != null) {
                sendText!!.visibility = View.VISIBLE
            }
            // A null sendLabel falls back to the default send string.
            sendText?.text = sendLabel ?: ResourceUtils.getString(R.string.meteor_send)
            inputEditText?.hint = "给好友留言…"
        } else {
            if (confirmImage != null) {
                confirmImage!!.visibility = View.VISIBLE
            }
            if (sendText != null) {
                sendText!!.visibility = View.GONE
            }
            inputEditText?.hint = "点赞是喜欢，评论是真爱"
        }
    }

    /**
     * The keyboard is hidden first either way. Turning the panel on waits 300 ms, then shows the
     * full emoji grid and expands the panel to dp_300; turning it off reopens the keyboard, hides
     * the outside view and, after 100 ms, shows the recent-emoji strip, refreshes it and collapses
     * the panel. isSelected is read again inside the posted block, so a second tap within the
     * delay changes which branch runs.
     */
    private fun toggleEmotion(view: View) {
        view.isSelected = !view.isSelected
        releaseInput()
        var delay: Long = 300
        if (view.isSelected) {
            delay = 300
        } else {
            delay = 100
            showInput()
            outsideView?.visibility = View.GONE
        }
        view.postDelayed({
            if (view.isSelected) {
                memeLayoutView?.visibility = View.VISIBLE
                memeFrame?.visibility = View.VISIBLE
                recentlyFrame?.visibility = View.GONE
                expandMemeLayout()
            } else {
                memeLayoutView?.visibility = View.VISIBLE
                outsideView?.visibility = View.VISIBLE
                memeFrame?.visibility = View.GONE
                recentlyFrame?.visibility = View.VISIBLE
                recentlyFragment?.refresh()
                collapseMemeLayout()
            }
        }, delay)
    }

    /**
     * The at button and typing @ in the field both hide the keyboard or open the at-follow picker;
     * the chosen user comes back through the atFollowUserId LiveData.
     */
    private fun bindListeners() {
        atButton?.setOnClickListener {
            releaseInput()
            val atService = loadServer(IAt::class.java)
            atService.startAtFollow()
        }
        // The observer uses the activity as its lifecycle owner and is attached only while the
        // dialog is started.
        observeAt(loadServer(IAt::class.java).atFollowUserId(), Observer {
                // Null is skipped, which also covers the null this observer posts itself at the
                // end.
                if (it == null) return@Observer
                val userId = it.first
                val name = it.second
                if (!userId.isNullOrEmpty() && !name.isNullOrEmpty()) {
                    val text = inputEditText
                    if (text != null) {
                        // The name gets two trailing spaces while the span length counts the
                        // trimmed name. Example: content "hi @" (length 4) gives textLength 3, so
                        // the typed @ is covered; name "Amy" gives atLength 3 and end 3 + 3 + 1 =
                        // 7. Both positions are passed as strings.
                        val atName = name + "  "
                        val atLength = atName.trim().length
                        val content = text.text.toString()
                        val textLength =
                            if (content.endsWith("@")) {
                                if (content.isNotEmpty()) content.length - 1 else 0
                            } else {
                                content.length
                            }
                        logObject("---addAtContent--start--$textLength")
                        logObject("---addAtContent--end--${textLength + atLength + 1}")
                        val editText: AtEditText? = inputEditText
                        if (editText != null) {
                            editText.addAt(
                                userId,
                                atName,
                                textLength.toString(),
                                (textLength + atLength + 1).toString()
                            )
                            val frame = memeFrame
                            // The keyboard is reopened only when the emoji grid is not showing; if
                            // memeFrame is null it is not reopened.
                            if (frame != null && frame.visibility != View.VISIBLE) {
                                inputHelper.showKeyboard(editText)
                            }
                        }
                    }
                } else {
                    val editText = inputEditText
                    if (editText != null) {
                        val frame = memeFrame
                        if (frame != null && frame.visibility != View.VISIBLE) {
                            inputHelper.showKeyboard(editText)
                        }
                    }
                }
                // Clearing the value stops LiveData from redelivering this user when the observer
                // is attached again on the next onStart.
                loadServer(IAt::class.java).atFollowUserId().postValue(null)
            })
        inputEditText?.setOnAtInputListener(object : AtEditText.OnAtInputListener {
            override fun onAtClick() {
                val atService = this@MeteorInputTextMsgDialog.loadServer(IAt::class.java)
                atService.startAtFollow()
            }
        })
    }

    /**
     * Stores closures instead of observing at once; each call replaces the previous pair, and the
     * activity is the lifecycle owner.
     */
    private fun <T> observeAt(data: LiveData<T>, observer: Observer<T>) {
        attachAtObserver = { data.observe(activity, observer) }
        detachAtObserver = { data.removeObserver(observer) }
    }

    override fun onStart() {
        super.onStart()
        attachAtObserver?.invoke()
    }

    override fun onStop() {
        super.onStop()
        detachAtObserver?.invoke()
    }

    /**
     * 其实就是hide键盘
     */
    private fun releaseInput() {
        inputEditText?.let { inputHelper.hideKeyboard(it) }
    }

    /**
     * Order matters here: sendText and inputEditText must be looked up before bindSendTextClick
     * and updateSendMode, which act on them through safe calls and would silently do nothing
     * otherwise.
     */
    private fun initViews() {
        setContentView(R.layout.dialog_meme_input_text_msg)
        confirmImage = findViewById<ImageView>(R.id.iv_confirm)
        atButton = findViewById<View>(R.id.emotion_at)
        emotionButton = findViewById<View>(R.id.emotion_btn)
        sendText = findViewById<TextView>(R.id.tv_inner_send)
        bindSendTextClick()
        memeLayoutView = findViewById<View>(R.id.fl_meme_layout)
        inputEditText = findViewById<AtEditText>(R.id.et_input_message)
        updateSendMode()
        // Same id as memeLayoutView, so the visibility changes on memeFrame and the height changes
        // on memeLayoutView act on one view.
        memeFrame = findViewById(R.id.fl_meme_layout)
        recentlyFrame = findViewById(R.id.fl_meme_recently_layout)
        wordCountView = findViewById<TextView?>(R.id.tv_meme_num)
        val root: LinearLayout? = findViewById<LinearLayout>(R.id.rl_input_dlg_view)
        bindFragments()
        inputEditText?.requestFocus()
        // onTextChanged disables the image button on every edit, and afterTextChanged enables it
        // again when the text is not empty, so it is clickable only with content. The counter
        // reads like "12/300", and each edit at 300 characters or more shows the length toast
        // again.
        inputEditText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                confirmImage?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_send_no))
                confirmImage?.isClickable = false
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                wordCountView?.text = s.length.toString() + "/" + maxLength
                val length = s.length
                if (length > 0) {
                    confirmImage?.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.meteor_send_ok))
                    confirmImage?.isClickable = true
                    if (length >= 300) {
                        ToastUtils.showToastCatching(
                            ResourceUtils.getFormattedString(
                                R.string.meteor_comment_length_hit, 300
                            )
                        )
                    }
                }
            }
        })
        confirmImage?.setOnClickListener { submitInput() }
        // For the done action or the enter key, text over maxLength or empty text shows a toast and keeps the
        // dialog open. Non-empty text is sent through submitInput, which closes the dialog.
        inputEditText?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                // The !! throws if the field or its text is null.
                val textLength = inputEditText?.text?.length!!
                if (textLength > maxLength) {
                    ToastUtils.showToastCatching(
                        "超过最大字数限制"
                    )
                    return@setOnEditorActionListener true
                }
                if (inputEditText != null) {
                    if (inputEditText!!.text != null && inputEditText!!.text!!.length > 0) {
                        releaseInput()
                        submitInput()
                    } else {
                        ToastUtils.showToastNoGravity("请输入文字");
                    }
                }
                return@setOnEditorActionListener true
            } else if (actionId != EditorInfo.IME_ACTION_SEND) {
                return@setOnEditorActionListener false
            } else {
                dismiss()
            }
            return@setOnEditorActionListener false
        }
        // Tapping the field while the emoji panel is open switches back to the keyboard; the !!
        // throws if emotionButton was not found.
        inputEditText?.setOnClickListener {
            if (emotionButton?.isSelected!!) {
                toggleEmotion(emotionButton!!)
            }
        }
        this.outsideView = findViewById(R.id.rl_outside_view)
        this.outsideView?.setOnClickListener { v ->
            if (v.id != R.id.rl_input_dlg_view) {
                dismiss()
            }
        }
        // Keyboard height is the root view height minus the bottom of the visible frame, e.g. 2400
        // - 1500 = 900. Once it has been above zero, dropping back to zero or below dismisses the
        // dialog, so closing the keyboard closes the input unless the emoji panel is open.
        root?.addOnLayoutChangeListener { v, l0, t0, r0, b0, l1, t1, r1, b1 ->
            val r = Rect()
            window?.decorView?.getWindowVisibleDisplayFrame(r)
            val visibleBottom: Int = r.bottom
            val height: Int = window?.decorView?.rootView?.height ?: 0
            // This local shadows the field; the field is read for the previous height before it is
            // overwritten below.
            var keyboardHeight = height - visibleBottom
            if (keyboardHeight <= 0 && this.keyboardHeight > 0 && emotionButton?.isSelected != true) {
                dismiss()
            }
            this.keyboardHeight = keyboardHeight
        }
        // A tap on the input row itself hides the keyboard and closes the dialog.
        root?.setOnClickListener { v: View? ->
            releaseInput()
            dismiss()
        }
        // The first BACK event closes the dialog and repeats are ignored; returning false lets the
        // dialog's default key handling run as well.
        setOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                dismiss()
            }
            false
        }
        // Starting state: grid hidden, recent-emoji strip visible and the panel collapsed to wrap
        // content.
        memeFrame?.visibility = View.GONE
        recentlyFrame?.visibility = View.VISIBLE
        collapseMemeLayout()
        emotionButton?.setOnClickListener { v -> toggleEmotion(v) }
        initInputHelper()
        bindListeners()
    }

    /**
     * Both keyboard callbacks are set to no-ops.
     */
    private fun initInputHelper() {
        inputHelper.onShowCallback = { }
        inputHelper.onHideCallback = { }
    }

    /**
     * The companion calls this after construction, so it replaces any hint set by updateSendMode.
     */
    fun setInputHint(hint: String?) {
        inputEditText?.hint = hint
    }

    /**
     * Full width, wrap-content height, bottom gravity, and a soft input mode that asks for the
     * keyboard to be shown when the window gains focus.
     */
    private fun configureWindow() {
        window?.setGravity(Gravity.BOTTOM)
        val windowManager = window?.windowManager
        windowManager?.defaultDisplay
        val attributes = window?.attributes
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes
        setCancelable(true)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    private fun expandMemeLayout() {
        val layoutParams = memeLayoutView?.layoutParams
        layoutParams?.height = ResourceUtils.getDimensionPixelSize(R.dimen.dp_300)
        memeLayoutView?.layoutParams = layoutParams
    }

    private fun collapseMemeLayout() {
        val layoutParams = memeLayoutView?.layoutParams
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        memeLayoutView?.layoutParams = layoutParams
    }

    private fun showInput() {
        inputEditText?.let { inputHelper.showKeyboard(it) }
    }

    /**
     * Also removes the fragments when the dialog is cancelled.
     */
    override fun cancel() {
        super.cancel()
        DebugLog.log("-----MeteorInputTextMsgDialog---cancel-")
        clearFragments()
    }

    /**
     * Beyond closing, it removes the fragments, clears the stored keyboard height, calls the
     * listener's dismiss and hides the keyboard.
     */
    override fun dismiss() {
        super.dismiss()
        DebugLog.log("-----MeteorInputTextMsgDialog---dismiss-")
        clearFragments()
        keyboardHeight = 0
        messageSender?.dismiss()
        releaseInput()
    }

    /**
     * Detaching the window removes the fragments as well.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DebugLog.log("-----MeteorInputTextMsgDialog---onDetachedFromWindow-")
        clearFragments()
    }

    private fun bindSendTextClick() {
        sendText?.setOnClickListener { submitInput() }
    }

    /**
     * Deletes the whole sticker token before the cursor, or a single character otherwise. Example:
     * "ab[smile]" with the cursor at 9 ends with "]", the last "[" is at 2, and "[smile]" matches
     * stickerRegex, so characters 2 to 9 are removed. A "]" whose token does not match deletes
     * nothing, and a cursor at 0 does nothing.
     */
    private fun deleteTrailingEmoji() {
        val index = inputEditText?.selectionStart!!
        if (index > 0) {
            val text = inputEditText?.text.toString()
            if (text.isNotEmpty()) {
                val truncated = text.substring(0, index)
                if (truncated.endsWith("]")) {
                    val start = truncated.lastIndexOf("[")
                    if (start >= 0) {
                        val potentialEmoji = truncated.substring(start, index)
                        if (potentialEmoji.isNotEmpty() && potentialEmoji.matches(stickerRegex)) {
                            inputEditText?.editableText?.delete(start, index)
                        }
                    }
                } else {
                    inputEditText?.let { KeyEventHelper.deleteLastChar(it) }
                }
            }
        }
    }

    /**
     * Trims every character at or below space from both ends. Over maxLength shows a toast and
     * returns with the text kept. Non-empty text goes to the listener with atListV2, and then the
     * field is cleared and the dialog closed. Empty text shows a long toast through AppUiUtils.
     */
    private fun submitInput() {
        val text = inputEditText?.text.toString()
        val trimmed = text.trim { it <= ' ' }
        if (trimmed.length > maxLength) {
            ToastUtils.showToastCatching("超过最大字数限制"+ maxLength)
            return
        }
        if (trimmed.isNotEmpty()) {
            messageSender?.onTextSend(trimmed, inputEditText?.atListV2)
            releaseInput()
            inputEditText?.setText("")
            dismiss()
        } else {
            AppUiUtils.showSafely(
                Toast.makeText(
                    AppContextHolder.get(),
                    "请输入文字",
                    Toast.LENGTH_LONG
                )
            )
        }
        // Runs after both the send and the empty branches, but not after the over-limit return.
        inputEditText?.reset()
        inputEditText?.setText("")
    }

    /**
     * Removes both container fragments from the activity's fragment manager;
     * commitAllowingStateLoss lets this run even after the activity has saved its state. The
     * reflective mInLayout write on each cached fragment prints any error and carries on, and both
     * cached references are cleared so bindFragments looks them up again.
     */
    private fun clearFragments() {
        var fragment: Fragment? = null
        fragment = activity.supportFragmentManager.findFragmentById(R.id.memeContainerFragment)
        if (fragment != null) {
            activity.supportFragmentManager.beginTransaction().remove(fragment)
                .commitAllowingStateLoss()
            try {
                FieldReflector.setFieldValue(this.memeFragment, "mInLayout", false)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        fragment = activity.supportFragmentManager.findFragmentById(R.id.recentlyContainerFragment)
        if (fragment != null) {
            activity.supportFragmentManager.beginTransaction().remove(fragment)
                .commitAllowingStateLoss()
            try {
                FieldReflector.setFieldValue(this.recentlyFragment, "mInLayout", false)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        memeFragment = null
        recentlyFragment = null
    }

    /**
     * Cached fragments are reused, otherwise they are looked up by container id; a missing
     * fragment or one of another type gets no listeners. Delete presses go to deleteTrailingEmoji,
     * and taps in either fragment go to insertEmoji.
     */
    private fun bindFragments() {
        if (activity is FragmentActivity) {
            if (memeFragment == null) {
                memeFragment =
                    activity.supportFragmentManager.findFragmentById(R.id.memeContainerFragment) as? MemeFragment
            }
            if (recentlyFragment == null) {
                recentlyFragment =
                    activity.supportFragmentManager.findFragmentById(R.id.recentlyContainerFragment) as? RecentlyMemeFragment
            }
            memeFragment?.setOnDelListener(object : MemeFragment.OnDelListener {
                override fun onDelete() {
                    deleteTrailingEmoji()
                }
            })
            memeFragment?.setEmoJiClickListener(object : MemeFragment.OnEmoJiClickListener {
                override fun onEmoJiClick(name: String) {
                    insertEmoji(name)
                }
            })
            recentlyFragment?.setEmoJiClickListener(object :
                RecentlyMemeFragment.OnEmoJiClickListener {
                override fun onEmoJiClick(name: String?) {
                    insertEmoji(name)
                }
            })
        }
    }

    /**
     * After showing, the dialog is passed to VdsAgent.showDialog.
     */
    override fun show() {
        super.show()
        VdsAgent.showDialog(this)
    }

    companion object {
        /**
         * Shortcut that uses nickName as the hint and keeps the default image-button send mode.
         */
        fun show2(
            mFragmentActivity: FragmentActivity, styleResId: Int, nickName: String? = null,
            onSend: ((text: String, atList: CopyOnWriteArrayList<AtEditText.Entity>?) -> Unit)? = null
        ) = show(mFragmentActivity, styleResId, hintText = nickName, onSend = onSend)

        /**
         * Shared by every dialog opened through show and set only after one is shown. Example: a
         * show at 5000 ms blocks a call at 5800 ms, since 800 < 1000, but allows one at 6000 ms.
         */
        var lastClickTime: Long = 0L

        fun show(
            mFragmentActivity: FragmentActivity,
            styleResId: Int,
            sendMode: Boolean? = false,
            sendLabel: String? = ResourceUtils.getString(R.string.meteor_send),
            hintText: String? = null,
            onSend: ((text: String, atList: CopyOnWriteArrayList<AtEditText.Entity>?) -> Unit)? = null
        ) {
            // Ignore repeated opens within one second
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                return
            }
            val dialog = MeteorInputTextMsgDialog(mFragmentActivity, styleResId, sendMode, sendLabel)
            dialog.setOnTextSendListener(object : TextSendListener {
                override fun onTextSend(
                    text: String,
                    atList: CopyOnWriteArrayList<AtEditText.Entity>?
                ) {
                    onSend?.invoke(text, atList)
                }

                // No-op, so dismiss's listener call has no effect for dialogs built here.
                override fun dismiss() {}
            })
            if (!hintText.isNullOrEmpty()) {
                // The hint becomes "@ " followed by the name, and it is set only when the name is
                // not null or empty.
                dialog.setInputHint("@ $hintText")
            }
            dialog.show()
            lastClickTime = System.currentTimeMillis()
        }

    }

    /**
     * onTextSend gets the trimmed text and the field's mention list; dismiss is called on every
     * dismiss of the dialog.
     */
    interface TextSendListener {
        fun onTextSend(text: String, atList: CopyOnWriteArrayList<AtEditText.Entity>?)
        fun dismiss()
    }
}
