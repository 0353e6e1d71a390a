/*
 * Changes the avatar once storage permissions are in place: it reads the "key_lover" string from
 * the activity intent, checks it with checkLoverValid and, if valid, passes it to the
 * router-loaded IModifyAIBoyFriend.modifyBFInfo. Every shown path of gotoUpload and of the
 * permission handler ends by finishing the activity. isUploading and isFirstResume let onResume
 * finish the activity on a later resume during an upload.
 */
package com.syverio.aiboyfriend.view.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.view.View

import androidx.core.content.ContextCompat

import com.syverio.aiboyfriend.R
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.BaseFragment
import com.zenmerex.router.aiboyfriend.IModifyAIBoyFriend
import com.zenmerex.router.loadServer

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.syverio.aiboyfriend.checkLoverValid

class ModifyAvatarFragment : BaseTabOptionSimpleFragment() {
    /**
     * Cleared at the end of the first onResume, so the check there only applies to later resumes.
     */
    private var isFirstResume: Boolean = true

    companion object {
        private const val REQUEST_CODE_STORAGE_PERMISSION = 1111
    }
    private var isUploading: Boolean = false
    private fun setUploading(isUploading: Boolean) {
        this.isUploading = isUploading
    }

    override fun getLayoutId(): Int = R.layout.fragment_modify_avatar

    /**
     * A missing or empty "key_lover" extra finishes the activity without uploading.
     */
    private fun gotoUpload() {
        viewModel.viewModelScope.launch {
            val lover = activity?.intent?.getStringExtra("key_lover")
            if (lover.isNullOrEmpty()) {
                activity?.finish()
                return@launch
            }
            setUploading(true)
            // The result only decides whether modifyBFInfo is called; the activity finishes either
            // way.
            val isValid = checkLoverValid(lover)

            if (isValid) {
                loadServer(IModifyAIBoyFriend::class.java).modifyBFInfo(lover)
            }
            activity?.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // On a later resume while uploading, the activity finishes unless its intent extras
        // contain an "isUploading" key, whatever its value.
        if (!isFirstResume && isUploading) {
            if (activity?.intent?.extras?.get("isUploading") == null) {
                activity?.finish()
            }
        }
        isFirstResume = false
    }

    override fun loadData() {
        permissionListener = object : BaseFragment.PermissionResultListener {
            override fun onRequestPermissionsResult(
                requestCode: Int,
                permissions: Array<out String>,
                grantResults: IntArray
            ) {
                if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
                    // all() is true on an empty array, so an empty grantResults is treated as
                    // granted; any denied entry or another request code falls through to finish.
                    if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                        viewModel.viewModelScope.launch {
                            delay(300)
                            gotoUpload()
                        }
                        return
                    }
                }
                activity?.finish()
            }
        }
        // Only WRITE_EXTERNAL_STORAGE is checked here; when granted the upload starts directly and
        // no request is made.
        activity?.let {
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                gotoUpload()
                return
            }
        }
        // The result reaches permissionListener, which is assigned above before this request is
        // made.
        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CODE_STORAGE_PERMISSION)
    }

    override fun initView(view: View) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
