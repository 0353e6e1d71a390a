/*
 * Shows a small, centred progress dialog that downloads a file from a URL passed in its arguments
 * and closes itself when the download finishes. `DownloadBuilder` stores the URL under "promptStr"
 * and an optional file suffix. When the view is created, `onViewCreated` sets up the window, the
 * colours and the close button, then calls `startDownload`. That configures
 * `MultiMediaDownloadHelper.getDefault()` with headers, the suffix and a `DownloadCallback`. The
 * callback holds the dialog weakly, turns byte counts into a percentage, and on completion passes
 * the file path to `onDownloaded`, may toast, and dismisses. `onDownloaded` and `toastOnDone` are
 * set on the instance after `show` and are not part of the arguments.
 */
package com.zenmerex.share.mvvm.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.util.NetworkUtils as NetUtils
import app.util.ResourceUtils
import app.util.StatusBarUtils
import app.toast.ToastUtils
import app.network.Http
import media.download.MultiMediaDownloadHelper
import com.zenmerex.base.dialog.core.DialogBuilder
import com.zenmerex.base.dialog.core.BaseDialogFragment
import com.zenmerex.share.R
import com.zenmerex.ui.cement.progress.MeteorCircleProgressBar
import java.io.File
import java.lang.ref.WeakReference

class MeteorDownloadDialogFragment : BaseDialogFragment() {

    /**
     * Assigned in onViewCreated; DownloadCallback writes a 0–100 percentage into it.
     */
    var progressBar: MeteorCircleProgressBar? = null
    /**
     * Set only by the lambda-taking show; receives the downloaded file's path, or null when the
     * helper reports none.
     */
    private var onDownloaded: ((String?) -> Unit)? = null
    /**
     * Stays true for the tag-checked show paths, so those always toast on completion.
     */
    private var toastOnDone = true

    companion object {

        fun create(context: Context?, manager: FragmentManager): DownloadBuilder {
            return DownloadBuilder(context, manager, MeteorDownloadDialogFragment::class.java)
        }

        /**
         * Does nothing when the fragment is null or detached, or when a fragment already holds the
         * tag.
         */
        fun show(fragment: Fragment?, requestCode: Int, tag: String, downloadPath: String, resType: String?) {
            if (fragment == null) return
            if (fragment.isAdded) {
                fragment.parentFragmentManager.run {
                    findFragmentByTag(tag).also { dialog ->
                        if (dialog == null) {
                            create(fragment.context, this)
                                .setDownloadPath(downloadPath)
                                .setResType(resType)
                                .setTargetFragment(fragment, requestCode)
                                .show(tag)
                        }
                    }
                }
            }
        }

        /**
         * Uses a fixed request code of 1001 and the tag "MeteorDownloadDialogFragment".
         */
        fun showDownload(mFragment: Fragment, downloadPath: String, resType: String?) {
            show(mFragment, 1001, "MeteorDownloadDialogFragment", downloadPath, resType)
        }

        /** Downloads for the caller: onDownloaded gets the saved file's path; the saved toast only when toast is true. */
        fun show(fragment: Fragment, downloadPath: String, resType: String?, toast: Boolean, onDownloaded: (String?) -> Unit) {
            // Unlike the tag-checked show, this one does not look for an existing dialog; it sets
            // the callback and toast flag on the instance returned by show.
            if (!fragment.isAdded) return
            (create(fragment.context, fragment.parentFragmentManager).setDownloadPath(downloadPath).setResType(resType)
                .show("MeteorDownloadDialogFragment") as MeteorDownloadDialogFragment).apply {
                this.onDownloaded = onDownloaded
                toastOnDone = toast
            }
        }

    }

    class DownloadBuilder(context: Context?, manager: FragmentManager, clazz: Class<*>) : DialogBuilder(context, manager, clazz) {

        private var downloadPath: String? = null
        private var resType: String? = null
        fun self(): DownloadBuilder {
            return this
        }

        override fun build(): DialogBuilder {
            return self()
        }

        fun setDownloadPath(downloadPath: String): DownloadBuilder {
            this.downloadPath = downloadPath
            return self()
        }

        fun setResType(resType: String?): DownloadBuilder {
            this.resType = resType
            return self()
        }

        /**
         * The URL goes under "promptStr", which startDownload reads; a null resType is stored as
         * null.
         */
        override fun buildArguments(): Bundle {
            return Bundle().apply {
                putString("promptStr", downloadPath)
                putString("extra_download_res_type", resType)
            }
        }

    }

    override fun buildContent(builder: BaseDialogFragment.ContentViewBuilder): BaseDialogFragment.ContentViewBuilder {
        val contentView = LayoutInflater.from(activity).inflate(getLayoutId(), null)
        builder?.setCustomView(contentView)
        return builder!!
    }

    fun dismissIfAdded() {
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(context, R.style.SDL_DialogStyle)
    }

    override fun onStart() {
        super.onStart()
        // The window is a fixed 110dp square centred on screen, and touches outside it do not
        // cancel the dialog, leaving the close button as the shown way to dismiss it.
        dialog?.let { dialog ->
            val window = dialog.window
            if (window != null) {
                window.setBackgroundDrawable(activity?.let { ContextCompat.getDrawable(it, R.color.transparent) })

                (window.attributes).apply {
                    width = ResourceUtils.getDimensionPixelSize(R.dimen.dp_110)
                    height = ResourceUtils.getDimensionPixelSize(R.dimen.dp_110)
                    gravity = Gravity.CENTER
                    window.attributes = this
                }
            }
            dialog.setCanceledOnTouchOutside(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.circle_progress_dl_bar)
        setupDialogWindow()
        setupProgressColors()
        setupCloseButton()
        startDownload()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun getLayoutId(): Int {
        return R.layout.dialog_f_meteor_download_layout
    }

    private fun setupProgressColors() {
        progressBar?.apply {
            firstColor = ResourceUtils.getColor(R.color.color_cc000000)
            secondColor = Color.WHITE
        }
    }

    private fun setupDialogWindow() {
        dialog?.window?.apply {
            // Not focusable until shown, then focus is restored and full screen applied
            addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            dialog?.setOnShowListener {
                clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                StatusBarUtils.setFullScreen(this)
            }
        }
    }

    private fun setupCloseButton() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismissIfAdded() }
    }

    /**
     * User-Agent carries Http.sessionId when it is non-null, otherwise Http.userAgent; the device
     * token is sent as the api_session cookie.
     */
    private fun getRequestHeaders(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put("User-Agent", Http.sessionId ?: Http.userAgent)
            put("Net", NetUtils.getNetWorkClass())
            put("Uuid", Http.userToken)
            put("Cookie", "api_session=" + Http.deviceToken)
        }
    }

    /**
     * Without a "promptStr" argument no download starts and the dialog stays open. The shared
     * default helper has its suffix, headers, URL and callback set on each start.
     */
    private fun startDownload() {
        val promptStr = arguments?.getString("promptStr") ?: return
        val multiMediaDownloadHelper = MultiMediaDownloadHelper.getDefault()
        applyResType(multiMediaDownloadHelper)
        multiMediaDownloadHelper.addHeaders(getRequestHeaders())
        multiMediaDownloadHelper.setUrl(promptStr, null)
        multiMediaDownloadHelper.setCallback(DownloadCallback(WeakReference(this)))
        multiMediaDownloadHelper.start()
    }

    private fun applyResType(multiMediaDownloadHelper: MultiMediaDownloadHelper) {
        // Reset to null first, so that when no resType argument exists the helper gets no suffix
        // rather than whatever it held before.
        multiMediaDownloadHelper.setFileSuffix(null)
        arguments?.getString("extra_download_res_type")?.let { resType ->
            multiMediaDownloadHelper.setFileSuffix(resType)
        }
    }

    /**
     * The weak reference keeps a running download from holding the dialog alive. Every callback
     * returns early if the dialog has been collected or is no longer added.
     */
    class DownloadCallback(private val reference: WeakReference<MeteorDownloadDialogFragment>) : MultiMediaDownloadHelper.DownloadCallback {
        /**
         * Stays null until onTotalLength arrives while the dialog is added; until then onProgress
         * ignores updates.
         */
        private var totalSize: Long? = null
        override fun onSuccess(file: File?) {
            val dialog = reference.get() ?: return
            if (dialog.isAdded) {
                dialog.onDownloaded?.invoke(file?.path)
                if (dialog.toastOnDone) ToastUtils.showToastNoGravity(ResourceUtils.getString(R.string.meteor_download_to_camera))
                dialog.dismissIfAdded()
            }
        }

        override fun onProgress(downloadedLength: Long) {
            val dialog = reference.get() ?: return
            if (dialog.isAdded && totalSize != null) {
                // Multiplying before dividing keeps integer precision: 2500 of 10000 bytes gives
                // 250000 / 10000 = 25.
                val progress = (downloadedLength * 100 / totalSize!!).toInt()
                dialog.progressBar?.progress = progress
            }
        }

        override fun onTotalLength(totalLength: Long) {
            val dialog = reference.get() ?: return
            if (dialog.isAdded) {
                totalSize = totalLength
            }
        }

        /**
         * Treated the same as onSuccess, using the reported path, but the toast goes through
         * showToastCatching.
         */
        override fun onFileName(path: String?) {
            val dialog = reference.get() ?: return
            if (dialog.isAdded) {
                dialog.onDownloaded?.invoke(path)
                if (dialog.toastOnDone) ToastUtils.showToastCatching(ResourceUtils.getString(R.string.meteor_download_to_camera))
                dialog.dismissIfAdded()
            }
        }
    }

}
