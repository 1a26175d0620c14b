/*
 * Declares Retrofit calls that read one catalog playlist by storefront and id, and the current
 * user's storefront, each as a single-result RxJava stream.
 */
package com.syretra.ou7.network.service

import com.syretra.ou7.models.music.PlayListAppleMusic
import com.syretra.ou7.models.music.StoreFront
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

interface AppleMusicNetworkService {
    /**
     * The leading slash resolves this path from the host root, so any path part of the base URL is
     * dropped.
     */
    @GET("/v1/catalog/{storefront}/playlists/{id}")
    fun getPlayListFromAppleMusic(
        @Path("storefront") storefront: String,
        @Path("id") playlistId: String,
    ): Single<PlayListAppleMusic>


    @GET("/v1/me/storefront")
    fun getStoreFrontForPlayListFromAppleMusic(): Single<StoreFront>
}
