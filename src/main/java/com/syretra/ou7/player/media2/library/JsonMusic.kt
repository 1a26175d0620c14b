package com.syretra.ou7.player.media2.library

/**
 * Holds the fields of a single music track.
 */
class JsonMusic {
    /** Unique media ID. */
    var id: String = ""

    /** Title of the song. */
    var title: String = ""

    /** Album title. */
    var album: String = ""

    /** Artist name. */
    var artist: String = ""

    /** Primary genre. */
    var genre: String = ""

    /** Location of the source media file. */
    var source: String = ""

    /** Location of the album art. */
    var image: String = ""

    /** Length of the track in milliseconds. */
    var duration: Long = -1

    /**
     * These three fields are not filled from the media store, so they keep their defaults.
     */
    var totalTrackCount: Long = 0

    var trackNumber: Long = 0

    var site: String = ""
}
