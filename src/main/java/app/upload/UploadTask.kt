/*
 * Uploads one file in blocks and exposes its progress and the resulting server uuid as LiveData.
 * startUpload uses outputFile if it is set, and otherwise resolves inputUri to a path.
 * launchUpload splits the file on the IO dispatcher, then on Main gives each block to a fresh
 * BlockUploader from strategyFactory. It keeps those uploaders so cancelAll can stop them along
 * with the job. Progress runs from 0 to 100, with -1 marking failure, and once it reads -1 later
 * block callbacks are ignored.
 */
package app.upload

import android.net.Uri
import android.util.Log
import androidx.lifecycle.MutableLiveData
import upload.analysis.BlockSplitter
import upload.analysis.BlockUploader
import upload.analysis.UploaderProvider
import app.upload.media.DefaultBlockSplitter
import app.upload.media.UploaderFactory
import app.util.UriFileUtils
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.router.upload.MediaPostEntity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

open class UploadTask {
    val progress = MutableLiveData(0f)
    val uploadResult = MutableLiveData<String>()

    var inputUri: Uri? = null
    var outputFile: File? = null
    var mediaType: String = "image"
    var businessType: String = "album"

    var job: Job? = null
    var strategyFactory: UploaderProvider =
        UploaderFactory()
    val uploaders = mutableListOf<BlockUploader>()   // 🔑 存储上传请求以便取消

    open fun cancelAll() {
        uploaders.forEach { it.cancel() }
        job?.cancel("手动取消")
    }

    fun startUpload() {
        // outputFile takes precedence, and the return skips inputUri entirely.
        outputFile?.let { file ->
            upload(file)
            return
        }
        // If both are null nothing starts and progress keeps its current value.
        inputUri?.let { uri ->
            try {
                val path = UriFileUtils.getPath(AdjectiveInitiator.context, uri)
                val cacheFile = File(path)
                upload(cacheFile)
            } catch (e: Exception) {
                e.printStackTrace()
                val info = "inputUri: $uri\n${e.toString()}"
                AdjectiveInitiator.reportLog("key_error_record", "key_exception", info)
                // Any failure to resolve the path cancels work and sets progress to -1 so
                // observers see the failure.
                cancelAll()
                progress.postValue(-1f)
            }
        }
    }

    open fun upload(inputFile: File) {
        launchUpload(inputFile, DefaultBlockSplitter())
    }

    fun launchUpload(inputFile: File, splitter: BlockSplitter) {
        // setValue must run on the main thread, so launchUpload has to be called from there.
        progress.value = 0f

        // Catches exceptions thrown while splitting or dispatching blocks, and reports them
        // through the same failure path as a bad path.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Log.e("SimpleDynamicServerTask...error", "$throwable")
            val info = throwable.message ?: throwable.toString()
            AdjectiveInitiator.reportLog("key_media_upload_record", "fail", info)
            cancelAll()
            progress.postValue(-1f)
        }

        job = GlobalScope.launch(Dispatchers.Main + exceptionHandler) {
            val splitList = withContext(Dispatchers.IO) {
                splitter.split(inputFile)
            }

            // Uploaders call this per block: an empty uuid means one block finished, "-1" means no
            // uuid came back, and any other value is the final uuid.
            val blockCallback: (MediaPostEntity.FileBlock, String) -> Unit = callback@{ fileBlock, uuid ->
                if (progress.value == -1f) return@callback
                // With 4 blocks each finished block adds 25 to progress.
                val progressStep = 100f / splitList.size
                if (uuid.isEmpty()) {
                    progress.value = progress.value?.plus(progressStep)
                } else {
                    if (uuid == "-1") {
                        progress.postValue(-1f)
                        AdjectiveInitiator.reportLog("key_media_upload_record", "fail", "uuid 没有返回")
                        cancelAll()
                    } else {
                        uploadResult.postValue(uuid)
                        progress.postValue(100f)
                        AdjectiveInitiator.reportLog(
                            "key_media_upload_record",
                            "suc",
                            "path: ${inputFile.path} uuid: ${uuid}"
                        )
                    }
                }
            }

            // Clearing the list drops uploaders from a previous run, so cancelAll only reaches
            // this one.
            uploaders.clear()
            for (block in splitList) {
                val uploader: BlockUploader = strategyFactory.getUploader()
                uploader.uploadBlock(block, businessType, mediaType, blockCallback)
                // Each uploader is stored after its upload has been started.
                uploaders.add(uploader)
            }
        }
    }
}
