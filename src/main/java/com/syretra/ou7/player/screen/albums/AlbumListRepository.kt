/*
 * Loads album-style items from the device's MediaStore audio table or, for training playlists,
 * from NetworkService, and returns them through callbacks on the main thread. Local songs are read
 * on a new thread and grouped into one MusicMainItems per album id, each holding its songs.
 * Playlists are fetched 30 per page, and page and pageLimimt carry state between calls:
 * getPlaylistsList resets to page 1 and pagingPlaylistsList fetches the next page.
 */
package com.syretra.ou7.player.screen.albums

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.syretra.ou7.base.App
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.models.music.Song
import com.syretra.ou7.network.service.NetworkService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class AlbumListRepository @Inject constructor(
    var service: NetworkService
) {


    fun getMyAlbumList(
        onResult: (List<MusicMainItems>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The emitted value is ignored; it only starts the chain, so the MediaStore query runs off
        // the main thread and its result or error comes back on it.
        Single.just("").subscribeOn(Schedulers.newThread())
            .map { getLocalSongsFromMusic(App.context) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response?.let { onResult(it) }
            }, { error ->
                onError(error)
            })
    }


    private fun getAlbumUri(context: Context, album_id: String): Uri? {
        return null
    }

    private fun getLocalSongsFromMusic(context: Context): List<MusicMainItems> {
        // Keyed by album id, and mutableMapOf keeps insertion order, so albums come out in the
        // order their first song is met.
        val albumMap = mutableMapOf<Int, MusicMainItems>()

        val cursor = context.contentResolver
            .query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null,
                MediaStore.Audio.Media.IS_MUSIC
            )
        // A null cursor skips the loop and yields an empty list.
        cursor?.let {
            while (cursor.moveToNext()) {
                val album_id =
                    cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))
                // Only the first row seen for an album fills in its name, artist and ids; rows for
                // albums 7, 9, 7 give two items, with album 7 holding two songs.
                if (albumMap[album_id] == null) {
                    albumMap[album_id] = MusicMainItems(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM))).apply {
                        id = album_id
                        appleMusicId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)).toString()
                        author = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))
                        cover = getAlbumUri(context, album_id.toString()).toString()

                    }
                }
                // Every row becomes a Song added to its album's list; the add is skipped if songs
                // is not a MutableList.
                val newItem = Song(
                    cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)).toString(),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
                    getAlbumUri(context, cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)).toString()).toString(),
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))
                )
                (albumMap[album_id]?.songs as? MutableList<Song>)?.add(newItem)
            }
            cursor.close()
        }

        return albumMap.values.toList()
    }

    //Playlists Training
    var page = 1
    /**
     * Stays at Int.MAX_VALUE until a page arrives, so the first request always goes out.
     */
    var pageLimimt = Int.MAX_VALUE
    fun getPlaylistsList(
        onResult: (List<MusicMainItems>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        page = 1
        pagingPlaylistsList(onResult, onError)
    }

    fun pagingPlaylistsList(
        onResult: (List<MusicMainItems>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // page advances only on success, so a failed page is requested again on the next call;
        // with lastPage 3, calls fetch pages 1, 2 and 3, and a fourth call does nothing.
        if (page <= pageLimimt)
            service.getAlbumList(page,30)
                .subscribeOn(Schedulers.newThread())
                .map {
                    // A missing data object sets the limit to 1, so no page after the first is
                    // fetched.
                    pageLimimt = it.data?.lastPage ?: 1
                    it.data?.data
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    page++
                    response?.let { onResult(it) }
                }, { error ->
                    onError(error)
                })
    }
}
