/*
 * Shows a bottom-anchored dialog that hosts a MeteorH5InfoFragment for a given URL. The companion
 * show() puts the URL and a pixel height into the arguments and shows the dialog under TAG. It
 * skips a null or destroyed manager and a dialog that is already showing. Once the view is
 * inflated, onViewCreated adds the child fragment into fl_container with the same URL, and
 * onResume sizes the window to full screen width and the stored height.
 */
package com.zenmerex.share.mvvm.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.share.R
import com.zenmerex.share.mvvm.view.f.MeteorH5InfoFragment
import app.util.ResourceUtils as DimensionUtils
import app.util.AppContextHolder

class MeteorH5DialogFragment : BaseDialogFragment() {

    companion object {
        private const val TAG = "MeteorH5DialogFragment"
        private const val INFO_FRAGMENT_TAG = "MeteorH5InfoFragment"
        private const val H5_URL_KEY = "h5_url_key"
        private const val H5_DIALOG_HEIGHT_KEY = "h5_dialog_height_key"

        fun show(
            fm: FragmentManager?,
            h5Url: String?,
            h5DialogHeight: Int = (DimensionUtils.getScreenHeightCompat() * 0.85).toInt()
        ) {
            if (fm == null || fm.isDestroyed)
                return

            // A fragment already registered under TAG means this dialog is up, so a second call is
            // dropped.
            if (fm.findFragmentByTag(TAG) != null)
                return

            val dialogFragment = MeteorH5DialogFragment()

            val bundle = Bundle().apply {
                putString(H5_URL_KEY, h5Url)
                putInt(H5_DIALOG_HEIGHT_KEY, h5DialogHeight)
            }

            dialogFragment.arguments = bundle
            dialogFragment.showAllowingStateLoss(fm, TAG)
        }
    }

    fun showH5InfoFragment() {
        // The child is looked up by tag so that a recreated view reuses one already held by the
        // child manager instead of stacking a second one.
        var fragment = childFragmentManager.findFragmentByTag(INFO_FRAGMENT_TAG)
        val bundle = Bundle()

        val h5Url = arguments?.getString(H5_URL_KEY)
        bundle.putString(H5_URL_KEY, h5Url)
        if (fragment == null) {
            fragment = MeteorH5InfoFragment()
            fragment.arguments = bundle
            val transaction = childFragmentManager.beginTransaction()
            // VdsAgent is handed the same transaction and the result of add before the commit.
            val addTransaction = transaction.add(R.id.fl_container, fragment, INFO_FRAGMENT_TAG)
            VdsAgent.onFragmentTransactionAdd(transaction, R.id.fl_container, fragment, INFO_FRAGMENT_TAG, addTransaction)
            addTransaction.commitAllowingStateLoss()
        } else {
            (fragment as? MeteorH5InfoFragment)?.arguments = bundle
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_meteor_wow_h5, container, false)
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.let {
            // Padding is cleared and the background made transparent so that only the inflated
            // layout shows at the window's edges.
            it.decorView?.setPadding(0, 0, 0, 0)
            it.setBackgroundDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.color.transparent))
            it.attributes = it.attributes.apply {
                width = DimensionUtils.getScreenWidth()
                // The fallback applies only when the key is absent; show() always stores it.
                height = arguments?.getInt(H5_DIALOG_HEIGHT_KEY, (DimensionUtils.getScreenHeight() * 0.85f).toInt())!!
                gravity = Gravity.BOTTOM
                // The area behind the dialog is dimmed to 30%.
                dimAmount = 0.3f
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showH5InfoFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
