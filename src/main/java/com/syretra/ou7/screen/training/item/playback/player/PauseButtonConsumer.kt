/*
 * Replays the current video when the pause button's signal arrives: sets the type to REPIT, hides
 * the pause view, clears the current item, then prepares playback again.
 */
package com.syretra.ou7.screen.training.item.playback.player

import com.syretra.ou7.screen.training.item.playback.TrainingPlaybackType
import io.reactivex.functions.Consumer

internal class PauseButtonConsumer(val listener: PauseButtonClickListener) : Consumer<String> {
    override fun accept(t: String) {
        listener.pause.viewModel.type.value= TrainingPlaybackType.REPIT
        listener.pause.displayPauseView(false)
        listener.pause.viewModel.clearCurrentPlayingItem()
        listener.pause.prepareCurrentVideoPlaying()
    }


}
