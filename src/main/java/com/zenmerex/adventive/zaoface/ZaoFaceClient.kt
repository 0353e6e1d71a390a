/*
 * Downloads four face-analysis model files into the app cache and runs them on a bitmap to score
 * each detected face and crop a square image around it. The models are fetched with OkHttp. A
 * download that fails to connect is retried after a delay. Each finished file raises
 * `downloadCount`, which `isModelReady` checks. `scoreFaces` loads a `VideoProcessor`, a
 * `ZaoFaceQuality` and an `Express` from the cached files, then feeds the detector's landmarks,
 * angles and rectangles into the other two. It pairs each face's `FeatureScore` with a crop from
 * `cropFace` and releases all three processors before returning.
 */
package com.zenmerex.adventive.zaoface

import android.graphics.Bitmap
import android.util.Log
import androidx.annotation.Keep
import com.arthenica.mobileffmpeg.FfmpegInitializer
import com.zenmerex.router.aliyun.IRemoteLog
import com.zenmerex.router.loadServer
import com.momocv.FileUtil
import com.momocv.MMFrame
import com.momocv.SingleFaceInfo
import com.momocv.express.Express
import com.momocv.express.ExpressInfo
import com.momocv.express.ExpressParams
import com.momocv.videoprocessor.VideoInfo
import com.momocv.videoprocessor.VideoParams
import com.momocv.videoprocessor.VideoProcessor
import com.zaoface.ZaoFaceMMFrame
import com.zaoface.facequality.ZaoFaceQuality
import com.zaoface.facequality.ZaoFaceQualityInfo
import com.zaoface.facequality.ZaoFaceQualityParams
import com.zaoface.facequality.ZaoFaceSingleFaceQualityInfo
import app.util.FileUtils
import app.util.AppContextHolder as AppContext
import core.feature.face.score.FeatureScore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

@Keep
class ZaoFaceClient {
    /**
     * Describes one model: the file name it is cached under, where that cached copy lives, and the
     * URL it is downloaded from.
     */
    class ModelInfo {
        companion object ModelInfoFactory {
            /**
             * The local path is the app cache directory joined with `name`, so the remote file
             * name plays no part in where the model is stored or how it is looked up.
             */
            fun create(name: String, remoteUrl: String): ModelInfo {
                val model = ModelInfo()
                model.name = name
                model.localPath = AppContext.getContext().cacheDir.absolutePath + "/" + name
                model.remoteUrl = remoteUrl
                return model
            }
        }

        var name: String = ""
        var localPath: String? = null
        var remoteUrl: String = ""
    }

    companion object {
        /**
         * The loaders find entries in this list by their exact `name`, so renaming an entry here
         * also means changing the matching lookup in `loadVideoProcessor`, `loadQuality` or
         * `loadExpress`.
         */
        var models = listOf(
            ModelInfo.create(
                "3A7468C4-339B-C6CA-5456-0DDFF221169020180409.fa-model",
                "https://downloads.example/models/C6/55/C655B7A0-9813-BEE4-685C-2E227C6E42AE20210714.fa-model"
            ),
            ModelInfo.create(
                "10.20190528.110443.1.has_fasterrcnn_137points.fd-model",
                "https://downloads.example/models/34/D7/34D70E0B-71EB-C2F1-3A9B-9F0D1684059420210714.fd-model"
            ),
            ModelInfo.create(
                "10.20190805.204128.20190805.zaoface_facequality-model",
                "https://downloads.example/models/F0/0F/F00FCD83-26E8-D7E0-A07D-CB5C9671BB1A20210714.zaoface_facequality-model"
            ),
            ModelInfo.create(
                "D3385F95-B0C7-1FA0-ED03-BC9D1C03E90820180607.express-model",
                "https://downloads.example/models/8D/8F/8D8F81E1-5B97-46E7-E372-690038C9A11420210714.express-model"
            )
        )

        @Throws(IOException::class)
        fun readStreamBytes(stream: InputStream): ByteArray {
            val buffer = ByteArray(stream.available())
            stream.read(buffer)
            return buffer
        }

        /**
         * Starts a download for every model whose cached file is absent. The downloads run
         * asynchronously through OkHttp, so the files may not exist yet when this returns.
         */
        fun downloadMissingModels() {
            models.filter {
                !FileUtils.exists(File(it.localPath))
            }.forEach {
                val localPath = it.localPath ?: return@forEach
                downModel(it.remoteUrl, localPath)
            }
        }

        /**
         * Both conditions are required. A file can exist while its download is still being
         * written, and the counter covers that window.
         */
        fun isModelReady(): Boolean {
            return models.all {
                FileUtils.exists(File(it.localPath))
            } && downloadCount >= 4
        }

        /**
         * Runs on the IO dispatcher. It zeroes the counter before deleting the files, so
         * `isModelReady` reports false from then until all four downloads complete again.
         */
        fun reDownload() {
            GlobalScope.launch(Dispatchers.IO) {
                downloadCount = 0
                for (it in models) {
                    FileUtil.deleteFile(it.localPath)
                }
                downloadMissingModels()
            }
        }

        /**
         * Starts at the number of models already cached, so files from an earlier run count as
         * ready without any download, and a file still being downloaded does not.
         */
        var downloadCount = models.count { FileUtils.exists(File(it.localPath)) }

        /**
         * Caps the total number of retries. `curRetryNum` is shared by every model's download and
         * is never reset, so retries for all models together draw from this one budget.
         */
        var retryAmount = 500
        var curRetryNum = 0

        private fun downModel(url: String, filePath: String) {
            // The request is tagged with its target path, so the path is attached to the call
            // itself.
            val request = Request.Builder().url(url).tag(filePath).build()
            var downloadFile: File? = null
            val client: OkHttpClient = FfmpegInitializer.okHttpClient.value
            val debugMsg = "url:" + url + " filePath:" + filePath
            loadServer(IRemoteLog::class.java).reportLog(
                "key_net_zao_face_download_record",
                "start",
                " $debugMsg retry: $curRetryNum",
            )
            // The callbacks run on OkHttp's threads, not the caller's, so the counter and retry
            // state below are changed from background threads.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    loadServer(IRemoteLog::class.java).reportLog(
                        "key_net_zao_face_download_record",
                        "fail",
                        "$e ${e.message} $debugMsg retry: $curRetryNum",
                    )
                    // Waits 500 ms and then restarts the same download. The counter is bumped only
                    // after the new call has been queued.
                    GlobalScope.launch {
                        delay(500)
                        if (curRetryNum < retryAmount) {
                            downModel(url, filePath)
                            curRetryNum += 1
                        }
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    val buf = ByteArray(2048)
                    var len: Int
                    var inputStream: InputStream? = null
                    var fos: FileOutputStream? = null
                    try {
                        downloadFile = File(filePath)
                        inputStream = response.body()?.byteStream() ?: FileInputStream("")
                        // Throwing here sends a non-2xx response into the catch block, so an error
                        // body is never written to the model path.
                        if (!response.isSuccessful) {
                            throw IOException("HTTP " + response.code())
                        }
                        // Copies the body in 2048-byte chunks, opening or replacing the file at
                        // `filePath`.
                        fos = FileOutputStream(downloadFile!!)
                        while (inputStream.read(buf).also { len = it } != -1) {
                            fos.write(buf, 0, len)
                        }
                        // Clearing `downloadFile` after the flush marks the file as complete, so
                        // if a later step throws, the catch block leaves the finished model in
                        // place.
                        fos.flush()
                        // 下载完成
                        downloadFile = null
                        loadServer(IRemoteLog::class.java).reportLog(
                            "key_net_zao_face_download_record",
                            "success",
                            debugMsg,
                        )
                        // The counter rises one second after success, inside a lock on the
                        // companion, so concurrent completions of different models each count
                        // once.
                        GlobalScope.launch {
                            delay(1000)
                            synchronized(ZaoFaceClient) {
                                downloadCount += 1
                            }
                            Log.e("onResponse", downloadCount.toString())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        loadServer(IRemoteLog::class.java).reportLog(
                            "key_net_zao_face_download_record",
                            "fail",
                            "$e ${e.message} $debugMsg",
                        )
                        // Only a file that was still being written (`downloadFile` not yet
                        // cleared) is removed, so a partial download never stays behind to look
                        // like a cached model.
                        if (downloadFile?.exists() == true) {
                            downloadFile?.delete()
                        }
                    } finally {
                        // Each stream is closed in its own try, so a failure closing one does not
                        // stop the other from closing.
                        try {
                            inputStream?.close()
                        } catch (e: IOException) {
                        }
                        try {
                            fos?.close()
                        } catch (e: IOException) {
                        }
                    }
                }
            })
        }

        /**
         * Loads the detector and alignment models together into a new `VideoProcessor`. It returns
         * null when `LoadModel` reports false or throws. Opening the detector file happens before
         * any try, so a missing file raises `FileNotFoundException` to the caller instead of
         * returning null.
         */
        fun loadVideoProcessor(): VideoProcessor? {
            val vp = VideoProcessor()
            val fdModelFile =
                File(models.find { it.name == "10.20190528.110443.1.has_fasterrcnn_137points.fd-model" }?.localPath)
            val fdStream: InputStream =
                FileInputStream(fdModelFile)
            val faModelFile =
                File(models.find { it.name == "3A7468C4-339B-C6CA-5456-0DDFF221169020180409.fa-model" }?.localPath)
            val faStream: InputStream =
                try {
                    FileInputStream(faModelFile)
                } catch (t: Throwable) {
                    fdStream.close()
                    throw t
                }
            // The finally block closes both streams whether loading succeeded, failed or threw.
            val loadSuccess = try {
                vp.LoadModel(
                    readStreamBytes(fdStream),
                    readStreamBytes(faStream)
                )
            } catch (t: Throwable) {
                t.printStackTrace()
                false
            } finally {
                fdStream.close()
                faStream.close()
            }
            return if (!loadSuccess) null else vp
        }

        /**
         * Same pattern with one model: it returns a loaded `ZaoFaceQuality`, or null if loading
         * fails. A missing file throws from the open.
         */
        fun loadQuality(): ZaoFaceQuality? {
            val fq = ZaoFaceQuality()
            val fdModelFile =
                File(models.find { it.name == "10.20190805.204128.20190805.zaoface_facequality-model" }?.localPath)
            val fdStream: InputStream =
                FileInputStream(fdModelFile)
            val loadSuccess = try {
                fq.LoadModel(readStreamBytes(fdStream))
            } catch (t: Throwable) {
                t.printStackTrace()
                false
            } finally {
                fdStream.close()
            }
            return if (!loadSuccess) null else fq
        }

        /**
         * Same pattern for the expression model: it returns a loaded `Express`, or null if loading
         * fails.
         */
        fun loadExpress(): Express? {
            val fq = Express()
            val fdModelFile =
                File(models.find { it.name == "D3385F95-B0C7-1FA0-ED03-BC9D1C03E90820180607.express-model" }?.localPath)
            val fdStream: InputStream =
                FileInputStream(fdModelFile)
            val loadSuccess = try {
                fq.LoadModel(readStreamBytes(fdStream))
            } catch (t: Throwable) {
                t.printStackTrace()
                false
            } finally {
                fdStream.close()
            }
            return if (!loadSuccess) null else fq
        }

        /**
         * Loads all three processors fresh on each call and releases them at the end. Detection
         * runs first because the quality and expression steps need its per-face landmarks, angles
         * and rectangles as input.
         */
        fun scoreFaces(bitmap: Bitmap): List<Pair<Bitmap?, FeatureScore>> {
            val context = AppContext.getContext()
            val amgr = context.assets
            val resultData = arrayListOf<Pair<Bitmap?, FeatureScore>>()
            val vp: VideoProcessor? = loadVideoProcessor()
            val srcFrame = MMFrame()
            val bytesOfBitmap = bitmap.byteCount
            // The buffer holds the bitmap's raw pixels. The same array is passed to all three
            // processors.
            val bitmapBuffer: ByteBuffer = ByteBuffer.allocate(bytesOfBitmap)
            bitmap.copyPixelsToBuffer(bitmapBuffer)
            val vparam: VideoParams = VideoParams()
            // Detection is set up for one still frame with at most three faces and no rotation.
            vparam.max_faces_ = 3
            vparam.use_npd_ = false
            vparam.use_mix_ = false
            vparam.detect_single_frame_ = true
            vparam.asynchronous_face_detect_ = true
            vparam.save_features_ = false
            vparam.asynchronous_save_features_ = true
            vparam.npd_accelerate_ = false
            vparam.do_facedect_corp_center_ = true
            vparam.expression_switch_ = true
            vparam.eye_classify_switch_ = true
            vparam.beauty_switch_ = false
            vparam.restore_degree_ = 0
            vparam.img_crop_type_ = 6
            vparam.face_alignment_version_ = 2
            vparam.rotate_degree_ = 0
            vparam.pose_estimation_type_ = 3

            srcFrame.data_len_ = bytesOfBitmap
            srcFrame.data_ptr_ = bitmapBuffer.array()
            srcFrame.format_ = 4

            srcFrame.height_ = bitmap.height
            srcFrame.width_ = bitmap.width
            // Four bytes per pixel, so a 640-pixel-wide bitmap gives a row stride of 2560.
            srcFrame.step_ = bitmap.width * 4

            val info = VideoInfo()
            vp?.ProcessFrame(srcFrame, vparam, info)
            val fq = loadQuality()
            // If the detector could not be loaded, `info` stays as constructed and this count
            // comes from its empty defaults.
            val faceCount = info.faces_attributes_.size

            val srcZaoFrame = ZaoFaceMMFrame()
            val zqParams = ZaoFaceQualityParams()
            val zqInfo = ZaoFaceQualityInfo()

            srcZaoFrame.data_len_ = bitmapBuffer.array().size
            srcZaoFrame.data_ptr_ = bitmapBuffer.array()
            srcZaoFrame.format_ = 4

            srcZaoFrame.height_ = bitmap.height
            srcZaoFrame.width_ = bitmap.width
            srcZaoFrame.step_ = bitmap.width * 4

            // Sized to the detected face count: 192 floats hold 96 landmark points, and 3 floats
            // hold the Euler angles.
            zqParams.multi_origin_landmarks_96_ = Array(faceCount) { FloatArray(192) }
            zqParams.multi_euler_angles_ = Array(faceCount) { FloatArray(3) }
            zqParams.multi_tracking_id_ = IntArray(faceCount)
            zqParams.face_occlusion_switch_ = true
            zqParams.liveness_detect_switch_ = true
            zqParams.motion_blur_detect_switch_ = true

            val exParams = ExpressParams()
            exParams.origin_landmarks96_ = Array(faceCount) { FloatArray(192) }
            exParams.orig_face_rect_ = Array(faceCount) { FloatArray(4) }
            exParams.eyes_switch_ = true
            exParams.mouth_switch_ = true
            exParams.restore_degree_ = 0

            // Slot i in each parameter array comes from detected face i, so all three result sets
            // line up by position. A null face entry keeps its zero-filled placeholder.
            for (i in 0 until faceCount) {
                val faceInfo: SingleFaceInfo = info.facesinfo_[i] ?: continue
                zqParams.multi_origin_landmarks_96_[i] = faceInfo.orig_landmarks_96_
                zqParams.multi_tracking_id_[i] = faceInfo.tracking_id_
                zqParams.multi_euler_angles_[i] = faceInfo.euler_angles_

                exParams.orig_face_rect_[i] = faceInfo.face_rect_
                exParams.origin_landmarks96_[i] = faceInfo.orig_landmarks_96_
            }

            fq?.ProcessFrame(srcZaoFrame, zqParams, zqInfo)
            val exInfo = ExpressInfo()
            val express = loadExpress()
            express?.ProcessFrame(srcFrame, exParams, exInfo)
            // Quality, detection and expression results are read with the same index, relying on
            // the positional alignment set up above.
            for (index in zqInfo.facesqualityinfo_.indices) {
                val simpleQualities: ZaoFaceSingleFaceQualityInfo? =
                    if ((zqInfo.facesqualityinfo_?.size
                            ?: return emptyList()) <= index
                    ) null else zqInfo.facesqualityinfo_?.get(index)
                val facesQuality = zqInfo.facesqualityinfo_ ?: return emptyList()
                val faceInfo = info.facesinfo_[index]
                val faceAttr = info.faces_attributes_[index]
                // Width and height come from the face rectangle laid out as left, top, right,
                // bottom.
                val faceWidth =
                    (faceInfo.face_rect_[2] - faceInfo.face_rect_[0]) * 1f
                val faceHeight =
                    (faceInfo.face_rect_[3] - faceInfo.face_rect_[1]) * 1f
                // The last two flags mark a face as too small or too large. A face 80 by 150
                // pixels sets the first flag (80 < 100), and one 320 pixels wide sets the second.
                val score = FeatureScore.create(
                    simpleQualities,
                    faceInfo.euler_angles_,
                    exInfo.express_infos_[index],
                    faceAttr,
                    faceWidth < 100 || faceHeight < 100,
                    faceWidth > 300 || faceHeight > 300
                )
                // The crop box comes from the 137-point landmarks rather than the detector
                // rectangle, so it follows the outline of the face.
                val faceBound: FloatArray = info.facesinfo_[index].orig_landmarks_137_.boundingBox()
                val faceImage = cropFace(
                    bitmap,
                    faceBound[0],
                    faceBound[1],
                    faceBound[2],
                    faceBound[3],
                    scale = 1.8f
                )
                resultData.add(faceImage to score)
                for (it in score.badItems()) {
                    Log.e("FeatureScore...featureBadItem", "${it.name} ${it.value}")
                }
            }
            // The processors are released here, after every result has been read from them.
            fq?.Release()
            vp?.Release()
            express?.Release()
            return resultData
        }

        // The first 137 values are x coordinates, the rest are y coordinates.
        private fun FloatArray.boundingBox(): FloatArray {
            // Starts from the first x and the first y value, so neither extreme ever falls outside
            // the actual points.
            var minX = this[0]
            var minY = this[137 /* number of points */]
            var maxX = minX
            var maxY = minY
            for (i in 0..136) {
                val curX = this[i]
                if (curX < minX) minX = curX
                if (curX > maxX) maxX = curX
            }
            // Scans from index 137 to the end of the array, so every value after the x block is
            // treated as a y coordinate.
            for (i in 137 until size) {
                val curY = this[i]
                if (curY < minY) minY = curY
                if (curY > maxY) maxY = curY
            }
            return floatArrayOf(minX, minY, maxX, maxY)
        }

        /**
         * Returns a square crop centred on the box, enlarged by `scale` and nudged upward, or null
         * if the bitmap cannot be created.
         */
        fun cropFace(
            source: Bitmap,
            boundleft: Float,
            boundtop: Float,
            boundRight: Float,
            boundBottom: Float,
            scale: Float
        ): Bitmap? {
            // Negative left or top edges are pulled to 0, and right or bottom edges past the
            // bitmap are clamped to its size, so the face measurements stay inside the image.
            val left = if (boundleft < 0) 0.0f else boundleft
            val top = if (boundtop < 0) 0.0f else boundtop
            return try {
                val realWidth = source.width.toFloat()
                val realHeight = source.height.toFloat()
                val right = if (boundRight > realWidth) realWidth else boundRight
                val bottom = if (boundBottom > realHeight) realHeight else boundBottom
                val faceHeight = bottom - top
                val faceWidth = right - left
                // A face wider or taller than half the image gets only 1.2 times its height as the
                // side length, so the crop does not run far past the picture. Otherwise the side
                // is the face height times `scale`.
                val rect: Float = if (faceWidth > realWidth / 2 || faceHeight > realHeight / 2) {
                    faceHeight * 1.2f
                } else {
                    faceHeight * scale
                }
                // The side length is capped at the image width, and the crop is kept square.
                val newHeight = if (rect > realWidth) realWidth else rect
                val newWidth = newHeight
                val paddingH = (newHeight - faceHeight) / 2
                val paddingW = (newWidth - faceWidth) / 2
                // Padding splits the extra size evenly on both sides. For a 1000×1000 image and a
                // box from 400,400 to 600,640, the side is 240 × 1.8 = 432, so x = 400 − 116 = 284
                // and y = 400 − 96 − 20 = 284.
                val x = max((0.0f).toDouble(), (left - paddingW).toDouble()).toInt()
                // The extra 20 pixels shift the crop upward, and the crop's top and left are never
                // allowed below 0.
                val y = max((0.0f).toDouble(), (top - paddingH - 20).toDouble()).toInt()
                // Width and height are clipped to what remains of the bitmap from x and y. In the
                // example, min(716, 432) gives a 432×432 crop.
                Bitmap.createBitmap(
                    source,
                    x,
                    y,
                    min((source.width - x).toFloat(), newWidth).toInt(),
                    min((realHeight - y), newHeight).toInt()
                )
            } catch (t: Throwable) {
                t.printStackTrace()
                null
            }
        }
    }
}
