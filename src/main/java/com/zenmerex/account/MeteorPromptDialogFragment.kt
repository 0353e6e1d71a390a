/*
 * Shows a two-button prompt dialog with a title and left and right action labels, and reports
 * which button was tapped to registered listeners. Callers use showInFragment or showInActivity,
 * which fill a PromptBuilder whose createArguments bundle carries the three texts under the keys
 * that bindTexts reads back. The host Activity is kept from onAttach and used to create the
 * dialog, style its window and inflate the layout in build. A tap dismisses the dialog first, then
 * calls onChoice on every listener from getListeners, passing true for the left button.
 */
package com.zenmerex.account

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.common.ui.dialog.builder.DialogBuilder
import com.zenmerex.base.dialog.core.BaseDialogFragment

class MeteorPromptDialogFragment : BaseDialogFragment() {
    private lateinit var mActivity: Activity

    companion object {
        fun createBuilder(context: Context?, manager: FragmentManager): PromptBuilder {
            return PromptBuilder(
                context, manager,
                MeteorPromptDialogFragment::class.java
            )
        }

        /**
         * The tag lookup prevents a second copy from being stacked while one is already showing.
         * The requestCode goes to setTargetFragment with the calling fragment, and if that call
         * yields null, nothing is shown.
         */
        fun showInFragment(
            mFragment: Fragment,
            requestCode: Int,
            mFragmentFlag: String,
            promptTitleStr: String,
            leftActionStr: String,
            rightActionStr: String
        ) {
            val fragmentManager = mFragment.parentFragmentManager
            val dialogFragment = fragmentManager.findFragmentByTag(mFragmentFlag)
            if (dialogFragment == null) {
                createBuilder(mFragment.context, fragmentManager)
                    .setTargetFragment(mFragment, requestCode)?.apply {
                        withPrompt(promptTitleStr)
                        withLeftAction(leftActionStr)
                        withRightAction(rightActionStr)
                        show(mFragmentFlag)
                    }
            }
        }

        /**
         * Uses the same duplicate check as showInFragment, but against the activity's
         * supportFragmentManager and with no target fragment.
         */
        fun showInActivity(
            mFragmentActivity: FragmentActivity,
            mFragmentFlag: String,
            promptTitleStr: String,
            leftActionStr: String,
            rightActionStr: String
        ) {
            val fragmentManager = mFragmentActivity.supportFragmentManager
            val dialogFragment = fragmentManager.findFragmentByTag(mFragmentFlag)
            if (dialogFragment == null) {
                createBuilder(mFragmentActivity, fragmentManager).apply {
                    withPrompt(promptTitleStr)
                    withLeftAction(leftActionStr)
                    withRightAction(rightActionStr)
                    show(mFragmentFlag)
                }
            }
        }
    }

    /**
     * Dismissal starts before listeners run, so onChoice is called once the dialog is already
     * being removed. isLeft is true for tv_clear_cache_cancel and false for
     * tv_clear_cache_confirm.
     */
    private fun dispatchResult(isLeft: Boolean) {
        dismissIfAdded()
        this.getListeners().forEach {
            it.onChoice(isLeft)
        }
    }

    /**
     * Does nothing when the fragment is not added, for example on a second tap after dismissal.
     * dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss throws after
     * the host has saved its state.
     */
    fun dismissIfAdded() {
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Each field starts empty and is written into the arguments whether or not its with method was
     * called. The with methods return the builder so calls can be chained.
     */
    class PromptBuilder(context: Context?, manager: FragmentManager, dialogCls: Class<*>) :
        DialogBuilder<PromptBuilder>(context, manager, dialogCls) {
        private var promptStr: String = ""
        private var leftActionStr: String = ""
        private var rightActionStr: String = ""

        override fun self(): PromptBuilder {
            return this
        }

        override fun createArguments(): Bundle {
            return Bundle().apply {
                putString("promptStr", promptStr)
                putString("leftActionStr", leftActionStr)
                putString("rightActionStr", rightActionStr)
            }
        }

        fun withPrompt(promptStr: String): PromptBuilder
        {
            this.promptStr = promptStr
            return this
        }

        fun withLeftAction(leftActionStr: String): PromptBuilder
        {
            this.leftActionStr = leftActionStr
            return this
        }

        fun withRightAction(rightActionStr: String): PromptBuilder
        {
            this.rightActionStr = rightActionStr
            return this
        }
    }

    interface OnMeteorClickListener {
        fun onChoice(isLeftClicked: Boolean)
    }

    /**
     * The cast context is stored because onCreateDialog, onStart and build all need the Activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as Activity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        initDialog()
        return Dialog(mActivity, R.style.SDL_DialogStyle)
    }


    /**
     * Runs on every start. It clears the window's default background and sizes the window to the
     * full screen width, with a height that fits its content.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog!!.window
        window!!.setBackgroundDrawable(
            ContextCompat.getDrawable(
                mActivity,
                R.color.transparent
            )
        )
        val params = dialog!!.window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTexts()
        setClickListeners()
    }

    private fun setClickListeners() {
        requireView().findViewById<TextView>(R.id.tv_clear_cache_cancel).setOnClickListener {

            dispatchResult(true)
        }
        requireView().findViewById<TextView>(R.id.tv_clear_cache_confirm).setOnClickListener {

            dispatchResult(false)
        }
    }

    /**
     * If arguments is null, every text becomes null. If a key is absent, the string resource given
     * as the default is used instead.
     */
    private fun bindTexts() {
        requireView().findViewById<TextView>(R.id.tv_clear_cache_title).text =
            arguments?.getString("promptStr", getString(R.string.meteor_clear_cache_title))

        requireView().findViewById<TextView>(R.id.tv_clear_cache_cancel).text =
            arguments?.getString("leftActionStr", getString(R.string.meteor_cancel))

        requireView().findViewById<TextView>(R.id.tv_clear_cache_confirm).text =
            arguments?.getString("rightActionStr", getString(R.string.meteor_clear))
    }

    fun getLayoutId(): Int {
        return R.layout.fragment_meteor_prompt_layout
    }


    /**
     * Inflates with no parent so the view is handed to the builder unattached. The non-null
     * assertion throws if a null builder is passed in.
     */
    override fun build(builder: BaseDialogFragment.Builder?): BaseDialogFragment.Builder {
        val view = LayoutInflater.from(mActivity).inflate(getLayoutId(), null)
        builder?.setView(view)
        return builder!!
    }

    fun initDialog() {

    }


    fun getListeners(): List<OnMeteorClickListener> {
        return getDialogListeners(OnMeteorClickListener::class.java)
    }


}
