package com.syretra.ou7.player.media2.library

private const val TAG = "MusicSource"

/**
 * Plain Int state constants for a source, numbered from 1.
 */
const val STATE_CREATED = 1
const val STATE_INITIALIZING = 2
const val STATE_INITIALIZED = 3
const val STATE_ERROR = 4
