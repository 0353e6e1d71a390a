/*
 * Takes an image path plus wallpaper kind and target, makes sure storage read and write
 * permissions are granted, shows a download dialog, and applies the downloaded file as wallpaper.
 * Control runs from applyArguments or checkPermissionAndDownload either straight to
 * showDownloadDialog or through a permission request answered in onRequestPermissionsResult. The
 * dialog reports success through DownloadSuccessCallback, which calls handleSetWallPaper. The
 * path, kind and target fields carry state between these steps, and all coroutines run in one
 * scope that onDetach cancels.
 */
package com.zenmerex.share.mvvm.view.f

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.zenmerex.router.scheme.UrlParse
import com.zenmerex.share.R
import com.zenmerex.share.mvvm.view.dialog.MeteorDownloadDialogFragment
import app.util.AppUtils
import com.syverio.wallpaper.model.WallpaperRepository
import com.syverio.wallpaper.model.WallpaperKind
import com.syverio.wallpaper.model.WallpaperTarget
import app.util.ResourceUtils as DimensionUtils
import app.util.UriUtils
import app.util.AppContextHolder as AppContext
import app.toast.ToastUtils
import java.lang.ref.WeakReference
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Instrumented
class WallPagerFragment : Fragment() {

    var path: String? = null
        private set

    /**
     * Only a value equal to WallpaperKind.STATIC.value makes handleSetWallPaper do any work.
     */
    var kind: Int ?= null
        private set

    /**
     * Values other than the DESKTOP and LOCK_SCREEN values, null included, make handleSetWallPaper
     * apply the image to ALL.
     */
    var target : Int ?= null
        private set

    /**
     * Shared by the permission result and the wallpaper work, so cancelling it in onDetach stops
     * both.
     */
    private val scope = MainScope()

    /**
     * The path is stored before any check because the permission callback reads it from this field
     * later. Nothing happens while the fragment is not added.
     */
    fun checkPermissionAndDownload(path : String){
        this@WallPagerFragment.path = path
        if (isAdded) {
            if(context?.run {
                    ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==  PackageManager.PERMISSION_GRANTED
                } == true){
                showDownloadDialog(this@WallPagerFragment.path)
            }else{
                //申请权限
                this@WallPagerFragment.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE) ,1111)
            }
        }
    }
    /**
     * A null url shows nothing. The callback holds the fragment only weakly, so a long download
     * does not keep a detached fragment in memory.
     */
    private fun showDownloadDialog(url: String?) {
        if (!isAdded) return
        url?.let {
            val weakRef = WeakReference<WallPagerFragment>(this)
            MeteorDownloadDialogFragment.show(this@WallPagerFragment, url, null, false, DownloadSuccessCallback(weakRef))
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Matches the request code passed to requestPermissions in checkPermissionAndDownload.
            1111 -> {
                try {
                    // Only the first result, WRITE_EXTERNAL_STORAGE, is checked. An empty
                    // grantResults from an interrupted request shows the denied hint.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Launched in scope, so a result that arrives after onDetach has cancelled
                        // the scope opens no dialog.
                        scope.launch(Dispatchers.Main) {
                            showDownloadDialog(path)
                        }
                    } else {
                        //用户拒绝了权限
                        ToastUtils.show(DimensionUtils.getString(R.string.download_not_permissions_hint))
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Passing a null imagePath only stores the fields. A non-null one starts the permission and
     * download flow at once.
     */
    fun applyArguments(imagePath : String? , kind: Int? , target: Int?){
        path = UrlParse.getUrlHostAndPath(imagePath)
        this.kind = kind
        this.target = target
        if(imagePath != null){
            checkPermissionAndDownload(imagePath)
        }
    }

    /**
     * Logs the message of any failure in the wallpaper coroutine, for example from
     * futureTarget.get(), so that it does not reach the thread's uncaught-exception handler.
     */
    private class ExceptionHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppUtils.info("handleSetWallPaper----${exception.message}")
        }
    }

    /**
     * Glide decodes the file center-cropped to the real screen size. The blocking get() runs on
     * the IO dispatcher. Desktop wallpaper is set from that thread, while lock-screen and ALL
     * switch to Main first.
     */
    private fun handleSetWallPaper(filePath: String?){
        scope.launch(Dispatchers.IO +   ExceptionHandler()) {
            if(kind == WallpaperKind.STATIC.value){
                val uri = UriUtils.parse(filePath)
                val futureTarget = Glide.with(AppContext.get()).asBitmap().load(filePath).centerCrop().submit(DimensionUtils.getRealScreenWidth(),DimensionUtils.getRealScreenHeight())
                try {
                    val bitmap = futureTarget.get()
                    // A bitmap with zero width is skipped, so no wallpaper is set.
                    if(bitmap.width > 0){
                        if(target == WallpaperTarget.DESKTOP.value){
                            WallpaperRepository.setBitmap(bitmap,WallpaperTarget.DESKTOP,true)
                        }else if(target == WallpaperTarget.LOCK_SCREEN.value){
                            withContext(Dispatchers.Main) { WallpaperRepository.setUri(bitmap,uri,WallpaperTarget.LOCK_SCREEN) }
                        }else{
                            withContext(Dispatchers.Main) { WallpaperRepository.setUri(bitmap,uri,WallpaperTarget.ALL) }
                        }
                    }
                } finally {
                    // Runs even when get() or the setter throws, releasing the bitmap Glide holds
                    // for this request.
                    Glide.with(AppContext.get()).clear(futureTarget)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        VdsAgent.onFragmentPause(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-runs the flow with any values stored before the fragment was added, because
        // checkPermissionAndDownload did nothing then while isAdded was false.
        applyArguments(path,kind,target)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.f_wallpager_layout,container,false)
    }

    override fun onResume() {
        super.onResume()
        VdsAgent.onFragmentResume(this)
    }

    override fun onDetach() {
        super.onDetach()
        scope.cancel()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        VdsAgent.setFragmentUserVisibleHint(this,isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        VdsAgent.onFragmentHiddenChanged(this,hidden)
    }

    //下载成功回调，只持有 Fragment 的弱引用
    class DownloadSuccessCallback(private val reference: WeakReference<WallPagerFragment>) : (String?) -> Unit {
        /**
         * When the fragment has been collected or is no longer added, the downloaded file is
         * ignored and no wallpaper is set.
         */
        override fun invoke(filePath: String?) {
            val fragment = reference.get()
            if (fragment != null && fragment.isAdded) {
                fragment.handleSetWallPaper(filePath)
            }
        }
    }
}
