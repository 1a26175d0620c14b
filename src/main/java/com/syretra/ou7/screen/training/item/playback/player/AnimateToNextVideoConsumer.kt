/*
 * Hides the first player container by sliding it down one fragment width when a delayed tick
 * arrives, and re-enables swiping.
 */
package com.syretra.ou7.screen.training.item.playback.player

import android.view.View
import io.reactivex.functions.Consumer

internal class AnimateToNextVideoConsumer(val task: AnimateToNextVideoRunnable) : Consumer<Long> {
    override fun accept(
        aLong: Long
    ) {
        // Each step is a safe call, so when the container is null nothing runs and isSwipeable is
        // not set.
        task.pause.playerView1Container?.animate()
            ?.translationY(task.pause.width.toFloat())
            ?.setDuration(5L)
            ?.withStartAction {
                task.pause.playerView1Container?.visibility =
                    View.GONE
                task.pause.isSwipeable = true
            }
            ?.start()
    }
}
