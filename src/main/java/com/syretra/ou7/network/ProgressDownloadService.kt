/*
 * Declares a Retrofit call that downloads a file from a caller-supplied URL, streaming the body
 * rather than buffering it in memory.
 */
package com.syretra.ou7.network

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ProgressDownloadService {
    @Streaming
    @GET
    fun loadFile(@Url filePath: String?): Observable<Response<ResponseBody?>>
}
