/*
 * Runs a storage permission check before opening the download dialog for one path. startDownload
 * stores the path in pendingPath. If read and write external storage are both granted, it shows
 * MeteorDownloadDialogFragment and removes this fragment. Otherwise it requests both permissions,
 * and onRequestPermissionsResult shows the dialog. pendingPath also lets onCreate replay a call
 * that arrived before the fragment was attached.
 */
package com.zenmerex.share

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.zenmerex.share.mvvm.view.dialog.MeteorDownloadDialogFragment

class DownLoadHelperFragment : Fragment() {

    /**
     * onRequestPermissionsResult compares against this code, so results from other requests made
     * by this fragment are ignored.
     */
    private val requestCode = 1111  //存储权限

    /**
     * Holds the path across the permission round trip; startDownload, onCreate and the result
     * callback all read it.
     */
    private var pendingPath: String? = null

    private var viewCache = HashMap<Any, Any>()


    /**
     * The path is saved before the isAdded check, so a call made before attachment returns early
     * and onCreate retries it.
     */
    fun startDownload(path: String) {

        pendingPath = path

        if (!isAdded) return

        context?.run {
            val write_ex = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val read_ex = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            // Both permissions must be granted to skip the request; if only one is granted, both
            // are requested again.
            if (write_ex == PackageManager.PERMISSION_GRANTED && read_ex == PackageManager.PERMISSION_GRANTED) {
                //step1: 权限已经被允许开始下载
                showDownloadDialog(pendingPath)

                //销毁自身
                parentFragmentManager.beginTransaction().remove(this@DownLoadHelperFragment).commitAllowingStateLoss()
                return
            }
        }

        //step2: 获取写入权限
        requestPermissions(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), requestCode
        )
    }

    private fun showDownloadDialog(path: String?) {
        //当前界面不存在则不进行任何操作
        if (!isAdded) return

        // A null path shows nothing.
        path?.let {
            //显示弹框
            //启动下载界面
            MeteorDownloadDialogFragment.show(this, it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //继续执行之前保存的下载任务
        pendingPath?.let { startDownload(it) }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The dialog opens whether the user granted or denied the permissions.
        if (requestCode == this.requestCode) {
            //step3: 不论授权结果如何都继续
            showDownloadDialog(pendingPath)
            //销毁当前自身
            onDestroy()
        }
    }


    fun clearViewCache() {
        viewCache?.apply {
            clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
