/*
 * Shows a bottom-anchored comment input dialog with an emoji panel and @-mentions, and passes the
 * trimmed text and mention entities to a callback supplied by the caller. The companion show()
 * packs the options into the arguments Bundle, readArguments() copies them into fields at attach
 * time, and onViewCreated wires views, child emoji fragments and listeners in a fixed order. State
 * is shared through a few fields. isAt marks a short mode in which a closing keyboard must not
 * dismiss the dialog, and keyboardHeight carries the covered window height from one layout pass to
 * the next. The visibility of the two emoji containers tells which panel is open. Sending trims
 * the text, checks the length cap, invokes sendCallback and dismisses, and every dismissal invokes
 * dismissCallback with true.
 */
package com.zenmerex.meme.v.d

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.example.memelibs.R
import com.google.gson.JsonParser
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.meme.v.f.MemeFragment
import com.zenmerex.meme.v.f.RecentlyMemeFragment
import com.zenmerex.router.at.IAt
import com.zenmerex.router.loadServer
import com.zenmerex.ui.at.AtEditText
import app.util.ResourceUtils as DimensionUtils
import app.util.AppContextHolder
import app.toast.ToastUtils
import app.util.AppUtils
import app.image2.AppUiUtils as SafeToast
import app.keyboard.KeyboardVisibilityHelper as KeyboardHelper
import app.analytics.GrowingIoHelper as StatisticsTracker
import app.textspan.KeyEventHelper
import app.textspan.SpanBuilder
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

class MeteorInputTextMsgDialogFragment : BaseDialogFragment() {

    companion object {

        /**
         * @param activity       用于显示弹窗的 FragmentManager.
         * @param shareInner     是否使用分享内发送按钮样式.
         * @param showEmotionBtn 进入时是否直接展开表情面板.
         * @param showAt         是否显示@按钮.
         * @param isAt           进入是否直接@.
         * @param sendStrInner       发送按钮字符串.
         * @param sendCallback   发送回调，返回输入内容和@列表.
         * @param dismissCallback 关闭回调.
         * @param commentType    1,2 时上报埋点.
         * @param hintText        输入框hintText
         */
        fun show(
            activity: FragmentManager?,
            shareInner: Boolean = false,
            sendStrInner: String = DimensionUtils.getString(R.string.meteor_send),
            hintText: String? = null,
            showEmotionBtn: Boolean = false,
            showAt: Boolean = true,
            isAt: Boolean = false,
            dismissCallback: ((cancel: Boolean) -> Unit)? = null,
            commentType: Int = 0,
            pageName: String? = null,
            traceInfo: String? = null,
            postId: String? = null,
            sendCallback: ((content: String, entityList: CopyOnWriteArrayList<AtEditText.Entity>?) -> Unit)? = null,
        ) {
            // Nothing is shown when the manager is null or destroyed, and the TAG lookup keeps a
            // second copy from opening while one is already attached.
            if (activity != null && !activity.isDestroyed) {
                if (activity.findFragmentByTag(TAG) == null) {
                    AppUtils.log("MeteorInputTextMsgDialogFragment-------isAt-----$isAt")
                    MeteorInputTextMsgDialogFragment().apply {
                        arguments = Bundle().apply {
                            putBoolean(SHARE_INNER_KEY, shareInner)
                            putBoolean(SHOW_MO_JI_KEY, showEmotionBtn)
                            putBoolean(SHOW_AT_KEY, showAt)
                            putBoolean(SHOW_IS_AT_KEY, isAt)
                            putString(SEND_STR_KEY, sendStrInner)
                            putString(HINT_TEXT_KEY, hintText)
                            putInt(COMMENT_TYPE_KEY, commentType)
                            putString(PAGE_NAME_KEY, pageName)
                            putString(TRACE_INFO_KEY, traceInfo)
                            putString(POST_ID_KEY, postId)
                        }
                        // The callbacks are set on the instance directly, because lambdas are not
                        // put into the arguments Bundle the way the other options are.
                        setSendCallback(sendCallback)
                        setDismissCallback(dismissCallback)
                    }.showAllowingStateLoss(activity, TAG)
                }
            }
        }

        private const val TAG: String = "MeteorInputTextMsgDialogFragment"
        private const val SHARE_INNER_KEY: String = "is_share_inner_key"
        private const val SEND_STR_KEY: String = "send_str_inner_key"
        private const val HINT_TEXT_KEY: String = "hint_text_inner_key"
        private const val SHOW_MO_JI_KEY: String = "is_show_mo_ji_key"
        private const val SHOW_AT_KEY: String = "is_show_at_key"
        private const val SHOW_IS_AT_KEY: String = "is_at_key"
        private const val COMMENT_TYPE_KEY: String = "comment_type_key"
        private const val PAGE_NAME_KEY: String = "page_name_key"
        private const val TRACE_INFO_KEY: String = "trace_info_key"
        private const val POST_ID_KEY: String = "post_id_key"
    }

    /**
     * Holds the difference between the root view height and the visible frame bottom from the
     * previous layout pass, so the layout listener can detect a drop from a positive value to
     * zero.
     */
    private var keyboardHeight = 0
    /**
     * The helper's onHideCallback is set in registerDismissCallback, and it is released in
     * onDetach.
     */
    private var keyboardHelper: KeyboardHelper? = KeyboardHelper()
    private var sendCallback: ((String, CopyOnWriteArrayList<AtEditText.Entity>?) -> Unit)? = null
    private var dismissCallback: ((cancel: Boolean) -> Unit)? = null
    private var sendText: String? = null
    private var hintText: String? = null
    /**
     * Matches a whole bracketed token such as "[ok]" or "[/ok]". Between the brackets it allows
     * one or more letters, digits or characters from the given Unicode range, so "[a b]" and "[]"
     * do not match.
     */
    private val emojiPattern = "\\[/?[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]".toRegex()
    private var memeFragment: MemeFragment? = null
    private var recentlyMemeFragment: RecentlyMemeFragment? = null

    private val memeFragmentTag = "MemeFragment_tag"
    private val recentlyMemeFragmentTag = "RecentlyMemeFragment_tag"
    /**
     * This is nullable because readArguments yields null when there are no arguments, and
     * updateSendButton then falls through to its default branch.
     */
    private var shareInner: Boolean? = false

    /**
     * While this flag is true, WeakDismissCallback ignores keyboard hides and restoreKeyboardState
     * hides the keyboard again. toggleEmojiPanel, the @ button and the mention observer set it,
     * and delayAtState or the input clicks clear it.
     */
    @Volatile
    private var isAt = false
    private var showAt = true

    val logTag = "MeteorInputTextMsgDialogFragment"

    //最大输入字数限制
    private var maxLength: Int = 300

    override fun getTheme(): Int {
        return R.style.SDL_DialogStyle
    }

    /**
     * Arguments are read here so that every field is filled before onCreateView and onViewCreated
     * use them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        readArguments()
    }

    /**
     * Runs on every dismissal, including the one after a successful send, and always reports true
     * to the caller.
     */
    override fun onDismiss(dialog: DialogInterface) {
        dismissCallback?.invoke(true)
        super.onDismiss(dialog)
    }

    /**
     * Outside touches on this dialog run the listener below. It hides the keyboard and schedules a
     * dismiss 50 ms later, and it returns true so the touch is consumed.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return OutsideClickDialog(requireContext(), theme).apply {
            setOutsideClickListener {
                AppUtils.log("$logTag------OutSideClick")
                getScope().launch {
                    hideKeyboard()
                    scheduleDismiss()
                }
                true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_meme_input_text_msg, container, false)

    /**
     * Releases the keyboard helper together with the fragment. The field is not cleared, so any
     * later use goes to the released instance.
     */
    override fun onDetach() {
        super.onDetach()
        keyboardHelper?.release()
    }

    /**
     * Order matters here. setupViews creates the child fragments and sets the initial panel state
     * before the listeners that read that state are attached, and registerDismissCallback comes
     * last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reportCommentExposure()
        setupViews()
        setupInputListeners()
        registerDismissCallback()
    }

    /**
     * getBoolean returns false for a missing key, so isAt and showAt fall back to false when the
     * Bundle lacks them. They keep their field defaults only when arguments is null.
     */
    fun readArguments() {
        shareInner = arguments?.getBoolean(SHARE_INNER_KEY)
        sendText = arguments?.getString(SEND_STR_KEY)
        hintText = arguments?.getString(HINT_TEXT_KEY)
        arguments?.let { isAt = it.getBoolean(SHOW_IS_AT_KEY) }
        arguments?.let { showAt = it.getBoolean(SHOW_AT_KEY) }
    }

    /**
     * Stretches the window to full width, sizes it to its content and pins it to the bottom with a
     * near-transparent dim. Setting attributes again makes the window apply the changes.
     */
    override fun onResume() {
        super.onResume()
        dialog?.window?.apply {
            decorView?.setPadding(0, 0, 0, 0)
            setBackgroundDrawable(ContextCompat.getDrawable(AppContextHolder.get(), R.color.transparent))
            attributes = attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
                dimAmount = 0.05f
            }
        }
        // With outside-cancel turned off, the default Dialog handling no longer cancels on an
        // outside touch, so outside touches reach only the OutsideClickDialog listener.
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Calls the setup steps in a fixed order. A non-null hint argument overwrites the hint that
     * updateSendButton set, showing it as "@ " plus the text.
     */
    fun setupViews() {
        setupInnerSendListener()
        updateSendButton()
        setupFragments()
        restoreKeyboardState()
        hintText?.let { setHintText("@ $it") }
        // Starts in the collapsed state, with the recent-emoji strip visible and the full panel
        // hidden at wrap height. toggleEmojiIfRequired may then switch to the full panel after its
        // delay.
        view?.findViewById<FrameLayout>(R.id.fl_meme_layout)?.visibility = GONE
        view?.findViewById<FrameLayout>(R.id.fl_meme_recently_layout)?.visibility = VISIBLE
        resetMemeLayout()
        toggleEmojiIfRequired()
        view?.findViewById<ImageView>(R.id.emotion_at)?.visibility = if (showAt) VISIBLE else GONE
    }

    fun setupInnerSendListener() {
        view?.findViewById<TextView>(R.id.tv_inner_send)?.setOnClickListener {
            sendComment()
        }
    }

    /**
     * With shareInner true, the text send button replaces the icon and uses sendText, or the
     * default send string when sendText is null. With false, the icon is shown. With null, only
     * the button visibility is set and the hint is left as it was.
     */
    fun updateSendButton() {
        shareInner?.let {
            if (it) {
                view?.findViewById<ImageView>(R.id.iv_confirm)?.visibility = GONE
                view?.findViewById<TextView>(R.id.tv_inner_send)?.visibility = VISIBLE
                view?.findViewById<TextView>(R.id.tv_inner_send)?.apply {
                    text = sendText ?: DimensionUtils.getString(R.string.meteor_send)
                }
                view?.findViewById<AtEditText>(R.id.et_input_message)?.hint = "给好友留言…"
            } else {
                view?.findViewById<ImageView>(R.id.iv_confirm)?.visibility = VISIBLE
                view?.findViewById<TextView>(R.id.tv_inner_send)?.visibility = GONE
                view?.findViewById<AtEditText>(R.id.et_input_message)?.hint = "点赞是喜欢，评论是真爱"
            }
        } ?: run {
            view?.findViewById<ImageView>(R.id.iv_confirm)?.visibility = VISIBLE
            view?.findViewById<TextView>(R.id.tv_inner_send)?.visibility = GONE
        }
    }

    /**
     * Opens the full emoji panel on entry when SHOW_MO_JI_KEY was passed as true, using the same
     * toggle path as a user tap.
     */
    fun toggleEmojiIfRequired() {
        arguments?.let {
            if (it.getBoolean(SHOW_MO_JI_KEY)) {
                view?.findViewById<ImageView>(R.id.emotion_btn)?.let { emotionBtn ->
                    toggleEmojiPanel(emotionBtn)
                }
            }
        }
    }

    /**
     * A selected button means the full panel is open. Each call flips the selection and hides the
     * keyboard right away, while the panel swap happens 200 ms later so the keyboard has time to
     * close.
     */
    private fun toggleEmojiPanel(emotionBtn: View?) {
        emotionBtn?.let { toggleBtn ->
            toggleBtn.isSelected = !toggleBtn.isSelected
            hideKeyboard()
            // Setting at mode here makes WeakDismissCallback skip the keyboard hide caused by the
            // panel switch. delayAtState clears it again about 700 ms later, 200 ms for the post
            // plus 500 ms in the coroutine.
            isAt = true

            // When closing the panel, the keyboard comes back at once and the outside area is
            // hidden until the delayed block makes it visible again.
            if (!toggleBtn.isSelected) {
                showKeyboard()
                view?.findViewById<RelativeLayout>(R.id.rl_outside_view)?.visibility = GONE
            }

            toggleBtn.postDelayed({
                if (toggleBtn.isSelected) {
                    view?.findViewById<FrameLayout>(R.id.fl_meme_layout)?.visibility = VISIBLE
                    view?.findViewById<FrameLayout>(R.id.fl_meme_recently_layout)?.visibility =
                        GONE
                    expandMemeLayout()
                } else {
                    view?.findViewById<RelativeLayout>(R.id.rl_outside_view)?.visibility = VISIBLE
                    view?.findViewById<FrameLayout>(R.id.fl_meme_layout)?.visibility = GONE
                    view?.findViewById<FrameLayout>(R.id.fl_meme_recently_layout)?.visibility =
                        VISIBLE
                    // The recent strip is refreshed each time it becomes visible again, so it can
                    // list emoji chosen in the full panel.
                    recentlyMemeFragment?.refresh()
                    resetMemeLayout()
                }
                delayAtState()
            }, 200)
        }
    }

    /**
     * Each child fragment is created at most once per dialog instance. Deletes from the full panel
     * go to deleteEmojiBeforeCursor, and picks from either panel go to insertEmoji.
     */
    fun setupFragments() {
        if (memeFragment == null) {
            memeFragment = MemeFragment()
            replaceChildFragment(memeFragment, R.id.fl_meme_layout, memeFragmentTag)
        }

        if (recentlyMemeFragment == null) {
            recentlyMemeFragment = RecentlyMemeFragment()
            replaceChildFragment(
                recentlyMemeFragment, R.id.fl_meme_recently_layout, recentlyMemeFragmentTag
            )
        }

        memeFragment?.setOnDelListener(object : MemeFragment.OnDelListener {
            override fun onDelete() {
                deleteEmojiBeforeCursor()
            }
        })

        memeFragment?.setEmoJiClickListener(object : MemeFragment.OnEmoJiClickListener {
            override fun onEmoJiClick(msg: String) {
                insertEmoji(msg)
            }
        })

        recentlyMemeFragment?.setEmoJiClickListener(object : RecentlyMemeFragment.OnEmoJiClickListener {
            override fun onEmoJiClick(msg: String?) {
                insertEmoji(msg)
            }
        })
    }

    /**
     * Adds the fragment when no fragment with this tag exists yet, and replaces it otherwise.
     * State loss is allowed, and nothing happens when the fragment is null or the manager is
     * destroyed.
     */
    fun replaceChildFragment(
        fragment: Fragment?, containerId: Int, tag: String
    ) {
        fragment?.let {
            childFragmentManager?.let { mgr ->
                if (!mgr.isDestroyed) {
                    if (childFragmentManager.findFragmentByTag(tag) == null) {
                        childFragmentManager.beginTransaction().add(containerId, it, tag)
                            .commitAllowingStateLoss()
                    } else {
                        childFragmentManager.beginTransaction().replace(containerId, it, tag)
                            .commitAllowingStateLoss()
                    }
                }
            }
        }
    }

    /**
     * When the emoji panel was not requested, the keyboard opens after 200 ms, or at once in at
     * mode. In at mode it is then hidden straight away, so an entry that starts with @ ends with
     * the keyboard closed.
     */
    fun restoreKeyboardState() {
        getScope().launch {
            arguments?.let {
                if (!it.getBoolean(SHOW_MO_JI_KEY)) {
                    if (!isAtEnabled()) delay(200)
                    showKeyboard()
                }
            }
            if (isAtEnabled()) {
                hideKeyboard()
            }
        }
    }

    /**
     * The 50 ms delay lets the keyboard hide that was started just before go ahead before the
     * dialog goes away.
     */
    fun scheduleDismiss() {
        getScope().launch {
            delay(50)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Only a WeakReference to the fragment is passed to the helper, so the callback does not keep
     * the dismissed fragment reachable.
     */
    fun registerDismissCallback() {
        keyboardHelper?.onHideCallback = (
            WeakDismissCallback(WeakReference(this@MeteorInputTextMsgDialogFragment))
        )
    }

    /**
     * Runs as the keyboard helper's hide callback. It dismisses only when the fragment is still
     * added, the recent strip (not the full panel) is visible, and at mode is off. Hiding the
     * keyboard for the emoji panel or for @ selection therefore leaves the dialog open.
     */
    class WeakDismissCallback(
        private val fragmentRef: WeakReference<MeteorInputTextMsgDialogFragment>
    ) : (Int) -> Unit {

        override fun invoke(confirmState: Int) {
            fragmentRef.get()?.apply {
                if (isAdded) {
                    AppUtils.log("$logTag-----DismissBlock-${isAtEnabled()}")
                    if (view?.findViewById<FrameLayout>(R.id.fl_meme_recently_layout)?.visibility == VISIBLE) {
                        if (!isAtEnabled()) {
                            scheduleDismiss()
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds an emoji span sized to the input's text size and inserts it at the cursor. A null
     * message, a missing context or a negative selectionStart (no cursor) leaves the text
     * unchanged.
     */
    private fun insertEmoji(msg: String?) {
        msg?.let {
            val selectionStart = view?.findViewById<AtEditText>(R.id.et_input_message)?.selectionStart
            val editableText = view?.findViewById<AtEditText>(R.id.et_input_message)?.editableText
            context?.let { curContext ->
                val spannable = SpanBuilder.buildEmojiSpannable(
                    curContext, msg,
                    view?.findViewById<AtEditText>(R.id.et_input_message)?.textSize?.toInt()
                )
                if (selectionStart != null && selectionStart >= 0) {
                    editableText?.insert(selectionStart, spannable)
                }
            }
        }
    }

    /**
     * Deletes one unit before the cursor. For text "hi[ok]" with the cursor at 6, the last "[" is
     * at 2 and "[ok]" matches emojiPattern, so characters 2 to 6 are removed and "hi" is left.
     */
    private fun deleteEmojiBeforeCursor() {
        val selectionStart = view?.findViewById<AtEditText>(R.id.et_input_message)?.selectionStart!!

        if (selectionStart > 0) {
            val editText = view?.findViewById<AppCompatEditText>(R.id.et_input_message)
            val text = editText?.text.toString()

            if (!TextUtils.isEmpty(text)) {
                val beforeCursor = text.substring(0, selectionStart)

                // If the text before the cursor ends with "]" but has no "[" or the bracket text
                // fails the pattern, nothing is deleted. Any other ending removes a single
                // character through KeyEventHelper.
                if (beforeCursor.endsWith("]")) {
                    val startIndex = beforeCursor.lastIndexOf("[")
                    if (startIndex >= 0) {
                        val emotionStr = beforeCursor.substring(startIndex, selectionStart)
                        if (emotionStr.isNotEmpty() && emojiPattern.matches(emotionStr)) {
                            view?.findViewById<EditText>(R.id.et_input_message)?.editableText?.delete(
                                startIndex, selectionStart
                            )
                        }
                    }
                } else {
                    view?.findViewById<AtEditText>(R.id.et_input_message)?.let {
                        KeyEventHelper.deleteLastChar(it)
                    }
                }
            }
        }
    }

    /**
     * Wires the send icon state, the editor actions, the panel toggles, outside clicks, the
     * covered-height tracking, the dialog dismiss hook and finally the @ listeners.
     */
    fun setupInputListeners() {
        view?.findViewById<AtEditText>(R.id.et_input_message)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence, start: Int, count: Int, after: Int
                ) {
                }

                // Every edit first disables the send icon. afterTextChanged enables it again only
                // for non-empty text, so clearing the field leaves it disabled.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    view?.findViewById<ImageView>(R.id.iv_confirm)?.setImageDrawable(
                        DimensionUtils.getDrawable(R.mipmap.meteor_send_no)
                    )
                    view?.findViewById<ImageView>(R.id.iv_confirm)?.isClickable = false
                }

                override fun afterTextChanged(s: Editable) {
                    if (s.isNotEmpty()) {
                        view?.findViewById<ImageView>(R.id.iv_confirm)?.setImageDrawable(
                            DimensionUtils.getDrawable(R.mipmap.meteor_send_ok)
                        )
                        view?.findViewById<ImageView>(R.id.iv_confirm)?.isClickable = true
                        // The toast shows on every edit once the text reaches 300 characters, for
                        // example when each further character is typed.
                        if (s.length >= 300) {
                            ToastUtils.show(DimensionUtils.string(R.string.meteor_comment_length_hit, 300))
                        }
                    }
                }
            })
        }

        // After a send attempt the at mode is cleared, so later keyboard hides can dismiss the
        // dialog again.
        view?.findViewById<ImageView>(R.id.iv_confirm)?.setOnClickListener {
            sendComment()
            setAt(false)
        }

        view?.findViewById<EditText>(R.id.et_input_message)?.setOnEditorActionListener { _, actionId, event ->
            when {
                // The send action closes the dialog without sending. Returning false leaves the
                // event to the default handling.
                actionId == EditorInfo.IME_ACTION_SEND -> {
                    this@MeteorInputTextMsgDialogFragment.dismissAllowingStateLoss()
                    false
                }

                // The length cap is checked on the untrimmed text here, while sendComment checks
                // it again after trimming. Returning true consumes the Done or Enter key even when
                // a toast is shown instead of sending.
                actionId == EditorInfo.IME_ACTION_DONE || (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) -> {
                    view?.findViewById<AtEditText>(R.id.et_input_message)?.let { editText ->
                        val msg = editText.text
                        if (msg != null && msg.length > maxLength) {
                            ToastUtils.show("超过最大字数限制")
                            return@setOnEditorActionListener true
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            keyboardHelper?.hideKeyboard(editText)
                            sendComment()
                        } else {
                            ToastUtils.showText("请输入文字")
                        }
                    }
                    true
                }

                else -> false
            }
        }

        // Tapping the input while the full emoji panel is open closes the panel and brings the
        // keyboard back, and it also ends at mode.
        view?.findViewById<EditText>(R.id.et_input_message)?.setOnClickListener {
            view?.findViewById<ImageView>(R.id.emotion_btn)?.let {
                if (it.isSelected) {
                    toggleEmojiPanel(it)
                }
            }
            setAt(false)
        }

        // Set up outside click behavior
        view?.findViewById<RelativeLayout>(R.id.rl_outside_view)?.apply {
            setOnClickListener {
                AppUtils.log("$logTag---rl_outside_view----")
                if (it.id != R.id.rl_input_dlg_view) {
                    getScope().launch {
                        hideKeyboard()
                        scheduleDismiss()
                    }
                }
            }
            // Tracks how much of the window is covered from below. With a root height of 2000 and
            // a visible bottom of 1200, diff is 800. If a later pass gives diff 0 while the stored
            // value is 800, the dialog dismisses, and diff is then stored for the next pass.
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                    oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    val r = Rect()
                    dialog?.apply {
                        window?.decorView?.getWindowVisibleDisplayFrame(r)
                        val height = window?.decorView?.rootView?.height ?: 0
                        val diff = height - r.bottom
                        if (diff <= 0 && keyboardHeight > 0) {
                            dismissAllowingStateLoss()
                        }
                        keyboardHeight = diff
                    }
                }
            })
        }

        // Set up click listeners
        view?.findViewById<LinearLayout>(R.id.rl_input_dlg_view)?.setOnClickListener {
            hideKeyboard()
            this@MeteorInputTextMsgDialogFragment.dismissAllowingStateLoss()
        }

        // The emoji button is the only control that toggles the panel directly. The input click
        // and toggleEmojiIfRequired go through the same toggleEmojiPanel.
        view?.findViewById<ImageView>(R.id.emotion_btn)?.apply {
            setOnClickListener {
                toggleEmojiPanel(it)
            }
        }

        // Set up dismiss listener
        dialog?.apply {
            // Hides the keyboard and resets the stored height before forwarding to the fragment's
            // onDismiss, which calls dismissCallback.
            setOnDismissListener {
                hideKeyboard()
                keyboardHeight = 0
                this@MeteorInputTextMsgDialogFragment.onDismiss(it)
            }
        }

        // Set up @ listeners
        setupAtListeners()
    }

    /**
     * The @ button and typing "@" in the input (when showAt is true) both call startAtFollow on
     * the IAt service. The chosen user comes back through the atFollowUserId observer below.
     */
    fun setupAtListeners() {
        // Click listener for "@" button
        view?.findViewById<ImageView>(R.id.emotion_at)?.setOnClickListener {
            hideKeyboard()
            loadServer(IAt::class.java).startAtFollow()
            // Turns on at mode so that the keyboard hide just before it does not dismiss the
            // dialog while the user is picking someone.
            setAt(true)
        }

        loadServer(IAt::class.java).atFollowUserId()
            .observe(viewLifecycleOwner, object : Observer<Pair<String, String>?> {
                override fun onChanged(value: Pair<String, String>?) {
                    value?.let {
                        AppUtils.log("$logTag-----atFollowUserId")

                        // Null values are skipped by the let above. That matters because each
                        // handled value is answered with postValue(null) further down.
                        val (userId, userName) = value

                        if (userId.isNotEmpty() && userName.isNotEmpty()) {
                            view?.findViewById<AtEditText>(R.id.et_input_message)?.apply {
                                // 原来的 @文字 内容
                                val orgStart = text.toString().run {
                                    // The mention replaces a trailing "@" that the user typed. For
                                    // "hello@" and the name "Tom", orgStart is 5 and orgEnd is 5 +
                                    // 3 + 1 = 9. For "hi" without a trailing "@", they are 2 and
                                    // 6.
                                    if (this.endsWith("@")) {
                                        if (this.isNotEmpty()) this.length - 1 else 0
                                    } else this.length
                                }
                                val userNameAppend = "$userName  "
                                val orgEnd = orgStart + userNameAppend.trim().length + 1
                                AppUtils.log("---addAtContent--start--$orgStart")
                                AppUtils.log("---addAtContent--end--$orgEnd")

                                addAt(
                                    userId, userNameAppend, orgStart.toString(), orgEnd.toString()
                                )

                                // 控制键盘显示隐藏
                                if (view?.findViewById<FrameLayout>(R.id.fl_meme_layout)?.let { it.visibility != VISIBLE } == true) {
                                    // The keyboard comes back only when the full emoji panel is
                                    // hidden, so a mention added while the panel is open does not
                                    // cover it.
                                    keyboardHelper?.showKeyboard(this)
                                }
                            }
                        } else {
                            view?.findViewById<AtEditText>(R.id.et_input_message)?.apply {
                                // 控制键盘显示隐藏
                                if (view?.findViewById<FrameLayout>(R.id.fl_meme_layout)?.let { it.visibility != VISIBLE } == true) {
                                    keyboardHelper?.showKeyboard(this)
                                }
                            }
                        }
                        // Posting null clears the delivered pair, so the same selection is not
                        // inserted again when the observer is delivered the value later.
                        loadServer(IAt::class.java).atFollowUserId()
                            .postValue(null)
                        // At mode is cleared 500 ms later, after the keyboard changes caused by
                        // the selection have settled.
                        delayAtState()
                    }
                }
            })

        view?.findViewById<AtEditText>(R.id.et_input_message)
            ?.setOnAtInputListener(object : AtEditText.OnAtInputListener {
                override fun onAtClick() {
                    if (isShowAtEnabled()) {
                        loadServer(IAt::class.java).startAtFollow()
                    }
                }
            })
    }

    /**
     * Fixes the full emoji panel at the dp_300 dimension, and resetMemeLayout returns it to wrap
     * height. Assigning layoutParams again makes the view take the new height.
     */
    private fun expandMemeLayout() {
        // Helper method to expand meme layout
        val lp = view?.findViewById<FrameLayout>(R.id.fl_meme_layout)?.layoutParams
        lp?.height = DimensionUtils.getDimen(R.dimen.dp_300)
        view?.findViewById<FrameLayout>(R.id.fl_meme_layout)?.layoutParams = lp
    }

    private fun resetMemeLayout() {
        // Helper method to reset meme layout
        val lp = view?.findViewById<FrameLayout>(R.id.fl_meme_layout)?.layoutParams
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        view?.findViewById<FrameLayout>(R.id.fl_meme_layout)?.layoutParams = lp
    }

    /**
     * Trims the text, treating every character up to the space as whitespace, so "  hi \n" becomes
     * "hi". Text longer than maxLength shows a toast and returns with the input untouched.
     */
    private fun sendComment() {
        val comment =
            view?.findViewById<AtEditText>(R.id.et_input_message)?.text.toString().trim { it <= ' ' }
        if (comment.length > maxLength) {
            ToastUtils.show("超过最大字数限制$maxLength")
            return
        }
        // Non-empty text is passed to sendCallback with the input's atListV2, then the keyboard
        // hides and the dialog dismisses. Empty text shows a toast instead. In both cases the
        // input is reset and cleared below.
        if (!TextUtils.isEmpty(comment)) {
            sendCallback?.invoke(
                comment,
                view?.findViewById<AtEditText>(R.id.et_input_message)?.atListV2
            )
            hideKeyboard()
            view?.findViewById<EditText>(R.id.et_input_message)?.setText("")
            dismissAllowingStateLoss()
        } else {
            val toast = Toast.makeText(AppContextHolder.get(), "请输入文字", Toast.LENGTH_LONG)
            SafeToast.showSafely(toast)
        }
        view?.findViewById<AtEditText>(R.id.et_input_message)?.reset()
        view?.findViewById<EditText>(R.id.et_input_message)?.setText("")
    }

    private fun showKeyboard() {
        AppUtils.log("$logTag-----showKeyboard-${isAt}")
        view?.findViewById<AtEditText>(R.id.et_input_message)?.apply {
            keyboardHelper?.showKeyboard(this)
        }
    }

    private fun hideKeyboard() {
        AppUtils.log("$logTag-----hideKeyboard-${isAt}")
        view?.findViewById<AtEditText>(R.id.et_input_message)?.apply {
            keyboardHelper?.hideKeyboard(this)
        }
    }

    //主动延时后改变@状态，避免误触关闭界面
    private fun delayAtState() {
        // Clears at mode in a coroutine after 500 ms, on the scope returned by getScope.
        getScope().launch {
            delay(500)
            setAt(false)
        }
    }

    /**
     * Sends outside touches to a single listener whose return value decides whether the touch is
     * consumed. A dialog that is not showing uses the default handling.
     */
    class OutsideClickDialog(context: Context, theme: Int) : Dialog(context, theme) {
        private var outsideClickListener: (() -> Boolean)? = null

        fun setOutsideClickListener(listener: (() -> Boolean)?) {
            this.outsideClickListener = listener
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (!isShowing) return super.onTouchEvent(event)

            // A touch counts as outside either when it is an ACTION_UP outside the slop bounds or
            // when it arrives as ACTION_OUTSIDE. In both cases, if the listener returns false, the
            // touch falls through to Dialog.onTouchEvent.
            if (event.action == MotionEvent.ACTION_UP && isOutsideTouch(context, event)) {
                outsideClickListener?.let { listener ->
                    if (listener.invoke()) return true
                }
            } else if (event.action == MotionEvent.ACTION_OUTSIDE) {
                outsideClickListener?.let { listener ->
                    if (listener.invoke()) return true
                }
            }
            return super.onTouchEvent(event)
        }

        // 判断是否点击了窗口外部
        fun isOutsideTouch(context: Context, event: MotionEvent): Boolean {
            // The bounds are widened by the window touch slop. With a slop of 16 and a decor width
            // of 1080, x = -20 or x = 1100 counts as outside, while x = -10 does not.
            val x = event.x.toInt()
            val y = event.y.toInt()
            val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
            val decor = window!!.decorView
            return x < -slop || y < -slop || x > decor.width + slop || y > decor.height + slop
        }

        override fun setCanceledOnTouchOutside(cancel: Boolean) {
            super.setCanceledOnTouchOutside(cancel)
        }
    }

    /**
     * Reports an exposure event only for comment type 1 ("comment_content") or 2 ("comment_post").
     * The page name and post id are added when present, and the trace string is parsed as JSON
     * with Gson before it is passed along.
     */
    fun reportCommentExposure() {
        val eventId = when {
            arguments?.getInt(COMMENT_TYPE_KEY) == 1 -> "comment_content"

            arguments?.getInt(COMMENT_TYPE_KEY) == 2 -> "comment_post"

            else -> null
        }

        eventId?.let {
            val params = mutableMapOf<String, String>()
            arguments?.getString(PAGE_NAME_KEY)?.let {
                params["page_name"] = it
            }
            arguments?.getString(POST_ID_KEY)?.let {
                params["post_id"] = it
            }
            val traceInfo = arguments?.getString(TRACE_INFO_KEY)?.let {
                JsonParser().parse(it)
            }
            StatisticsTracker.trackPage(it, null, traceInfo, params)
        }
    }

    fun setSendCallback(callback: ((String, CopyOnWriteArrayList<AtEditText.Entity>?) -> Unit)?) {
        sendCallback = callback
    }

    fun setDismissCallback(callback: ((cancel: Boolean) -> Unit)?) {
        dismissCallback = callback
    }

    fun setHintText(hint: String) {
        view?.findViewById<AtEditText>(R.id.et_input_message)?.hint = hint
    }

    /**
     * Writes the at-mode flag that WeakDismissCallback and restoreKeyboardState read when deciding
     * whether a keyboard hide may close the dialog.
     */
    fun setAt(at: Boolean) {
        isAt = at
    }

    fun isAtEnabled(): Boolean {
        return isAt
    }

    fun isShowAtEnabled(): Boolean {
        return showAt
    }
}
