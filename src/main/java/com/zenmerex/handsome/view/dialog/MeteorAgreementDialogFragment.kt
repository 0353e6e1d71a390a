/*
 * Shows a dialog that the user must accept before going on, and stores the acceptance in MMKV.
 * checkAgreed in the companion reads that flag; if it is unset, it shows the dialog through
 * AgreementBuilder, unless a fragment with the same tag already exists. Accepting writes the flag,
 * dismisses the dialog and reports true to each AgreementDismissListener. Declining finishes the
 * host activities instead. A tap on a link in the agreement text comes back through onResult,
 * which opens one of two H5 pages. mActivity is set in onAttach and must be set before
 * buildContent, onCreateDialog and onStart run.
 */
package com.zenmerex.handsome.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.zenmerex.base.dialog.core.BaseDialogFragment
import com.zenmerex.handsome.view.activity.H5InfoActivity
import com.zenmerex.router.BaseModel
import com.zenmerex.ui.cement.agreement.AgreementTextView
import com.tencent.mmkv.MMKV
import com.yalantis.ucrop.R

import app.log.DebugLog as AppLog
import app.util.ResourceUtils
import app.util.StatusBarUtils
import com.zenmerex.base.dialog.core.DialogBuilder as FragmentBuilder
import app.sections.span.ResultCallback

import retrofit2.http.POST

class MeteorAgreementDialogFragment : BaseDialogFragment(), ResultCallback {

    /**
     * Assigned in onAttach; reading it earlier throws UninitializedPropertyAccessException, and a
     * host context that is not an Activity fails the cast there.
     */
    private lateinit var mActivity: Activity

    override fun buildContent(builder: BaseDialogFragment.ContentViewBuilder): BaseDialogFragment.ContentViewBuilder {
        // Inflated with no parent, so the root's layout params are not applied; onStart sets the
        // window size instead.
        val contentView = LayoutInflater.from(mActivity).inflate(layoutId, null)
        return builder?.apply { setCustomView(contentView) }!!
    }

    fun prepare() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as Activity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        prepare()
        // onStart installs a second show listener doing the same thing, and it replaces this one.
        return Dialog(mActivity, R.style.SDL_DialogStyle).apply {
            setOnShowListener {
                StatusBarUtils.setStableLayout(activity)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The background is transparent so only the layout's own shape shows; the dialog spans the
        // full width and its height wraps the content.
        dialog?.window?.let {
            it.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.color.transparent))
            val params = dialog?.window!!.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = params
        }
        dialog?.setOnShowListener {
            StatusBarUtils.setStableLayout(activity)
        }
        // Together with isCancelable = false, neither an outside touch nor Back closes the dialog,
        // so only the two buttons can.
        dialog?.setCanceledOnTouchOutside(false)
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        requireView().findViewById<TextView>(R.id.tv_agreement)
            .setOnClickListener {
                onAgreed()
            }
        requireView().findViewById<TextView>(R.id.tv_agreement_exit)
            .setOnClickListener {
                dismissAllowingStateLoss()
                // Finishes the host activity and the activities below it in the task that share
                // its affinity; no flag is written, so the next checkAgreed shows the dialog
                // again.
                activity?.finishAffinity()
            }
        requireView().findViewById<AgreementTextView>(R.id.tv_agreement_content)
            // the link texts of the agreement are the links, and what onResult is given back
            .apply { setAgreementData(AgreementTextView.AgreementData(text.toString(), ResourceUtils.getStringArray(R.array.meteor_agreements).map { AgreementTextView.Agreement(it, it) }, R.color.color_333333)) }
            .setAgreementClickListener(this)
    }

    /**
     * Matches by exact string equality against the same array passed to the content view, so each
     * link text is its own key: a tap on the first entry opens the first page, a tap on the second
     * opens the second page, and a null or unmatched value does nothing.
     */
    private fun openAgreementLink(url: String?) {
        val links = ResourceUtils.getStringArray(R.array.meteor_agreements)
        if (links != null) {
            if (links[0] == url) {
                H5InfoActivity.start("https://www.app-host.example/agreement.html")
            } else {
                if (links[1] == url) {
                    H5InfoActivity.start("https://www.app-host.example/privacy.html")
                }
            }
        }
    }

    private fun dismissIfAdded() {
        if (this.isAdded) {
            this.dismissAllowingStateLoss()
        }
    }

    private val layoutId: Int
        private get() = R.layout.dialog_meteor_agreement

    /**
     * Asks the base class for the registered listeners of type AgreementDismissListener.
     */
    fun getListeners(): List<AgreementDismissListener> {
        return super.getListeners(
            AgreementDismissListener::class.java
        )
    }

    /**
     * Dismisses only while still added, then calls every listener with the flag; onAgreed is the
     * only caller and always passes true.
     */
    private  fun notifyListeners(flag: Boolean) {
        dismissIfAdded()
        for (listener in getListeners()) {
            listener.onDismissed(flag)
        }
    }

    private  fun onAgreed() {
        // The flag is written before listeners run, so a listener that calls isAgreed already sees
        // true.
        saveFlag(KEY_AGREEMENT)
        dismissAllowingStateLoss()
        notifyListeners(true)
    }

    interface AgreementDismissListener {
        fun onDismissed(isAgree: Boolean)
    }

    /**
     * type and flag are ignored; content carries the tapped link text.
     */
    override fun onResult(type: String?, content: String?, flag: Boolean) {
        AppLog.logObject(content)
        openAgreementLink(content)
    }

    interface AgreementApi {
        @POST("/v1/app/agreePrivacy")
        suspend fun agreePrivacy(): BaseModel<Any>
    }

    companion object {
        /**
         * MMKV key; a missing key decodes as false, which means the user has not agreed.
         */
        private const val KEY_AGREEMENT = "agreement_key"

        fun createBuilder(
            context: Context?,
            fragmentManager: FragmentManager?
        ): AgreementBuilder? {
            return AgreementBuilder(
                context,
                fragmentManager,
                MeteorAgreementDialogFragment::class.java
            )
        }

        private fun readFlag(key: String): Boolean {
            return MMKV.defaultMMKV().decodeBool(key, false)
        }

        fun isAgreed(): Boolean {
            return readFlag(KEY_AGREEMENT)
        }

        private fun saveFlag(key: String?) {
            MMKV.defaultMMKV().encode(key, true)
        }

        /**
         * Returns true at once when the user has agreed; otherwise it shows the dialog and returns
         * false, and the user's acceptance arrives later as onDismissed(true).
         */
        fun checkAgreed(mFragmentActivity: FragmentActivity): Boolean {
            if (isAgreed()) {
                return true
            }
            showAgreementDialog(mFragmentActivity, "MeteorConfirmDialogFragment")
            return false
        }

        private fun showAgreementDialog(
            mFragmentActivity: FragmentActivity,
            tag: String
        ) {
            val fragmentManager = mFragmentActivity.supportFragmentManager
            if (fragmentManager != null) {
                // The tag lookup stops a second dialog from stacking when checkAgreed runs again
                // while one is showing.
                val fragment = fragmentManager.findFragmentByTag(tag)
                if (fragment == null) {
                    createBuilder(mFragmentActivity, fragmentManager)
                        ?.show(tag)
                }
            }
        }
    }

    /**
     * Adds no arguments; build returns the same builder instance.
     */
    class AgreementBuilder(
        context: Context?,
        fragmentManager: FragmentManager?,
        cls: Class<*>?
    ) : FragmentBuilder(context, fragmentManager, cls) {
        override fun buildArguments(): Bundle {
            val bundle = Bundle()
            return bundle
        }

        override fun build(): FragmentBuilder {
            return self()
        }

        fun self(): AgreementBuilder {
            return this
        }
    }
}
