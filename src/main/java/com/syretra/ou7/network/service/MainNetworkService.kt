/*
 * Declares one Retrofit GET that fetches the main layout inside the shared response envelope as a
 * single-result RxJava stream.
 */
package com.syretra.ou7.network.service

import com.syretra.ou7.models.BaseResponse
import com.syretra.ou7.models.main.LayoutMain
import io.reactivex.Single
import retrofit2.http.GET

interface MainNetworkService {
    
    companion object {
        const val version = "v13"
    }
    
    @GET("api/client/$version/layout/main")
    fun getMain(): Single<BaseResponse<LayoutMain>>
    
}
