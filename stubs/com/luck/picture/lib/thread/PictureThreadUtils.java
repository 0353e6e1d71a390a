package com.luck.picture.lib.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for PictureSelector's PictureThreadUtils: runs a task's work on a cached pool and
 * hands its result to the main thread; cancel drops the pool's tasks that have not started yet.
 */
public final class PictureThreadUtils {
    /** A piece of work whose result the main thread receives. */
    public abstract static class SimpleTask<T> {
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);
    }

    private static final ExecutorService CACHED = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<SimpleTask<?>, Future<?>> PENDING = new ConcurrentHashMap<>();

    private PictureThreadUtils() {
    }

    public static ExecutorService getCachedPool() {
        return CACHED;
    }

    public static <T> void executeByCached(SimpleTask<T> task) {
        PENDING.put(task, CACHED.submit(() -> {
            PENDING.remove(task);
            try {
                T result = task.doInBackground();
                MAIN.post(() -> task.onSuccess(result));
            } catch (Throwable e) {
                android.util.Log.w("PictureThreadUtils", e);
            }
        }));
    }

    public static void cancel(ExecutorService pool) {
        if (pool != CACHED) return;
        for (Future<?> future : PENDING.values()) future.cancel(false);
        PENDING.clear();
    }
}
