/*
 * Sends the three server calls of a training session (start, log upload and completion), each
 * subscribed on a new thread with its callback run on the Android main thread. Start retries
 * itself on error, while the other two calls pass errors to the caller. Completion reads
 * program.userTrainingId, the id that startTraining's callback reports. It also decides success
 * locally and keeps it in isTrainingSuccess for the final callback.
 */
package com.syretra.ou7.screen.training.item.playback

import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.SystemTrainingItemLog
import com.syretra.ou7.models.training.SystemTrainingItemLogItem
import com.syretra.ou7.models.training.TrainingDone
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.models.training.TrainingStart
import com.syretra.ou7.network.service.NetworkService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class TrainingPlaybackRepository @Inject constructor(
    private val service: NetworkService
) {

    /**
     * Shared across completeTraining calls: written on the background thread in map, read on the
     * main thread in the success callback, and replaced by each call.
     */
    var isTrainingSuccess = false


    fun startTraining(program:TrainingItem, onResult:(userTrainingId:Int)->Unit){
        service.startTraining(
            categoryId = program.category?.id,
            trainingId = program.id,
            userId = TrainingStart(program.startTime,null,program.musicPlayed)
        ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // If the response or its data is null, onResult never fires and no retry is
                // scheduled.
                it?.data?.let { data ->
                    onResult(data.userTrainingId)
                }
            },{
                // retry every five seconds until the start request succeeds
                Single.timer(5, TimeUnit.SECONDS).subscribe { _ -> startTraining(program, onResult) }
            })
    }

    fun saveTrainingLogs(
        trainingId:Int,list:List<SystemTrainingItemLogItem>,onResult:()->Unit,onError:(Throwable)->Unit
    ){
        service.saveTrainingLogs(
            trainingId = trainingId,
            items = SystemTrainingItemLog(items = list)
        )   .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onResult()
            },{
                onError(it)
            })
    }


    fun completeTraining(completedExercises:List<Int>,program: TrainingItem,onResult:(success:Boolean)->Unit,onError:(Throwable)->Unit){
        // The seed value is ignored; it only starts the chain so the work in map runs off the main
        // thread.
        Single.just("")
            .subscribeOn(Schedulers.newThread())
            .map {
                val exerciseCompleteList = completedExercises.map {
                    // Each index must be valid for program.exercises. Otherwise the error path
                    // calls onError.
                    program.exercises[it]
                }
                // items of type 4 and 5 do not count towards completion
                val filteredExList = program.exercises.filter{
                    it.type != 5 && it.type != 4
                }
                // timeInMillis is epoch time, so this stores epoch seconds.
                program.endTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+5")).timeInMillis/1000
                // Example: restoredPosition 2, three completed, six exercises with one of type 4,
                // so five counted; 2 + 3 >= 5 gives success.
                isTrainingSuccess = (program.restoredPosition ?: 0) + completedExercises.size>= filteredExList.size
                if(isTrainingSuccess){
                    // Runs before the server call, so the activity is inserted even if completion
                    // then fails.
                    App.googleFitManager.insertFitnessActivity(program)
                }
                // exercisesCount counts every completed index, including type 4 and 5 and
                // duplicates.
                TrainingDone(
                    userTrainingId = program.userTrainingId,
                    id = program.id,
                    success = isTrainingSuccess,
                    playerOn = program.musicPlayed,
                    extraDevice =null,
                    exercisesCount = exerciseCompleteList.size,
                    stopCount = program.stopCount,
                    end_time = program.endTime,
                    categoryId = program.category?.id,
                )
            }

            .flatMap { body->
                service.completeTraining(categoryId = body.categoryId, trainingId = body.id, userId = body)
            }
            .observeOn(AndroidSchedulers.mainThread())

            .subscribe({
                // Reports the locally computed flag, not anything from the response.
                onResult(isTrainingSuccess)
            },{
                // Any failure here is passed to onError.
                onError(it)
            })
    }
}
