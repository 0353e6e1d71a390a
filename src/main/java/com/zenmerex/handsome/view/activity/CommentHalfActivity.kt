/*
 * Shows a comment panel for one content item, taking the content id and starting comment count
 * from the launching intent. It passes the id to the layout's CommentGroupFragment and keeps the
 * title in step with the fragment's count LiveData. Text typed into an InputTextMsgDialog is
 * posted to the fragment's send-text LiveData. Reply dialogs open when the fragment emits a
 * comment item or selection.
 */
package com.zenmerex.handsome.view.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.dialog.InputTextMsgDialog
import com.zenmerex.handsome.view.fragment.CommentGroupFragment
import common.app.ext.launchIO
import common.app.ui.comment.model.CommentItem
import common.utils.activity.ActivityCleanup

class CommentHalfActivity: AppCompatActivity() {

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_half)

        // The cast throws if the layout holds no fragment with this id or it is another type;
        // setContentView must run first.
        val fragment = supportFragmentManager.findFragmentById(R.id.comment_group_fragment) as CommentGroupFragment

        fragment.arguments = Bundle().apply {
            // A missing extra is stored as a null string.
            putString("contentid", intent.getStringExtra("contentid"))
        }

        setupCommentCount(fragment)

        bindClickListeners(fragment)

        observeViewModel(fragment)
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, not only when the activity finishes.
        ActivityCleanup.release(this)
    }

    fun setupCommentCount(fragment: CommentGroupFragment){
        // An absent extra gives 0, so the title reads a count of zero.
        val commentCount = intent.getIntExtra("comment_count", 0)
        val title: TextView = findViewById(R.id.textView)
        title.text = getString(R.string.meteor_comment_count, commentCount)
        // No observer is registered yet; when observeViewModel subscribes, LiveData delivers this
        // value and the title is set again with the same count.
        fragment.getCommentCountLiveData().value = commentCount
    }

    fun bindClickListeners(b: CommentGroupFragment){
        findViewById<RelativeLayout>(R.id.send_comment_trgger_btn).setOnClickListener {
            showInputDialog(b)
        }

        findViewById<ImageView>(R.id.dismiss_iv).setOnClickListener {
            this.finish()
        }

        // Tapping the root layout closes the panel just like the dismiss icon.
        findViewById<RelativeLayout>(R.id.comment_root_kc).setOnClickListener {
            this.finish()
        }
    }

    fun observeViewModel(b: CommentGroupFragment) {
        b.getCommentItemLiveData().observe(this, Observer<CommentItem> {
            it ?: return@Observer
            val item = it.getComment()
            // If getComment returns null, the safe call yields null and the non-null assertion
            // throws, so every item must carry a comment with an author.
            val nickname = item?.author!!.nickname

            var dialog = InputTextMsgDialog(this, R.style.dialog_center)
            dialog.setmOnTextSendListener(object : InputTextMsgDialog.OnTextSendListener {
                override fun onTextSend(msg: String?) {
                    launchIO {
                        // postValue is needed because launchIO runs off the main thread, where
                        // setValue is not allowed.
                        b.getSendTextLiveData().postValue(msg)
                    }
                }

                override fun dismiss() {
                }
            })
            dialog.setInputHint("@ $nickname")
            dialog.show()
        })

        b.getCommentSelectionLiveData().observe(this, Observer<CommentGroupFragment.CommentSelection> {
            it ?: return@Observer

            val item = it.getComment()
            // Unlike the comment item path, no null check is made on the selection's comment or
            // author.
            val name = item.author.nickname

            var dialog = InputTextMsgDialog(this, R.style.dialog_center)
            dialog.setmOnTextSendListener(object : InputTextMsgDialog.OnTextSendListener{
                override fun onTextSend(msg: String?) {
                    launchIO {
                        b.getSendTextLiveData().postValue(msg)
                    }
                }

                override fun dismiss() {
                }
            })

            dialog.setInputHint("@ $name")
            dialog.show()
        })

        b.getCommentCountLiveData().observe(this, Observer<Int> {
            val title: TextView = findViewById(R.id.textView)
            title.text = getString(R.string.meteor_comment_count, it)
        })
    }

    /**
     * Each sent message is posted the same way as in the reply dialogs, and dismiss does nothing.
     */
    class CommentSendListener(val fragment: CommentGroupFragment): InputTextMsgDialog.OnTextSendListener{
        override fun onTextSend(msg: String?) {
            launchIO {
                fragment.getSendTextLiveData().postValue(msg)
            }
        }

        override fun dismiss() {
        }
    }

    /**
     * This dialog sets no hint, so its text is not addressed to a particular author.
     */
    fun showInputDialog(fragment: CommentGroupFragment) {
        val dialog = InputTextMsgDialog(this, R.style.dialog_center)
        dialog.setmOnTextSendListener(CommentSendListener(fragment))
        dialog.show()
    }

}
