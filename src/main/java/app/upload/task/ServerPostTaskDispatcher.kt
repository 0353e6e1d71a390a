/*
 * Routes a ServerPostEntity to a post task chosen by its type: 0 for collections, 1 for dynamics,
 * 2 for rights protection. It keeps that task so cancel reaches it.
 */
package app.upload.task

import upload.analysis.ServerUploadSink
import com.zenmerex.adventive.upload.imp.tesk.DynamicServerPostTask
import com.zenmerex.router.upload.ServerPostEntity

class ServerPostTaskDispatcher : ServerUploadSink {
    var task: ServerUploadSink? = null
    override fun send(model: ServerPostEntity) {
        // Any other type keeps the previously chosen task, if there is one, and sends the model to
        // it.
        when (model.type) {
            0 -> {
                task = CollectionServerPostTask()
            }
            1 -> {
                task = DynamicServerPostTask()
            }
            2 -> {
                task = RightsProtectionPostServer()
            }
        }
        task?.send(model)
    }

    override fun cancel() {
        task?.cancel()
    }
}
