package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for mobile-ffmpeg's FFmpeg, whose real library is native. A command runs in the
 * background with the machine's own ffmpeg program; its exit code goes to the callback on the
 * main thread. Where no ffmpeg is installed every command fails (see FfmpegInitializer).
 */
public class FFmpeg {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicLong NEXT_ID = new AtomicLong(3000);

    public static long executeAsync(String command, ExecuteCallback callback) {
        long executionId = NEXT_ID.getAndIncrement();
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            int code = Config.run("ffmpeg", Arrays.asList("-nostdin", "-y"), command, null);
            main.post(() -> callback.apply(executionId, code));
        });
        return executionId;
    }
}
