/*
 * Handles a tap on the continue-playing control by moving the motion layout back toward its start
 * state and then, 310 ms later on the main thread, handing the current playing position to
 * ContinuePlayingConsumer.
 */
package com.syretra.ou7.screen.training.item.playback.player

import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

internal class ContinuePlayingClickListener(val pause: TrainingPlayerFragmentPause) : View.OnClickListener {
    override fun onClick(view: View) {
        pause.motionLayout?.transitionToStart()
        // Nothing is scheduled when there is no playing value or position, so only the layout
        // transition happens.
        pause.viewModel.playingObservable?.value?.position?.let {
            Observable.just(it)
                    .delay(310, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ContinuePlayingConsumer(it, this))
        }
    }
}
