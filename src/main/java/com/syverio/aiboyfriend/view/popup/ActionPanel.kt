/*
 * Shows one companion script line in a PopupWindow over an anchor view and closes it on a timer.
 * Callers set the anchor, the info and the layout values through the setters, then call show.
 * While the panel is up, it plays the line's audio, runs a close job in the given scope and sends
 * button taps either to the script LiveData or to the scheme dispatcher. Whenever the popup
 * closes, its dismiss listener cancels the timer, frees the player and reports whether a button
 * caused the close.
 */
package com.syverio.aiboyfriend.view.popup

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.syverio.aiboyfriend.AiBoyFriendManager
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.scheme.SchemeDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Where the panel stands on its anchor's window. */
enum class PopupPosition { WINDOW_CENTER, WINDOW_BOTTOM }

/**
 * onShown comes right after the popup is up and its audio has started. onDismissed comes each time
 * the popup closes.
 */
interface ActionPanelListener {
    /** isActionClick: the panel closed because one of its buttons was tapped. */
    fun onDismissed(isActionClick: Boolean)

    fun onShown()
}

/**
 * What the companion says (a BFActionMsgInfo): its text, read out when it has audio, with a
 * button for each answer. A button whose params hold the next script hands that on; one whose
 * params are a link opens it. The panel closes by itself once the text has been read.
 */
class ActionPanel {
    private var anchor: View? = null
    /**
     * The centre position uses statusBarHeight as its y offset, and the bottom position uses
     * marginBottom.
     */
    private var position = PopupPosition.WINDOW_CENTER
    private var info: IAiBoyFriend.BFActionMsgInfo? = null
    private var statusBarHeight = 0
    /**
     * Only the height is set here; the width comes from the anchor in show.
     */
    private var panelHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    private var marginBottom = 0
    /**
     * Without a scope, no close job starts and the panel stays until a button, hide or dismiss
     * closes it.
     */
    private var scope: CoroutineScope? = null
    /**
     * Receives the next script when a button's params parse to one that has text.
     */
    private var scriptLiveData: MutableLiveData<IAiBoyFriend.BFActionMsgInfo>? = null
    private var onDismiss: (() -> Unit)? = null
    private var popup: PopupWindow? = null
    private var player: MediaPlayer? = null
    private var closeJob: Job? = null
    /**
     * Set by any button tap and reported to onDismissed. Only hide resets it.
     */
    private var actionClicked = false

    fun setAnchorView(view: View) { anchor = view }
    fun setPosition(position: PopupPosition) { this.position = position }
    fun setActionInfo(info: IAiBoyFriend.BFActionMsgInfo?) { this.info = info }
    fun setStatusBarHeight(height: Int) { statusBarHeight = height }
    fun setPanelHeight(height: Int) { panelHeight = height }
    fun setMarginBottom(margin: Int) { marginBottom = margin }
    fun setCoroutineScope(scope: CoroutineScope?) { this.scope = scope }
    fun setActionScriptLiveData(data: MutableLiveData<IAiBoyFriend.BFActionMsgInfo>?) { scriptLiveData = data }
    fun setOnDismissListener(listener: () -> Unit) { onDismiss = listener }

    fun show(listener: ActionPanelListener) {
        // Anchor and info must both be set first. If either is missing, nothing is shown and the
        // listener is not called.
        val view = anchor ?: return
        val msg = info ?: return
        val context = view.context
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.parseColor("#E6FFFFFF"))
            setPadding(40, 30, 40, 30)
        }
        content.addView(TextView(context).apply {
            text = msg.text
            setTextColor(Color.BLACK)
            textSize = 15f
        })
        msg.buttons.forEach { button ->
            content.addView(TextView(context).apply {
                text = button.title
                setTextColor(Color.parseColor("#E55C9A"))
                textSize = 15f
                gravity = Gravity.CENTER
                setPadding(0, 24, 0, 24)
                setOnClickListener { onButton(button) }
            })
        }
        // Matches the anchor's width once it is laid out. A width of 0, for example before layout,
        // falls back to match parent.
        popup = PopupWindow(content, view.width.takeIf { it > 0 } ?: ViewGroup.LayoutParams.MATCH_PARENT, panelHeight).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = false
            // Runs whichever way the popup closes. It cancels the timer, frees the audio, then
            // calls onDismiss before the listener.
            setOnDismissListener {
                closeJob?.cancel()
                player?.release()
                player = null
                onDismiss?.invoke()
                listener.onDismissed(actionClicked)
            }
        }
        val gravity = if (position == PopupPosition.WINDOW_CENTER) Gravity.CENTER else Gravity.BOTTOM
        // With a 60 px bottom margin, for example, the panel sits 60 px above the window's bottom
        // edge.
        popup?.showAtLocation(view, gravity, 0, if (position == PopupPosition.WINDOW_CENTER) statusBarHeight else marginBottom)
        playAudio(msg.audio)
        listener.onShown()
        // Empty text waits msg.intervalMs. Otherwise the wait grows with the text's length: 20
        // characters at 100 ms each give 2000 ms, and the dismiss delay is added on top.
        val readTime = if (msg.text.isEmpty()) msg.intervalMs else msg.text.length * AiBoyFriendManager.aiBFMsgTxtDelayTime
        closeJob = scope?.launch {
            delay(readTime + AiBoyFriendManager.aiBFShowTxtDelayTimeDismiss)
            dismiss()
        }
    }

    private fun onButton(button: IAiBoyFriend.BFActionButton) {
        actionClicked = true
        // Params that are not script JSON leave next null, so a plain link string falls through to
        // the scheme check.
        val next = runCatching { Gson().fromJson(button.params, IAiBoyFriend.BFActionMsgInfo::class.java) }.getOrNull()
        when {
            // A parsed script with text takes priority over the link check. postValue hands it to
            // observers later, on the main thread.
            next?.text != null -> scriptLiveData?.postValue(next)
            button.params.startsWith("handsome://") -> SchemeDispatcher.dispatch(button.params)
        }
        // Every tap closes the panel, even when the params matched neither case.
        dismiss()
    }

    private fun playAudio(url: String?) {
        if (url.isNullOrEmpty()) return
        player = MediaPlayer().apply {
            setOnPreparedListener { it.start() }
            // Returning true keeps the completion listener from firing after an error; the text
            // simply stays up until the timer closes it.
            setOnErrorListener { _, _, _ -> true }
            runCatching {
                setDataSource(url)
                prepareAsync()
            }
        }
    }

    /** Hides the panel as if it was never answered. */
    fun hide() {
        // Cleared before the dismiss so the dismiss listener reports false, even after a tap.
        actionClicked = false
        popup?.dismiss()
    }

    fun dismiss() {
        // Only a popup that is still showing is dismissed, so calling this after the panel has
        // closed does nothing.
        popup?.takeIf { it.isShowing }?.dismiss()
    }
}
