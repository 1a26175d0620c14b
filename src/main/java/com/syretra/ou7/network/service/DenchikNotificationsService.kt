/*
 * Declares one Retrofit GET, keyed by device id, whose wrapped banner response arrives as an
 * RxJava Observable.
 */
package com.syretra.ou7.network.service

import com.syretra.ou7.models.Banner
import com.syretra.ou7.models.BannerBaseResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface DenchikNotificationsService {
    @GET("api/device/{deviceId}/panem_et_ostende")
    fun checkForNews(
        @Path("deviceId") deviceId: String,
    ): Observable<BannerBaseResponse<Banner>>
}
