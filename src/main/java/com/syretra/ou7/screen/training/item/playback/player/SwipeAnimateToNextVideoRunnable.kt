/*
 * Starts the sideways next-video animation after a 100 ms timer, passing the tick to
 * SwipeAnimateToNextVideoConsumer on the main thread.
 */
package com.syretra.ou7.screen.training.item.playback.player

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

internal class SwipeAnimateToNextVideoRunnable(
    val pause: TrainingPlayerFragmentPause,
    val swipeIndex: Int
) : Runnable {
    override fun run() {
        // The consumer gets this runnable, so it reads the fragment and swipeIndex from it.
        Observable.timer(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SwipeAnimateToNextVideoConsumer(this))

    }

}
