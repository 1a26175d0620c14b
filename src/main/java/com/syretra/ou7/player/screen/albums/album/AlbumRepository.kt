/*
 * Loads an album's songs either from the Apple Music service or from the device's MediaStore and
 * hands them to caller callbacks. The Apple Music path chains a storefront request into a playlist
 * request on a new thread, converts the tracks to Song objects on the main thread, and clears the
 * stored Apple Music token on any error. The local path queries MediaStore by album id on a new
 * thread and returns one Song per cursor row on the main thread.
 */
package com.syretra.ou7.player.screen.albums.album

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.syretra.ou7.base.App
import com.syretra.ou7.models.music.PlayListAppleMusic
import com.syretra.ou7.models.music.Song
import com.syretra.ou7.network.service.AppleMusicNetworkService
import com.syretra.ou7.network.service.NetworkService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class AlbumRepository @Inject constructor(
    var service: NetworkService,
    private var appleMusicService: AppleMusicNetworkService
) {

    /**
     * Fetches the storefront first, then requests the playlist for that storefront's id; a
     * storefront without an id fails the chain. Returns null when the storefront call returns null.
     */
    private fun getPlay(albumId: String): Single<PlayListAppleMusic>? {
        // The !! inside flatMap throws in the mapper, and RxJava sends that exception to the
        // subscriber's error callback instead of crashing.
        return appleMusicService.getStoreFrontForPlayListFromAppleMusic()
                ?.subscribeOn(Schedulers.newThread())
                ?.flatMap { storefront ->
                    appleMusicService.getPlayListFromAppleMusic(storefront.storeFront?.id!!, albumId)
                }
    }
    fun loadPlayListFromAppleMusic(albumId: String,onResult:(List<Song>)->Unit,onError:(Throwable)->Unit) {
        // When getPlay yields null the chain is never built, so neither onResult nor onError runs.
        getPlay(albumId)?.observeOn(AndroidSchedulers.mainThread())
            ?.map {
                // A missing playlist, relationships or track list makes this lambda yield null,
                // which RxJava 2 map rejects with an exception, so that case ends in the error
                // callback.
                it.playList?.relationships?.tracks?.data?.map {
                    // The track id fills both the first and third Song slots, and the {w} and {h}
                    // placeholders in each artwork URL are set to 500, so a template like
                    // a/{w}x{h}.jpg becomes a/500x500.jpg.
                    Song(it.id,it.attributes?.name,it.id,it.attributes?.composerName,it.attributes?.artistName,it.attributes?.artwork?.url?.replace("{w}","500")?.replace("{h}","500"),it.attributes?.durationInMillis)
                }
            }
            ?.subscribe({ songs -> songs?.let { onResult(it) } },
                { e ->  App.prefs.appleMusicToken=null
                onError(e)})
    }

    fun loadAlbumFromMyMusic(
        albumId: String,
        onResult: (List<Song>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The seed value is ignored; it only starts a chain so the MediaStore query runs on a new
        // thread and its result or exception arrives on the main thread.
        Single.just("")
            .subscribeOn(Schedulers.newThread())
            .map {
                getLocalSongsFromMusic(albumId, App.context)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { songs ->
                    onResult(songs)
                },
                { error ->
                    onError(error)
                }
            )
    }

    private fun getLocalSongsFromMusic(albumId: String, context: Context): List<Song> {
        val songList = mutableListOf<Song>()

        // Selects every column of audio rows whose ALBUM_ID equals albumId, ordered by IS_MUSIC; a
        // null cursor yields an empty list.
        val cursor = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            null,
            "${MediaStore.Audio.Media.ALBUM_ID} = ?",
            arrayOf(albumId),
            "${MediaStore.Audio.Media.IS_MUSIC}"
        )
        cursor?.let { it ->
            while (it.moveToNext()) {
                val id =
                    it.getInt(it.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)).toString()
                val name =
                    it.getString(it.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME))
                val uri =
                    it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                val album =
                    it.getString(it.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM))
                val artist =
                    it.getString(it.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))
                // This albumId, read from the row, shadows the parameter and is the value
                // getAlbumUri receives.
                val albumId =
                    it.getInt(it.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)).toString()
                val uriCoverAlbum =
                    getAlbumUri(context, albumId)
                val duration =
                    it.getLong(it.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))

                songList.add(Song(id, name, uri, album, artist, uriCoverAlbum.toString(), duration))
            }
            it.close()
        }
        return songList
    }

    // Album cover lookup is not implemented; no cover URI is provided.
    private fun getAlbumUri(context: Context, album_id: String): Uri? {
        return null
    }
}
