package app.network

import com.zenmerex.router.aliyun.IRemoteLog
import com.zenmerex.router.loadServer
import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor(private val maxRetries: Int) : Interceptor {
    private var retryCount = 0

    override fun intercept(chain: Interceptor.Chain): Response {
        var response = proceedWithRetry(chain)

        while (retryCount < maxRetries && response == null) {
            retryCount++
            response = proceedWithRetry(chain)
        }

        return response!!
    }

    private fun proceedWithRetry(chain: Interceptor.Chain): Response? {
        val request = chain.request()

        try {
            var response = chain.proceed(request)

            while (!response.isSuccessful) {
                retryCount++

                response = chain.proceed(request)
            }

            return response
        } catch (e: Throwable) {
            Log.e("scheduleRetryRequest", e.toString())
            loadServer(IRemoteLog::class.java).reportLog("key_net_data_record", "<-", request.url().url().path + " ${e.message}}")
        }

        return null
    }
}
