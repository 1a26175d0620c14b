/*
 * Starts the downward next-video animation after a 100 ms timer, passing the tick to
 * AnimateToNextVideoConsumer on the main thread.
 */
package com.syretra.ou7.screen.training.item.playback.player

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

internal class AnimateToNextVideoRunnable(val pause: TrainingPlayerFragmentPause) : Runnable {
    override fun run() {

        // The timer emits on a background scheduler, so observeOn is needed for the view
        // animation.
        Observable.timer(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AnimateToNextVideoConsumer(this))

    }

}
