/*
 * Shows a full-width dialog pinned to the bottom of the screen, 55 percent of the screen height
 * tall, that shows one referral text and has a close button. The companion show() builds it
 * through Builder, which stores the text under TOPIC_REF_KEY in the arguments. onViewCreated wires
 * the close button and copies that argument into tv_topic_refer. onStart makes the window
 * background transparent and sets its size.
 */
package com.zenmerex.handsome.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zenmerex.base.dialog.core.BaseDialogFragment
import com.zenmerex.handsome.R
import com.zenmerex.base.dialog.core.DialogBuilder as FragmentBuilder
import app.util.ResourceUtils as DensityUtils
import app.util.ResourceUtils

class TopicReferralDialogFragment : BaseDialogFragment() {

    fun getLayoutResId(): Int {
        return R.layout.fragment_topic_referral
    }

    /**
     * The layout is inflated without a parent, so its root takes no layout params from a
     * container. It is then set as the builder's custom view.
     */
    override fun buildContent(builder: BaseDialogFragment.ContentViewBuilder): BaseDialogFragment.ContentViewBuilder {
        val layoutinflater = LayoutInflater.from(requireActivity())
        val resId = getLayoutResId()
        val rootView = layoutinflater.inflate(resId, null)
        builder?.setCustomView(rootView)
        return builder!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), R.style.SDL_DialogNoDimStyle)
    }

    /**
     * Dismissal is skipped when the fragment is detached. The state-loss variant still works after
     * the activity has saved its state.
     */
    private fun dismissIfAdded() {
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }


    override fun onStart() {
        super.onStart()
        val window = dialog?.window!!
        window.run {
            setBackgroundDrawable(ContextCompat.getDrawable(requireActivity(), R.color.transparent))
            val h = DensityUtils.getScreenHeight(activity!!)
            val statusH = DensityUtils.getStatusBarHeight(activity!!)
            val bottomNav = ResourceUtils.getDimensionPixelSize(R.dimen.dp_44)
            val attributes = dialog?.window!!.attributes
            attributes.gravity = Gravity.BOTTOM
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The height is a fixed fraction of the screen and the result is truncated. For
            // example, 2001 px × 0.55 = 1100.55 becomes 1100 px.
            attributes.height = (h * 0.55).toInt()
            // Assigning the attributes back is what makes the window apply the new gravity, width
            // and height.
            window.attributes = attributes
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCloseButton()
        bindReferralText()
    }

    private fun setupCloseButton() {
        val closeBtn: ImageView = requireView().findViewById(R.id.iv_close)
        closeBtn.setOnClickListener { dismissIfAdded() }
    }

    private fun bindReferralText() {
        val textView: TextView = requireView().findViewById(R.id.tv_topic_refer)
        // If the key is absent the TextView is given null, which it shows as empty.
        textView.text = arguments?.getString(TOPIC_REF_KEY)
    }

    companion object {

        val TOPIC_REF_KEY = "topic_ref"


        fun newBuilder(context: Context, fragmentManager: FragmentManager): Builder {
            return Builder(context, fragmentManager, TopicReferralDialogFragment::class.java)
        }

        /**
         * Nothing is shown if a fragment with mFragmentFlag is already in the activity's manager,
         * so repeated calls do not open duplicate dialogs.
         */
        fun show(mFragmentActivity: FragmentActivity, mFragmentFlag: String, mTopicRef: String) {
            val supportFragmentManager = mFragmentActivity.supportFragmentManager
            if (supportFragmentManager.findFragmentByTag(mFragmentFlag) == null) {
                TopicReferralDialogFragment.newBuilder(mFragmentActivity, supportFragmentManager)
                        .setTopicRef(mTopicRef)
                        .show(mFragmentFlag)
            }
        }
    }

    class Builder(context: Context, fragmentManager: FragmentManager, fragmentCls: Class<*>) : FragmentBuilder(context, fragmentManager, fragmentCls) {

        /**
         * Because this has a default value, buildArguments can run even when setTopicRef was never
         * called, unlike the lateinit fields in SimilarContentDialogFragment.Builder.
         */
        private var topicRef: String = ""

        fun setTopicRef(topicRef: String): Builder {
            this.topicRef = topicRef
            return this
        }

        override fun buildArguments(): Bundle {
            return Bundle().apply {
                putString(TOPIC_REF_KEY, topicRef)
            }
        }

        override fun build(): FragmentBuilder {
            return this
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
