/*
 * Replaces each response body with a ProgressResponseBody whose listener writes the URL, the bytes
 * read, the total and the done flag to the verbose log; progress goes only to the log.
 */
package com.syretra.ou7.network.interceptor

import android.util.Log
import com.syretra.ou7.models.ProgressResponseBody
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Download client: wraps each response body so that reading it reports the bytes read so far.
 */
class DownloadProgressInterceptor @Inject constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // A response without a body is returned as it is.
        val body = response.body ?: return response
        val url = chain.request().url.toString()
        val listener = object : ProgressResponseBody.ProgressListener {
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                Log.v("DOWNLOAD_PROGRESS", "$url: $bytesRead / $contentLength done=$done")
            }
        }
        return response.newBuilder().body(ProgressResponseBody(body, listener, url)).build()
    }
}
