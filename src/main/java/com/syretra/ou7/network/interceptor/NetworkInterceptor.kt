/*
 * Adds auth and Accept headers, sends the request, and on a non-2xx response passes the code,
 * trimmed path, response text and request body to ErrorLogRepository; the response itself is
 * returned unchanged.
 */
package com.syretra.ou7.network.interceptor

import com.syretra.ou7.base.App
import com.syretra.ou7.logger.logs.ErrorLogRepository
import javax.inject.Inject
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Main client: signs each request with the user token (before login, with the basic login) and
 * reports every failed response to the error log.
 */
class NetworkInterceptor @Inject constructor(private val repositoryError: ErrorLogRepository) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().apply {
            val token = App.prefs.token
            val login = App.prefs.userLoginForBasicToken
            // A stored token takes precedence over the login, and with neither one no
            // Authorization header is sent.
            when {
                token != null -> header("Authorization", "Bearer $token")
                login != null -> header("Authorization", Credentials.basic(login, ""))
            }
            header("Accept", "application/json")
        }.build()
        val response = chain.proceed(request)
        if (!response.isSuccessful) {
            // The request body is written into a buffer so it can be logged as text, and a request
            // without a body gives null.
            val body = request.body?.let { Buffer().apply { it.writeTo(this) }.readUtf8() }
            // The version prefix is cut from the path, so /api/client/v2/user/profile is reported
            // as user/profile.
            repositoryError.setErrorFromIntercector(
                response.code,
                request.url.encodedPath.replaceFirst(Regex("^/api/client/v\\d+/"), ""),
                response.peekBody(MAX_LOGGED_BYTES).string(),
                body
            )
        }
        return response
    }

    private companion object {
        /**
         * peekBody copies at most this many bytes (65536) and leaves the response body unread for
         * the caller.
         */
        const val MAX_LOGGED_BYTES = 64L * 1024
    }
}
