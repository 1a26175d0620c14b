package com.syretra.ou7.models.training

class TrainingItemForPlayer(
    var id: Int?,
    var image: String?,
    var time: String?,
    var activity: String?,
    var name: String?,
    var description: String?,
    var level: Int?,
    var types: List<Int>?,
    var audio: List<TrainingMedia>,
    var postAudio: List<TrainingMedia>,
    var levelText: String?,
    var levelTitle: String?,
    var exercises: List<Exercises>,
    var playerExercises : MutableList<PlayingExercises>
) {
    /**
     * Builds one PlayingExercises per exercise, in order. Each gets the last index and its own
     * index, so 3 exercises give 0..2 with last index 2. countDownTimeMils (in seconds) is countdownTime minus 1,
     * so 5 gives 4 and null gives -1.
     */
    constructor(training: TrainingItem) : this(
        training.id,
        training.image,
        training.time,
        training.activity,
        training.name,
        training.description,
        training.level,
        training.types,
        training.audio,
        training.postAudio,
        training.levelText,
        training.levelTitle,
        training.exercises,
        training.exercises.mapIndexed { index, exercises ->
            PlayingExercises(
                training.exercises.size - 1,
                exercises,
                index,
                training.countdownAudio,
                training.wellDone,
                training.squeakWhenBegin,
                training.squeakWhenEnd,
                state = PlayingState.PLAY_START,
                countDownTimeMils = (training.countdownTime ?: 0) - 1
            )
        }.toMutableList()
    )
}
