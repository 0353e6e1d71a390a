package com.zenmerex.adventive

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.network.CustomHeadInterceptor
import app.network.Http
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source
import java.io.InputStream
import java.util.Collections
import java.util.WeakHashMap

/** The GlideModule used for the whole project. */
class HandSomeGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
        // Both sides are constants, so this is always true and verbose logging is always set.
        if ("xiaomi" != "release") {
            builder.setLogLevel(Log.VERBOSE)
        }
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        // The client gets ProgressClientConfigurator, so image loads through it pass
        // ProgressInterceptor.
        val clientConfig = Http.ClientConfig(expand = ProgressClientConfigurator)
        registry.replace(
            GlideUrl::class.java, InputStream::class.java,
            OkHttpUrlLoader.Factory(clientConfig.client)
        )
    }

    /**
     * This class holds a WeakHashMap to keep track of the progress listeners
     * associated with various URLs.
     */
    internal class ProgressDispatcher : ProgressListener {

        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Called when the progress of the response body is updated.
         *
         * @param url        The URL of the response.
         * @param bytesRead  The number of bytes read so far.
         * @param totalBytes The total number of bytes in the response.
         */
        override fun onProgressUpdate(url: HttpUrl?, bytesRead: Long, totalBytes: Long) {
            // A null url becomes the string "null" here, so it only matches a listener registered
            // under that key.
            val urlString = url.toString()
            val listener = listeners[urlString] ?: return

            // Unregisters once the whole body is read, but the local listener still gets this
            // final update. With an unknown length of -1, this happens at end of stream.
            if (totalBytes == bytesRead || totalBytes in 0..bytesRead) {
                unregister(urlString)
            }

            if (isProgressChanged(urlString, bytesRead, totalBytes, listener.scale)) {
                // Listener callbacks always run on the main thread.
                mainHandler.post(ProgressRunnable(listener, bytesRead, totalBytes))
            }
        }

        private fun isProgressChanged(
            key: String,
            bytesRead: Long,
            totalBytes: Long,
            scale: Float
        ): Boolean {
            // These cases always report: scale 0 would divide by zero, and the first and final
            // reads must reach the UI.
            if (scale == 0f || bytesRead == 0L || totalBytes == bytesRead) return true

            //只有百分比整数值发生变化的时候才刷新UI
            val progress = (bytesRead * 100f / totalBytes / scale).toLong()
            // Progress is a bucket index. With 512 of 2048 bytes and scale 5: 512*100/2048 = 25,
            // 25/5 = 5, so the UI updates only every 5 percent.
            val last = lastProgress[key]

            return if (last == null || progress != last) {
                lastProgress[key] = progress
                true
            } else {
                false
            }
        }

        private class ProgressRunnable(
            private val listener: ProgressUpdateListener,
            private val bytesRead: Long,
            private val totalBytes: Long
        ) : Runnable {

            override fun run() {
                listener.onProgressChanged(bytesRead, totalBytes)
            }
        }

        companion object {
            /**
             * Keys are held weakly, so an entry can disappear once no other strong reference to
             * the registered URL string remains; lookups match by string equality.
             */
            private val listeners =
                Collections.synchronizedMap(WeakHashMap<String, ProgressUpdateListener>())
            private val lastProgress = Collections.synchronizedMap(WeakHashMap<String, Long>())

            fun register(url: String, listener: ProgressUpdateListener) {
                listeners[url] = listener
            }

            fun unregister(url: String) {
                listeners.remove(url)
                lastProgress.remove(url)
            }
        }
    }

    /**
     * A simple ResponseBody decorator that notifies a listener of the response body read
     * progress.
     */
    private class ProgressResponseBody(
        private val url: HttpUrl,
        private val responseBody: ResponseBody,
        private val progressListener: ProgressListener
    ) : ResponseBody() {

        private var bufferedSource: BufferedSource? = null

        override fun contentLength(): Long {
            return responseBody.contentLength()
        }

        override fun contentType(): MediaType? {
            return responseBody.contentType()
        }

        private fun wrapSource(source: Source): Source = object : ForwardingSource(source) {
            private var totalBytes: Long = 0

            // At end of stream (-1), the running total is set to the content length, so the last
            // update reports complete. Otherwise read sizes add up. A failure is logged and
            // rethrown.
            override fun read(sink: Buffer, byteCount: Long): Long {
                val kotlin = runCatching {
                    (super.read(sink, byteCount) to responseBody.contentLength()).run {
                        if (first == -1L) {
                            totalBytes = second
                        } else {
                            totalBytes += first
                        }
                        progressListener.onProgressUpdate(url, totalBytes, second)
                        first
                    }
                }
                return kotlin.onFailure {
                    Log.e("source...", it.toString())
                }.getOrThrow()
            }
        }

        override fun source(): BufferedSource {
            // The source is wrapped once, so every read shares one buffer and one running byte
            // count.
            if (bufferedSource == null) {
                val source = responseBody.source()
                bufferedSource = Okio.buffer(wrapSource(source))
            }
            return bufferedSource!!
        }

    }

    /**
     * Registers and unregisters progress listeners by URL.
     */
    companion object ProgressCallbacks {

        fun registerListener(url: String, listener: ProgressUpdateListener) {
            ProgressDispatcher.register(url, listener)
        }

        fun unregisterListener(url: String) {
            ProgressDispatcher.unregister(url)
        }
    }

    /**
     * A Callback interface is the progress download to update the view.
     */
    interface ProgressUpdateListener {
        /**
         * The scale of percentage.
         */
        val scale: Float

        fun onProgressChanged(bytesRead: Long, totalBytes: Long)
    }

    /**
     * Receives the read progress of a response body.
     */
    interface ProgressListener {
        /**
         * Called when the progress of the response body is updated.
         *
         * @param url        The HttpUrl of the response.
         * @param bytesRead  The number of bytes read so far.
         * @param totalBytes The total number of bytes in the response.
         */
        fun onProgressUpdate(url: HttpUrl?, bytesRead: Long, totalBytes: Long)
    }

    object ProgressClientConfigurator : (OkHttpClient.Builder) -> OkHttpClient.Builder {
        // Interceptor that hooks up a ProgressListener
        object ProgressInterceptor : Interceptor {
            /**
             * Each response gets a new ProgressDispatcher, but all of them share the companion's
             * listener maps.
             */
            override fun intercept(chain: Interceptor.Chain): Response = with(chain) {
                val request = request()
                val response = proceed(request)
                val listener = ProgressDispatcher()
                response.newBuilder()
                    .body(
                        ProgressResponseBody(
                            request.url(), response.body()!!, listener
                        )
                    )
                    .build()
            }
        }

        override fun invoke(builder: OkHttpClient.Builder): OkHttpClient.Builder = with(builder) {
            // Only the last CustomHeadInterceptor is removed, if any; ProgressInterceptor is then
            // appended after all other application interceptors.
            val index = interceptors().withIndex().findLast { (_, interceptor) ->
                interceptor is CustomHeadInterceptor
            }?.index ?: -1
            if (index != -1) {
                interceptors().removeAt(index)
            }
            addInterceptor(ProgressInterceptor)
        }
    }
}
