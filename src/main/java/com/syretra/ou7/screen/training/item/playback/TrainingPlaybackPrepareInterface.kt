/*
 * One callback that moves from preparation to the player fragment.
 */
package com.syretra.ou7.screen.training.item.playback

interface TrainingPlaybackPrepareInterface {

    fun openPlayerFragment()
}
