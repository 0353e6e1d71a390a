/*
 * Shows a two-button delete confirmation and hands the resulting DeleteChoice to a callback.
 * show() creates the dialog with the callback already set and retainInstance turned on. Each
 * button stores its choice and then dismisses. onDestroyView posts the interaction task restart
 * before invoking the callback. On every resume the window gets a transparent background and a
 * fixed size.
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
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import app.util.ResourceUtils as DimensionUtils
import app.util.AppContextHolder

/**
 * Confirmation for deleting a decision. It reports CANCEL or SURE to the callback when its view is
 * destroyed outside a configuration change.
 */
class AIBFDecisionDelDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * Returns without showing on a null or destroyed manager, or while a fragment with this
         * tag exists. retainInstance keeps this instance, and with it the callback field, across
         * configuration changes, which onDestroyView skips.
         */
        fun show(manager: FragmentManager?, callback: ((DeleteChoice) -> Unit)?) {
            manager ?: return
            if (manager.isDestroyed) {
                return
            }
            if (manager.findFragmentByTag("AIBFDecisionDelDialogFragment") == null) {
                AIBFDecisionDelDialogFragment().also {
                    it.setCallback(callback)
                    it.retainInstance = true
                    it.showAllowingStateLoss(manager, "AIBFDecisionDelDialogFragment")
                }
            }
        }
    }

    enum class DeleteChoice(code: Int) {
        CANCEL(10001),
        SURE(10002)
    }

    private var callback: ((DeleteChoice) -> Unit)? = null

    /**
     * Defaults to CANCEL, so any close that does not go through tv_sure reports CANCEL.
     */
    private var choice: DeleteChoice = DeleteChoice.CANCEL

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_ai_bf_decision_delete_layout, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setButtonListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Restarts the delayed interaction task on every close that is not a configuration change,
        // then reports the stored choice.
        if (activity?.isChangingConfigurations == true) {
            return
        }
        loadServer(this, IAiBoyFriend::class.java).restartDelayInteractTask().postValue(true)
        callback?.invoke(choice)
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.apply {
            decorView?.setPadding(0, 0, 0, 0)

            // The window background is made transparent, so only the inflated layout is drawn
            // inside the dim.
            setBackgroundDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.color.transparent))

            attributes = attributes?.apply {
                // For example, on a 1080 px wide screen where dp_56 resolves to 168 px, the dialog
                // is 912 px wide. Its height is dp_213, independent of screen size.
                width = DimensionUtils.getScreenWidth() - DimensionUtils.getDimenPx(R.dimen.dp_56)
                height = DimensionUtils.getDimenPx(R.dimen.dp_213)
                gravity = Gravity.CENTER
                dimAmount = 0.3f
            }
        }
    }

    /**
     * Each button stores its choice first, because dismissAllowingStateLoss leads to
     * onDestroyView, which reads that choice.
     */
    fun setButtonListeners() {
        requireView().findViewById<TextView>(R.id.tv_cancel).apply {
            this.setOnClickListener {
                setChoice(DeleteChoice.CANCEL)
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_sure).apply {
            this.setOnClickListener {
                setChoice(DeleteChoice.SURE)
                dismissAllowingStateLoss()
            }
        }
    }


    /**
     * Only records the choice; the callback is not invoked here.
     */
    fun setChoice(choice: DeleteChoice) {
        this.choice = choice
    }


    /**
     * Replaces any earlier callback. show() calls it before showing the dialog.
     */
    fun setCallback(callback: ((DeleteChoice) -> Unit)?) {
        this.callback = callback
    }
}
