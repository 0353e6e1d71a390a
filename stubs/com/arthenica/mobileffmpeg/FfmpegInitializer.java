package com.arthenica.mobileffmpeg;

import com.tencent.mmkv.MMKV;

import kotlin.Lazy;
import kotlin.LazyKt;
import okhttp3.OkHttpClient;

/**
 * The app's set-up of FFmpeg (not part of mobile-ffmpeg and missing from the sources), written
 * from its callers: it makes the FFmpeg programs ready, records in MMKV ("FfmpegInitializer")
 * whether they are, and holds the OkHttp client that downloads go through. In this build the
 * programs are the machine's own ffmpeg and ffprobe (see FFmpeg), so being ready means they are
 * installed.
 */
public final class FfmpegInitializer {
    public static final Lazy<OkHttpClient> okHttpClient = LazyKt.lazy(OkHttpClient::new);

    private static volatile boolean ready;

    private FfmpegInitializer() {
    }

    public static void init() {
        ready = Config.findProgram("ffmpeg") != null && Config.findProgram("ffprobe") != null;
        MMKV.defaultMMKV().encode("FfmpegInitializer", ready);
    }

    public static boolean isSoDowned() {
        return ready;
    }
}
