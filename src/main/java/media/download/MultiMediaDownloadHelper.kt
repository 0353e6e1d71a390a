/*
 * Downloads one file over OkHttp into a directory on external storage, deriving a file name from
 * the URL and making sure it ends in a known media extension. Callers chain setFileSuffix, setUrl
 * (which computes the name at once), setSavePath, addHeaders and setCallback, then call start.
 * doDown tags the request with the final path so a second download to the same path is skipped
 * while the first is executing, then streams the body into a ".temp" file on an OkHttp worker
 * thread. Length, progress and file-name events are posted to the main thread; on success the temp
 * file is renamed and the media scanner is notified. All of this lives in mutable per-instance
 * state, shared by every download made through one instance.
 */
package media.download

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.text.TextUtils
import app.Show
import app.network.Http
import app.util.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * 通用的下载管理器，自定义 URL，保存文件路径，处理 header;
 *
 * 同一个文件不会重复下载
 *
 * 下载文件时给每一个任务都添加一个 tag ，用于判断同一个文件是否正在下载
 */
class MultiMediaDownloadHelper private constructor() {

    /**
     * Every method runs on the main thread; onFileName fires only when a complete file already
     * exists at the final path, and in that case onSuccess is not called.
     */
    interface DownloadCallback{
        fun onFileName(filePathStr:String?)
        fun onTotalLength(length:Long)
        fun onProgress(progress:Long)
        fun onSuccess(temporaryFile: File?)
    }

    /**
     * Used by handleMultiMediaName to find the last path segment of the raw URL string.
     */
    private val pathSeparator = "/"

    /**
     * 下载过程中的缓冲区大小
     */
    private var bufferSize = 2048

    /**
     * 默认文件路径，DCIM 文件夹
     */
    private var saveDirectory: String = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator

    /**
     * 文件名
     */
    private var fileName = ""

    /**
     * 在下载过程中出现异常，是否需要删除临时文件
     */
    private var deleteOnFailure = true

    /**
     * Stays null until setUrl, and also when HttpUrl.parse rejects the URL; start throws in either
     * case.
     */
    private var urlBuilder: HttpUrl.Builder ?= null

    /**
     * A single builder is reused for every download of this instance, so headers from addHeaders
     * accumulate because addHeader appends rather than replaces.
     */
    private val requestBuilder = Request.Builder()

    private var callback: DownloadCallback ?=null

    private val httpClient: OkHttpClient = Http.okHttpClient

    /**
     * Only the most recently enqueued call is kept, so cancel reaches no earlier call.
     */
    private var currentCall: Call ?= null

    /**
     * Read by handleMultiMediaName, so it only affects names computed by a later setUrl.
     */
    @Volatile
    private var fileSuffix : String ?= null

    /**
     * Set in onResponse to the temp file being written and cleared in its finally block.
     */
    var targetFile: File? = null


    companion object {

        /**
         * Four separate instances, each created on first use; every getter returns the same object
         * on each call, so its callback, headers and name persist between downloads.
         */
        private val reusableHelper by lazy { MultiMediaDownloadHelper() }
        private val freshHelper by lazy { MultiMediaDownloadHelper() }
        private val threadSafeHelper by lazy {
            MultiMediaDownloadHelper()
        }

        private val defaultHelper by lazy { MultiMediaDownloadHelper() }


        @Synchronized
        fun getDefault() = defaultHelper
        @Synchronized
        fun getFresh() = freshHelper
        @Synchronized
        fun getReusable() = reusableHelper
        @Synchronized fun getHelper() = threadSafeHelper
    }

    /**
     * 设置下载回调，回调在主线程中执行
     */
    fun setCallback(callBack:DownloadCallback) : MultiMediaDownloadHelper {
        this.callback = callBack
        return this
    }


    /**
     * 设置 url
     */
    fun setUrl(url: String, parma: Map<String, String>?): MultiMediaDownloadHelper {
        // The name is taken from the raw string, query included, not from the parsed URL.
        urlBuilder = HttpUrl.parse(url)?.newBuilder()
        handleMultiMediaName(url)
        if (parma == null || parma.isEmpty()) {
            return this
        }
        for (p in parma.entries) {
            val key = p.key
            val value = p.value
            // An empty key throws IllegalArgumentException after earlier entries have already been
            // applied to the builder.
            validateName(key)
            // setQueryParameter replaces any existing values for the same key.
            urlBuilder?.setQueryParameter(key, value)
        }
        return this
    }

    /**
     * 从 url 中截取文件名，不是多媒体文件名时补上后缀
     */
    @Synchronized
    fun handleMultiMediaName(url: String){

        var name = url
        // With no "/", lastIndexOf returns -1 and substring(0) keeps the whole string, so this
        // test always passes.
        val index = name.lastIndexOf(pathSeparator)
        if (name.length > index) {
            name = name.substring(index+1,name.length)
            // Keeps the last 80 characters so the extension at the end survives.
            if (name.length > 80) {
                name = name.substring(name.length - 80 ,name.length)
            }

            fileName = name
            Show.showAll("--handleMultiMediaName--1--fileName-$fileName")
            val isMultiType = isMultiMediaName(fileName)
            Show.showAll("--handleMultiMediaName---isMultiType--$isMultiType")
            if (!isMultiType) {
                if (fileSuffix != null) {
                    // Trimmed to 40 characters before the millisecond timestamp and the suffix are
                    // added, e.g. "photo" with suffix ".png" becomes "<millis>photo.png".
                    if (fileName.length > 40) {
                        fileName = fileName.substring(fileName.length - 40,fileName.length)
                    }
                    fileName = System.currentTimeMillis().toString() + Uri.encode(fileName) + fileSuffix
                    Show.showAll("--handleMultiMediaName----fileName-$fileName")
                } else {
                    // Example: segment "a.mp4?x=1" becomes "a.mp4?x.1", is encoded to
                    // "a.mp4%3Fx.1" with the timestamp in front, still has no media ending, and so
                    // gets ".jpg".
                    if (fileName.contains("=")) {
                        fileName = System.currentTimeMillis().toString() + Uri.encode(fileName.replace("=","."))
                        Show.showAll("--handleMultiMediaName--1--==fileName-$fileName")
                        val isMultiT2 = isMultiMediaName(fileName)
                        if (!isMultiT2) {
                            fileName += ".jpg"
                            Show.showAll("--handleMultiMediaName--2--==fileName-$fileName")
                        }
                    } else {
                        fileName += ".jpg"
                        Show.showAll("--handleMultiMediaName--3--fileName-$fileName")
                    }
                }
            }
        }
    }

    /**
     *
     * 保存的目标文件路径
     *
     * 默认情况下会保存到相机所在的目录下
     */
    fun setSavePath(path: String): MultiMediaDownloadHelper {
        // Joined to the file name by plain concatenation for the tag and the completeness check,
        // so it needs a trailing separator to match the file actually written.
        saveDirectory = path
        return this
    }

    /**
     * 给文件添加后缀名 suffix
     * 在从 url 截取的文件名不是多媒体文件名时使用
     */
    @Synchronized
    fun setFileSuffix(fileSuffix: String?): MultiMediaDownloadHelper {
        this.fileSuffix = fileSuffix
        return this
    }



    fun addHeaders(map: Map<String, String>): MultiMediaDownloadHelper {
        for (h in map.entries) {
            val key = h.key
            val value = h.value
            requestBuilder.addHeader(key, value)
        }
        return this
    }

    fun validateName(name: String) {
        // require throws IllegalArgumentException with this message when the check fails.
        require(name.isNotEmpty()) { "name is empty" } // 如果规则满足，则什么都不做，不满足则抛出 IllegalArgumentException 异常
    }

    fun start(){
        if (urlBuilder == null){
            throw IllegalStateException("url not init")
        }
        this.doDown()
    }

    fun cancel() {
        val call = currentCall
        // Cancelling makes OkHttp report onFailure, or an IOException while reading, which the
        // catch in onResponse turns into deleting the temp file.
        if (call != null && !call.isCanceled) {
            call.cancel()
        }
    }


    /**
     * 生成下载任务
     */
    @Synchronized
    private fun doDown() {
        val url = urlBuilder?.build()
        if (url == null) {
            return
        }

        // The tag is the final path without ".temp"; hasRunningCall only sees executing calls, not
        // queued ones.
        if (hasRunningCall(saveDirectory + fileName)) {
            return
        }

        val request = requestBuilder.url(url).tag(saveDirectory + fileName).build()
        // Mutated after the tag is built, so the written file is "<name>.temp" while the tag and
        // final path lack it.
        fileName += ".temp"
        Show.showAll("multiMediaDownload----doDown--fileName-$fileName")
        val call = httpClient.newCall(request)
        currentCall = call
        call.enqueue(object : Callback {
            // Failures are only logged; no callback method signals them.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Show.showAll("----chatContent---download------onFailure--" + e.message )
            }

            override fun onResponse(call: Call, response: Response) {
                val buf = ByteArray(bufferSize)
                var fos: FileOutputStream? = null
                var inputStream: InputStream? = null
                try {
                    targetFile = if (fileName.isEmpty()) File(saveDirectory) else {
                        val temp = File(saveDirectory)
                        // 判断是否是文件夹，如果不是文件夹就创建文件夹
                        if (!temp.exists() || !temp.isDirectory) {
                            temp.mkdirs()
                        }
                        File(saveDirectory, fileName)
                    }
                    if (targetFile == null) {
                        return
                    }

                    inputStream = response.body()?.byteStream() ?: FileInputStream("")


                    // OkHttp reports -1 when the length is unknown, and that value is passed on
                    // unchanged.
                    val total = response.body()?.contentLength() ?: 0L
                    Show.showAll("----onResponse-----total-$total")
                    notifyTotalLength(total)

                    // Recovers the final path, e.g. "/dir/a.jpg.temp" becomes "/dir/a.jpg".
                    var filePathStr = saveDirectory + fileName
                    if (filePathStr.endsWith(".temp")){
                        filePathStr = filePathStr.replace(".temp","")
                    }
                    // A file of matching size at the final path counts as already downloaded, so
                    // only its path is reported and nothing is written.
                    if (isFileComplete(filePathStr, total)) {
                        notifyFileName(filePathStr)
                        return
                    }


                    fos = FileOutputStream(targetFile!!)

                    var len: Int
                    var currentTotal: Long = 0
                    // Each read fills at most 2048 bytes and progress is cumulative, e.g. a
                    // 5000-byte body with full reads reports 2048, 4096, 5000.
                    while (-1 != inputStream.read(buf).also { len = it }) {
                        fos.write(buf, 0, len)
                        currentTotal += len.toLong()
                        notifyProgress(currentTotal)
                    }
                    fos.flush()

                    // 下载完成
                    val file = targetFile
                    // doSuccess receives the file before the finally block clears targetFile.
                    if (file != null) {
                        if (file.exists()) {
                            doSuccess(file)
                            targetFile = null
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Show.showAll("doDown----Exception-${e.message}")
                    if (deleteOnFailure && targetFile != null) {
                        if (targetFile!!.exists()) {
                            targetFile!!.delete()
                        }
                    }
                } finally {
                    // Each stream is closed in its own try so a failing close does not skip the
                    // other.
                    try {
                        inputStream?.close()
                    } catch (ignored: IOException) {
                    }

                    try {
                        fos?.close()
                    } catch (ignored: IOException) {
                    }

                    // Runs on every path, including the early returns above.
                    targetFile = null
                }
            }
        })
    }


    private fun notifyFileName(filePath: String) {
        runOnMainThread {
            // Without a callback, events go to the function-typed fields below.
            if (callback == null) {
                fileNameCallback(filePath)
            } else {
                callback?.onFileName(filePath)
            }
        }
    }

    private fun notifyTotalLength(totalLength: Long) {
        runOnMainThread {
            if (callback == null) {
                totalLengthCallback(totalLength)
            } else {
                callback?.onTotalLength(totalLength)
            }
        }
    }

    private fun notifyProgress(progress: Long) {
        runOnMainThread {
            if (callback ==null) {
                progressCallback(progress)
            } else {
                callback?.onProgress(progress)
            }
        }
    }

    /**
     * 工作线程成功回调，通知外部
     */
    private fun doSuccess(file: File?) {
        // Runs on the main dispatcher and renames the temp file to its final name; if renameTo
        // fails, no success event is sent.
        GlobalScope.launch(Dispatchers.Main) {
            if (file != null) {
                Show.showAll("multiMediaDownload-----doSuccess---${file.path}")

                val path = file.path
                if (path.endsWith(".temp")) {
                    val newPath = path.replace(".temp","")
                    val finishFile = File(newPath)
                    val renameResult = file.renameTo(finishFile)
                    if (renameResult) {
                        handleSuccess(finishFile)
                    }
                } else {
                    handleSuccess(file)
                }
            }
            // Clearing the handler makes the next off-main call create a new one.
            mainHandler = null
        }
    }


    fun handleSuccess(file: File?) {
        runOnMainThread {
            if (file != null) {
                Show.showAll("multiMediaDownload-----handleSuccessCallBack---${file.path}")

                if (callback == null) {
                    successCallback(file)
                } else {
                    // The media scan happens only when a DownloadCallback is set.
                    scanMediaFile(file)
                    callback?.onSuccess(file)
                }
            }
            mainHandler = null
        }
    }

    /**
     * 文件已存在且大小与 length 一致时视为已下载完成
     */
    fun isFileComplete(filePathStr: String, length: Long): Boolean {
        val targetFile = File(filePathStr)

        if (!targetFile.exists()) {
            return false
        }

        // An unknown length of -1 never matches, since File.length() is never negative.
        if (targetFile.length() != length) {
            return false
        }
        return true
    }

    fun hasRunningCall(tag: String): Boolean {
        httpClient.dispatcher().runningCalls().forEach { call ->
            if (call.request().tag() == tag) {
                return true
            }
        }
        return false
    }

    fun fileExists(filePathStr: String): Boolean {
        val targetFile = File(filePathStr)

        if (!targetFile.exists()) {
            return false
        }
        return true
    }

    fun isMultiMediaName(url:String?) :Boolean{
        if (!TextUtils.isEmpty(url)){
            // Matching is case-sensitive, e.g. "a.jpg" matches but "a.MP4" does not.
            if (url!!.endsWith(".mp4") || url.endsWith(".avi") || url.endsWith(".3gpp") || url.endsWith(".3gp") || url.endsWith(".mov")){
                return true
            } else if (url.endsWith(".PNG") || url.endsWith(".png") ||
                url.endsWith(".jpeg") || url.endsWith(".gif") || url.endsWith(".GIF") || url.endsWith(".jpg") || url.endsWith(".webp") || url.endsWith(".WEBP") || url.endsWith(".JPEG") || url.endsWith(".bmp")){
                return true
            } else if (url.endsWith(".mp3") || url.endsWith(".amr") || url.endsWith(".aac") || url.endsWith(".war") || url.endsWith(".flac") ||
                url.endsWith(".lamr")){
                return true
            }
        }
        return false
    }


    fun scanMediaFile(file: File?) {
        if (file != null) {
            // Broadcasts the media scanner intent with a file Uri so the saved file appears in
            // media listings.
            val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
            intent.data = Uri.fromFile(file)
            AppContextHolder.context.sendBroadcast(intent)
        }
    }

    private var mainHandler: android.os.Handler? = null

    private fun runOnMainThread(action: () -> Unit) {
        // Runs the action inline on the main thread and posts it to a main-looper handler
        // otherwise.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (mainHandler == null) {
                mainHandler = android.os.Handler(Looper.getMainLooper())
            }
            mainHandler?.post(MainThreadRunnable(action))
        } else {
            action()
        }
    }

    private class MainThreadRunnable(private val action: () -> Unit) : Runnable {
        override fun run() {
            action()
        }
    }


    
    /**
     * Defaults that do nothing; notify methods and handleSuccess call these only when no
     * DownloadCallback is set.
     */
    private var totalLengthCallback: (Long) -> Unit = { total: Long ->

    }

    
    private var progressCallback: (Long) -> Unit = { progress: Long ->

    }

    
    private var successCallback: (File) -> Unit = { _: File ->

    }

    
    private var fileNameCallback: (String) -> Unit = {

    }


    private var messageCallback: (String) -> Unit = {

    }

}
