/*
 * Shows a confirmation dialog with a title and two text actions, set up through PromptBuilder,
 * which carries its three strings to the fragment in the arguments Bundle. The companion helpers
 * show it under a tag only when no fragment with that tag is already in the manager. Once shown,
 * onAttach keeps the activity, onCreateDialog builds a plain Dialog with the dialog style, onStart
 * stretches the window to full width, and onViewCreated fills the texts and wires the clicks.
 * Either click dismisses the dialog and reports to every DismissListener returned by getListeners,
 * passing true for the left action and false for the right.
 */
package com.zenmerex.account.view.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zenmerex.base.dialog.core.DialogBuilder
import com.zenmerex.account.R
import com.zenmerex.base.dialog.core.BaseDialogFragment

class MeteorPromptDialogFragment : BaseDialogFragment() {

    /**
     * Set in onAttach by casting the context; buildContent, onCreateDialog and onStart all read
     * it, so they depend on attachment having happened first and on the host being an Activity.
     */
    lateinit var mActivity: Activity

    override fun buildContent(contentViewBuilder: ContentViewBuilder): ContentViewBuilder {
        // Inflated with a null parent, so no container's layout params are applied to the root
        // view.
        val contentView: View = LayoutInflater.from(mActivity).inflate(
            getLayoutId(),
            null
        )
        contentViewBuilder?.setCustomView(contentView)
        return contentViewBuilder!!
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as Activity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        initDialog()
        return Dialog(mActivity, R.style.SDL_DialogStyle)
    }

    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        val window = dialog!!.window
        // dialog and window are asserted non-null, so this runs only once the dialog exists; the
        // transparent drawable replaces the window's default background.
        window!!.setBackgroundDrawable(
            ContextCompat.getDrawable(
                mActivity,
                R.color.transparent
            )
        )
        // MATCH_PARENT width with WRAP_CONTENT height makes the dialog span the screen width and
        // only as tall as its content.
        val layoutParams: WindowManager.LayoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTexts(view)
        bindClicks(view)
    }

    private fun dismissSafely() {
        // Dismissal is attempted only while the fragment is added, so a click that arrives after
        // removal does nothing here.
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    private fun bindTexts(view: View) {
        val promptTitle = view.findViewById<TextView>(R.id.tv_clear_cache_title)
        // The resource fallback is used only when the key is absent; buildArguments always puts
        // all three keys, so a Bundle it built gives an empty string for a field the builder never
        // set.
        promptTitle.text = arguments?.getString("promptStr", getString(R.string.meteor_clear_cache_title))
        val leftAction = view.findViewById<TextView>(R.id.tv_clear_cache_cancel)
        leftAction.text = arguments?.getString("leftActionStr", getString(R.string.meteor_cancel))
        val rightAction = view.findViewById<TextView>(R.id.tv_clear_cache_confirm)
        rightAction.text = arguments?.getString("rightActionStr", getString(R.string.meteor_clear))
    }

    private fun bindClicks(view: View) {
        val cancel = view.findViewById<TextView>(R.id.tv_clear_cache_cancel)
        // The cancel view reports forceCancel as true and the confirm view reports false.
        cancel.setOnClickListener { notifyListeners(true) }
        val confirm = view.findViewById<TextView>(R.id.tv_clear_cache_confirm)
        confirm.setOnClickListener { notifyListeners(false) }
    }

    /**
     * Looked up through getListeners on every read, so the set of listeners is resolved at click
     * time.
     */
    private val listeners: List<MeteorPromptDialogFragment.DismissListener>
        get() = getListeners(MeteorPromptDialogFragment.DismissListener::class.java)

    fun getLayoutId(): Int {
        return R.layout.fragment_meteor_prompt_layout
    }

    private fun notifyListeners(forceCancel: Boolean) {
        // Dismissal is requested before any listener runs, and every listener gets the same flag.
        dismissSafely()
        for (listener in listeners) {
            listener.onDismiss(forceCancel)
        }
    }

    fun initDialog() {}

    interface DismissListener {
        fun onDismiss(forceCancel: Boolean)
    }

    companion object {
        fun newBuilder(context: Context?, fragmentManager: FragmentManager): MeteorPromptDialogFragment.PromptBuilder {
            return MeteorPromptDialogFragment.PromptBuilder(context, fragmentManager, MeteorPromptDialogFragment::class.java)
        }

        fun showFromFragment(
            mFragment: Fragment,
            mFragmentRequestCode: Int,
            mFragmentFlag: String,
            promptTitleStr: String,
            leftActionStr: String,
            rightActionStr: String
        ) {
            val manager = mFragment.parentFragmentManager
            // The tag check stops a second copy being shown while one with the same tag is in the
            // manager; the safe calls stop the chain if setTargetFragment returns null.
            if (manager.findFragmentByTag(mFragmentFlag) == null) {
                (newBuilder(mFragment.context, manager)
                    .setTargetFragment(mFragment, mFragmentRequestCode) as PromptBuilder?)?.setPromptTitle(promptTitleStr)
                    ?.setLeftAction(leftActionStr)?.setRightAction(rightActionStr)
                    ?.show(mFragmentFlag)
            }
        }

        fun showFromActivity(
            mFragmentActivity: FragmentActivity,
            mFragmentFlag: String,
            promptTitleStr: String,
            leftActionStr: String,
            rightActionStr: String
        ) {
            val manager = mFragmentActivity.supportFragmentManager
            if (manager.findFragmentByTag(mFragmentFlag) == null) {
                // Same tag check as showFromFragment, but with no target fragment, using the
                // activity's supportFragmentManager.
                newBuilder(mFragmentActivity, manager)
                    .setPromptTitle(promptTitleStr)
                    .setLeftAction(leftActionStr)
                    .setRightAction(rightActionStr)
                    .show(mFragmentFlag)
            }
        }
    }

    class PromptBuilder(context: Context?, fragmentManager: FragmentManager, targetClass: Class<*>?) : DialogBuilder(context, fragmentManager, targetClass) {
        /**
         * The empty-string defaults go into the Bundle unchanged when a setter is not called.
         */
        private var promptTitle: String = ""
        var leftAction: String = ""
        var rightAction: String = ""

        fun setPromptTitle(promptStr: String): MeteorPromptDialogFragment.PromptBuilder {
            promptTitle = promptStr
            return this
        }

        fun setLeftAction(leftActionStr: String): MeteorPromptDialogFragment.PromptBuilder {
            leftAction = leftActionStr
            return this
        }

        fun setRightAction(rightActionStr: String): MeteorPromptDialogFragment.PromptBuilder {
            rightAction = rightActionStr
            return this
        }

        /**
         * These keys must match the ones bindTexts reads from the arguments.
         */
        override fun buildArguments(): Bundle {
            val b = Bundle()
            b.putString("promptStr", promptTitle)
            b.putString("leftActionStr", leftAction)
            b.putString("rightActionStr", rightAction)
            return b
        }

        /**
         * build returns this same builder with no further setup; create only returns it typed as
         * DialogBuilder.
         */
        override fun build(): PromptBuilder {
            return this
        }

        fun create(): DialogBuilder {
            return build()
        }
    }
}
