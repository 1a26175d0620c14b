/*
 * Queues a log entry each time an exercise is completed and uploads the queue for a training
 * through the playback repository. Each save stamps the entry in Unix seconds, appends it and
 * sends right away. Entries leave the queue only after a successful result, so failed uploads are
 * retried on the next save or tryToSend.
 */
package com.syretra.ou7.screen.training.item.playback

import android.util.Log
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.SystemTrainingDetails
import com.syretra.ou7.models.training.SystemTrainingItemLogItem
import java.util.Calendar

class SystemTrainingLoggerManager {

    private var lastUpdate: Long? = null
    private val repository: TrainingPlaybackRepository =
        App.networkComponent.trainingPlaybackRepository()

    private var listOfLogs = mutableListOf<SystemTrainingItemLogItem>()

    fun saveTrainingLog(trainingId: Int?, type: Int?, position: Int, exerciseId: Int?) {
        // Integer division drops the milliseconds, so 12345678 ms becomes 12345.
        lastUpdate = Calendar.getInstance().timeInMillis / 1000
        val  currentTrainingLog = SystemTrainingItemLogItem()

        currentTrainingLog.doneDate = lastUpdate
        currentTrainingLog.details = SystemTrainingDetails(
            exerciseType = type,
            exercisePosition = position,
            exerciseId = exerciseId
        )
        listOfLogs.add(currentTrainingLog)
        sendTrainingLog(trainingId)
    }

    fun tryToSend(id: Int?) {
        if (listOfLogs.isNotEmpty())
            sendTrainingLog(id)
    }

    private fun sendTrainingLog(id: Int?) {
        id?.let {
            // On success only this snapshot is removed, matched by identity, so entries added
            // during the request stay queued.
            val sent = listOfLogs.toList()
            repository.saveTrainingLogs(
                id,
                sent,
                onResult = {
                    listOfLogs.removeAll { log -> sent.any { it === log } }
                },
                onError = {
                    Log.e("CADCADF", it.localizedMessage ?: it.toString())
                }
            )
        }
    }



}
