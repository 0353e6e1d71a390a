/*
 * Fills in missing real paths, dimensions and video orientation on LocalMedia objects, and
 * resolves media paths to files. Both public handlers launch fillMediaInfo on the IO dispatcher
 * with the shared handle, and they change the media object in place from that background
 * coroutine. handleVideoResOrientation runs fillMediaInfo first, because the orientation lookup
 * picks its source by whether realPath is set. It then hands the media to an optional callback on
 * the main thread.
 */
package com.luck.picture.lib.tools

import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.util.AppContextHolder
import app.util.UriFileUtils
import app.util.UriUtils
import com.luck.picture.lib.config.PictureMimeType
import com.zenmerex.router.album.LocalMedia
import app.log.DebugLog
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MeteorMultiMediaFileUtils {
  companion object {

    /**
     * Only logs the message, so a failing lookup leaves the media partly filled, and the
     * handleVideoResOrientation callback is skipped.
     */
    var handle: CoroutineExceptionHandler =
      object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
          DebugLog.log("MultiMediaKotlinHelper---e---${exception.message}")
        }
      }

    /**
     * Returns null only for an empty string. If the URI lookup yields nothing, the input string
     * itself is used as the file path.
     */
    fun getMultiMediaFile(localPath: String): File? {
      if (localPath.isEmpty()) {
        return null
      }
      val realPath =
        UriFileUtils.getPath(AppContextHolder.getContext(), Uri.parse(localPath))
      return if (realPath.isNullOrEmpty()) {
        File(localPath)
      } else {
        File(realPath)
      }
    }

    fun handleMediaInfo(media: LocalMedia?) {
      if (null == media){
        return
      }
      // Work is skipped only when width, height and realPath are all known; any one missing
      // triggers a full fillMediaInfo.
      if (media.width != 0 && media.height != 0 && !media.realPath.isNullOrEmpty()) {
        return
      }
      GlobalScope.launch(Dispatchers.IO + handle) {
        fillMediaInfo(media)
      }
    }

    private fun fillMediaInfo(media: LocalMedia) {
      // Only on Android Q and later is realPath rebuilt from the media id; otherwise an empty
      // realPath reaches the decoders below.
      if (media.realPath.isNullOrEmpty() && SdkVersionUtils.checkedAndroid_Q()) {
        val path = PictureFileUtils.getPath(
          AppContextHolder.getContext(), Uri.parse(
            PictureFileUtils.getRealPathAndroid_Q(media.id)
          )
        )
        media.realPath = path
      }
      // Known sizes are never overwritten; decoding happens only when either dimension is zero.
      if (media.width == 0 || media.height == 0) {
        if (PictureMimeType.isHasVideo(media.mimeType)) {
          val retriever = MediaMetadataRetriever()
          try {
            retriever.setDataSource(media.realPath)
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val height =
              retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            if (!width.isNullOrEmpty()) {
              // A non-numeric metadata string makes toInt throw, which the handler logs.
              media.width = width.toInt()
            }
            if (!height.isNullOrEmpty()) {
              media.height = height.toInt()
            }
          } finally {
            retriever.release()
          }
        } else if (PictureMimeType.isHasImage(media.mimeType)) {
          val options = BitmapFactory.Options()
          // Only the header is decoded, so bounds are read without allocating pixels.
          options.inJustDecodeBounds = true
          BitmapFactory.decodeFile(media.realPath, options)
          media.width = options.outWidth
          media.height = options.outHeight
        }
      }
    }


    fun handleVideoResOrientation(
      media: LocalMedia?,
      block: ((LocalMedia) -> Unit)? = null
    ) {
      if (null == media){
        return
      }
      GlobalScope.launch(Dispatchers.IO + handle) {
        fillMediaInfo(media)
        // Tries path before realPath. Without a URI, or for non-video types, degree stays 0.
        val uri = UriUtils.toUri(media.path) ?: UriUtils.toUri(media.realPath)
        var degree = 0
        if (null != uri && PictureMimeType.isHasVideo(media.mimeType)) {
          if (media.realPath.isNullOrEmpty()) {
            degree = if (PictureMimeType.isContent(media.path)) {
              MediaUtils.getVideoOrientationForUri(
                AppContextHolder.getContext(), media, uri
              )
            } else {
              MediaUtils.getVideoOrientationForUrl(media, uri.toString())
            }
          } else {
            degree = MediaUtils.getVideoOrientationForUrl(media, media.realPath)
          }
        }
        if (degree == ExifInterface.ORIENTATION_ROTATE_90 || degree == ExifInterface.ORIENTATION_ROTATE_270) {
          // 如果是90 270度，宽高对调，不然预览显示的比例不正确
          val w = media.width
          val h = media.height
          media.width = h
          media.height = w
        }
        media.orientation = degree
        // Runs after every field, including orientation, has been written.
        withContext(Dispatchers.Main) {
          block?.invoke(media)
        }
      }
    }
  }
}
