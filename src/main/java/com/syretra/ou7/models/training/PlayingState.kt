/*
 * Lists the playback phases that PlayingExercises moves between.
 */
package com.syretra.ou7.models.training

enum class PlayingState {
    PLAY_START,
    WHITE_PRE_AUDIO,
    WHITE_END,
    GREEN_AUDIO,
    GREEN_COUNTDOWN,
    GREEN_END,
    NEXT_EXERCISES,
}
