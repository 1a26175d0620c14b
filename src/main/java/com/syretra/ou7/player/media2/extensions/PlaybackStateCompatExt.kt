package com.syretra.ou7.player.media2.extensions

import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat

/**
 * Kotlin extensions for the [PlaybackStateCompat] class.
 */

/**
 * true if the state indicates something is playing, buffering, or is ready to play/pause
 */
val PlaybackStateCompat.isPrepared
    get() = state == PlaybackStateCompat.STATE_BUFFERING ||
            state == PlaybackStateCompat.STATE_PLAYING ||
            state == PlaybackStateCompat.STATE_PAUSED

/**
 * true if the state indicates something is actively playing
 */
val PlaybackStateCompat.isPlaying
    get() = state == PlaybackStateCompat.STATE_BUFFERING ||
            state == PlaybackStateCompat.STATE_PLAYING

/**
 * true if the state indicates something can play
 */
val PlaybackStateCompat.isPlayEnabled
    get() = actions and PlaybackStateCompat.ACTION_PLAY != 0L ||
            (actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L &&
                    state == PlaybackStateCompat.STATE_PAUSED)

/**
 * true if the state indicates something can pause
 */
val PlaybackStateCompat.isPauseEnabled
    get() = actions and PlaybackStateCompat.ACTION_PAUSE != 0L ||
            (actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L &&
                    (state == PlaybackStateCompat.STATE_BUFFERING ||
                            state == PlaybackStateCompat.STATE_PLAYING))

/**
 * true if the state indicates the media can be skipped (next)
 */
val PlaybackStateCompat.isSkipToNextEnabled
    get() = actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L

/**
 * true if the state indicates the media can be skipped (prev/first)
 */
val PlaybackStateCompat.isSkipToPreviousEnabled
    get() = actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L

/**
 * Return a String equivalent of [PlaybackStateCompat.getState]
 */
val PlaybackStateCompat.stateName
    get() = when (state) {
        // Any state code not listed below maps to UNKNOWN_STATE.
        PlaybackStateCompat.STATE_NONE -> "STATE_NONE"
        PlaybackStateCompat.STATE_STOPPED -> "STATE_STOPPED"
        PlaybackStateCompat.STATE_PAUSED -> "STATE_PAUSED"
        PlaybackStateCompat.STATE_PLAYING -> "STATE_PLAYING"
        PlaybackStateCompat.STATE_FAST_FORWARDING -> "STATE_FAST_FORWARDING"
        PlaybackStateCompat.STATE_REWINDING -> "STATE_REWINDING"
        PlaybackStateCompat.STATE_BUFFERING -> "STATE_BUFFERING"
        PlaybackStateCompat.STATE_ERROR -> "STATE_ERROR"
        else -> "UNKNOWN_STATE"
    }

/**
 * helper method to get the exact current media position
 */
val PlaybackStateCompat.currentPlayBackPosition: Long
    get() = if (state == PlaybackStateCompat.STATE_PLAYING) {
        // Extrapolates from the last reported position on the elapsedRealtime clock, scaled by
        // speed. For example, position 10000 ms, 2000 ms since the update and speed 1.5 give 13000
        // ms.
        val timeDiff = SystemClock.elapsedRealtime() - lastPositionUpdateTime
        (position + (timeDiff * playbackSpeed)).toLong()

    } else {
        // Every non-playing state returns the stored position unchanged, including buffering,
        // which isPlaying still counts as playing.
        position
    }
