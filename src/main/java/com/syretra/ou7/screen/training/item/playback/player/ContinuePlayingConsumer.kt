/*
 * Finishes the delayed continue-playing step: it marks the playback type, scrolls the list and
 * notifies the fragment.
 */
package com.syretra.ou7.screen.training.item.playback.player

import com.syretra.ou7.screen.training.item.playback.TrainingPlaybackType
import io.reactivex.functions.Consumer

internal class ContinuePlayingConsumer(private val position: Int,
                              private val listener: ContinuePlayingClickListener) : Consumer<Int> {
    /**
     * The emitted integer is ignored; the position captured when the listener built this consumer
     * is the one used.
     */
    override fun accept(integer: Int) {
        // The type is set before the scroll and the fragment callback, so both run with
        // CONTINUE_PLAYING already in place.
        listener.pause.viewModel.type?.value = TrainingPlaybackType.CONTINUE_PLAYING
        listener.pause.list?.scrollToPosition(position)
        listener.pause.onContinuePlayingClick()
    }
}
