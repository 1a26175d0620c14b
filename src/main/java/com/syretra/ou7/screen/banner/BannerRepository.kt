/*
 * Wraps two banner checks from the network service in RxJava, running each request on a new thread
 * and delivering results to caller callbacks on the Android main thread.
 */
package com.syretra.ou7.screen.banner

import com.syretra.ou7.models.BannerMarathon
import com.syretra.ou7.network.service.NetworkUserService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.HttpException

class BannerRepository
@Inject
constructor(
    private val service: NetworkUserService
) {

    fun checkBanner(
        onResult: (data: BannerMarathon) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        service.checkBanner()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Responses without data are dropped, so onResult fires only when a banner is
                // present.
                if (it.data != null) onResult(it.data)
            }, {
                // Only an HTTP 401 reaches onError; every other failure is silently ignored.
                if (it is HttpException && it.code() == 401)  onError(it)
            })
    }

    fun checkBannerInFirstStart(
        onError: (Throwable) -> Unit
    ) {
        service.checkBannerInFirstStart()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // This call gets a raw Response, so a 410 does not fail the stream; wrapping it as
                // an HttpException gives onError the same type it gets for failed requests, and
                // other status codes are ignored.
                if (it.code() == 410)
                    onError(HttpException(it))
            }, onError)
    }
}
