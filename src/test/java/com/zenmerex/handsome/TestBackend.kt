package com.zenmerex.handsome

import android.content.Context
import android.os.Looper
import com.tencent.mmkv.MMKV
import org.robolectric.Shadows.shadowOf
import server.Backend
import java.time.Duration

/**
 * The backend stand-in of the tests: one per JVM (per Robolectric sandbox), on a free port of
 * 127.0.0.1, keeping its state from test to test.
 */
object TestBackend {
    val backend: Backend by lazy { Backend.start(0) }

    fun <T : Backend.Area> area(type: Class<T>): T = backend.area(type)

    /** Points the app at the backend, through the setting that Http reads outside an official build. */
    fun pointAppAt(context: Context) {
        MMKV.mmkvWithID("owner_kv", "${context.cacheDir}/mmkv_3").encode("key_base_url", backend.baseUrl())
    }

    /**
     * Runs the main looper until the condition holds, while the app's calls to the backend run on
     * their own threads; fails after the timeout.
     */
    fun waitUntil(what: String, timeoutMillis: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            // the app's delays on the main thread pass as the wait goes on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }
}
