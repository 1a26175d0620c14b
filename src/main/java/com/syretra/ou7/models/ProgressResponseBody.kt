/*
 * Wraps an OkHttp response body so that reading it reports download progress to an optional
 * listener. Content type and length come straight from the wrapped body. The first call to
 * source() wraps the wrapped body's source in a counting layer and buffers it. Every read through
 * that source then passes the running byte total, the content length and an end-of-stream flag to
 * the listener.
 */
package com.syretra.ou7.models

import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import okio.Source

class ProgressResponseBody(
    private var responseBody: ResponseBody,
    private var progressListener: ProgressListener?,
    private var downloadIdentifier: String
) : ResponseBody() {
    private var bufferedSource: BufferedSource? = null

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun source(): BufferedSource {
        if (bufferedSource == null) {
            // The result is cached so that repeated source() calls share one stream and one
            // counter. A second wrapper would start counting again from zero.
            bufferedSource = source(responseBody.source()).buffer()
        }
        return bufferedSource!!
    }

    // Wraps the source so every read reports the running byte count to the listener
    private fun source(source: Source): Source {
        return object : ForwardingSource(source) {
            var totalBytesRead = 0L
            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // The -1 returned at end of stream is not added to the total. For example, reads
                // of 8192 and then -1 leave the total at 8192, and the last update has done set to
                // true.
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0L
                // OkHttp returns -1 as the content length when it is unknown, so a listener
                // computing a percentage must handle that case.
                progressListener?.update(
                    totalBytesRead,
                    responseBody.contentLength(),
                    bytesRead == -1L)
                return bytesRead
            }
        }
    }

    interface ProgressListener {
        fun update(bytesRead: Long, contentLength: Long, done: Boolean)
    }
}
