/*
 * Grabs one JPEG frame from a video with FFmpeg at a given time and size, and caches the result
 * per request for as long as a LifecycleOwner lives. captureSnapshot suspends and first checks the
 * ConcurrentHashMap keyed by the data-class request. On a miss it starts an asynchronous FFmpeg
 * command, and SnapshotCallback stores the outcome in that shared map before resuming the
 * coroutine. On ON_DESTROY the observer unregisters and an IO coroutine deletes every cached file
 * and clears the map.
 */
package com.zenmerex.adventive

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.arthenica.mobileffmpeg.ExecuteCallback
import com.arthenica.mobileffmpeg.FFmpeg
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume

class VideoClipper(lifecycleOwner: LifecycleOwner) : LifecycleEventObserver {

    /**
     * Data-class equality over all four fields makes this the cache key, so the same path, size
     * and time hit the cache.
     */
    data class SnapshotRequest(val inputVideoPath: String, val width: Int, val height: Int, val expectedTime: Float) // 时间为秒
    data class SnapshotResult(val request: SnapshotRequest, val filePath: String, val executionId: Long)

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * Concurrent because the FFmpeg callback writes to it and the destroy cleanup clears it from
     * other threads.
     */
    private val snapshots: MutableMap<SnapshotRequest, SnapshotResult> = ConcurrentHashMap()

    suspend fun captureSnapshot(request: SnapshotRequest): SnapshotResult? {
        return suspendCancellableCoroutine { continuation ->
            // 如果已经qu过，则直接拿缓存
            val cacheSnapshot = snapshots[request]
            // Failed runs are cached too, so a hit may carry an empty path.
            if (cacheSnapshot != null) {
                continuation.resume(cacheSnapshot)
                return@suspendCancellableCoroutine
            }
            // 如果缓存文件夹不存在，则创建
            AdjectiveInitiator.context.cacheDir.apply {
                // mkdir creates only this last level, which is enough because cacheDir itself
                // already exists.
                val path = "$absolutePath/video-snapshot"
                val rootDir =  File(path)
                if (!rootDir.exists()) {
                    rootDir.mkdir()
                }
                // A random name keeps different requests from writing to the same file.
                val filePath = "$path/${UUID.randomUUID()}.jpeg"
                // -ss before -i seeks to expectedTime seconds and -vframes 1 writes one frame;
                // e.g. width 320, height 180, time 2.5 gives "-ss 2.5 ... -s 320*180".
                // executeAsync returns at once and the result arrives through the callback.
                onTimeSpent(FFmpeg.executeAsync("-ss ${request.expectedTime} -i \"${request.inputVideoPath}\" -vframes 1 -s ${request.width}*${request.height} \"$filePath\"",
                    SnapshotCallback(filePath, continuation, this@VideoClipper, request)))
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event) {
            Lifecycle.Event.ON_DESTROY -> {
                // Unregistering first stops further lifecycle events from reaching this instance.
                source.lifecycle.removeObserver(this)
                // File deletion runs on the IO dispatcher so destroy does not block the main
                // thread.
                GlobalScope.launch(Dispatchers.IO) {
                    snapshots.forEach {
                        val file = File(it.value.filePath)
                        if (file.exists()) {
                            file.delete()
                        }
                    }
                    snapshots.clear()
                }
            }
            else -> Unit
        }
    }

    private fun onTimeSpent(timeSpent: Long) {

    }

    class SnapshotCallback(private val filePath: String, private val continuation: CancellableContinuation<SnapshotResult>, private val clipper: VideoClipper, private val request: SnapshotRequest): ExecuteCallback {
        /**
         * Writes to the cache before resuming, so a caller that asks again after resuming finds
         * the entry.
         */
        override fun apply(executionId: Long, returnCode: Int) {
            // 0 means the command succeeded; any other code leaves an empty path
            val resultFilePath = when(returnCode) {
                0 -> {
                    filePath.also {
                        Log.e("mobile-ffmpeg", "Command execution completed successfully.")
                    }
                }
                else -> ""
            }
            val snapshot = SnapshotResult(request, resultFilePath, executionId)
            clipper.snapshots[request] = snapshot
            // On a cancelled CancellableContinuation this resume is ignored, but the cache entry
            // above is still kept.
            continuation.resume(snapshot)
        }

    }
}
