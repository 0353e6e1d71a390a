/*
 * Runs tasks on one shared pool, created lazily on the first call, and rejects a null task.
 */
package app.util.core;

import androidx.annotation.Nullable;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.util.codec.TextDecoder;

public class TaskExecutor {

    public static ThreadPoolExecutor executor;

    public static void execute(@Nullable Runnable runnable) {
        if (runnable == null) {
            throw new IllegalArgumentException(TextDecoder.decode(new byte[] {}));
        }
        if (executor == null) {
            // Example: with 10 threads busy and 5 tasks queued, CallerRunsPolicy makes the 16th
            // task run on the calling thread.
            executor = new ThreadPoolExecutor(5, 10, 10, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(5), new ThreadPoolExecutor.CallerRunsPolicy());
        }
        executor.allowCoreThreadTimeOut(true);
        executor.execute(runnable);
    }
}
