/*
 * Shows a bottom-anchored sheet with an avatar, a score line and a reason, and reports the user's
 * choice through a callback. The companion show() is the entry point. It refuses a null or
 * destroyed FragmentManager or a second copy under the same tag, puts score, reason and mode into
 * the arguments, and sets the bitmap and callback as fields. Views are bound in onViewCreated. A
 * button tap reports its action, sets actionTaken and dismisses; any other teardown reports NONE
 * from onDestroyView.
 */
package com.syverio.aiboyfriend.view.dialog

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.syverio.aiboyfriend.R
import com.zenmerex.base.BaseDialogFragment

import app.util.ResourceUtils as DimensionUtils
import com.syverio.aiboyfriend.highlightText

import unnamed.setRoundedCorners
import unnamed.setOnDebouncedClickListener as setOnClick

class DistinctCheckResultDialogFragment : BaseDialogFragment() {
    /**
     * NONE means the dialog went away without either button being tapped.
     */
    enum class ResultAction(val code: Int) {
        NONE(0), RE_UPLOAD(1), ENSURE(2)
    }

    /**
     * Set by show(); called from a button tap or, if no button was tapped, from onDestroyView.
     */
    var callback: ((result: ResultAction) -> Unit)? = null
    /**
     * Set after the callback runs and before dismissing, so a button-driven close does not also
     * report NONE.
     */
    var actionTaken = false
    /**
     * Kept as a field, not in the arguments Bundle; setAvatar must run before onViewCreated reads
     * it.
     */
    private var avatar: Bitmap? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_distinct_check_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (!actionTaken) {
            callback?.invoke(ResultAction.NONE)
        }
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.decorView?.setPadding(
                0, 0, 0, 0
        )
        val params = dialog?.window?.attributes
        // Width is the screen width minus dp_30, and height is dp_300 plus dp_79; e.g. a 1080 px
        // screen with dp_30 at 90 px gives 990 px.
        params?.width = DimensionUtils.getScreenWidth() - DimensionUtils.getDimen(R.dimen.dp_30)
        params?.height = DimensionUtils.getDimen(R.dimen.dp_300) + DimensionUtils.getDimen(R.dimen.dp_79)
        params?.gravity = Gravity.BOTTOM
        // Background dimming is light, at 30 percent.
        params?.dimAmount = 0.3f
        dialog?.window?.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindContent()
        bindClickListeners()
    }

    private fun bindContent() {
        val bind = avatar
        val reason = arguments?.getString(KEY_BF_REASON)
        val score = arguments?.getString(KEY_BF_SCORE)

        // Only an explicit true hides the ensure button and leaves re-upload as the only choice; a
        // missing key reads as false.
        if (arguments?.getBoolean(RE_UPLOAD_SINGLE_KEY, false) == true) {
            requireView().findViewById<TextView>(R.id.tv_ensure).visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.iv_bf_avatar)
                .setRoundedCorners(DimensionUtils.getDimen(R.dimen.dp_76) / 2f)
        requireView().findViewById<ImageView>(R.id.iv_bf_avatar).setImageBitmap(bind)

        val bfReasonTextView = requireView().findViewById<TextView>(R.id.tv_reason)
        bfReasonTextView.text = reason

        // There are three cases. An empty score shows the fixed five-character message,
        // highlighted over indices 0 to 5. A non-empty score is formatted and highlighted. A null
        // score leaves the view as laid out.
        if (score?.isEmpty() == true) {
            val tv = requireView().findViewById<TextView>(R.id.tv_result_score)
            tv.text = "照片不可用".highlightText(
                    0, 5, R.color.color_FE97C2,
                    DimensionUtils.getDimen(R.dimen.dp_20)
            )
        } else if (score != null) {
            // The highlight runs from index 5 to the end; e.g. a 12-character result colours
            // characters 5 through 11.
            val scoreStr = DimensionUtils.getString(R.string.meteor_definition_score, score)
            requireView().findViewById<TextView>(R.id.tv_result_score).text =
                    scoreStr.highlightText(
                            5, scoreStr.length, R.color.color_FE97C2,
                            DimensionUtils.getDimen(R.dimen.dp_20)
                    )
        }
    }

    private fun bindClickListeners() {
        requireView().findViewById<TextView>(R.id.tv_re_upload).setOnClick {
            callback?.invoke(ResultAction.RE_UPLOAD)
            actionTaken = true
            // dismissAllowingStateLoss still dismisses after the host has saved its state.
            dismissAllowingStateLoss()

        }
        requireView().findViewById<TextView>(R.id.tv_ensure).setOnClick {
            callback?.invoke(ResultAction.ENSURE)
            actionTaken = true
            dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "DistinctCheckResultDialogFragment"
        private const val KEY_BF_SCORE = "key_bf_score"
        private const val KEY_BF_REASON = "key_bf_reason"
        private const val RE_UPLOAD_SINGLE_KEY = "re_upload_single_key"

        fun show(
                manger: FragmentManager?,
                avatar: Bitmap?,
                score: String?,
                reason: String?,
                reUploadMode : Boolean? = null,
                callback: ((result: ResultAction) -> Unit)?
        ) {
            if (manger == null || manger.isDestroyed) {
                return
            }
            // An existing fragment under TAG blocks a second one, so repeated calls show only one
            // sheet.
            if (manger.findFragmentByTag(TAG) != null) {
                return
            }
            // show it
            DistinctCheckResultDialogFragment().apply {
                val b = Bundle()
                setAvatar(avatar)
                b.putString(KEY_BF_SCORE, score)
                b.putString(KEY_BF_REASON, reason)
                // A null mode writes no key, so bindContent falls back to false.
                if (reUploadMode != null) {
                    b.putBoolean(RE_UPLOAD_SINGLE_KEY, reUploadMode)
                }
                arguments = b
                this.callback = callback
            }.showAllowingStateLoss(
                    manger,
                    TAG
            )
        }
    }

    /**
     * Takes effect only if called before onViewCreated, which reads the field once in bindContent.
     */
    fun setAvatar(avatar: Bitmap?) {
        this.avatar = avatar
    }


}
