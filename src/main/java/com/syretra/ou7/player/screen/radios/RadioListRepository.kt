/*
 * Loads radio groups from NetworkService and flattens them into one list for the grid. The request
 * and the flattening run on a new thread, and the result or error reaches the callbacks on the
 * Android main thread.
 */
package com.syretra.ou7.player.screen.radios

import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.network.service.NetworkService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class RadioListRepository@Inject constructor(var service: NetworkService) {
    fun getRadioList(
        onResult: (list: List<MusicMainItems>) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        service.getRadioList().subscribeOn(Schedulers.newThread())
            .map { result ->
                // Flattens the groups into a title item followed by its stations
                val list = mutableListOf<MusicMainItems>()
                // Null data gives an empty list. For example, groups A:[s1, s2] and B:[s3] become
                // [A, s1, s2, B, s3].
                result.data?.let {
                    for (item in it) {
                        // The title row is built from the group name alone. A null name becomes an
                        // empty string.
                        list.add(MusicMainItems(name=item.name?:""))
                        item.stations.forEach{ station->
                            station.author=item.name?:""
                            list.add(station)
                        }
                    }
                }
                list
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onResult(it?:return@subscribe) }, { onError(it) })
    }
}
