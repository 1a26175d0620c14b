/*
 * Declares Retrofit POST calls that send app-run, error and button-click log bodies; each returns
 * the raw HTTP response with no body to read.
 */
package com.syretra.ou7.network.service

import com.syretra.ou7.models.error.AppRunLogBody
import com.syretra.ou7.models.error.ButtonLogBody
import com.syretra.ou7.models.error.ErrorLogBody
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ErrorNetworkService {

    companion object {
        /**
         * Interpolated at compile time into every path below, so changing it moves all three calls
         * at once.
         */
        const val version = "v2"
    }

    @POST("__/$version/a/p/p/r/u/n")
    fun setAppRun(@Body body: AppRunLogBody): Single<Response<Unit>>

    @POST("__/$version/e/r/r/o/r")
    fun setError(@Body body: ErrorLogBody): Single<Response<Unit>>

    @POST("__/$version/b/t/n")
    fun setButtonClick(@Body body: ButtonLogBody): Single<Response<Unit>>
}
