/*
 * Shows a decision answer in a centered dialog, either as plain text or as an image with a
 * caption, and reports whether the user wants to choose again. The companion show() puts the
 * answer and question into the fragment arguments, and onAttach reads them back. onViewCreated
 * then lays out the answer and wires two buttons that set chooseAgain before dismissing. On any
 * teardown outside a configuration change, onDestroyView posts a restart to the delayed
 * interaction task and then passes chooseAgain and the question to the callback.
 */
package com.syverio.aiboyfriend.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.loadServer
import com.bumptech.glide.Glide
import app.util.ResourceUtils as DimensionUtils
import unnamed.setRoundedCorners
import unnamed.setSize

class AIBFDecisionAnswerDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * Returns without showing on a null or destroyed manager, or when a fragment with this tag
         * is already present, so a second call while the dialog is up is ignored. The same tag is
         * used for the lookup, for showing and by dismiss().
         */
        fun show(manager: FragmentManager?, answer: AiBoyFriendApi.DecisionAnswer?, question: AiBoyFriendApi.DecisionQuestion?, callback: ((Boolean, AiBoyFriendApi.DecisionQuestion?) -> Unit)?) {
            manager ?: return
            if (manager.isDestroyed) {
                return
            }
            if (manager.findFragmentByTag("AIBFDecisionAnswerDialogFragment") == null) {
                AIBFDecisionAnswerDialogFragment().also {
                    it.arguments = Bundle().apply {
                        putParcelable("ai_bf_decision_answer_key", answer)
                        putParcelable("ai_bf_decision_question_key", question)
                    }
                    it.setCallback(callback)
                    it.showAllowingStateLoss(manager, "AIBFDecisionAnswerDialogFragment")
                }
            }
        }

        /**
         * Looks the dialog up by the tag show() uses and dismisses it. It does nothing on a null
         * manager or when no dialog of this type is found.
         */
        fun dismiss(manager: FragmentManager?) {
            manager ?: return
            val fragment = manager.findFragmentByTag("AIBFDecisionAnswerDialogFragment")
            if (fragment != null && fragment is AIBFDecisionAnswerDialogFragment) {
                fragment.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Stays false unless tv_to_choose_again is pressed, so a close through tv_sure or any other
     * path reports false.
     */
    private var chooseAgain: Boolean = false
    /**
     * Set by show() through setCallback, and invoked at most once per teardown that is not a
     * configuration change.
     */
    private var callback: ((Boolean, AiBoyFriendApi.DecisionQuestion?) -> Unit)? = null
    // Width the answer image is laid out at
    private val dialogWidth: Int =
        DimensionUtils.getScreenWidth() - DimensionUtils.getDimenPx(R.dimen.dp_110)

    /**
     * Both stay null when show() was given null, and when answer is null showAnswer leaves the
     * layout as inflated. question is not shown; it is passed to the callback unchanged.
     */
    var answer: AiBoyFriendApi.DecisionAnswer? = null
    var question: AiBoyFriendApi.DecisionQuestion? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_ai_bf_decision_answer_layout, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreateView, so showAnswer already sees these values. A missing
        // argument bundle leaves both null.
        answer = arguments?.getParcelable("ai_bf_decision_answer_key")
        question = arguments?.getParcelable("ai_bf_decision_question_key")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLayout()
        setButtonListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on every view teardown except a configuration change, however the dialog closed.
        // The interaction task restart is posted first. Then the callback gets the last
        // chooseAgain value and the original question.
        if (activity?.isChangingConfigurations == true) {
            return
        }
        loadServer(this, IAiBoyFriend::class.java).restartDelayInteractTask().postValue(true)
        callback?.invoke(chooseAgain, question)
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on each resume: it clears the decor padding and sizes the window to full
        // screen width with a height of dp_400 plus dp_250. The window is centered with a 0.3 dim
        // behind it.
        dialog?.window?.apply {
            decorView?.setPadding(0, 0, 0, 0)
            attributes = attributes?.apply {
                width = DimensionUtils.getScreenWidth()
                height = DimensionUtils.getDimenPx(R.dimen.dp_400) + DimensionUtils.getDimenPx(R.dimen.dp_250)
                gravity = Gravity.CENTER
                dimAmount = 0.3f
            }
        }
    }

    /**
     * Needs the inflated view, because requireView throws without one, so it is only called from
     * onViewCreated. It rounds the inner container by dp_16 before filling in the answer.
     */
    fun setupLayout() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_inner_container)?.apply {
            setRoundedCorners(DimensionUtils.getDimenPx(R.dimen.dp_16).toFloat())
        }
        showAnswer()
    }

    fun showAnswer() {
        answer?.let {
            requireView().findViewById<NestedScrollView>(R.id.nsv_answer_container)?.apply {
                visibility = View.VISIBLE
            }
            // With no image, only tv_question_answer shows the text. With an image, the text moves
            // to tv_decision_answer_expound and the cover becomes visible.
            if (it.image.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_question_answer).apply {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<ImageView>(R.id.iv_decision_cover).apply {
                    visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_decision_answer_expound).apply {
                    visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_question_answer).apply {
                    text = it.text
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_question_answer).apply {
                    visibility = View.GONE
                }
                requireView().findViewById<ImageView>(R.id.iv_decision_cover).apply {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tv_decision_answer_expound).apply {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tv_decision_answer_expound).apply {
                    text = it.text
                }
                // The load is tied to this fragment's lifecycle. The sizing below does not wait
                // for the image to arrive; it uses the width and height stored in the answer.
                Glide.with(this@AIBFDecisionAnswerDialogFragment)
                    .load(it.image)
                    .into(requireView().findViewById<ImageView>(R.id.iv_decision_cover))
                // Keep the image's aspect ratio at the dialog width
                if (it.width > 0) {
                    // For example, a 1080x720 image with dialogWidth 540 gives a scale of 2.0 and
                    // a realHeight of 360. A width of 0 or less skips the resize, so scale is
                    // never zero and the view keeps its layout size.
                    val scale = it.width.toFloat() * 1.0f / dialogWidth.toFloat()
                    val realHeight = it.height.toFloat() / scale
                    requireView().findViewById<ImageView>(R.id.iv_decision_cover).apply {
                        setSize(dialogWidth.toFloat(), realHeight)
                    }
                }
                // The cover's corners are rounded whether or not its size was set above.
                requireView().findViewById<ImageView>(R.id.iv_decision_cover).apply {
                    setRoundedCorners(DimensionUtils.getDimenPx(R.dimen.dp_16).toFloat())
                }
            }
        }
    }

    /**
     * Each button stores chooseAgain before dismissing, because onDestroyView reads the value
     * during that dismissal. tv_sure reports false and tv_to_choose_again reports true.
     */
    fun setButtonListeners() {
        requireView().findViewById<TextView>(R.id.tv_sure).apply {
            this.setOnClickListener {
                setChooseAgain(false)
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_to_choose_again).apply {
            this.setOnClickListener {
                setChooseAgain(true)
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Replaces any earlier callback. show() calls it before the dialog is shown.
     */
    fun setCallback(callback: ((Boolean, AiBoyFriendApi.DecisionQuestion?) -> Unit)?) {
        this.callback = callback
    }

    /**
     * Only the stored value changes here; nothing is reported until onDestroyView.
     */
    fun setChooseAgain(chooseAgain: Boolean) {
        this.chooseAgain = chooseAgain
    }

}
