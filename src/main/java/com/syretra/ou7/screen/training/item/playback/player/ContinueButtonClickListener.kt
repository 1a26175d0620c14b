/*
 * Handles the continue button by running the motion layout back to its start state, then resuming
 * playback after 310 ms.
 */
package com.syretra.ou7.screen.training.item.playback.player

import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

internal class ContinueButtonClickListener(val pause: TrainingPlayerFragmentPause) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        pause.motionLayout?.transitionToStart()
        // If nothing is playing, the value is null and only the transition runs.
        pause.viewModel.playingObservable.value?.apply {
            // The position is read at click time and sent to the consumer after the delay.
            Observable.just(position)
                .delay(310L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ContinueButtonConsumer(position, this@ContinueButtonClickListener))
        }

    }

}
