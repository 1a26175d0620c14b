package com.syretra.ou7.network.interceptor

import com.syretra.ou7.base.App
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Apple Music client: adds the developer token and, once the user has signed in, the music user
 * token.
 */
class AppleMusicNetworkInterceptor @Inject constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().apply {
            App.prefs.appleMusicAuthToken?.let { header("Authorization", "Bearer $it") }
            App.prefs.appleMusicToken?.let { header("Music-User-Token", it) }
        }.build()
        return chain.proceed(request)
    }
}
