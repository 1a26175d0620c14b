/*
 * Models a playable song whose id, name and uriPath are read from the JSON keys _id, title and
 * slug. The song can turn itself into MediaMetadataCompat for Android media APIs. Every
 * constructor starts the button state at IS_PAUSING.
 */
package com.syretra.ou7.models.music

import android.support.v4.media.MediaMetadataCompat
import com.google.gson.annotations.SerializedName
import com.syretra.ou7.player.screen.view.buttons.ButtonState

class Song(
    @SerializedName("_id") var id: String?,
    var state: ButtonState = ButtonState.IS_PAUSING,
    var album: String? = null,
    @SerializedName("title") var name: String? = null,
    @SerializedName("slug") var uriPath: String? = null,
    var logo: String? = null,
    var singer: String? = null,
    var duration: Long? = null
) {
    /**
     * Takes name and uriPath before album, unlike the primary constructor, and fixes duration at
     * 0.
     */
    constructor(
        id: String?,
        name: String?,
        uriPath: String?,
        album: String?,
        singer: String?,
        logo: String?
    ): this(id, ButtonState.IS_PAUSING, album, name, uriPath, logo, singer, 0)

    /**
     * Same as the constructor above, but passes the given duration through unchanged, including
     * null.
     */
    constructor(
        id: String?,
        name: String?,
        uriPath: String?,
        album: String?,
        singer: String?,
        logo: String?,
        duration: Long?
    ): this(id, ButtonState.IS_PAUSING, album, name, uriPath, logo, singer, duration)

    /**
     * Album, artist and title fall back to empty strings and duration falls back to 0 when they
     * are null; id and logo are put in as they are.
     */
    fun toMediaMetadataCompat(): MediaMetadataCompat {
        return MediaMetadataCompat.Builder().apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album ?: "")
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, singer ?: "")
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, name ?: "")
            putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration ?: 0)
            // The same logo value is stored under both the album art and the art URI keys.
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, logo)
            putString(MediaMetadataCompat.METADATA_KEY_ART_URI, logo)
        }.build()
    }
}
