package com.syretra.ou7.player.media2.library

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.syretra.ou7.R

private const val NOTIFICATION_LARGE_ICON_SIZE = 144

private val glideOptions = RequestOptions()
    .fallback(R.drawable.ic_preview_music)
    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

/**
 * Copies each field of jsonMusic into this builder and returns the same builder, so calls can be
 * chained before build().
 */
fun MediaMetadataCompat.Builder.from(jsonMusic: JsonMusic): MediaMetadataCompat.Builder {

    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, jsonMusic.id)

    putString(MediaMetadataCompat.METADATA_KEY_TITLE, jsonMusic.title)
    putString(MediaMetadataCompat.METADATA_KEY_ARTIST, jsonMusic.artist)
    putString(MediaMetadataCompat.METADATA_KEY_ALBUM, jsonMusic.album)
    putLong(MediaMetadataCompat.METADATA_KEY_DURATION, jsonMusic.duration)
    putString(MediaMetadataCompat.METADATA_KEY_GENRE, jsonMusic.genre)
    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, jsonMusic.source)
    putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, jsonMusic.image)
    putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, jsonMusic.trackNumber)
    putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, jsonMusic.totalTrackCount)

    // Marks the item as playable
    putLong("com.example.android.uamp.media.METADATA_KEY_UAMP_FLAGS", 2L)

    // The display keys repeat title, artist, album and image, so views that read the description
    // show the same text as the plain keys.
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, jsonMusic.title)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, jsonMusic.artist)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, jsonMusic.album)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, jsonMusic.image)

    // Every item is marked as not downloaded; nothing here checks local storage.
    putLong(
        MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS,
        MediaDescriptionCompat.STATUS_NOT_DOWNLOADED.toLong()
    )

    return this
}
