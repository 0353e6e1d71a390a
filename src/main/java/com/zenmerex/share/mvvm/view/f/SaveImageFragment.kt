/*
 * Saves a bitmap to a file path once storage read and write permissions are held, then either
 * shares the saved file or shows a toast. setSaveParams stores the bitmap, path, share flag and
 * share type, then runs the permission check, which onCreate also runs. With both permissions
 * granted the save starts at once on an IO coroutine; otherwise a permission request goes out and
 * its result callback starts the save. The coroutine scope is cancelled in onDetach.
 */
package com.zenmerex.share.mvvm.view.f

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zenmerex.share.R
import com.zenmerex.share.helper.ShareHelper
import app.util.ResourceUtils as DimensionUtils
import app.util.ImageUtils
import app.toast.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class SaveImageFragment:Fragment() {
	/**
	 * Links the request made in checkStoragePermission to the check in onRequestPermissionsResult;
	 * results carrying any other code are ignored.
	 */
	private val requestCode = 0x458
	var bitmap:Bitmap?=null
	var filePath:String?=null
	private var coroutineScope = MainScope()
	/**
	 * Only true leads to sharing; false and null both lead to the toast.
	 */
	var shouldShare:Boolean?=false
	var shareType:Int?=0
	
	fun checkStoragePermission() {
		if (isAdded) {
			val context = context
			// Without a context the permissions are requested
			var writePermissionCheck = PackageManager.PERMISSION_DENIED
			var readPermissionCheck = PackageManager.PERMISSION_DENIED
			context?.let {
				writePermissionCheck = ContextCompat.checkSelfPermission(it, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				readPermissionCheck = ContextCompat.checkSelfPermission(it, Manifest.permission.READ_EXTERNAL_STORAGE)
			}
			// Both checks must report granted, so a single denial sends the request for both
			// permissions.
			if (writePermissionCheck == PackageManager.PERMISSION_GRANTED && readPermissionCheck == PackageManager.PERMISSION_GRANTED) {
				handleSaveBitmapOrSaveAndShare()
			} else {
				requestPermissions(arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), requestCode)
			}
		}
	}
	
	fun handleSaveBitmapOrSaveAndShare() {
		// An existing file at filePath is not written again, so a repeated call only shares or
		// toasts.
		coroutineScope.launch(Dispatchers.IO) {
			//存在则不重复保存
			if (File(filePath).exists()) {
				if (shouldShare == true) {
					// A null share type skips sharing with no toast either.
					shareType?.run {
						ShareHelper.shareImage(files = null, path = filePath, type = this)
					}
				} else {
					withContext(Dispatchers.Main){ ToastUtils.show(DimensionUtils.getString(R.string.meteor_download_to_camera)) }
				}
			} else { //不存在则保存，如果分享需要在保存完成后进行
				ImageUtils.saveBitmap(bitmap, filePath)
				// Existence is checked again after saving; if no file was produced, neither a
				// share nor a toast follows.
				if (File(filePath).exists()) {
					if (shouldShare == true) {
						shareType?.run {
							ShareHelper.shareImage(files = null, path = filePath, type = this)
						}
					} else {
						withContext(Dispatchers.Main){ ToastUtils.show(DimensionUtils.getString(R.string.meteor_download_to_camera)) }
					}
				}
			}
		}
	}
	
	
	/**
	 * Before the fragment is added the check does nothing, and onCreate later runs it with these
	 * stored values.
	 */
	fun setSaveParams(bitmap: Bitmap?, filePath: String?, shouldShare: Boolean?, shareType:Int?) {
		this.bitmap = bitmap
		this.filePath = filePath
		this.shouldShare = shouldShare
		this.shareType = shareType
		checkStoragePermission()
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		//初始化，检查权限
		checkStoragePermission()
	}
	
	override fun onDetach() {
		super.onDetach()
		// Once cancelled, this scope runs no coroutines launched on it afterwards.
		coroutineScope.cancel()
	}
	
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		if(requestCode == this.requestCode){
			try {
				// Only the first entry, the write permission requested first, decides the outcome.
				// An empty result array, from a cancelled request, shows the denied hint.
				if(grantResults.isNotEmpty() && grantResults[0]==PackageManager.PERMISSION_GRANTED){
					handleSaveBitmapOrSaveAndShare()
				}else{
					ToastUtils.show(DimensionUtils.getString(R.string.download_not_permissions_hint))
				}
			} catch (ex: Exception) {
			}
		}
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		
	}
	
}
