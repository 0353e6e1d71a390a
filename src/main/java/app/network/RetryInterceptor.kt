/*
 * Retries a request up to maxRetries times. proceedWithRetry re-sends non-successful responses,
 * and intercept repeats that whole routine when it threw. If every round fails, a final unguarded
 * proceed lets its exception reach the caller.
 */
package app.network

import com.zenmerex.router.aliyun.IRemoteLog
import com.zenmerex.router.loadServer
import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor(private val maxRetries: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var attempts = 0
        var response = proceedWithRetry(chain)

        while (attempts < maxRetries && response == null) {
            attempts++
            response = proceedWithRetry(chain)
        }

        // With maxRetries 2, up to three rounds of three sends each, plus this one, can happen.
        return response ?: chain.proceed(chain.request())
    }

    private fun proceedWithRetry(chain: Interceptor.Chain): Response? {
        val request = chain.request()

        try {
            var attempts = 0
            var response = chain.proceed(request)

            while (!response.isSuccessful && attempts < maxRetries) {
                attempts++

                response.close()
                response = chain.proceed(request)
            }

            return response
        } catch (e: Throwable) {
            Log.e("scheduleRetryRequest", e.toString())
            // A thrown exception becomes null here, which tells intercept to run another round.
            loadServer(IRemoteLog::class.java).reportLog("key_net_data_record", "<-", request.url().url().path + " ${e.message}}")
        }

        return null
    }
}
