/*
 * Adds headers to each push-server request: a Bearer authorization header from the stored token,
 * skipped when the token is null, and an Accept header for JSON.
 */
package com.syretra.ou7.network.interceptor

import com.syretra.ou7.base.App
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Push-server client: adds the user token when there is one.
 */
class DenchikNotificationsNetworkInterceptor @Inject constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().apply {
            App.prefs.token?.let { header("Authorization", "Bearer $it") }
            header("Accept", "application/json")
        }.build()
        return chain.proceed(request)
    }
}
