/*
 * Opens the gallery and hands the picked media back through callbacks. openPhoto either opens the
 * gallery, when the storage permission is granted, or requests permissions, and that request's
 * result then opens it. The gallery reports back under request code 188: onActivityResult stores
 * the picks and sets resultMark, and the next onResume passes them to callBack and multiCallback,
 * then clears the mark.
 */
package com.luck.picture.lib

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.luck.picture.lib.instagram.InsGallery
import com.luck.picture.lib.option.PhotoAlbumOptionInfo
import com.zenmerex.router.album.LocalMedia

class AlbumLurkerFragment : Fragment() {
    private val tag_album ="AlbumLurkerFragment"
    /**
     * Matched in onRequestPermissionsResult to tell this fragment's permission request apart.
     */
    private var REQUEST_CODE_PERMISSION = 10087

    /**
     * Passed field by field to InsGallery.openGallery; the selectPhoto overloads edit or replace
     * it, and those changes stay for later calls.
     */
    var mAlbumOption = PhotoAlbumOptionInfo()

    /**
     * Set only after a successful gallery result, so onResume delivers each result once.
     */
    var resultMark = false

    /**
     * Both lists are assigned only in onActivityResult before resultMark is set, so onResume reads
     * them only once they exist.
     */
    lateinit var mSelected: MutableList<Uri>
    lateinit var mMultiSelected: MutableList<LocalMedia>

    enum class ResType {
        All, // 图片和视频
        Media, // 视频
        Image // 图片
    }

    /**
     * Receives only media without a remote URL, as Uris.
     */
    var callBack: ((List<Uri>) -> Unit)? = null

    /**
     * Receives every returned item, remote ones included.
     */
    var multiCallback: ((List<LocalMedia>) -> Unit)? = null

    // Only media without a remote URL is passed on as a local Uri
    private fun handleLocalMediaRes(localMedias: List<LocalMedia>) {
        // A fresh list each time keeps earlier results out. Example: three items, one with a
        // mediaUrl, give callBack two Uris while multiCallback gets three.
        mSelected = mutableListOf()
        localMedias.forEach {
            if (it.mediaUrl.isNullOrEmpty()) {
                val uri: Uri = Uri.parse(it.path)
                mSelected.add(uri)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Other result codes, such as a cancel, leave resultMark false, so no callback fires.
            188 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    val localMedias = PictureSelector.obtainMultipleResult(data)
                    // Copied into a list of its own before being stored.
                    mMultiSelected = arrayListOf<LocalMedia>().apply { addAll(localMedias) }
                    handleLocalMediaRes(localMedias)
                    resultMark = true
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The gallery, or the permission request, starts when the fragment is first created, not when restored.
        if (savedInstanceState == null) openPhoto()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_PERMISSION -> {
                openGallery()
            }
        }
    }

    @SuppressLint("LongLogTag")
    override fun onResume() {
        super.onResume()
        Log.e("${tag_album}_onResume", "${activity}")
        // When returning from the gallery, onActivityResult runs before onResume, so the result is
        // delivered here on return.
        if (resultMark) {
            callBack?.invoke(mSelected)
            multiCallback?.invoke(mMultiSelected)
        }
        // Cleared on every resume, so later resumes do not send the same result again.
        resultMark = false
    }

    private fun openGallery() {
        // No gallery is opened while the host activity is finishing.
        if (activity?.isFinishing == true) return
        InsGallery.openGallery(
            this, mAlbumOption.rightActionStr,
            mAlbumOption.maxSelectCount,
            mAlbumOption.multipleTab,
            mAlbumOption.firstShowMode,
            mAlbumOption.isMultipleMode,
            mAlbumOption.isShowGif,
            mAlbumOption.isWithVideoImage,
            mAlbumOption.resShowProportion,
            mAlbumOption.isCut,
            mAlbumOption.mUpdateResList,
            mAlbumOption.selectedResList,
            mAlbumOption.jumpUri,
            mAlbumOption.resMaxUploadImageSize,
            mAlbumOption.resMaxUploadMediaSize,
            mAlbumOption.isShowAllTab,
            mAlbumOption.uploadContentPictureCount,
            mAlbumOption.isIMSend,
            mAlbumOption.isCollectModel,
            188
        )
    }

    private fun openPhoto() {
        // Does nothing while the fragment is not attached.
        if (!isAdded) return
        // Only WRITE_EXTERNAL_STORAGE is checked; a null context or a missing grant leads to the
        // request, which also asks for CAMERA.
        context?.takeIf {
            ContextCompat.checkSelfPermission(
                it, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }?.let {
            openGallery()
        } ?: requestPermissions(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ), REQUEST_CODE_PERMISSION
        )
    }

    fun selectPhoto() {
        openPhoto()
    }

    /**
     * Changes mAlbumOption itself, so these tab and mode values stay for later selectPhoto()
     * calls.
     */
    fun selectPhoto(
        multipleTab: Boolean,
        firstShowMode: Int,
    ) {
        mAlbumOption.multipleTab = multipleTab
        mAlbumOption.firstShowMode = firstShowMode
        openPhoto()
    }

    fun selectPhoto(albumOption: PhotoAlbumOptionInfo) {
        mAlbumOption = albumOption
        openPhoto()
    }

    fun selectPhoto(jumpUri: String) {
       // Hides the all tab and sets jumpUri on the shared options, which later calls keep.
       mAlbumOption.isShowAllTab=false
        mAlbumOption.jumpUri = jumpUri
        openPhoto()
    }
}
