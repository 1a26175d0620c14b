/*
 * Finishes the delayed pause step: it sets the REPIT playback type, hides the pause view, clears
 * the current item and prepares video playback again.
 */
package com.syretra.ou7.screen.training.item.playback.player

import com.syretra.ou7.screen.training.item.playback.TrainingPlaybackType
import io.reactivex.functions.Consumer

internal class ResetPlaybackConsumer(private val listener: PauseButtonClickListener) : Consumer<String> {
    override fun accept(s: String) {
        listener.pause.viewModel.type?.value = TrainingPlaybackType.REPIT
        listener.pause.displayPauseView(false)
        // The current item is cleared before prepareCurrentVideoPlaying runs, so preparation
        // begins with no current item.
        listener.pause.viewModel.clearCurrentPlayingItem()
        listener.pause.prepareCurrentVideoPlaying()
    }
}
