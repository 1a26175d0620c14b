package com.syretra.ou7.screen.training.item.playback.player

import io.reactivex.functions.Consumer

/**
 * A shared Throwable consumer that does nothing, so a failing Rx subscription it handles stops
 * quietly.
 */
internal object ResumeErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Errors are ignored.
    }
}
