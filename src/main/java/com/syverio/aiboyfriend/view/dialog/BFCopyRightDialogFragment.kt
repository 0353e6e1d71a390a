/*
 * Presents a web page in a dialog anchored to the bottom of the screen. showWithUrl puts the URL
 * and window height into the arguments and shows the dialog, unless one with the same tag is
 * already attached. onViewCreated loads the URL and wires the close button. onResume sizes the
 * window from the stored height. A chrome client, holding the fragment only through a weak
 * reference, copies each received page title into the header.
 */
package com.syverio.aiboyfriend.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.fragment.app.FragmentManager
import com.syverio.aiboyfriend.R
import com.zenmerex.base.BaseDialogFragment
import app.util.ResourceUtils as DimensionUtils
import kotlinx.android.synthetic.main.dialog_copy_right_layout.*
import java.lang.ref.WeakReference

class BFCopyRightDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * The default height is 60% of the screen height in pixels; for example, a 2000 px screen
         * gives 1200. A null or destroyed manager makes the call do nothing.
         */
        fun showWithUrl(
            fragmentManager: FragmentManager?,
            copyRightUrl: String?,
            popWindowHeight: Int = (DimensionUtils.getScreenHeight() * 0.6f).toInt()
        ) {
            fragmentManager?.let {
                // The class simple name is the tag both here and in showAllowingStateLoss, so a
                // second call is ignored while one dialog is still attached.
                if (!it.isDestroyed && it.findFragmentByTag(BFCopyRightDialogFragment::class.java.simpleName) == null) {
                    val fragment = BFCopyRightDialogFragment().apply {
                        arguments = Bundle().apply {
                            putString("key_copy_right_url", copyRightUrl)
                            putInt("h5_dialog_height_key", popWindowHeight)
                        }
                    }
                    fragment.showAllowingStateLoss(
                        it,
                        BFCopyRightDialogFragment::class.java.simpleName
                    )
                }
            }
        }

        fun showDefault(fragmentManager: FragmentManager?) {
            // Uses the default height of showWithUrl.
            showWithUrl(fragmentManager, "https://m.website.example/discover/ai_copyright.html")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_copy_right_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Zero decor padding together with MATCH_PARENT width makes the sheet span the full screen
        // width.
        dialog?.window?.apply {
            decorView?.setPadding(0, 0, 0, 0)
            val attributes = attributes
            attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The fallback applies only when arguments is null; a Bundle without the key would
            // give 0 from getInt, but showWithUrl always stores the height.
            val h5DialogHeight = arguments?.getInt("h5_dialog_height_key")
                ?: (DimensionUtils.getScreenHeight() * 0.6f).toInt()
            attributes?.height = h5DialogHeight
            attributes?.gravity = Gravity.BOTTOM
            attributes?.dimAmount = 0.3f
            // Assigning the edited params back is what makes the window apply the new size,
            // gravity and dim.
            this@apply.attributes = attributes
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadCopyRightPage()
        setupCloseButton()
    }

    fun setupCloseButton() {
        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    fun loadCopyRightPage() {
        val copyRightUrl = arguments?.getString("key_copy_right_url")
        // With a null URL, nothing is loaded and no chrome client is set, so the header keeps its
        // layout text.
        copyRightUrl.takeIf { it != null }?.apply {
            wv_copy_right.loadUrl(copyRightUrl)
            wv_copy_right.webChromeClient = FragmentChromeClient(WeakReference(this@BFCopyRightDialogFragment))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Shows the page title in the dialog header while the fragment is still attached
    class FragmentChromeClient(private val fragmentRef: WeakReference<BFCopyRightDialogFragment>): WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // The isAdded check drops titles that arrive after the fragment was removed, or after
            // the weak reference was cleared.
            val fragment =  fragmentRef.get()?.takeIf { it.isAdded }
            fragment?.apply {
                fragment.tv_title.text = title
            }
        }
    }
}
