/*
 * Resumes playback when the delayed continue tick arrives.
 */
package com.syretra.ou7.screen.training.item.playback.player

import com.syretra.ou7.screen.training.item.playback.TrainingPlaybackType
import io.reactivex.functions.Consumer

internal class ContinueButtonConsumer(
    val position: Int,
    val listener: ContinueButtonClickListener
) : Consumer<Int> {
    override fun accept(t: Int?) {
        // Sets the type to CONTINUE_PLAYING, scrolls the list and then calls the fragment's
        // continue handler, in that order.
        listener.pause.viewModel.type.value= TrainingPlaybackType.CONTINUE_PLAYING
        // Uses the position captured at click time, not the emitted value t.
        listener.pause.list?.scrollToPosition(position)
        listener.pause.onContinuePlayingClick()
    }

}
