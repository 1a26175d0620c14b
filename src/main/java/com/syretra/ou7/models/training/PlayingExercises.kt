/*
 * Builds the timing plan for one exercise. The constructor reads the length of the first clip in
 * several audio lists with MediaPlayer. It then combines those lengths with the exercise's seconds
 * into millisecond offsets for a white phase, a green phase, squeaks and a countdown. When
 * position equals exercisesCount, the well-done clip replaces the end squeak, and for types 4 and
 * 5 it also replaces the begin squeak. After construction, setPreviousState and setNextState move
 * state between PlayingState phases.
 */
package com.syretra.ou7.models.training

import android.media.MediaPlayer
import android.net.Uri
import com.syretra.ou7.base.App
import com.syretra.ou7.utils.fileExist
import com.syretra.ou7.utils.getFileNameFromUrl
import com.syretra.ou7.utils.getFullFileNameFromUrl

class PlayingExercises {

    var time: Long = 0
    var type: Int? = null
    var name: String? = null
    var position: Int = 0
    var timeInInteger: Int = 0
    var preAudio: List<TrainingMedia>? = null
    var squeakAudio: List<TrainingMedia>? = null
    var audio: List<TrainingMedia>? = null
    var video: List<TrainingMedia>? = null
    var countdownAudio: List<TrainingMedia>? = null
    var squeakWhenBegin: List<TrainingMedia>? = null
    var squeakWhenEnd: List<TrainingMedia>? = null
    var state: PlayingState? = null

    var exercisesGreenTimeMils: Long = 0
    var exercisesWhiteTimeMils: Long = 0
    var squeakWhenBeginTime: Long = 0
    var squeakWhenEndTime: Long = 0
    var exercisesWhiteSqueakBeginningTime: Long = 0
    var exercisesGreenSqueakBeginningTime: Long = 0
    var countDownTimeMils: Long = 0

    var exercisesGreenCountDownBeginningTime: Long = 0

    /**
     * Maps each phase to the phase playback returns to. Null, both white phases and GREEN_END go
     * to PLAY_START, the green phases step back one, and NEXT_EXERCISES stays where it is.
     */
    fun setPreviousState() {
        this.state = when (this.state) {
            null -> PlayingState.PLAY_START
            PlayingState.PLAY_START -> PlayingState.PLAY_START
            PlayingState.WHITE_PRE_AUDIO -> PlayingState.PLAY_START
            PlayingState.WHITE_END -> PlayingState.PLAY_START
            PlayingState.GREEN_AUDIO -> PlayingState.WHITE_PRE_AUDIO
            PlayingState.GREEN_COUNTDOWN -> PlayingState.GREEN_AUDIO
            PlayingState.GREEN_END -> PlayingState.PLAY_START
            PlayingState.NEXT_EXERCISES -> PlayingState.NEXT_EXERCISES
            else -> PlayingState.PLAY_START
        }
    }

    /**
     * GREEN_AUDIO goes to WHITE_END, WHITE_END goes to WHITE_PRE_AUDIO and GREEN_COUNTDOWN goes to
     * GREEN_AUDIO. GREEN_END and NEXT_EXERCISES are unchanged, and null and the remaining phases
     * go to PLAY_START.
     */
    fun setNextState() {
        this.state = when (this.state) {
            null -> PlayingState.PLAY_START
            PlayingState.PLAY_START -> PlayingState.PLAY_START
            PlayingState.WHITE_PRE_AUDIO -> PlayingState.PLAY_START
            PlayingState.WHITE_END -> PlayingState.WHITE_PRE_AUDIO
            PlayingState.GREEN_AUDIO -> PlayingState.WHITE_END
            PlayingState.GREEN_COUNTDOWN -> PlayingState.GREEN_AUDIO
            PlayingState.GREEN_END -> PlayingState.GREEN_END
            PlayingState.NEXT_EXERCISES -> PlayingState.NEXT_EXERCISES
        }
    }

    constructor(
        exercisesCount: Int,
        exercises: Exercises,
        position: Int,
        countdownAudio: List<TrainingMedia>,
        wellDone: List<TrainingMedia>,
        squeakWhenBegin: List<TrainingMedia>,
        squeakWhenEnd: List<TrainingMedia>,
        state: PlayingState,
        countDownTimeMils: Int,
    ) {

        // durations of the first clip of each audio list, 0 if missing or unreadable
        var audioTime = 0L
        var wellDoneTime = 0L
        var beginTime = 0L
        var endTime = 0L
        // Only the first entry is measured, and only when its file exists locally. If
        // MediaPlayer.create returns null or throws, audioTime stays 0.
        if (exercises.audio!=null&&exercises.audio!!.isNotEmpty()&&fileExist(getFileNameFromUrl(exercises.audio?.firstOrNull()?.url ?: ""))) {
            var mp: MediaPlayer? = null
            try {
                val u = Uri.parse(getFullFileNameFromUrl(exercises.audio?.firstOrNull()?.url))
                if (u != null) {
                    mp = MediaPlayer.create(App.context, u)
                    audioTime = mp?.duration?.toLong() ?: 0L
                }
            } catch (e: Throwable) {
                // Releasing here frees a player created before the exception. Because mp is then
                // set to null, the release after the try does nothing.
                mp?.release()
                mp = null
            }
            mp?.release()
        }
        if (wellDone.isNotEmpty() && fileExist(getFileNameFromUrl(wellDone.firstOrNull()?.url ?: ""))) {
            var mp: MediaPlayer? = null
            try {
                val u = Uri.parse(getFullFileNameFromUrl(wellDone.firstOrNull()?.url))
                if (u != null) {
                    mp = MediaPlayer.create(App.context, u)
                    wellDoneTime = mp?.duration?.toLong() ?: 0L
                }
            } catch (e: Throwable) {
                mp?.release()
                mp = null
            }
            mp?.release()
        }
        if (squeakWhenBegin.isNotEmpty() && fileExist(getFileNameFromUrl(squeakWhenBegin.firstOrNull()?.url ?: ""))) {
            var mp: MediaPlayer? = null
            try {
                val u = Uri.parse(getFullFileNameFromUrl(squeakWhenBegin.firstOrNull()?.url))
                if (u != null) {
                    mp = MediaPlayer.create(App.context, u)
                    beginTime = mp?.duration?.toLong() ?: 0L
                }
            } catch (e: Throwable) {
                mp?.release()
                mp = null
            }
            mp?.release()
        }
        if (squeakWhenEnd.isNotEmpty() && fileExist(getFileNameFromUrl(squeakWhenEnd.firstOrNull()?.url ?: ""))) {
            var mp: MediaPlayer? = null
            try {
                val u = Uri.parse(getFullFileNameFromUrl(squeakWhenEnd.firstOrNull()?.url))
                if (u != null) {
                    mp = MediaPlayer.create(App.context, u)
                    endTime = mp?.duration?.toLong() ?: 0L
                }
            } catch (e: Throwable) {
                mp?.release()
                mp = null
            }
            mp?.release()
        }

        this.type = exercises.type
        this.name = exercises.name
        this.position = position
        this.timeInInteger = exercises.timeInInteger ?: 0
        // For types 4 and 5, the main audio is used as pre-audio when no pre-audio is given.
        preAudio = if (type == 5 || type == 4) {
            if (exercises.preAudio.isNullOrEmpty()) exercises.audio else exercises.preAudio
        } else exercises.preAudio
        squeakAudio = exercises.squeakAudio
        this.audio = exercises.audio
        this.video = exercises.video
        this.countdownAudio = countdownAudio
        this.squeakWhenBegin = when {
            type == 5 || type == 4 -> {
                if (exercisesCount == position) wellDone else squeakWhenBegin
            }
            else -> squeakWhenBegin
        }
        // For every type, the last exercise (position equal to exercisesCount) ends with the
        // well-done clip instead of the end squeak.
        this.squeakWhenEnd = if (exercisesCount == position) wellDone else squeakWhenEnd
        this.state = state
        exercisesGreenTimeMils = (exercises.timeInInteger?.toLong() ?: 0) * 1000
        if (exercises.type == 5 || exercises.type == 4) {
            // For example, 30 seconds with a 2000 ms begin squeak gives 30000 + 2000 + 1000 =
            // 33000 ms.
            exercisesWhiteTimeMils = (exercises.timeInInteger?.toLong() ?: 0) * 1000 +
                (if (exercisesCount == position) wellDoneTime else beginTime) + 1000
        } else {
            exercisesWhiteTimeMils = 10000
        }
        squeakWhenBeginTime = beginTime
        if (exercises.type == 5 || exercises.type == 4) {
            if (exercisesCount == position) {
                squeakWhenBeginTime = wellDoneTime
            }
        }
        squeakWhenEndTime = if (exercisesCount == position) wellDoneTime else endTime
        // Each squeak starts early enough to finish exactly when its phase ends. A squeak longer
        // than its phase gives a negative start.
        exercisesWhiteSqueakBeginningTime = exercisesWhiteTimeMils - squeakWhenBeginTime
        exercisesGreenSqueakBeginningTime =
            exercisesGreenTimeMils - squeakWhenEndTime
        // The parameter is in seconds and is scaled to milliseconds here.
        val countDownMils = (1000 * countDownTimeMils).toLong()
        // The countdown is kept only if the green phase is at least as long as the main audio plus
        // the countdown. For example, 30000 ms green, 5000 ms audio, a 3 s countdown and a 1000 ms
        // end squeak give a start of 30000 - 3000 - 1000 = 26000 ms.
        if (exercisesGreenTimeMils >= audioTime + countDownMils) {
            this.countDownTimeMils = countDownMils
            exercisesGreenCountDownBeginningTime =
                exercisesGreenTimeMils - countDownMils - squeakWhenEndTime
        } else {
            // Otherwise the countdown length becomes 0 and its start is placed 10 seconds after
            // the green phase ends.
            this.countDownTimeMils = 0
            exercisesGreenCountDownBeginningTime =
                exercisesGreenTimeMils + 10000
        }
    }


}
