/*
 * A bottom-anchored dialog for typing a short message with an optional emoji panel. initViews
 * wires the input field, send button, emoji grid, delete button and outside area, and
 * configureWindow sizes the window. Typing updates a counter and the send-button image;
 * sendMessage checks length and emptiness before handing the trimmed text to the
 * OnTextSendListener and dismissing. toggleEmojiPanel swaps between the soft keyboard and the
 * emoji grid, resizing the content panel after a delay. A layout listener records the keyboard
 * height in keyboardHeight, and dismiss resets it.
 */
package com.zenmerex.handsome.view.dialog

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog

import com.zenmerex.base.R
import com.zenmerex.ui.emoji.EmojiGridView

import lib.common.emoji.span.EmojiSpanHelper
import app.keyboard.KeyboardVisibilityHelper as KeyboardHelper
import app.util.ResourceUtils as UIUtils
import app.util.AppContextHolder

class InputTextMsgDialog(private val mContext: Context, theme: Int) : AppCompatDialog(mContext, theme) {
    private var messageInput: EditText? = null
    var keyboardHelper = KeyboardHelper()
        private set
    private var maxLength = 100
    var deleteButton: ImageView? = null
        private set
    private var countText: TextView? = null
    var contentPanel: View? = null
        private set
    private var textSendListener: OnTextSendListener? = null
    var emotionButton: View? = null
        private set
    /**
     * Last measured keyboard height in pixels, where 0 means the keyboard is hidden; the layout
     * listener in initViews compares against it.
     */
    private var keyboardHeight = 0
    private var outsideView: RelativeLayout? = null

    init {
        window.setWindowAnimations(R.style.main_menu_animstyle) //设置窗口弹出动画
        initViews()

        configureWindow()
    }

    private fun bindDeleteButton() {
        deleteButton?.setOnClickListener { deleteBeforeCursor() }
    }

    public override fun dismiss() {
        super.dismiss()
        // Resetting to 0 keeps the next show from dismissing at once. A stale positive value would
        // make the first zero-height layout look like the keyboard closing.
        keyboardHeight = 0
        textSendListener?.dismiss()
        if (messageInput != null) {
            keyboardHelper.hideSoftInput(messageInput!!)
        }
    }

    private fun deleteBeforeCursor() {
        // Requires messageInput to be set, since the selection is forced non-null.
        val startSelection = messageInput?.selectionStart!!
        if (startSelection > 0) {
            val inputContent = messageInput?.text.toString()
            if (TextUtils.isEmpty(inputContent)) {
                return
            }
            val beforeString = inputContent.substring(0, startSelection)
            // An emoji token is removed only when the last "[" before the cursor is exactly 4
            // characters back. For example, "x[ab]" with the cursor at 5 deletes 1..5. Otherwise
            // nothing is deleted.
            if (beforeString.endsWith("]")) {
                // 删除一个表情
                val index = beforeString.lastIndexOf("[")
                if (startSelection - index == 4 && index != -1) {
                    messageInput?.editableText?.delete(index, startSelection)
                }
            } else {
                // 删除字符
                val index = startSelection - 1
                if (index != -1) {
                    messageInput?.editableText?.delete(index, startSelection)
                }
            }
        }
    }

    interface OnTextSendListener {
        fun onTextSend(msg: String)

        fun dismiss()
    }

    fun setmOnTextSendListener(listener: OnTextSendListener?) {
        textSendListener = listener
    }

    fun sendMessage() {
        // Trimming drops leading and trailing characters at or below a space, so "  hi\n" becomes
        // "hi". The limit applies to the trimmed length, so 100 characters plus surrounding spaces
        // still pass.
        val strMsg = messageInput?.text.toString().trim { it <= ' ' }
        if (strMsg.length > maxLength) {
            // An over-limit message returns here before the clear at the end of the method, so the
            // text stays in the field for editing.
            Toast.makeText(mContext, "超过最大字数限制$maxLength", Toast.LENGTH_LONG).show()
            return
        }
        if (!TextUtils.isEmpty(strMsg)) {
            textSendListener?.onTextSend(strMsg)
            keyboardHelper.hideSoftInput(messageInput!!)
            messageInput?.setText("")
            dismiss()
        } else {
            Toast.makeText(AppContextHolder.getContext(), "请输入文字", Toast.LENGTH_LONG).show()
        }
        // The empty branch also reaches this clear, which wipes whitespace-only input after the
        // toast.
        messageInput?.setText("")
    }

    fun bindKeyboardCallbacks() {
        // Both handlers are empty; keyboard hiding is detected instead by the layout listener on
        // the input row.
        keyboardHelper.setOnKeyboardShowListener { }
        keyboardHelper.setOnKeyboardHideListener { }
    }


    fun setInputHint(hintText: String?) {
        messageInput!!.hint = hintText
    }

    fun configureWindow() {
        window.setGravity(Gravity.BOTTOM)
        val wm = window.windowManager
        val display = wm.defaultDisplay
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT //设置宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        setCancelable(true)
        // Asks for the soft keyboard to be shown when the dialog window gains focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    private fun initViews() {
        setContentView(R.layout.dialog_input_text_msg)

        val sendBtn = findViewById<ImageView>(R.id.iv_confirm)
        emotionButton = findViewById(R.id.emotion_btn)
        contentPanel = findViewById(R.id.contant_pand_container)
        deleteButton = findViewById(R.id.iv_delete)
        messageInput = findViewById(R.id.et_input_message)
        countText = findViewById(R.id.tv_test)
        val emojiGridView = findViewById<EmojiGridView>(R.id.emoji_container)
        val dlgRllayout = findViewById<LinearLayout>(R.id.rl_inputdlg_view)

        // Focus is requested so the keyboard and emoji insertions target this field.
        messageInput?.requestFocus()
        //切换发送按钮图片并显示字数
        messageInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Every edit greys out and disables the send button. afterTextChanged re-enables it
            // only for non-empty text, so clearing the field leaves it disabled.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                sendBtn?.setImageDrawable(UIUtils.getDrawable(R.mipmap.meteor_emoji_un_send))
                sendBtn?.isClickable = false
            }

            override fun afterTextChanged(editable: Editable) { //显示输入了多少字符，把s:maxLength加入到countText控件中显示
                // Shows the untrimmed length, so 12 typed characters read "12/100" even if some
                // are spaces.
                countText!!.text = "${editable.length}/$maxLength"
                if (editable.isNotEmpty()) {
                    sendBtn?.setImageDrawable(UIUtils.getDrawable(R.mipmap.meteor_emoji_send))
                    sendBtn?.isClickable = true
                }
            }
        })

        sendBtn?.setOnClickListener { sendMessage() }
        // SEND sends through sendMessage, as the send button does. DONE or ENTER sends through
        // sendMessage when the text is non-empty and within the limit.
        messageInput!!.setOnEditorActionListener action@ { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage()
                return@action true
            }
            // The length and emptiness checks here use the untrimmed text. Whitespace-only input
            // passes isNotEmpty and reaches sendMessage, which shows the empty-input toast there.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                if (messageInput!!.text.length > maxLength) {
                    Toast.makeText(mContext, "超过最大字数限制", Toast.LENGTH_LONG).show()
                    return@action true
                }
                if (messageInput!!.text.isNotEmpty()) {
                    sendMessage()
                } else {
                    Toast.makeText(mContext, "请输入文字", Toast.LENGTH_LONG).show()
                }
                return@action true
            }
            false
        }
        // Key events on the field are left unconsumed, so editing keys still reach the EditText.
        messageInput?.setOnKeyListener(NoOpKeyListener)
        messageInput?.setOnClickListener {
            // Tapping the field while the emoji panel is selected switches back to the keyboard.
            if (emotionButton?.isSelected!!) {
                toggleEmojiPanel(emotionButton, emojiGridView)
            }
        }
        outsideView = findViewById(R.id.rl_outside_view)
        // Tapping the area outside the input row closes the dialog.
        outsideView!!.setOnClickListener { v ->
            if (v.id != R.id.rl_inputdlg_view) {
                dismiss()
            }
        }
        dlgRllayout!!.addOnLayoutChangeListener { v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int -> //获取当前界面可视部分
            val r = Rect()
            window.decorView.getWindowVisibleDisplayFrame(r)
            //获取屏幕的高度
            val screenHeight = window.decorView.rootView.height
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            val heightDifference = screenHeight - r.bottom
            // A drop to zero after a positive height means the keyboard just closed, so the dialog
            // closes with it unless the emoji panel is open. The check uses the previous height, so the assignment must stay
            // below it.
            if (heightDifference <= 0 && keyboardHeight > 0 && emotionButton?.isSelected != true) {
                dismiss()
            }
            keyboardHeight = heightDifference
        }
        dlgRllayout.setOnClickListener {
            // The keyboard is hidden before dismiss, matching the order used in sendMessage.
            keyboardHelper.hideSoftInput(messageInput!!)
            dismiss()
        }
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only the first back event dismisses, so a held key does not dismiss repeatedly.
                // Returning false leaves the event to the default handling.
                if (event.repeatCount == 0) {
                    dismiss()
                }
            }
            false
        }
        // Starting state: the alternate emoji set is shown and the panel wraps its content,
        // matching the deselected state of toggleEmojiPanel.
        emojiGridView?.loadAlternateEmojis()
        shrinkContentPanel()
        emojiGridView?.setSelectEmojiBlock {
            val index = messageInput?.selectionStart
            val editable = messageInput!!.editableText
            // The picked emoji is inserted at the cursor as a span sized to the field's text size.
            val spannable = EmojiSpanHelper.getEmojiSpannable(context, it.code, messageInput!!.textSize.toInt())
            editable.insert(index!!, spannable)
        }
        emotionButton?.setOnClickListener { v ->
            toggleEmojiPanel(v, emojiGridView)
        }
        bindKeyboardCallbacks()
        bindDeleteButton()
    }

    public override fun show() {
        super.show()
    }

    /**
     * Flips the button's selected state and hides the keyboard first. Selecting waits 300 ms, then
     * expands the panel to the fixed height and shows the delete button. Deselecting reopens the
     * keyboard, hides the outside area during the 100 ms wait, then restores it, loads the
     * alternate set and wraps the panel.
     */
    private fun toggleEmojiPanel(v: View?, emojiGridView: EmojiGridView?) {
        var delayTime: Long = 100
        if (v != null) {
            v.isSelected = !v.isSelected
        }
        keyboardHelper.hideSoftInput(messageInput!!)
        if (v!!.isSelected) {
            delayTime = 300
        } else {
            keyboardHelper.showSoftInput(messageInput!!)
            // The outside area stays hidden until the delayed task restores it, so taps in that
            // gap do not dismiss the dialog.
            outsideView!!.visibility = View.GONE
        }
        v.postDelayed({
            if (v.isSelected) {
                contentPanel!!.visibility = View.VISIBLE
                emojiGridView?.loadDefaultEmojis()
                expandContentPanel()
                deleteButton?.visibility = View.VISIBLE
            } else {
                contentPanel!!.visibility = View.VISIBLE
                outsideView!!.visibility = View.VISIBLE
                emojiGridView?.loadAlternateEmojis()
                shrinkContentPanel()
                deleteButton?.visibility = View.GONE
            }
        }, delayTime)
    }


    private fun expandContentPanel() {
        val layoutParams = contentPanel?.layoutParams
        layoutParams?.height = UIUtils.getDimen(R.dimen.dp_300)
        // The params are reassigned so the view requests a new layout with the changed height.
        contentPanel?.layoutParams = layoutParams
    }

    private fun shrinkContentPanel() {
        val layoutParams = contentPanel?.layoutParams
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentPanel?.layoutParams = layoutParams
    }
}
