/*
 * Uploads one local media file for a MediaPostEntity and mirrors the upload's progress into that
 * entity. send picks a large-file uploader when the file is above the size limit, configures it
 * and observes its progress. onChanged then sets the entity's state, progress and server id.
 * cancel detaches the observer and stops the upload.
 */
package app.upload.task

import androidx.lifecycle.Observer
import com.luck.picture.lib.config.PictureMimeType
import com.zenmerex.router.album.LocalMedia
import com.zenmerex.router.upload.MediaPostEntity
import app.analytics.GrowingIoHelper
import app.upload.MediaEntityMapper
import app.upload.UploadLargeFile
import app.upload.UploadTask
import upload.analysis.UploadSink
import java.io.File

class MediaPostTask : UploadSink<MediaPostEntity>, Observer<Float> {

    private var uploadTask: UploadTask = UploadTask()
    private var currentEntity: MediaPostEntity? = null
    companion object {
        /**
         * The limit is 50 * 1024 * 1024 = 52,428,800 bytes; a file that does not exist has length
         * 0 and stays under it.
         */
        fun exceedsSizeLimit(model: MediaPostEntity): Boolean {
            return File(model.media?.realPath).length() > 50 * 1024 * 1024
        }
    }

    /**
     * Adds "sub_type" only once send has switched to UploadLargeFile, so it gives a result only
     * after send.
     */
    open fun appendParams(params: MutableMap<String, String>) {
        if (uploadTask is UploadLargeFile) {
            params["sub_type"] = "large_video"
        }
    }

    private fun getMediaType(media: LocalMedia): String {
        // Video is checked before GIF, and every other mime type counts as image.
        return if(PictureMimeType.isHasVideo(media.mimeType)) {
            "video"
        }else if (PictureMimeType.isGif(media.mimeType)) {
            "gif"
        }else {
            "image"
        }
    }

    override fun cancel() {
        uploadTask.progress.removeObserver(this)
        uploadTask.cancelAll()
    }

    override fun send(model: MediaPostEntity) {
        currentEntity = model
        val file = File(model.media!!.realPath)
        if (exceedsSizeLimit(model)) {
            uploadTask = UploadLargeFile()
        }
        uploadTask.outputFile = file
        uploadTask.businessType = model.businessType
        uploadTask.mediaType = getMediaType(model.media!!)
        // The observer is attached after any switch to UploadLargeFile, so it follows the task
        // that actually uploads. It stays attached until cancel removes it.
        uploadTask.progress.observeForever(this)
        uploadTask.startUpload()
    }

    override fun onChanged(t: Float?) {
        when (t) {
            -1f -> {
                currentEntity?.state = -1
            }
            100f -> {
                currentEntity?.mediasServerUUid = uploadTask.uploadResult.value
                currentEntity?.media?.mediaServerGuid = currentEntity?.mediasServerUUid
                currentEntity?.state = 2
                currentEntity?.let { it ->
                    GrowingIoHelper.sendCustomEvent("upload_media_size",
                        mapOf(
                            "upload_media_type" to  MediaEntityMapper.toEntity(it, "").type,
                            "multi_media_file_size" to  MediaEntityMapper.toEntity(it, "").length
                        )
                    )
                }
            }
            else -> {
                currentEntity?.state = 1
            }
        }
        // Progress is the truncated value, e.g. 37.5f gives 37 with state 1; on failure it is -1,
        // and a null value gives 0.
        currentEntity?.progress = t?.toInt() ?: 0
    }
}
