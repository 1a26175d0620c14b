package com.syretra.ou7.screen.challenge.add_new

import com.syretra.ou7.models.marathon.AddableMarathon
import com.syretra.ou7.models.marathon.MarathonCovers
import com.syretra.ou7.models.marathon.MarathonItems
import com.syretra.ou7.models.marathon.MarathonShareLink
import com.syretra.ou7.network.NetworkService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class AddChallengeRepository @Inject constructor(private val service: NetworkService) {

    /**
     * Work runs on a new thread and callbacks arrive on the main thread. A response with null data
     * is passed to onError.
     */
    fun addChallenge(addableMarathon: AddableMarathon, onResult: (MarathonItems) -> Unit, onError: (Throwable) -> Unit) {
        service.addChallenge(addableMarathon)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it.data?.let { data ->
                    onResult.invoke(data)
                } ?: onError.invoke(IllegalStateException("Response contained no data"))
            }, {
                onError.invoke(it)
            })
    }

    /**
     * Only the nested list is passed on. If either data level is null, onError is called.
     */
    fun getCoverList(onResult: (List<MarathonCovers>) -> Unit, onError: (Throwable) -> Unit) {
        service.getMarathonCovers()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ mainResponse ->
                mainResponse?.data?.data?.let {
                    onResult.invoke(it)
                } ?: onError.invoke(IllegalStateException("Response contained no data"))
            }, {
                onError.invoke(it)
            })
    }

    /**
     * A null data field skips onResult without any signal.
     */
    fun getShareLink(onResult: (MarathonShareLink) -> Unit, onError: (Throwable) -> Unit) {
        service.getShareLink()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ mainResponse ->
                mainResponse?.data?.let {
                    onResult.invoke(it)
                }
            }, {
            onError.invoke(it)
        })
    }
}
