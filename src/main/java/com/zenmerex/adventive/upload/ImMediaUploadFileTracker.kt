/*
 * Tracks chat media uploads as MURecord entries keyed by a hash of the file and its targets. Each
 * entry is wrapped in LiveData and mirrored as JSON in an MMKV store, so it outlives the process.
 * execute finds or creates a record and, when it is new or failed, hands it to ReduceMediaTask.
 * That task may shrink the file with FFmpeg, then calls RecordUploadTask to run the upload.
 * RecordUploadTask turns the uploader's progress and result LiveData into record state, persists
 * it and publishes it through notifyRecordChanged. restoreRecords reloads the store, and
 * hasInitialized reports when it has finished.
 */
package com.zenmerex.adventive.upload

import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.upload.UploadTask
import app.upload.media.ChatBlockUploader
import app.util.FileUtils
import app.util.common.HashUtils
import app.util.UriFileUtils
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FfmpegInitializer
import com.google.gson.Gson
import com.luck.picture.lib.config.PictureMimeType
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.router.MoudlePriority
import com.zenmerex.router.im.IImMediaUploadProvider
import com.zenmerex.router.im.MUElement
import com.zenmerex.router.im.MURecord
import com.tencent.mmkv.MMKV
import com.arthenica.mobileffmpeg.ExecuteCallback
import com.arthenica.mobileffmpeg.FFmpeg
import com.arthenica.mobileffmpeg.FFprobe
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import upload.analysis.BlockUploader
import upload.analysis.Completion
import upload.analysis.UploaderProvider
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * 上传文件追踪器
 */
object ImMediaUploadFileTracker : IImMediaUploadProvider {

    /**
     * 上传记录注册表
     */
    var records = mutableMapOf<String, MutableLiveData<MURecord>>()

    /**
     * Holds one JSON-encoded MURecord per upload key, written at creation, when compression or
     * upload starts, on failure and on success; restoreRecords reads it back.
     */
    var mmkv = MMKV.mmkvWithID("im_media_upload_record")
    var gson = Gson()
    /**
     * Starts false and is posted true once restoreRecords has loaded the store.
     */
    var initialized = MutableLiveData<Boolean>(false)

    /**
     * 创建MURecord,封装成监听对象
     */
    private fun getOrCreateRecord(element: MUElement): MURecord {
        // The key changes when the path, the isOrigin flag, the user ids or the group ids differ,
        // so sending the same file to another chat, or as original versus compressed, gives a
        // separate record.
        val uploadKey =
            HashUtils.hash(element.path + "_" + element.isOrigin + "_" + element.targetUids
                .joinToString() + "_" + element.targetGroupids.joinToString())
        var recordLiveData = records[uploadKey]
        // A missing entry and one holding a null value are both replaced, so repeated calls with
        // the same element return the existing record with its current state.
        if (recordLiveData?.value == null) {
            // The hash also becomes the record's uploadId, which execute returns and which query
            // and notifyRecordChanged look up.
            recordLiveData = MutableLiveData(MURecord(-1, 0.0f, uploadKey, null, element))
            records[uploadKey] = recordLiveData
            //持久化
            mmkv.encode(uploadKey, gson.toJson(recordLiveData.value))
        }
        return records[uploadKey]?.value!!
    }

    /**
     * 创建上传任务
     */
    private fun createUploadTask(record: MURecord): Completion {
        // Compression decides first and then hands over to RecordUploadTask.onComplete.
        return ReduceMediaTask(RecordUploadTask(record))
    }

    /**
     * 提交上传文件附件,若已注册直接返回注册id
     */
    override fun execute(element: MUElement): String {
        val record = getOrCreateRecord(element)
        // Only a record that never started (-1) or failed (3) gets a new task; one uploading (0,
        // 1) or done (2) is just reported by id, so a second execute does not upload twice.
        if (record.state == -1 || record.state == 3) {
            createUploadTask(record).onComplete()
        }
        return record.uploadId ?: ""
    }

    /**
     * 查询上传状态
     */
    override fun query(uploadId: String): LiveData<MURecord>? {
        // Returns null for unknown ids, including stored ones before restoreRecords has registered
        // them.
        return records[uploadId]
    }

    /**
     * 从本地存储还原上传记录
     */
    fun restoreRecords() {
        // Runs on a background coroutine, hence postValue for initialized; every stored key is
        // decoded, parsed and registered under its uploadId.
        GlobalScope.launch {
            val keys = mmkv.allKeys()
            val ls = keys?.map { mmkv.decodeString(it) }?.filter { it.isNotEmpty() }
                ?.map { gson.fromJson(it, MURecord::class.java) }
            ls?.forEach {
                if (it.state == 0) { //仍处于上传中的记录,重置为上传失败
                    it.state = 3
                }
                // A record already registered under the same id is replaced by the stored copy.
                records[it.uploadId!!] = MutableLiveData(it)
            }
            initialized.postValue(true)
        }
    }

    /**
     * 通知上传记录变化
     */
    fun notifyRecordChanged(record: MURecord) {
        // Unregistered ids are ignored; setValue dispatches to observers at once and, by LiveData
        // rules, must run on the main thread.
        if (records[record.uploadId] != null) {
            records[record.uploadId]!!.value = record
        }
    }

    override fun hasInitialized(): LiveData<Boolean>? {
        return initialized
    }

    /**
     * 单个文件上传任务
     */
    class RecordUploadTask(val record: MURecord) : Completion {

        /**
         * User ids are joined with a bare comma and group ids with joinToString's default comma
         * and space, so the two lists reach ChatBlockUploader in different formats.
         */
        val uploader = UploadTask().apply {
            strategyFactory = object : UploaderProvider {
                override fun getUploader(): BlockUploader {
                    return ChatBlockUploader(record.element.targetUids.joinToString(","),
                        record.element.targetGroupids.joinToString())
                }
            }
        }

        /**
         * Reached directly or after compression; marks the record as uploading (state 0), persists
         * and publishes it, then starts the transfer with both observers attached.
         */
        override fun onComplete() {
            record.state = 0 //上传中
            mmkv.encode(record.uploadId, gson.toJson(record))
            // A compressed file is uploaded instead of the original URI when one exists;
            // compressPath is only set by a successful FFmpeg run.
            if (record.compressPath.isNullOrEmpty()) {
                uploader.inputUri = Uri.parse(record.element.path)
            } else {
                uploader.outputFile = File(record.compressPath)
            }
            // Video is tested before GIF, and anything that is neither is sent as "image".
            uploader.mediaType =
                if (PictureMimeType.isHasVideo(record.element.mimeType)) "video" else if (PictureMimeType.isGif(
                        record.element.mimeType)) "gif" else "image"
            notifyRecordChanged(record)
            uploader.businessType = "chat"
            // observeForever has no lifecycle owner, so these stay attached; guidObserver detaches
            // progressObserver once a result arrives.
            uploader.progress.observeForever(progressObserver)
            uploader.uploadResult.observeForever(guidObserver)
            uploader.startUpload()
        }

        /**
         * Maps progress to state: -1 is failure (state 3, persisted), values below 100 are
         * uploading (state 1), and 100 or more leaves state alone so that guidObserver alone marks
         * success. For example 42 gives state 1 with progress 42.
         */
        val progressObserver = Observer<Float> {
            record.progress = it
            when {
                it == -1f -> {
                    record.state = 3
                    record.progress = -1f
                    mmkv.encode(record.uploadId, gson.toJson(record)) //持久化
                }
                it < 100 -> {
                    record.state = 1
                }
                else -> {
                }
            }
            notifyRecordChanged(record)
        }

        /**
         * A non-empty id marks success: state 2, progress 100, persisted and published. An empty
         * id is still stored in guid but neither persisted nor published; progress tracking stops
         * in both cases.
         */
        private val guidObserver = Observer<String> {
            record.guid = it
            uploader.progress.removeObserver(progressObserver)
            if (it.isNotEmpty()) {
                record.state = 2
                record.progress = 100f
                mmkv.encode(record.uploadId, gson.toJson(record)) //持久化
                notifyRecordChanged(record)
            }
        }

        /**
         * Called by the FFmpeg callbacks when a run reports cancellation.
         */
        fun cancel() {
            uploader.cancelAll()
        }

        fun getProgressLiveData(): MutableLiveData<Float> {
            return uploader.progress
        }
    }

    /**
     * 媒体综合压缩任务
     */
    class ReduceMediaTask(val task: RecordUploadTask) : Completion {
        override fun onComplete() {
            if (task.record.element.isOrigin) { //是原图则不处理
                task.onComplete()
                return
            }
            if (FfmpegInitializer.isSoDowned().not()) { //不存在so库
                task.onComplete()
                return
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { //版本过低
                task.onComplete()
                return
            }
            // Past the early returns, files are compressed only when they are not originals, the
            // FFmpeg native libraries are present and the device runs Android 7.0 (API 24) or
            // later.
            try {
                // Publishing state 0 before the FFmpeg run shows the record as in progress and
                // keeps execute from starting it again.
                task.record.state = 0 //上传中
                mmkv.encode(task.record.uploadId, gson.toJson(task.record))
                notifyRecordChanged(task.record)
                val inputPath = UriFileUtils
                    .getFilePath(
                        AdjectiveInitiator.application,
                        android.net.Uri.parse(task.record.element.path)
                    )
                // A random UUID name in the app's files directory keeps concurrent compressions
                // apart; the input's extension is kept, so an mp4 yields an mp4.
                var outputPath =
                    AdjectiveInitiator.application.filesDir.toString() + "/" + UUID.randomUUID() + "." + FileUtils
                        .getFileExtension(inputPath)
                //使用so库进行压缩
                if (PictureMimeType.isHasVideo(task.record.element.mimeType)) {
                    // Both calls return at once; the upload is started later from the FFmpeg
                    // callback or from a size check.
                    compressVideo(inputPath, outputPath)
                } else {
                    transcodeImage(inputPath, outputPath)
                }
                // When upload progress reaches exactly 100, the output file is deleted on a
                // background coroutine; if no file was written, File.delete just returns false.
                task.getProgressLiveData().observeForever(DeleteOnDoneObserver(outputPath))
            } catch (t: Throwable) {
                t.printStackTrace()
                task.onComplete()
            }
        }

        private class DeleteOnDoneObserver(private val outputPath: String) : Observer<Float> {
            override fun onChanged(t: Float?) {
                if (t == 100f) {
                    GlobalScope.launch {
                        File(outputPath).delete()
                    }
                }
            }
        }

        /**
         * Used for GIFs: files under 10 MB (10 × 1024 × 1024 bytes) are uploaded untouched, and
         * larger ones shrink to two thirds of the first stream's size, truncated, so 1000×600
         * becomes 666×400.
         */
        fun scaleDown(inputPath: String, outputPath: String) {
            if (File(inputPath).length() < 10 * 1024 * 1024) { //小于10兆 不压缩
                task.onComplete()
                return
            }
            val mi = FFprobe.getMediaInformation(inputPath)
            val width = mi.streams[0].width
            val height = mi.streams[0].height
            //宽高均缩小到原尺寸的2/3
            FFmpeg.executeAsync("-i \"$inputPath\"  -vf scale=${(width * 1f * 2f / 3f).toInt()}:${(height *
                                                                                1f *
                                                                                2f /
                                                                                3f).toInt()} \"$outputPath\"",
                object : ExecuteCallback {
                    override fun apply(executionId: Long, returnCode: Int) {
                        onProgress(executionId)
                        // task.onComplete runs after every return code: on success the compressed
                        // file is uploaded, otherwise compressPath stays unset and the original
                        // goes up; on cancel the uploader is cancelled first.
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            task.record.compressPath = outputPath
                            Log.e("im媒体压缩日志", "压缩前: ${
                                formatSize(File(inputPath).length())
                            } 压缩后: ${formatSize(File(
                                outputPath
                            ).length())}")
                            Log.e("mobile-ffmpeg",
                                "Command execution completed successfully.")
                        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                            task.cancel()
                            Log.e("mobile-ffmpeg",
                                String.format("Command execution failed with rc=%d and the output below.",
                                    returnCode))
                            Config.printLastCommandOutput(Log.ERROR)
                        } else {
                            Log.e("mobile-ffmpeg",
                                String.format("Async command execution failed with returnCode=%d.",
                                    returnCode))
                        }
                        task.onComplete()
                    }
                })
        }

        /**
         * Integer division picks the largest whole unit, e.g. 5,500,000 bytes gives 5371 KB and 5
         * MB, so "5MB"; 800 bytes gives "800B".
         */
        private fun formatSize(size: Long): String {
            val kb = (size / 1024).toInt()
            val mb = (size / 1024 / 1024).toInt()
            return if (mb > 0) {
                String.format("%dMB", mb)
            } else if (kb > 0) {
                String.format("%dKB", (size / 1024).toInt())
            } else {
                String.format("%dB", size)
            }
        }

        /**
         * 图片转码
         */
        fun transcodeImage(inputPath: String, outputPath: String) {
            // Only "gif" and "GIF" match; another casing such as "Gif" goes through the palette
            // transcode below.
            if (FileUtils.getFileExtension(inputPath) == "gif" || FileUtils
                    .getFileExtension(inputPath) == "GIF") { //GIF文件不转码
                scaleDown(inputPath, outputPath)
                return
            }
            var rotateParam = ""
            val rotation = readRotation(inputPath)
            // EXIF 90°, 180° and 270° add the matching transpose filters. Otherwise rotateParam
            // stays empty and the command just has an extra space.
            if (rotation == 90) {
                rotateParam = "-vf transpose=1"
            } else if (rotation == 180) {
                rotateParam = "-vf transpose=1,transpose=1"
            } else if (rotation == 270) {
                rotateParam = "-vf transpose=2"
            }
            // Every non-GIF image is re-encoded whatever its size. Filter transpose=1 turns 90°
            // clockwise and transpose=2 turns 90° counter-clockwise. Pixels are reduced to the
            // 8-bit palette format pal8, and the output format follows outputPath's extension.
            FFmpeg.executeAsync("-hide_banner -i \"$inputPath\" $rotateParam -pix_fmt pal8 \"$outputPath\"",
                object : ExecuteCallback {
                    override fun apply(executionId: Long, returnCode: Int) {
                        onProgress(executionId)
                        // Same return-code handling as in scaleDown: the upload starts in every
                        // case, with the compressed file only on success.
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            task.record.compressPath = outputPath
                            Log.e("im媒体压缩日志", "压缩前: ${
                                formatSize(File(inputPath).length())
                            } 压缩后: ${formatSize(File(
                                outputPath
                            ).length())}")
                            Log.e("mobile-ffmpeg",
                                "Command execution completed successfully.")
                        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                            task.cancel()
                            Log.e("mobile-ffmpeg",
                                String.format("Command execution failed with rc=%d and the output below.",
                                    returnCode))
                            Config.printLastCommandOutput(Log.ERROR)
                        } else {
                            Log.e("mobile-ffmpeg",
                                String.format("Async command execution failed with returnCode=%d.",
                                    returnCode))
                        }
                        task.onComplete()
                    }
                })
        }

        /**
         * 读取EXIF元数据的旋转角度
         */
        fun readRotation(path: String): Int {
            // Stays 0 for normal, flipped or missing orientation and when reading the EXIF data
            // throws IOException.
            var degree = 0
            try {
                val exifInterface = ExifInterface(path)
                val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return degree
        }

        /**
         * Videos under 10 MB, or whose longer displayed side is at most 1280, upload as-is;
         * otherwise the longer side is scaled to 1280 with libx264, high profile, level 3.0.
         */
        fun compressVideo(inputPath: String, outputPath: String) {
            if (File(inputPath).length() < 10 * 1024 * 1024) { //小于10兆 不压缩
                task.onComplete()
                return
            }
            val mi = FFprobe.getMediaInformation(inputPath)
            val videoBitRate = mi.streams[0].getStringProperty("bit_rate")?.toIntOrNull()
            val audioBitRate = mi.streams.getOrNull(1)?.getStringProperty("bit_rate")?.toIntOrNull()
            val videoRotation = extractRotation(inputPath)
            // For rotation 90 or 270 the stored sides are swapped, so a stored 1920×1080 with
            // rotation 90 is judged as 1080 wide and 1920 tall.
            var videoWidth = if (videoRotation == "90" || videoRotation == "270") {
                mi.streams[0].height
            } else {
                mi.streams[0].width
            }
            var videoHeight = if (videoRotation == "90" || videoRotation == "270") {
                mi.streams[0].width
            } else {
                mi.streams[0].height
            }
            var resizeParam = ""
            // Equal sides take the else branch. The other side keeps the aspect ratio as a float,
            // e.g. 1920×1080 gives scale=1280:720.0 and 1080×1920 gives scale=720.0:1280.
            if (videoWidth > videoHeight) {
                if (videoWidth > 1280) {
                    resizeParam = " -c:v libx264 -x264-params \"profile=high:level=3.0\" -vf scale=1280:${1280f * (videoHeight /
                                                                                                                    videoWidth.toFloat())}"
                }
            } else {
                if (videoHeight > 1280) {
                    resizeParam = " -c:v libx264 -x264-params \"profile=high:level=3.0\" -vf scale=${1280f * (videoWidth /
                                                                                                             videoHeight.toFloat())}:1280"
                }
            }
            if (resizeParam.isEmpty()) {
                task.onComplete()
                return
            }
            //高或宽超过1280的,自动缩小
            FFmpeg.executeAsync("-i \"$inputPath\" $resizeParam \"$outputPath\"", object : ExecuteCallback {
                override fun apply(executionId: Long, returnCode: Int) {
                    onProgress(executionId)
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        task.record.compressPath = outputPath
                        Log.e("im媒体压缩日志", "压缩前: ${
                            formatSize(File(inputPath).length())
                        } 压缩后: ${formatSize(File(
                            outputPath
                        ).length())}")
                        Log.e("mobile-ffmpeg",
                            "Command execution completed successfully.")
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        task.cancel()
                        Log.e("mobile-ffmpeg",
                            String.format("Command execution failed with rc=%d and the output below.",
                                returnCode))
                        Config.printLastCommandOutput(Log.ERROR)
                    } else {
                        Log.e("mobile-ffmpeg",
                            String.format("Async command execution failed with returnCode=%d.",
                                returnCode))
                    }
                    task.onComplete()
                }
            })
        }

        /**
         * 读取视频文件的旋转角度
         */
        fun extractRotation(videoPath: String?): String {
            // Reads metadata key 24 and returns it; the retriever is released in finally whether
            // setDataSource or the read succeeds or throws.
            val metaRetriever = MediaMetadataRetriever()
            try {
                metaRetriever.setDataSource(videoPath)
                return metaRetriever.extractMetadata(24)
            } finally {
                metaRetriever.release()
            }
        }

        /**
         * 压缩进度
         */
        fun onProgress(progress: Long) {
        }
    }

    /**
     * Keeps the default priority from IImMediaUploadProvider.
     */
    override fun priority(): MoudlePriority {
        return super.priority()
    }
}
