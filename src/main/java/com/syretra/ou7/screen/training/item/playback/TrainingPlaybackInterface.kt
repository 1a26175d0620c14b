/*
 * Callbacks for finishing training, closing the screen and opening pause.
 */
package com.syretra.ou7.screen.training.item.playback

interface TrainingPlaybackInterface {
    fun onTrainingFinished()
    fun closeActivity()
    fun openPauseFragment()
}
