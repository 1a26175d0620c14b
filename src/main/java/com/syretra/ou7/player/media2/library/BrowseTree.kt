package com.syretra.ou7.player.media2.library

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import com.syretra.ou7.player.media2.extensions.toUri

/**
 * This class takes a [MusicSource] and converts it into a hierarchy of browsable media items.
 * The media items are all [MediaMetadataCompat] objects which can be transformed into
 * [MediaBrowserCompat.MediaItem] objects for browsing media.
 */
class BrowseTree(musicSource: MusicSource) {

    /**
     * Maps a media ID to its children; UAMP_ALBUMS_ROOT holds every node built by buildAlbumRoot.
     */
    private val mediaIdToChildren = mutableMapOf<String, MutableList<MediaMetadataCompat>>()

    val searchableByUnknownCaller = true

    init {
        musicSource.forEach { mediaItem ->
            // Look for or create the child list stored under this song's media ID.
            val albumMediaId = mediaItem.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
            // The key is the song's own media ID, so the first song with an ID creates its node
            // and later songs with the same ID join that list.
            val albumChildren = mediaIdToChildren[albumMediaId]
                ?: buildAlbumRoot(mediaItem)

            // Add the [MediaMetadata] representing the current [MediaItem] as a child.
            albumChildren += mediaItem
        }
    }

    /**
     * Get the list of children under the specified media ID.
     */
    operator fun get(mediaId: String) = mediaIdToChildren[mediaId]

    /**
     * Build a browsable [MediaMetadataCompat] node for [mediaItem], add it under [UAMP_ALBUMS_ROOT]
     * and register an empty child list under its media ID.
     *
     * @return The new child list of the node.
     */
    private fun buildAlbumRoot(mediaItem: MediaMetadataCompat): MutableList<MediaMetadataCompat> {
        // Construct the item that holds the children, reusing the data of the existing [mediaItem].

        val albumMetadata = MediaMetadataCompat.Builder().apply {
            // A missing media ID is stored as the text "null", so the !! below cannot throw.
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                mediaItem.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID).toString())
            putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                mediaItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM))
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
                mediaItem.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
            putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                mediaItem.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                mediaItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI).toUri().toString())
            // Marks the node as browsable so clients can open it and list its children.
            putLong("com.example.android.uamp.media.METADATA_KEY_UAMP_FLAGS",
                MediaBrowserCompat.MediaItem.FLAG_BROWSABLE.toLong())
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI,
                mediaItem.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).toUri().path)
        }.build()

        // Obtain the pre-built list of all generated categories, or create a new one.
        val albumsMetadata = mediaIdToChildren[UAMP_ALBUMS_ROOT] ?: mutableListOf()
        // The list may be new, so it is stored back under the root after the node is added.
        albumsMetadata += albumMetadata
        mediaIdToChildren[UAMP_ALBUMS_ROOT] = albumsMetadata

        val albumMediaId = albumMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)!!
        // The caller appends to this same instance, so the songs land in the map.
        return mutableListOf<MediaMetadataCompat>().also {
            mediaIdToChildren[albumMediaId] = it
        }
    }
}

const val UAMP_EMPTY_ROOT = "@empty@"
const val UAMP_ALBUMS_ROOT = "__ALBUMS__"
const val MEDIA_SEARCH_SUPPORTED = "android.media.browse.SEARCH_SUPPORTED"
