/*
 * A fragment with no layout of its own that checks storage permissions before showing a download
 * dialog for a path. startDownload stores the path and file name. If the fragment is added and
 * both read and write storage are granted, it shows the dialog and removes itself; otherwise it
 * requests both permissions, and onRequestPermissionsResult shows the dialog on a grant. When
 * startDownload runs before the fragment is added, onCreate replays it from the stored path, and
 * onDetach cancels the shared scope.
 */
package com.zenmerex.share.mvvm.view.f

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.toast.ToastUtils
import app.util.ResourceUtils
import com.zenmerex.share.R
import com.zenmerex.share.mvvm.view.dialog.MeteorDownloadDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class DownLoadHelperFragment : Fragment() {
    private val scope = MainScope()

    fun startDownload(path: String, fonentName: String? = null) {
        this.path = path
        this.fileName = fonentName
        if(this.isAdded){
            // A null context leaves permissionResult null, which takes the request branch just
            // like a denial.
            val permissionResult = this.context?.let {
                val result = ContextCompat.checkSelfPermission(it, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                val result2 = ContextCompat.checkSelfPermission(it, Manifest.permission.READ_EXTERNAL_STORAGE)
                return@let result == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED
            }
            if (permissionResult == true) {
                showDownloadDialog(this.path)
                // commitAllowingStateLoss lets the removal go through even after state is saved
                // without throwing; only this already-granted branch removes the fragment.
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            } else {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),permissionRequestCode)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        scope?.cancel()
    }

    var path: String? = null
        private set

    private var fileName: String? = null

    /**
     *
     * 实现方法 startDownload->onRequestPermissionsResult->showDownloadDialog
     */
    private fun showDownloadDialog(path: String?) {
        // Showing a dialog needs an attached fragment, so a late permission result after detach
        // does nothing.
        if(!this.isAdded) return
        path?.let {
            MeteorDownloadDialogFragment.showDownload(this, path, this.fileName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = this.path ?: return
        // Launching on the main scope runs startDownload after onCreate returns, rather than while
        // it is still executing.
        scope.launch(Dispatchers.Main) {
            startDownload(path, fileName)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            try {
            // Only the first result, write storage, decides. An empty array, from a cancelled
            // request, shows the denied hint.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scope.launch (Dispatchers.Main){
                    showDownloadDialog(path)
                }
            } else {
                ToastUtils.showToastCatching(ResourceUtils.getString(R.string.download_not_permissions_hint))
            }} catch (e: Exception){

            }
        }
    }

    private val permissionRequestCode = 1111

}
