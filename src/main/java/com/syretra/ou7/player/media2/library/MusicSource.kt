package com.syretra.ou7.player.media2.library

import android.support.v4.media.MediaMetadataCompat

private const val TAG = "MusicSource"

/**
 * Plain Int state constants for a source, numbered from 1.
 */
const val STATE_CREATED = 1
const val STATE_INITIALIZING = 2
const val STATE_INITIALIZED = 3
const val STATE_ERROR = 4

/**
 * A source of songs, read by [BrowseTree] as an [Iterable] of [MediaMetadataCompat].
 */
interface MusicSource : Iterable<MediaMetadataCompat> {

    /**
     * Reads the songs; [iterator] gives them afterwards.
     */
    fun load()
}

/**
 * Base of a [MusicSource] that tracks its load state (one of the STATE_* values above).
 */
abstract class AbstractMusicSource : MusicSource {
    @State
    var state: Int = STATE_CREATED
}
