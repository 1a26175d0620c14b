/*
 * Lists the playback states and commands for a training session.
 */
package com.syretra.ou7.screen.training.item.playback

enum class TrainingPlaybackType {
    START,
    PLAY,
    PAUSE,
    DONE,
    REPIT,
    CONTINUE_PLAYING,
    CANCEL,
    DONE_SUCCESS,
    PREPARE
}
