/*
 * Shows a bottom-anchored dialog offering to re-upload a self picture and reports the user's
 * choice through a callback. The re-upload button reports ALBUM_UPLOAD; any other teardown of the
 * view reports NONE. The companion's show refuses to add a second instance under the same tag, and
 * showAndAwait wraps it in a suspending call that resumes with the action passed to the callback.
 * Views are looked up lazily and cached until onDestroyView clears them.
 */
package com.syverio.aiboyfriend.view.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.syverio.aiboyfriend.R
import com.zenmerex.base.BaseDialogFragment

import java.util.HashMap

import app.util.ResourceUtils as DimensionUtils

import kotlinx.coroutines.suspendCancellableCoroutine

class UploadSelfPictureDialogFragment : BaseDialogFragment() {

    enum class UploadAction(code: Int) { NONE(0), ALBUM_UPLOAD(1) }

    var onActionListener: ((UploadAction) -> Unit)? = null
    /**
     * Set only by the re-upload click, and read in onDestroyView to suppress the NONE report.
     */
    var reUploadRequested = false

    /**
     * Keys are view ids. A null lookup result is stored, but the cache check treats it as a miss.
     */
    private val cachedViews = HashMap<Int, View?>()

    companion object {
        suspend fun showAndAwait(fragmentManager: FragmentManager?): UploadAction =
            suspendCancellableCoroutine { continuation ->
                val callback: (UploadAction) -> Unit = { action ->
                    continuation.resumeWith(Result.success(action))
                }
                // With no manager, a destroyed one, or a dialog already under this tag, the
                // coroutine resumes at once with NONE and nothing is shown.
                if (fragmentManager == null || fragmentManager.isDestroyed ||
                    fragmentManager.findFragmentByTag("UploadSelfPictureDialogFragment") != null
                ) {
                    callback(UploadAction.NONE)
                } else {
                    show(fragmentManager, callback)
                }
            }

        fun show(
            fragmentManager: FragmentManager?,
            onActionListener: ((UploadAction) -> Unit)?,
        ) {
            if (fragmentManager == null || fragmentManager.isDestroyed) return
            if (fragmentManager.findFragmentByTag("UploadSelfPictureDialogFragment") != null) {
                return
            }
            UploadSelfPictureDialogFragment().apply {
                this.onActionListener = onActionListener
            }.showAllowingStateLoss(
                fragmentManager,
                "UploadSelfPictureDialogFragment",
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.dialog_upload_self_picture_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The close button and any other dismissal reach here with the flag still false, so the
        // listener receives NONE.
        if (!reUploadRequested) {
            onActionListener?.invoke(UploadAction.NONE)
        }
        // Clearing drops references into the destroyed hierarchy, so a recreated view is looked up
        // afresh.
        cachedViews.clear()
    }

    override fun onResume() {
        super.onResume()

        val dialog: Dialog?
        val window: Window?
        val layoutParams: WindowManager.LayoutParams?

        dialog = getDialog()
        window = dialog?.window
        window?.decorView?.setPadding(0, 0, 0, 0)
        layoutParams = window?.attributes

        // Width is the screen width minus dp_30 and height is dp_300 plus dp_194, both recomputed
        // on every resume.
        layoutParams?.width = DimensionUtils.getScreenWidth() - DimensionUtils.getDimensionPixelSize(com.syverio.aiboyfriend.R.dimen.dp_30)
        layoutParams?.height = DimensionUtils.getDimensionPixelSize(com.syverio.aiboyfriend.R.dimen.dp_300) + DimensionUtils.getDimensionPixelSize(com.syverio.aiboyfriend.R.dimen.dp_194)
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.dimAmount = 0.3f
        window?.attributes = layoutParams
    }

    fun bindClickListeners() {
        // The non-null assertion relies on the layout containing these ids. This runs from
        // onViewCreated, so getView() is already set.
        findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener {
            dismissAllowingStateLoss()
        }

        findViewById<TextView>(R.id.tv_re_upload)!!.setOnClickListener {
            // Set before dismissing so that the following onDestroyView skips its NONE report and
            // the listener hears only ALBUM_UPLOAD.
            reUploadRequested = true
            onActionListener?.invoke(UploadAction.ALBUM_UPLOAD)
            dismissAllowingStateLoss()
        }
    }

    // Looks up views in the fragment's root view and caches them until the view is destroyed.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> findViewById(viewId: Int): T? {
        // A cached null counts as a miss, so a failed lookup is retried against the current root
        // view.
        val cached = cachedViews[viewId]
        if (cached != null) {
            return cached as T
        }
        val rootView = getView() ?: return null
        val view = rootView.findViewById<T?>(viewId)
        cachedViews[viewId] = view
        return view
    }
}
