/*
 * Keeps a queue of training log items, fills the newest open item with location points, then
 * closes it with a completion time and details and sends the queue through the repository. An item
 * is open while its doneDate is null. addLocationToTrainingLog adds points to an open last item or
 * starts a new one, and each save method closes an open last item or adds a closed one. Every save
 * then sends the queue under the given id. On success the sent items leave the queue and the
 * stored user locations are emptied.
 */
package com.syretra.ou7.screen.training.custom.training

import android.util.Log

import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.CustomTrainingItemLogItem
import com.syretra.ou7.models.training.CustomTrainingType
import com.syretra.ou7.models.training.HistoryCustomTrainingData
import com.syretra.ou7.models.training.UserLocation

import io.reactivex.Single

import java.util.Calendar

class CustomTrainingLoggerManager {
    private var repository = App.networkComponent.customTrainingRepository()
    /**
     * Time in milliseconds of the latest save, divided by 1000 to give doneDate in seconds.
     */
    private var lastUpdate: Long? = null
    /**
     * Lower time bound for which location points are taken; while null it counts as 0, so the
     * first call takes every point.
     */
    private var lastLocationUpdate: Long? = null
    /**
     * Items waiting to be sent; the methods here only ever leave the last item open.
     */
    var listOfLogs = mutableListOf<CustomTrainingItemLogItem>()

    fun addLocationToTrainingLog(list: List<UserLocation>) {
        // Keeps points at or after the bound, in time order, each reduced to a [lat, lon] pair.
        val filteredLoc = list.filter { it.time >= (lastLocationUpdate ?: 0) }
            .sortedBy { it.time }.map { listOf(it.lat, it.lon) }
        // The bound is set one second before now, so recent points can be taken again; e.g. a call
        // at 10_000 lets the next call take points with time 9_000 or later.
        lastLocationUpdate = Calendar.getInstance().timeInMillis - 1000

        when {
            listOfLogs.lastOrNull() == null ->
                listOfLogs.add(
                    CustomTrainingItemLogItem().also {
                        it.locations = it.locations + filteredLoc
                    }
                )
            // An open last item receives the points; a closed one falls to the else branch and a
            // new item is started, as for an empty queue.
            listOfLogs.lastOrNull()?.doneDate == null ->
                listOfLogs.lastOrNull()?.apply {
                    locations = locations + filteredLoc
                }
            else ->
                listOfLogs.add(
                    CustomTrainingItemLogItem().also {
                        it.locations = it.locations + filteredLoc
                    }
                )
        }
    }

    fun saveTrainingLog(
        id: Int?,
        data: HistoryCustomTrainingData,
        type: CustomTrainingType?
    ) {
        Log.v("todaySubject", "try to send $data")

        lastUpdate = Calendar.getInstance().timeInMillis
        when {
            listOfLogs.lastOrNull() == null ->
                listOfLogs.add(
                    CustomTrainingItemLogItem().also {
                        // doneDate is in whole seconds: 5_432 ms gives 5.
                        it.doneDate = lastUpdate?.div(1000)
                        it.details = data.getAllDetails(type)
                    }
                )
            // The open item is closed in place, and no new item is added.
            listOfLogs.lastOrNull()?.doneDate == null -> {
                listOfLogs.lastOrNull()?.apply {
                    doneDate = lastUpdate?.div(1000)
                }
                listOfLogs.lastOrNull()?.apply {
                    details = data.getAllDetails(type)
                }
            }
            else ->
                listOfLogs.add(
                    CustomTrainingItemLogItem().also {
                        it.doneDate = lastUpdate?.div(1000)
                        it.details = data.getAllDetails(type)
                    }
                )
        }
        // Sending follows the queue update; with a null id nothing is sent and the items stay
        // queued for a later call.
        sendTrainingLog(id)
    }

    /**
     * Updates the queue as saveTrainingLog does, but sends through the repository's
     * saveCustomTrainingLogInIO call.
     */
    fun saveTrainingLogInIO(
        id: Int?,
        data: HistoryCustomTrainingData,
        type: CustomTrainingType?
    ) {
        Log.v("todaySubject", "try to send $data")

        lastUpdate = Calendar.getInstance().timeInMillis
        when {
            listOfLogs.lastOrNull() == null ->
                listOfLogs.add(
                    CustomTrainingItemLogItem().also {
                        it.doneDate = lastUpdate?.div(1000)
                        it.details = data.getAllDetails(type)
                    }
                )
            listOfLogs.lastOrNull()?.doneDate == null -> {
                listOfLogs.lastOrNull()?.apply {
                    doneDate = lastUpdate?.div(1000)
                }
                listOfLogs.lastOrNull()?.apply {
                    details = data.getAllDetails(type)
                }
            }
            else ->
                listOfLogs.add(
                    CustomTrainingItemLogItem().also {
                        it.doneDate = lastUpdate?.div(1000)
                        it.details = data.getAllDetails(type)
                    }
                )
        }
        saveTrainingLogInIO(id)
    }

    /**
     * Does nothing for a null id. The queue is copied before sending, and on success only those
     * same objects (compared by identity) are removed, so items added while the request runs stay
     * for the next send.
     */
    fun saveTrainingLogInIO(id: Int?) {
        id?.apply {
            val sent = listOfLogs.toList()
            repository.saveCustomTrainingLogInIO(
                this, sent,
                onResult = {
                    listOfLogs.removeAll { item -> sent.any { it === item } }
                    App.prefs.userLocationsInCustomTraining = listOf()
                    Log.e("todaySubject", "sended")
                },
                onError = {
                    Log.e("todaySubject", it.message ?: it.toString())
                }
            )
        }
    }

    /**
     * Works like saveTrainingLogInIO(id), but through the repository's saveCustomTrainingLog call.
     */
    private fun sendTrainingLog(id: Int?) {
        id?.apply {
            val sent = listOfLogs.toList()
            repository.saveCustomTrainingLog(
                this, sent,
                onResult = {
                    listOfLogs.removeAll { item -> sent.any { it === item } }
                    App.prefs.userLocationsInCustomTraining = listOf()
                    Log.e("todaySubject", "sended")
                },
                onError = {
                    Log.e("todaySubject", it.message ?: it.toString())
                }
            )
        }
    }

    /**
     * Sends the whole queue under an id given as a Single; on success the queue is cleared
     * entirely, including items added after the copy was taken.
     */
    private fun sendTrainingLog(id: Single<Int>) {
        repository.saveCustomTrainingLog(
            id, listOfLogs.toList(),
            onResult = {
                listOfLogs.clear()
                App.prefs.userLocationsInCustomTraining = listOf()
                Log.e("todaySubject", "sended")
            },
            onError = {
                Log.e("todaySubject", it.message ?: it.toString())
            }
        )
    }
}
