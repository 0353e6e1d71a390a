package app.core.im.helper.util.task

import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Runs the IM layer's work off the main thread, one task after another.
 */
class TaskExecutor private constructor() {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "im-task").apply { isDaemon = true } }

    fun <T> execute(task: Callable<T>): Future<T> = executor.submit(task)

    companion object {
        private val instance = TaskExecutor()

        @JvmStatic
        fun getInstance() = instance
    }
}
