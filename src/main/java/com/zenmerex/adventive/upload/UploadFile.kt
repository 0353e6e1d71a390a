/*
 * Uploads one local file to the server in chunks and reports progress through LiveData. A caller
 * sets selectedFile or uri plus mediaType and businessType, then calls upload2. startUpload
 * installs a SplitFileAnalyzer, and uploadFile runs it on the IO dispatcher to cut the file into
 * temporary chunk files, each described by a FileRecord. Each record gets its own UploadInstrument
 * from the factory, which posts it as a multipart request and reports back through one shared
 * callback that updates progress and errorMessage. cancelUpload stops the instruments held in the
 * instruments list and then the launching job.
 */
package com.zenmerex.adventive.upload

import android.net.Uri

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData

import com.zenmerex.adventive.AdjectiveInitiator

import core.util.common.AppContext
import core.util.common.FileUtil
import core.util.common.UriUtil

import core.net.api.ApiClient
import core.net.api.model.FileChunk

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URLConnection
import java.util.UUID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * 用于文件上传
 * 支持分片上传
 */
class UploadFile {

    /** 上传进度 也表示上传文件的状态；0到100但是上传中；-1表示上传失败已被取消；100表示上传成功 */
    var progress: MutableLiveData<Float> = MutableLiveData(0f)
    /** 上传成功时服务器返回的文件名 */
    var errorMessage: MutableLiveData<String> = MutableLiveData()

    /**
     * Holds the coroutine started by uploadFile; cancelling it while analysis is still running
     * means no instruments are created.
     */
    var uploadJob: Job? = null
    /** 方式1设置URI */
    var uri: Uri? = null
    /** 方式2设置File */
    var selectedFile: File? = null
    /**
     * Used by upload2; their labels are sent as the mediaType and scene form parts.
     */
    var mediaType: FileType = FileType.IMAGE
    var businessType: BusinessType = BusinessType.ALBUM
    /**
     * Set by startUpload and read inside the uploadFile coroutine, so calling uploadFile without
     * startUpload first fails on the unset lateinit property.
     */
    private lateinit var fileAnalyzer: FileAnalyzer
    /**
     * Called once per chunk record, because each SimpleUploadInstrument holds a single Call.
     */
    private var instrumentFactory: UploadInstrumentFactory = DefaultUploadInstrumentFactory()
    /** 取消的时候可以直接 .cancel() */
    var instruments: MutableList<UploadInstrument> = mutableListOf()

    /**
     * Cancels every stored request first, then the coroutine; Retrofit reports a cancelled call
     * through onFailure, so that chunk file is still deleted.
     */
    fun cancelUpload() {
        instruments.forEach {
            it.cancel()
        }
        uploadJob?.cancel("手动取消")
    }

    /**
     * selectedFile wins when both are set; the uri is only resolved through UriUtil.getFilePath
     * when selectedFile is null, and with neither set nothing happens.
     */
    fun upload2() {
        selectedFile?.let {
            startUpload(it, mediaType, businessType)
            return
        }

        uri?.let {
            startUpload(
                File(UriUtil.getFilePath(AdjectiveInitiator.context, it)),
                mediaType,
                businessType
            )

            return
        }

    }

    /**
     * Must come before uploadFile because it creates the analyzer that uploadFile uses.
     */
    fun startUpload(file: File, mediaType: FileType, businessType: BusinessType) {
        this.fileAnalyzer = SplitFileAnalyzer(mediaType, businessType)
        this.uploadFile(file)
    }

    /**
     * progress.value is LiveData setValue, which is main-thread only, so this must be called from
     * the main thread.
     */
    fun uploadFile(file: File) {
        progress.value = 0f
        // 要在主线程里面执行这些 启动上传任务
        uploadJob = GlobalScope.launch(Dispatchers.Main) {

            // Splitting reads the whole file and writes chunk files, so it runs on the IO
            // dispatcher while this coroutine waits.
            val records = withContext(Dispatchers.IO) {
                this@UploadFile.fileAnalyzer.analyze(file)
            }

            // Shared by all instruments. An empty message adds an equal share, e.g. 4 records add
            // 25 each; "-1" sets progress to -1 and cancels the rest; any other text is the server
            // filename, stored in errorMessage with progress set to 100.
            val callback: (FileRecord, String) -> Unit = { record, message ->
                // 考虑主动取消上传的情况不去调用回调函数
                if (progress.value != -1f) {
                    if (message.isEmpty()) {
                        // setValue works here because empty-message calls come through
                        // withContext(Dispatchers.Main) in onResponse.
                        progress.value = progress.value?.plus((100f / records.size))
                    } else if (message == "-1") {
                        // postValue is needed because failure calls can come from the background
                        // coroutine in onResponse.
                        progress.postValue(-1f)
                        cancelUpload()
                    } else {
                        errorMessage.postValue(message)
                        progress.postValue(100f)
                    }
                }
            }

            // 建议重试的时候重新调用这一步，因为我们用的集合泛型接收，不会一直增加数目。
            instruments.clear()
            // Requests start in record order but finish asynchronously, so callbacks can arrive in
            // any order.
            records.forEach {
                val instrument = instrumentFactory.createInstrument()
                instrument.upload(it, callback)
                instruments.add(instrument)
            }
        }
    }



    enum class FileType(val label: String) {
        IMAGE("image"),
        VIDEO("video"),
        GIF("gif")
    }

    enum class BusinessType(val label: String) {
        FEED("feed"),
        ALBUM("album")
    }

    enum class UploadScene {
        TOPIC, // 话题
        FAVORITE_HOME,
        FAVORITE_INFO,
        DYNAMIC,
        OTHER // 其他
    }

    /**
     * 对应一个上传任务
     */
    @Keep
    data class FileRecord(
        /** 文件 */
        var file: File,
        /** 文件大小 */
        var length: Long = 0,
        /** 一组 uuid; 上传的时候叫 uuid */
        var groupId: String = "",
        /** 属于这一组的index */
        var groupIndex: Int = 0,
        /** 表示前面的数据总长度 */
        var offset: Long = 0,
        /** 文件类型 图片、视频、动图 */
        var type: FileType = FileType.IMAGE,
        /** 业务类型 */
        var business: BusinessType = BusinessType.ALBUM,
    )

    // 为了生成一组有关联的 FileRecord
    interface FileAnalyzer {
        /**
         * All records from one call share a groupId; an empty list starts no requests and progress
         * stays at 0.
         */
        fun analyze(file: File): List<FileRecord>
    }

    interface UploadInstrumentFactory {
        fun createInstrument(): UploadInstrument
    }

    class DefaultUploadInstrumentFactory : UploadInstrumentFactory {
        override fun createInstrument(): UploadInstrument = SimpleUploadInstrument()
    }

    /**
     * 用于文件的上传
     */
    @Keep
    interface UploadInstrument {
        fun upload(record: FileRecord, callBack: (FileRecord, String) -> Unit)
        fun cancel()
    }

    @Keep
    class SimpleUploadInstrument: UploadInstrument {
        // 用于取消
        var result: Call<ResponseBody>? = null

        /**
         * Builds one multipart request from the chunk file and its metadata, keeps the Call in
         * result for cancel, and enqueues it.
         */
        override fun upload(record: FileRecord, callBack: (FileRecord, String) -> Unit) {
            val requestFile = RequestBody
                .create(
                    MediaType.parse(guessMimeType(record.file.path)),
                    record.file
                )

            record.file.name.toByteArray()
            // Both the part name and its filename are the fixed text "file_block"; the chunk
            // file's name is not sent.
            val fileBlock = MultipartBody.Part.createFormData("file_block", "file_block", requestFile)
            val uuid = RequestBody.create(MediaType.parse("text/plain"), record.groupId)
            val index = RequestBody.create(MediaType.parse("text/plain"), record.groupIndex.toString())
            val offset = RequestBody.create(MediaType.parse("text/plain"), record.offset.toString())
            val length = RequestBody.create(MediaType.parse("text/plain"), record.length.toString()) // 文件总大小
            val scene = RequestBody.create(MediaType.parse("text/plain"), record.business.label)
            val mediaType = RequestBody.create(MediaType.parse("text/plain"), record.type.label) // 文件类型

            // UploadApi has only a relative path, so the host comes from the shared ApiClient
            // Retrofit instance.
            val server = ApiClient.getInstance()
            val service = server.retrofit.create(UploadApi::class.java)
            result = service.uploadMedia(uuid, index, offset, length, scene, mediaType, fileBlock)
            result?.enqueue(object : Callback<ResponseBody> {

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Runs on the default dispatcher of GlobalScope; the chunk file is deleted
                    // whatever the reply, so a retry needs a fresh analyze.
                    GlobalScope.launch {
                        // 文件被使用过之后不需要留着
                        record.file.delete()

                        // 解析错误码
                        var jsonObject = try {
                            val responseObject = ApiClient.readBodyString(response.body())
                            JSONObject(responseObject)
                        } catch (e: Exception) {
                            // Any exception while reading or parsing the body, such as a non-JSON
                            // reply, counts as failure.
                            return@launch callBack(record, "-1")
                        }

                        // A missing ec counts as success; only a present non-zero code fails.
                        if (jsonObject.has("ec")) {
                            if (jsonObject.getInt("ec") != 0) return@launch callBack(record, "-1")
                        }

                        // Without data the callback is never called, so this chunk adds nothing to
                        // progress.
                        if (!jsonObject.has("data")) return@launch
                        jsonObject = jsonObject.getJSONObject("data")

                        // A data object without filename counts as one finished chunk with an
                        // empty message.
                        if (!jsonObject.has("filename")) return@launch withContext(Dispatchers.Main) {
                            callBack(record, "")
                        }
                        withContext(Dispatchers.Main) {
                            callBack(record, jsonObject.getString("filename"))
                        }
                    }
                }

                // Covers network errors and cancellation; the chunk file is removed before failure
                // is reported.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    record.file.delete()
                    callBack(record, "-1");
                }

            })
        }

        /**
         * Looks the type up from the path through the JDK file name map; a null result or any
         * exception falls back to "multipart/form-data".
         */
        private fun guessMimeType(path: String): String {
            return try {
                val fileNameMap = URLConnection.getFileNameMap()
                val type = fileNameMap.getContentTypeFor(path);
                type ?: "multipart/form-data"
            } catch (e: Exception) {
                "multipart/form-data"
            }
        }

        /**
         * Before upload has run, result is null and this does nothing.
         */
        override fun cancel() {
            result?.cancel()
        }
    }

    // 将文件分片 生成所有分片的 UUID Index等信息
    class SplitFileAnalyzer(private var fileType: FileType, private var businessType: BusinessType): FileAnalyzer {

        /**
         * 0.8 MiB; the toInt in analyze truncates it to 838860 bytes.
         */
        var chunkSize = 0.8 * 1024 * 1024

        override fun analyze(file: File): List<FileRecord> {
            // One UUID per call ties all chunks of this file together as the uuid part.
            val groupId = UUID.randomUUID()
            val resultList = mutableListOf<FileRecord>()

            // Each chunk's bytes go into a temp file named after the source plus "_temp_" and its
            // index, e.g. photo.jpg_temp_0; length is the whole source size, not the chunk's.
            FileSplitter().split(file, chunkSize.toInt()).forEachIndexed { index, tuple ->
                FileUtil
                    .createFileWithBytes(AppContext.get(), tuple.bytes, file.name + "_temp_${index}")
                    .apply {
                        resultList.add(
                            FileRecord(
                                file = this,
                                length = file.length(),
                                groupId = groupId.toString(),
                                groupIndex = index,
                                offset = tuple.offset,
                                type = fileType,
                                business = businessType
                            )
                        )
                    }
            }

            return resultList
        }
    }

    /**
     * Multipart POST carrying six text parts and the chunk; the reply body is parsed by hand in
     * onResponse.
     */
    interface UploadApi {
        @Multipart
        @POST("/v1/media/upload")
        fun uploadMedia(
            @Part("uuid") uuid: RequestBody,
            @Part("index") index: RequestBody,
            @Part("offset") offset: RequestBody,
            @Part("length") length: RequestBody,
            @Part("scene") scene: RequestBody,
            @Part("mediaType") mediaType: RequestBody,
            @Part file_block: MultipartBody.Part
        ): Call<ResponseBody>
    }

    class FileSplitter {
        /**
         * 分片
         * @param srcFile 要分片的文件
         * @param chunkSize 分片的大小
         * @return 返回所有分片 按照开始位置的顺序排列
         */
        fun split(srcFile: File?, chunkSize: Int): List<FileChunk> {
            val bfiles = mutableListOf<FileChunk>()
            try {
                val inputStream = FileInputStream(srcFile)
                val bis = BufferedInputStream(inputStream)
                val bout = ByteArrayOutputStream(chunkSize)
                // Reads in steps of one hundredth of chunkSize, 8388 bytes for 838860. A chunkSize
                // below 100 gives an empty buffer, read returns 0 and no chunks are made.
                val max = chunkSize / 100 // 以其为基准每次读取的最大长度
                var readLen: Int
                val buf = ByteArray(max) // 每次读取的字节数组
                var num = 0
                while (bis.read(buf).also { readLen = it } > 0) {
                    bout.write(buf, 0, readLen) // 将buf中readLen长度的数据写入到内存中
                    val bufSize = bout.size() // 获取内存中的数据大小
                    // A chunk closes only once it reaches chunkSize, so it can exceed it by up to
                    // one read: with full 8388-byte reads, 100 reads give 838800 and the 101st
                    // gives 847188, the chunk length.
                    if (bufSize >= chunkSize) {
                        val temByte = bout.toByteArray() // 获取内存中的数组
                        bfiles.add(FileChunk(num, temByte))
                        // num is where the next chunk starts, e.g. 0, then 847188.
                        num += bufSize // 下一次起始的
                        bout.reset()
                    }
                }
                // The tail shorter than chunkSize becomes the last chunk; an empty file yields no
                // chunks.
                if (bout.size() > 0) {
                    // 最后一次内存中的内容
                    bfiles.add(FileChunk(num, bout.toByteArray()))
                }
                bout.reset()
                bout.close()
                bis.close()
            } catch (e: FileNotFoundException) {
                // A missing file also returns the empty list, since nothing was added before the
                // open failed.
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
                bfiles.clear()
            }
            // On a read error, no chunks are returned.
            return bfiles
        }
    }
}
