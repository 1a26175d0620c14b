/*
 * Slides the first player container sideways by swipeIndex widths when a delayed tick arrives, and
 * hides it as the animation starts.
 */
package com.syretra.ou7.screen.training.item.playback.player

import android.view.View
import io.reactivex.functions.Consumer

internal class SwipeAnimateToNextVideoConsumer(val task: SwipeAnimateToNextVideoRunnable) :
    Consumer<Long> {
    override fun accept(
        aLong: Long
    ) {
        task.pause.playerView1Container?.animate()
            ?.translationX((task.swipeIndex * task.pause.width).toFloat())
            ?.setDuration(5L)
            ?.withStartAction {
                task.pause.playerView1Container?.visibility =
                    View.GONE
            }
            ?.start()
    }

}
