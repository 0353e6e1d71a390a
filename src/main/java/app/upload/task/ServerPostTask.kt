/*
 * Publishes a post once its media are uploaded. send starts a MediaPostTask for each media without
 * a server id, marks the other media done, and observes every media's progress. onChanged turns
 * in-progress reports into the overall percentage and counts done reports. On the last one it runs
 * the subclass's performServerPost on IO, then marks the entity done and saves it through the post
 * task DAO. A failed post, an error report or a thrown exception leads to cancel, which marks the
 * entity -1, stops child tasks and observers, and saves that state.
 */
package app.upload.task

import androidx.lifecycle.Observer
import app.upload.ContentPostHelper
import upload.analysis.ServerUploadSink
import app.upload.media.ProgressList
import com.zenmerex.adventive.AdjectiveInitiator
import com.zenmerex.router.appDataBase
import com.zenmerex.router.loadServer
import com.zenmerex.router.upload.IUploadProvider
import com.zenmerex.router.upload.PostEntity
import com.zenmerex.router.upload.ServerPostEntity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 该类表示发布到服务器的任务
 * 该类的业务逻辑如下：
 * - 上传所有尚未上传的媒体文件
 * - 媒体全部上传完成后，向服务器POST发布。如果发布失败则取消任务
 * - 将任务保存到数据库
 *
 * 状态：1 进行中，2 完成，-1 出错或取消
 */
abstract class ServerPostTask : ServerUploadSink, Observer<PostEntity?> {

    var serverPostEntity: ServerPostEntity? = null
        private set
    private var progressList: ProgressList? = null
    private var job: Job? = null
    var cancelled = false
        private set
    /**
     * Counts done reports; onChanged compares it with the child task count to spot the last media.
     */
    var completedCount = 0
    val internalServerPostTasks = mutableListOf<MediaPostTask>()
    /**
     * Runs when the launched job throws: the task is cancelled, which saves it, and then a delete
     * of the stored post is launched.
     */
    private var exceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, _ ->
        cancel()
        serverPostEntity?.let {
            ContentPostHelper.scope.launch {
                AdjectiveInitiator.application.appDataBase().postTaskDao()
                    .deletePost(it)
            }
        }
    }

    abstract suspend fun performServerPost(entity: ServerPostEntity?): Boolean

    override fun send(model: ServerPostEntity) {
        serverPostEntity = model
        model.state = 1
        // The post entity goes first, ahead of all its media.
        progressList = ProgressList(
            mutableListOf<PostEntity>().apply {
                add(model)
                addAll(model.medias)
            }
        )
        val medias = model.medias
        // One child task per media, even for media already uploaded, so the list size equals the
        // media count used by the completion check.
        internalServerPostTasks.addAll(medias.map {
            MediaPostTask()
        })
        internalServerPostTasks.zip(medias).forEach {
            // Removing first keeps a repeated send from registering this observer twice on the
            // same media.
            it.second.progressChange.removeObserver(this)
            it.second.progressChange.observeForever(this)
            if (it.second.mediasServerUUid.isNullOrEmpty()) it.first.send(it.second) else {
                it.second.state = 2
                it.second.progress = 100
            }
        }
        // A post without media has none to wait for, so it is posted at once.
        if (medias.isEmpty()) onChanged(PostEntity().apply { state = 2 })
    }

    override fun cancel() {
        // A finished post stays finished, so later error reports cannot mark it -1.
        if (serverPostEntity?.state == 2) {
            return
        }
        cancelled = true
        serverPostEntity?.state = -1
        serverPostEntity?.progress = -1
        job?.cancel("手动取消 -> $this")
        serverPostEntity?.medias?.forEach {
            it.progressChange.removeObserver(this)
        }
        internalServerPostTasks.forEach {
            it.cancel()
        }
        serverPostEntity?.let {
            ContentPostHelper.scope.launch {
                AdjectiveInitiator.application.appDataBase().postTaskDao()
                    .uploadPost(it)
            }
        }
    }

    override fun onChanged(it: PostEntity?) {
        when (it?.state) {
            1 -> {
                // Progress reports from media still running after a cancel are ignored.
                if (cancelled) {
                    return
                }
                serverPostEntity?.state = 1
                serverPostEntity?.progress = progressList?.getOverallProgress()?.toInt() ?: 0
            }
            2 -> {
                // Each media that reports done counts once, here on the main thread, so only the
                // last one to finish sees the count reach the list size (1 for a post without media).
                val last = ++completedCount == maxOf(internalServerPostTasks.size, 1)
                // Only the server post runs on IO: cancel() and the exception handler remove
                // LiveData observers, which must happen on the main thread.
                job = GlobalScope.launch(Dispatchers.Main + exceptionHandler) {
                    //此时该任务才执行完毕
                    if (last) {
                        // A true result marks the post done at 100 percent.
                        if (withContext(Dispatchers.IO) { performServerPost(serverPostEntity) }) {
                            serverPostEntity?.state = 2
                            serverPostEntity?.progress = 100
                        } else {
                            //如果服务器提交失败，则认为任务失败，取消掉媒体文件中的所有内容
                            this@ServerPostTask.cancel()
                            // On failure the post is already marked -1 and saved; it is also
                            // removed from the upload provider, and the save below is skipped.
                            serverPostEntity?.let {
                                loadServer<IUploadProvider>(IUploadProvider::class.java)
                                    .remove(it)
                            }
                            return@launch
                        }
                    }
                    // Done reports that are not the last also reach here and save the entity with
                    // its current progress, unless the task was cancelled.
                    if (cancelled) {
                        return@launch
                    }
                    serverPostEntity?.let {
                        ContentPostHelper.scope.launch {
                            AdjectiveInitiator.application.appDataBase().postTaskDao()
                                .uploadPost(it)
                        }
                    }
                }
            }
            //外部出错
            -1 -> {
                // An error from any media cancels the whole post.
                cancel()
            }
        }
    }
}
