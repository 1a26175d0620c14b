/*
 * Holds the playback state of one training session and passes it to the screen through single-shot
 * live events. Setting program restores the session id and start position and fires
 * programObservable. setPlayingExercise then builds the PlayingExercises for the chosen index.
 * startTraining registers only a fresh session with the repository, and onDone reports the
 * completed exercises. The type event drives the play, pause and done states, and progress is
 * logged through a logger manager that onInternetAvailable asks to send.
 */
package com.syretra.ou7.screen.training.item.playback

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.Exercises
import com.syretra.ou7.models.training.PlayingExercises
import com.syretra.ou7.models.training.PlayingState
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.screen.base.BasePlayerViewModel
import com.syretra.ou7.screen.base.SingleLiveEvent
import com.syretra.ou7.utils.fileExist
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TrainingPlaybackViewModel : BasePlayerViewModel() {
    private val repository = App.networkComponent.trainingPlaybackRepository()
    private val loggerManager = SystemTrainingLoggerManager()

    var onFinishSuccess: MutableLiveData<Boolean> = SingleLiveEvent<Boolean>()
    var programObservable: MutableLiveData<Boolean> = SingleLiveEvent<Boolean>()
    var playingObservable = SingleLiveEvent<PlayingExercises>()
    var type = SingleLiveEvent<TrainingPlaybackType>()
    var userTrainingId: Int? = null
    /**
     * Both seekTime and fullAudioTime go back to zero in clearCurrentPlayingItem.
     */
    var seekTime: Int = 0
    var fullAudioTime: Long = 0L
    var currentPosition = 0
    var currentExercises: Exercises? = null
    var isSuccess: Boolean = false
    /**
     * This list is sent as it stands to completeTraining in onDone.
     */
    var completedExercises = mutableListOf<Int>()
    var activityIsFinishing = false // flag when activity call finish()

    var program: TrainingItem? = null
        set(value) {
            // The id is copied only when the new program has one, so a null id keeps the earlier
            // userTrainingId.
            value?.userTrainingId?.let { userTrainingId = it }
            field = value
            // With no restored position, playback starts from exercise 0.
            value?.restoredPosition.also { currentPosition = it ?: 0 }
            // This fires after the field is set, so observers read the new program.
            programObservable.value = true
        }

    fun setPlayingExercise(position: Int) {
        currentPosition = position
        // An index outside the exercise list throws here, before any event is sent.
        currentExercises = program?.exercises?.get(position)
        program?.let { playingObservable.value = createPlayerExercises(it, position) }
    }

    /**
     * The first argument is the last index, so 5 exercises give 4. The countdown is passed minus
     * one, so a null countdownTime gives -1.
     */
    private fun createPlayerExercises(program: TrainingItem, position: Int): PlayingExercises {
        return PlayingExercises(
            program.exercises!!.size - 1,
            program.exercises!![position],
            position,
            program.countdownAudio,
            program.wellDone,
            program.squeakWhenBegin,
            program.squeakWhenEnd,
            PlayingState.PLAY_START, (program.countdownTime ?: 0) - 1
        )
    }

    fun setTypeIfNeeded(string: String?) {
        // A null string counts as START. A name that matches no case leaves type unchanged.
        when (string ?: TrainingPlaybackType.START.name) {
            TrainingPlaybackType.START.name -> type.value = TrainingPlaybackType.START
            TrainingPlaybackType.PREPARE.name -> type.value = TrainingPlaybackType.PREPARE
            TrainingPlaybackType.PLAY.name -> type.value = TrainingPlaybackType.PLAY
            TrainingPlaybackType.PAUSE.name -> type.value = TrainingPlaybackType.PAUSE
            TrainingPlaybackType.DONE.name -> type.value = TrainingPlaybackType.DONE
            TrainingPlaybackType.REPIT.name -> type.value = TrainingPlaybackType.REPIT
            TrainingPlaybackType.CONTINUE_PLAYING.name -> type.value =
                TrainingPlaybackType.CONTINUE_PLAYING
            TrainingPlaybackType.CANCEL.name -> type.value = TrainingPlaybackType.CANCEL
            TrainingPlaybackType.DONE_SUCCESS.name -> type.value = TrainingPlaybackType.DONE_SUCCESS
        }
    }

    fun clearCurrentPlayingItem() {
        seekTime = 0
        fullAudioTime = 0L
        // Observers receive null and should treat it as no current item.
        playingObservable.value = null
    }

    fun onDone() {
        program?.let {
            it.userTrainingId = userTrainingId
            // Inside the callback, it is the Boolean result and not the program. Failures go to
            // onErrorWithInternetCheck, which leaves type and onFinishSuccess unchanged.
            repository.completeTraining(completedExercises, it, {
                isSuccess = it
                if (type.value == TrainingPlaybackType.DONE) {
                    type.value = TrainingPlaybackType.DONE_SUCCESS
                }
                onFinishSuccess.value = true
                setProgress(false)
            }, this::onErrorWithInternetCheck)
        }
    }

    fun startTraining(musicPlayed: Boolean) {
        program?.let {
            // A null restoredPosition means a new session, which starts on the server only when
            // type is START or unset. The id the repository returns replaces userTrainingId before
            // type turns to PLAY.
            if (it.restoredPosition == null) {
                if ((type.value ?: TrainingPlaybackType.START) == TrainingPlaybackType.START) {
                    it.musicPlayed = musicPlayed
                    repository.startTraining(it) {
                        userTrainingId = it
                        type.value = TrainingPlaybackType.PLAY
                    }
                }
            } else {
                // A resumed session switches to PLAY unless it is paused.
                if (type.value != TrainingPlaybackType.PAUSE)
                    type.value = TrainingPlaybackType.PLAY
            }
        }
    }

    fun loadTrainingImages(name: String, bitmap: Bitmap, onSuccess: (String) -> Unit) {
        // The write runs on a new thread, and onSuccess runs on the main thread with the file
        // name, or an empty string on failure.
        Observable.fromCallable { writeBitmapToInternalDisk(name, bitmap) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) })
    }

    private fun writeBitmapToInternalDisk(name: String, bitmap: Bitmap): String {
        return try {
            App.context.openFileOutput(name, Context.MODE_PRIVATE)
                .use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                    it.close()
                }
            // The name is returned only if the file exists after writing.
            if (fileExist(name)) name else ""
        } catch (e: Exception) {
            ""
        }
    }

    fun videoIsPlaying(): Boolean =
        type.value == TrainingPlaybackType.PLAY || type.value == TrainingPlaybackType.REPIT || type.value == TrainingPlaybackType.CONTINUE_PLAYING

    fun saveLog() {
        // The exercise type and id are null when no exercise has been selected yet.
        loggerManager.saveTrainingLog(
            userTrainingId,
            currentExercises?.type,
            currentPosition,
            currentExercises?.id
        )
    }

    fun onInternetAvailable() {
        loggerManager.tryToSend(userTrainingId)
    }

}
