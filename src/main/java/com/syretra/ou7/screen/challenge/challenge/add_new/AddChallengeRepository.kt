/*
 * Wraps the challenge network services in three callback-style calls: creating a challenge,
 * fetching cover images and fetching a share link. Each call subscribes on a new thread, delivers
 * on the Android main thread, unwraps the response's data and passes it to onResult, with stream
 * errors passed to onError unchanged. The Disposable from each subscribe is discarded, which is
 * why the CheckResult lint warning is suppressed on every method.
 */
package com.syretra.ou7.screen.challenge.challenge.add_new

import android.annotation.SuppressLint

import com.syretra.ou7.models.challenge.AddableChallenge
import com.syretra.ou7.models.challenge.ChallengeCovers
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.models.challenge.ChallengeShareLink
import com.syretra.ou7.network.service.NetworkChallengeService
import com.syretra.ou7.network.service.NetworkService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

/**
 * service handles challenge creation and share links; serviceBase supplies the cover list.
 */
class AddChallengeRepository @Inject constructor(
    private val service: NetworkChallengeService,
    private val serviceBase: NetworkService
) {

    @SuppressLint("CheckResult")
    fun addChallenge(
        addableChallenge: AddableChallenge,
        onResult: (item: ChallengeItems) -> Unit,
        onError: (throwable: Throwable) -> Unit
    ) {
        // A fresh thread runs each request, and observeOn moves both callbacks to the main thread
        // so callers can update UI state directly.
        service.addChallenge(addableChallenge)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // If the response or its data is null, onError is called instead of onResult.
                it?.data?.apply {
                    onResult(this)
                } ?: onError(IllegalStateException("Response data is null"))
            }, {
                // Network and parsing failures reach the caller unchanged.
                onError(it)
            })
    }

    @SuppressLint("CheckResult")
    fun getCoverList(onResult: (item: List<ChallengeCovers>) -> Unit, onError: (throwable: Throwable) -> Unit) {
        serviceBase.getChallengeCovers()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The covers sit two levels deep. A null at any level is reported through onError.
                it?.data?.data?.apply {
                    onResult(this)
                } ?: onError(IllegalStateException("Response data is null"))
            }, {
                onError(it)
            })
    }

    @SuppressLint("CheckResult")
    fun getShareLink(onResult: (item: ChallengeShareLink) -> Unit, onError: (throwable: Throwable) -> Unit) {
        // Same threading as addChallenge: request on a new thread, callbacks on the main thread.
        service.getShareLink()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it?.data?.apply {
                    onResult(this)
                }
            }, {
                onError(it)
            })
    }
}
