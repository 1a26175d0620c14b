package com.syretra.ou7.network.interceptor

import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Error-log and Google Fit clients: asks for JSON and adds no credentials, and it logs nothing
 * itself, so a failed error report can't produce another one.
 */
class ErrorNetworkInterceptor @Inject constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
}
