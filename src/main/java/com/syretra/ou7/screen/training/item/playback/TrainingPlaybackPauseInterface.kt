/*
 * Pause screen actions: continue, repeat or cancel the current exercises.
 */
package com.syretra.ou7.screen.training.item.playback

interface TrainingPlaybackPauseInterface {
    fun continuePlayingExercises()
    fun repeatExercises()
    fun cancelExercises()
}
