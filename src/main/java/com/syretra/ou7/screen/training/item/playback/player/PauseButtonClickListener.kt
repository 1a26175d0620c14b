/*
 * Handles a tap on the pause button by moving the motion layout back toward its start state and,
 * after 310 ms on the main thread, running ResetPlaybackConsumer.
 */
package com.syretra.ou7.screen.training.item.playback.player

import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

internal class PauseButtonClickListener(val pause: TrainingPlayerFragmentPause) : View.OnClickListener {
    override fun onClick(view: View) {
        pause.motionLayout?.transitionToStart()
        // The emitted item carries no data; it only triggers the delayed step.
        Observable.just("")
                .delay(310, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResetPlaybackConsumer(this))
    }
}
