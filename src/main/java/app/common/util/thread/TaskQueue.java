package app.common.util.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks later on the main thread; cancel drops the callbacks and messages still pending under
 * a Handler token.
 */
public final class TaskQueue {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TaskQueue() {
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void cancel(Object token) {
        MAIN.removeCallbacksAndMessages(token);
    }
}
