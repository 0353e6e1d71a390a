/*
 * A toggle widget that shows or hides a send button and swaps the toggle icon between open and
 * closed images. Tapping the toggle flips state. The state setter updates both views, notifies
 * triggerChange, then stores the value and copies it to FullContentController.globalTriggerState.
 * Both views are bound in onFinishInflate, so state must not be set before inflation finishes.
 */
package com.zenmerex.handsome.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.chat.switchmap.FullContentController
import com.zenmerex.handsome.R

class BarrageSendTrigger(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    var triggerChange: ((TriggerState) -> Unit)? = null

    var sendTriggerClick: (() -> Unit)? = null

    lateinit var sendBtn: View
    lateinit var trigerBtn: ImageView

    /**
     * The initial CLOSE does not run the setter, so the views keep their inflated look until state
     * is first assigned.
     */
    var state: TriggerState = TriggerState.CLOSE
        set(value) {
            when (value) {
                TriggerState.OPEN -> {
                    sendBtn.visibility = View.VISIBLE
                    trigerBtn.setImageResource(R.drawable.ic_barrage_open)
                }
                TriggerState.CLOSE -> {
                    sendBtn.visibility = View.GONE
                    trigerBtn.setImageResource(R.drawable.ic_barrage_close)
                }
            }
            // The listener runs before field is assigned, so reading state inside triggerChange
            // still gives the old value.
            triggerChange?.invoke(value)
            field = value

            FullContentController.globalTriggerState = value
        }

    enum class TriggerState {
        OPEN, CLOSE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        sendBtn = findViewById(R.id.send_barrage_btn)
        trigerBtn = findViewById(R.id.trigger_barrage_btn)
        trigerBtn.setOnClickListener {
            state = if (state == TriggerState.CLOSE) TriggerState.OPEN else TriggerState.CLOSE
        }
        sendBtn.setOnClickListener {
            sendTriggerClick?.invoke()
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // The send button is clickable only while the whole widget is VISIBLE. Its own visibility
        // always follows state, whatever visibility is passed in.
        sendBtn.isClickable = visibility == View.VISIBLE
        sendBtn.visibility = if (state == TriggerState.OPEN) View.VISIBLE else View.GONE
    }

}
