/*
 * Declares Retrofit calls that write fitness data for a given user: registering data sources,
 * patching datasets and putting sessions. Each call returns the raw HTTP response, so a non-2xx
 * status reaches the caller as a value to check rather than as a stream error.
 */
package com.syretra.ou7.network.service

import com.syretra.ou7.models.google.GoogleAddDataPoints
import com.syretra.ou7.models.google.GoogleDataSources
import com.syretra.ou7.models.google.GoogleSessions
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface GoogleFitNetworkService {

    companion object {
        /**
         * Compiled into each path below; one change moves every call of this interface.
         */
        const val version = "v1"
    }

    @POST("fitness/$version/users/{me}/dataSources")
    fun setDataSources(
        @Path("me") googleUserId: String,
        @Body body: GoogleDataSources,
    ): Single<Response<Unit>>


    /**
     * The user id, data source id and timeNano all fill path segments; timeNano is text, sent
     * exactly as the caller formats it.
     */
    @PATCH("fitness/$version/users/{me}/dataSources/{dataSourceId}/datasets/{timeNano}")
    fun setDataPoints(
        @Path("me") googleUserId: String,
        @Path("dataSourceId") dataSourceId: String,
        @Path("timeNano") timeNano: String,
        @Body body: GoogleAddDataPoints,
    ): Single<Response<Unit>>


    @PUT("fitness/$version/users/{me}/sessions/{sessionId}")
    fun setSession(
        @Path("me") googleUserId: String,
        @Path("sessionId") sessionId: String,
        @Body body: GoogleSessions,
    ): Single<Response<Unit>>


    /**
     * Hits the same PATCH path as setDataPoints but sends a sessions body instead of a data-points
     * body.
     */
    @PATCH("fitness/$version/users/{me}/dataSources/{dataSourceId}/datasets/{timeNano}")
    fun setActivitySegments(
        @Path("me") googleUserId: String,
        @Path("dataSourceId") dataSourceId: String,
        @Path("timeNano") timeNano: String,
        @Body body: GoogleSessions,
    ): Single<Response<Unit>>

}
