/*
 * Offers edit, delete and cancel actions for a decision and reports the picked OperateChoice to a
 * callback. It can be shown on a given FragmentManager or, through showInTopActivity, on the
 * visible activity returned by the IActivityOwner service. Each button stores a choice and
 * dismisses, and onDestroyView then passes that choice on. Unlike the answer and delete dialogs,
 * this dialog posts no interaction task restart.
 */
package com.syverio.aiboyfriend.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.syverio.aiboyfriend.R
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import app.util.ResourceUtils as DimensionUtils
import app.util.AppContextHolder

/**
 * Menu for editing or deleting a decision. The chosen OperateChoice is delivered once, when the
 * view is destroyed outside a configuration change.
 */
class AIBFDecisionOperateDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * Returns without showing on a null or destroyed manager, or while a fragment with this
         * tag exists. retainInstance keeps this instance and its callback across configuration
         * changes.
         */
        fun show(manager: FragmentManager?, callback: ((OperateChoice) -> Unit)?) {
            manager ?: return
            if (manager.isDestroyed) {
                return
            }
            if (manager.findFragmentByTag("AIBFDecisionOperateDialogFragment") == null) {
                AIBFDecisionOperateDialogFragment().also {
                    it.setCallback(callback)
                    it.retainInstance = true
                    it.showAllowingStateLoss(manager, "AIBFDecisionOperateDialogFragment")
                }
            }
        }

        /**
         * Returns without showing when curVisibleActivity() gives null or its get() returns null.
         * Otherwise it shows the dialog on that activity's supportFragmentManager.
         */
        fun showInTopActivity(callback: ((OperateChoice) -> Unit)?) {
            val topActivity = loadServer(this, IActivityOwner::class.java).curVisibleActivity()
            val manager = topActivity?.get()?.supportFragmentManager ?: return
            show(manager, callback)
        }
    }

    enum class OperateChoice(code: Int) {
        EDIT(10001),
        DELETE(10002),
        CANCEL(10003)
    }

    private var callback: ((OperateChoice) -> Unit)? = null

    /**
     * Defaults to CANCEL, so a close that does not go through the edit or delete button reports
     * CANCEL.
     */
    private var choice: OperateChoice = OperateChoice.CANCEL

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_ai_bf_operate_layout, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setButtonListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on each view teardown that is not a configuration change, so each close reports exactly one choice.
        if (activity?.isChangingConfigurations == true) {
            return
        }
        // The callback gets whichever choice was stored last. This is the value a button set just
        // before dismissing, or CANCEL.
        callback?.invoke(choice)
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.apply {
            decorView?.setPadding(0, 0, 0, 0)

            setBackgroundDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.color.transparent))

            // Uses the same geometry as the delete dialog: screen width minus dp_56, dp_213 tall,
            // centered, with a 0.3 dim.
            attributes = attributes?.apply {
                width = DimensionUtils.getScreenWidth() - DimensionUtils.getDimenPx(R.dimen.dp_56)
                height = DimensionUtils.getDimenPx(R.dimen.dp_213)
                gravity = Gravity.CENTER
                dimAmount = 0.3f
            }
        }
    }

    /**
     * Each listener records its choice before dismissing, so the onDestroyView that follows
     * reports that button's choice.
     */
    fun setButtonListeners() {
        requireView().findViewById<TextView>(R.id.tv_edit_decision)?.apply {
            this.setOnClickListener {
                setChoice(OperateChoice.EDIT)
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_delete_decision).apply {
            this.setOnClickListener {
                setChoice(OperateChoice.DELETE)
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_cancel)?.apply {
            this.setOnClickListener {
                setChoice(OperateChoice.CANCEL)
                dismissAllowingStateLoss()
            }
        }
    }


    /**
     * Only records the choice; the callback runs later in onDestroyView.
     */
    fun setChoice(choice: OperateChoice) {
        this.choice = choice
    }


    /**
     * Replaces any earlier callback. show() sets it before the dialog is shown.
     */
    fun setCallback(callback: ((OperateChoice) -> Unit)?) {
        this.callback = callback
    }
}
