/*
 * Opens the InsGallery picker with the settings in mAlbumOption, and first requests storage and
 * camera permission when storage write permission is missing. The picker's result comes back to
 * onActivityResult under request code 188. There it is stored twice, as LocalMedia items and as
 * Uris parsed from their paths, and resultMark is set. onResume then hands both lists to callBack
 * and multiCallback and clears the flag. The album opens by itself on first creation, and the
 * selectPhoto overloads change mAlbumOption and open it again once the fragment is attached.
 */
package com.luck.picture.lib

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.instagram.InsGallery
import com.luck.picture.lib.option.AlbumOption

/**
 * 在activity中添加fragment；在合适的生命周期拉起相册,主要用户相册页面回退时的接收。
 *
 */
class AblumLurkerFragment : Fragment() {
    enum class ResType {
        All, Media, Image
    }

    val tag_album = "AblumLurkerFragment"

    /**
     * Set only in onActivityResult, together with mSelected and resultMark, so it is initialized
     * whenever onResume reads it.
     */
    lateinit var mMultiSelected: MutableList<LocalMedia>

    lateinit var mSelected: MutableList<Uri>

    /**
     * The same code is sent with requestPermissions in openPhoto and matched in
     * onRequestPermissionsResult.
     */
    private var REQUEST_CODE_PERMISSION = 10087

    /**
     * openGallery reads this on every open, so changes made through selectPhoto apply to the next
     * open and all later ones.
     */
    var mAlbumOption: AlbumOption

    var callBack: ((List<Uri>) -> Unit)? = null

    var multiCallback: ((List<LocalMedia>) -> Unit)? = null

    var resultMark = false // 有待回调的选择结果

    init {
        mAlbumOption = AlbumOption()
    }

    /**
     * Builds a new list each time, so only the latest selection is held; two items give a
     * two-element Uri list in the same order.
     */
    private fun handleLocalMediaRes(list: MutableList<LocalMedia>) {
        mSelected = ArrayList()
        list.forEach {
            val uri = Uri.parse(it.path)
            mSelected.add(uri)
        }
    }

    private fun openGallery() {
        // The final 188 is the request code that onActivityResult matches to recognize the
        // picker's result.
        InsGallery.openGallery(
            this,
            mAlbumOption.rightActionStr,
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
            mAlbumOption.resMaxSize,
            188
        )
    }

    private fun openPhoto() {
        // Before the fragment is attached, a call does nothing. onCreate opens the album on first creation.
        if (!isAdded) return
        // Only write-storage permission is checked here, but camera permission is also requested
        // when it is missing.
        if (context != null && ContextCompat.checkSelfPermission(
                context as Context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // 有权限直接打开相册
            openGallery()
        } else {
            // 没有权限先申请，后续自动打开
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ), REQUEST_CODE_PERMISSION
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or another request code leaves the earlier lists and the flag as they
        // were.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            val localMedias = PictureSelector.obtainMultipleResult(data)
            mMultiSelected = ArrayList()
            mMultiSelected.addAll(localMedias)
            handleLocalMediaRes(localMedias)
            resultMark = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle means first creation, so a fragment restored after recreation does not
        // reopen the album.
        if (savedInstanceState == null) openPhoto()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSION) {
            openGallery()
        }
    }

    @SuppressLint("LongLogTag")
    override fun onResume() {
        super.onResume()
        Log.e("${tag_album}_onResume", "$activity")
        // Delivery waits until the fragment resumes after the picker closes; a callback that is
        // null at that moment misses this result, because the flag is cleared below.
        if (resultMark) {
            callBack?.invoke(mSelected)
            multiCallback?.invoke(mMultiSelected)
        }
        resultMark = false
    }

    // 请求混合资源【图片】
    fun selectPhoto() {
        openPhoto()
    }

    // 请求混合资源【图片】
    fun selectPhoto(jumpUri: String) {
        // The jump link stays in mAlbumOption and is used by later opens too.
        mAlbumOption.jumpUri = jumpUri
        openPhoto()
    }

    // 请求混合资源【图片】
    fun selectPhoto(multipleTab: Boolean, firstShowMode: Int) {
        mAlbumOption.multipleTab = multipleTab
        mAlbumOption.firstShowMode = firstShowMode
        openPhoto()
    }

    // 请求混合资源【图片】【视频】【动图】
    fun selectPhoto(albumOption: AlbumOption) {
        // Replaces the whole option object, so earlier jumpUri or tab settings are dropped.
        mAlbumOption = albumOption
        openPhoto()
    }
}
