/*
 * Builds the music catalog from audio rows in the device media store. load checks storage-read
 * permission, then updateCatalog calls readLocalCatalog, which queries the media store into
 * JsonMusic objects. updateCatalog then turns each one into a MediaMetadataCompat through the
 * Builder.from extension. The result replaces the catalog that iterator walks and sets the source
 * state to initialized or error. Callers should iterate only after load, because until then the
 * catalog is empty.
 */
package com.syretra.ou7.player.media2.library

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import java.io.IOException

/**
 * Source of [MediaMetadataCompat] objects created from the audio files in the device's media store.
 */
class JsonSource(
    context: Context,
    private val source: Uri
) : AbstractMusicSource() {

    /**
     * Replaced as a whole by load, and iterator hands out an iterator over whichever list is held
     * at that moment.
     */
    private var catalog: List<MediaMetadataCompat> = emptyList()

    /**
     * The source reports initializing from construction until load reaches a result.
     */
    init {
        // initializing
        state = STATE_INITIALIZING
    }

    private val glide: RequestManager = Glide.with(context)

    override fun iterator(): Iterator<MediaMetadataCompat> = catalog.iterator()

    /**
     * Loads [JsonCatalog] into a collection of [MediaMetadataCompat]'s
     */
    override fun load() {
        // Without the permission, load changes nothing, so the catalog stays empty and the state
        // stays at initializing.
        if (ContextCompat.checkSelfPermission(
                App.context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            // A query failure inside getLocalSongsFromMusic does not reach here as null; it gives
            // a non-null empty list and still ends in STATE_INITIALIZED.
            val updatedCatalog = updateCatalog()
            // Null only when readLocalCatalog throws an IOException.
            if (updatedCatalog != null) {
                catalog = updatedCatalog
                // initialized
                state = STATE_INITIALIZED
            } else {
                catalog = emptyList()
                // error
                state = STATE_ERROR
            }
        }
    }

    /**
     * Builds the list of [MediaMetadataCompat] from the local songs, or null if reading them failed.
     */
    private fun updateCatalog(): List<MediaMetadataCompat>? {
        // Only IOException is turned into a null result; any other exception from reading
        // propagates out of load.
        val catalog: JsonCatalog = try {
            readLocalCatalog()
        } catch (ioException: IOException) {
            return null
        }

        // Keeps the media-store order, giving one metadata item per JsonMusic.
        val mediaMetadataCompats = catalog.music.map { song ->
            val mediaMetadataCompat = MediaMetadataCompat.Builder()
                .from(song)
                .apply {
                    // Sets the same image value that from already wrote to the album-art and
                    // display-icon keys.
                    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, song.image)
                    putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, song.image)
                }
                .build()

            mediaMetadataCompat
        }.toList()

        return mediaMetadataCompats
    }

    /**
     * Builds a [JsonCatalog] from the songs in the device's media store.
     *
     * @return the catalog of local songs.
     */
    @Throws(IOException::class)
    private fun readLocalCatalog(): JsonCatalog {
        val catalog = JsonCatalog()
        // Reads through App.context, not the context passed to the constructor.
        catalog.music = getLocalSongsFromMusic( App.context)

        return catalog
    }

    private fun getLocalSongsFromMusic(context: Context): List<JsonMusic> {
        val tempAudioList : MutableList<JsonMusic> = ArrayList()

        // From Android Q onward the audio collection is addressed by the external volume name;
        // earlier versions use the fixed external content URI.
        val collection =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            } else {
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }

        var c: Cursor? = null

        // Rows are ordered by IS_MUSIC; the selection below keeps only music rows.
        val sortOrder =  MediaStore.Audio.Media.IS_MUSIC


        try {
            // A null projection returns every column, and the selection keeps only rows whose
            // IS_MUSIC is non-zero; any exception leaves c null and the list empty.
            c = context.contentResolver.query(collection, null, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, sortOrder)
        }
        catch (e:Exception) {
            // A failed query leaves the list empty.
        }

        if (c != null) {
            // Each row becomes one track; the _ID column is stored as text, for example 42 becomes
            // "42", and null string columns become "".
            while (c.moveToNext()) {
                    val jsonMusic = JsonMusic()
                    jsonMusic.id = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID)).toString()
                    jsonMusic.title = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME)) ?: ""
                    jsonMusic.source = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))  ?: ""
                    jsonMusic.album = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM))  ?: ""
                    jsonMusic.artist = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))  ?: ""
                    // The album ID is read as an integer and passed to getAlbumUri as text.
                    jsonMusic.image = getAlbumUri(context, c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID)).toString()).toString()

                    tempAudioList.add( jsonMusic)
            }
            // The cursor is closed only after all rows have been read.
            c.close()
        }

        return tempAudioList
    }

    private fun getAlbumUri(context: Context, album_id: String): Uri? {
        return null
    }

}

private const val NOTIFICATION_LARGE_ICON_SIZE = 144

private val glideOptions = RequestOptions()
    .fallback(R.drawable.ic_preview_music)
    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

/**
 * Copies the JsonMusic fields into this builder and returns the same builder so calls can be
 * chained. Tracks from the media store never set genre, duration or track counts, so they carry
 * the defaults: "", -1 and 0.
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

    // Repeats the title, artist and album in the display keys, which are used as the item's title,
    // subtitle and description.
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, jsonMusic.title)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, jsonMusic.artist)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, jsonMusic.album)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, jsonMusic.image)

    // Every item is marked as not downloaded.
    putLong(
        MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS,
        MediaDescriptionCompat.STATUS_NOT_DOWNLOADED.toLong()
    )

    return this
}
