/*
 * Shows a two-button prompt dialog and reports which button was pressed. The title and the two
 * button labels travel as fragment arguments. Callers go through showFromFragment or
 * showFromActivity, which do nothing when a fragment with the given tag already exists. Otherwise
 * they fill a DeleteDialogBuilder, and its buildArguments writes the three strings under the
 * companion keys. Once the view exists, bindPromptText reads those keys back and
 * bindClickListeners wires both buttons to notifyListeners. notifyListeners dismisses the dialog,
 * then calls each MeteorClickListener it can reach: the target fragment, the host activity and the
 * one passed to the setter.
 */
package com.zenmerex.base.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zenmerex.base.dialog.core.DialogBuilder as FragmentDialogBuilder
import app.util.StatusBarUtils
import com.zenmerex.base.R
import com.zenmerex.base.dialog.core.BaseDialogFragment
import com.zenmerex.base.dialog.core.BaseDialogFragment.ContentViewBuilder

class MeteorDeleteDialogFragment : BaseDialogFragment() {

    /**
     * Set in onAttach, so it is valid only from attach onward; buildContent, onCreateDialog and
     * onStart all read it.
     */
    private lateinit var mActivity: Activity
    /**
     * Held only in this field, not in the arguments, so it is not restored when the system
     * recreates the fragment; target fragment and activity listeners are looked up fresh at each
     * click instead.
     */
    private var clickListener: MeteorClickListener? = null

    override fun buildContent(builder: ContentViewBuilder): ContentViewBuilder {
        // Inflated with no parent; BaseDialogFragment.onCreateView then places this view inside
        // the sdl_custom container of the common dialog layout.
        val view = LayoutInflater.from(mActivity).inflate(
            getLayoutId(), null
        )
        builder.setCustomView(view)
        return builder
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the fragment is attached to a context that is not an
        // Activity.
        mActivity = context as Activity
    }

    /**
     * Replaces the base onCreateDialog without calling it, so the resolved SDL theme, the
     * cancelable_oto flag and the base onShow listener are not applied to this dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setupDialog()
        return Dialog(mActivity, R.style.SDL_DialogStyle).apply {
            setOnShowListener {
                StatusBarUtils.setStableLayout(activity)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart, so the dialog already exists; when it has no window nothing is
        // resized.
        val window = dialog?.window
        window?.let {
            // The transparent window background lets the layout draw its own shape; MATCH_PARENT
            // width with WRAP_CONTENT height stretches the dialog across the screen while sizing
            // it to its content.
            it.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.color.transparent))
            val layoutParams = it.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = layoutParams
        }
        // Sets the same status-bar action as onCreateDialog, replacing that listener on this
        // dialog.
        dialog?.setOnShowListener {
            StatusBarUtils.setStableLayout(activity)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Texts are bound before click handlers; both look views up through requireView, which
        // works only from onViewCreated onward.
        bindPromptText()
        bindClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupDialog() {

    }

    private fun dismissIfAdded() {
        // Skips dismissal once the fragment is no longer added; the state-loss variant lets a
        // click dismiss even after the host has saved its state.
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    fun setMIOnMeteorClickListener(listener: MeteorClickListener?) {
        clickListener = listener
    }

    fun getMIOnMeteorClickListener(): MeteorClickListener? {
        return clickListener
    }


    /**
     * Yields the target fragment and the host activity when they implement MeteorClickListener,
     * target first.
     */
    private fun getClickListeners(): List<MeteorClickListener> {
        return getListeners(MeteorClickListener::class.java)
    }


    /**
     * Dismisses first, then notifies; a host that implements the interface and was also passed to
     * the setter receives the call twice.
     */
    private fun notifyListeners(clickType: Boolean) {
        dismissIfAdded()
        for (i in getClickListeners()) {
            i.onDeleteConfirmed(clickType)
        }
        getMIOnMeteorClickListener()?.onDeleteConfirmed(clickType)
    }


    private fun bindPromptText() {
        // getString with a default returns the default only when the key is missing or maps to
        // null; with no arguments at all the text becomes null.
        requireView().findViewById<TextView>(R.id.tv_delete_title).text =
            arguments?.getString(ARG_PROMPT_STR, getString(R.string.meteor_clear_cache_title))
        requireView().findViewById<TextView>(R.id.tv_delete_cancel).text =
            arguments?.getString(ARG_LEFT_ACTION_STR, getString(R.string.meteor_cancel))
        requireView().findViewById<TextView>(R.id.tv_delete_confirm).text =
            arguments?.getString(ARG_RIGHT_ACTION_STR, getString(R.string.meteor_clear))
    }


    private fun bindClickListeners() {
        requireView().findViewById<TextView>(R.id.tv_delete_cancel).setOnClickListener {
            notifyListeners(true)
        }
        requireView().findViewById<TextView>(R.id.tv_delete_confirm).setOnClickListener {
            notifyListeners(false)
        }
    }

    private fun getLayoutId(): Int {
        return R.layout.fragment_meteor_delete_layout
    }

    companion object {
        /**
         * These keys are shared by DeleteDialogBuilder.buildArguments and bindPromptText, so both
         * sides must use the same names.
         */
        private const val ARG_PROMPT_STR = "promptStr"
        private const val ARG_LEFT_ACTION_STR = "leftActionStr"
        private const val ARG_RIGHT_ACTION_STR = "rightActionStr"

        fun createBuilder(
            context: Context?,
            fragmentManager: FragmentManager
        ): DeleteDialogBuilder {
            return DeleteDialogBuilder(
                context,
                fragmentManager,
                MeteorDeleteDialogFragment::class.java
            )
        }

        fun showFromFragment(
            mFragment: Fragment,
            requestCode: Int,
            mFragmentFlag: String,
            promptTitleStr: String,
            leftActionStr: String,
            rightActionStr: String
        ) {
            // The same tag is passed to show below, so a second call while the dialog is still
            // registered under that tag returns without showing another one.
            val rManager = mFragment.parentFragmentManager.findFragmentByTag(mFragmentFlag)
            if (rManager != null) return
            val rBuilder = createBuilder(mFragment.context, mFragment.parentFragmentManager)
            (rBuilder.setTargetFragment(mFragment, requestCode) as DeleteDialogBuilder?)?.let {
                it.setPromptText(promptTitleStr)
                it.setLeftActionText(leftActionStr)
                it.setRightActionText(rightActionStr)
                it.show(mFragmentFlag)
            }
        }

        fun showFromActivity(
            mFragmentActivity: FragmentActivity,
            mFragmentFlag: String,
            promptTitleStr: String,
            leftActionStr: String,
            rightActionStr: String
        ) {
            val rManager =
                mFragmentActivity.supportFragmentManager.findFragmentByTag(mFragmentFlag)
            if (rManager != null) return
            // No target fragment is set here, so button callbacks reach the activity only if it
            // implements MeteorClickListener.
            createBuilder(
                mFragmentActivity,
                mFragmentActivity.supportFragmentManager
            ).let {
                it.setPromptText(promptTitleStr)
                it.setLeftActionText(leftActionStr)
                it.setRightActionText(rightActionStr)
                it.show(mFragmentFlag)
            }
        }
    }

    interface MeteorClickListener{
        /**
         * clickType is true when the left (cancel) button was tapped and false for the right
         * (confirm) button.
         */
        fun onDeleteConfirmed(clickType: Boolean)
    }

    class DeleteDialogBuilder(
        context: Context?, fragmentManager: FragmentManager,
        clazz: Class<out DialogFragment?>?
    ) : FragmentDialogBuilder(context, fragmentManager, clazz) {
        private var promptStr = ""
        private var leftActionStr = ""
        private var rightActionStr = ""

        /**
         * All three keys are always written, whether or not the matching setter was called.
         */
        override fun buildArguments(): Bundle {
            val args = Bundle()
            args.putString(ARG_PROMPT_STR, promptStr)
            args.putString(ARG_LEFT_ACTION_STR, leftActionStr)
            args.putString(ARG_RIGHT_ACTION_STR, rightActionStr)
            return args
        }

        /**
         * Returns this builder unchanged; no other work happens at build time.
         */
        override fun build(): FragmentDialogBuilder {
            return asBuilder()
        }

        fun asBuilder(): DeleteDialogBuilder {
            return this
        }

        /**
         * Each setter stores its text and returns this builder so calls can be chained.
         */
        fun setPromptText(promptStr: String): DeleteDialogBuilder {
            this.promptStr = promptStr
            return this
        }

        fun setLeftActionText(leftActionStr: String): DeleteDialogBuilder {
            this.leftActionStr = leftActionStr
            return this
        }

        fun setRightActionText(rightActionStr: String): DeleteDialogBuilder {
            this.rightActionStr = rightActionStr
            return this
        }
    }
}
