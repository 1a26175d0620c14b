/*
 * Loads the music main screen data by fetching the sections from the network service while, in
 * parallel, reading the device's music files through MediaStore, then puts the local albums into
 * the section of type 3. Results and errors reach callbacks on the Android main thread. It also
 * fetches and stores an Apple Music developer token, and turns PKCS#8 bytes into an EC private
 * key.
 */
package com.syretra.ou7.player.screen.main

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import com.syretra.ou7.base.App
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.models.music.MusicMainResponseItems
import com.syretra.ou7.models.music.Song
import com.syretra.ou7.network.service.NetworkService

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec

import javax.inject.Inject

class MusicMainRepository @Inject constructor(
    var service: NetworkService
) {

    /**
     * Fetches the sections on a new thread and unwraps the response's data list.
     */
    private fun getServiceMusic(): Single<List<MusicMainResponseItems>> {
        return service.getMusics()
            .subscribeOn(Schedulers.newThread())
            .map { it.data }
    }

    /**
     * The just value only starts the chain; the blocking query runs inside map on a new thread.
     */
    private fun getLocalMusic(): Single<List<MusicMainItems>> {
        return Single.just("")
            .subscribeOn(Schedulers.newThread())
            .map { getLocalSongsFromMusic(App.context) }
    }

    // Groups the device's audio files into one item per album
    private fun getLocalSongsFromMusic(context: Context): List<MusicMainItems> {
        // Keyed by album id; mutableMapOf keeps insertion order, so albums come back in the order
        // their first track appears in the cursor.
        val playlists = mutableMapOf<Int, MusicMainItems>()

        // Only rows that MediaStore flags as music are read, so other audio such as ringtones is
        // left out.
        val selection = MediaStore.Audio.Media.IS_MUSIC + " != 0"
        val cursor = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            /* projection = */ null,
            /* selection = */ selection,
            /* selectionArgs = */ null,
            /* sortOrder = */ null
        )
        cursor?.let {

            while (cursor.moveToNext()) {
                val albumId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))
                // The first track of an album creates its item from that row's album and artist;
                // later tracks of the same album only add songs.
                if(playlists[albumId] == null) {
                    playlists[albumId] = MusicMainItems(
                        name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)),
                    ).apply {
                        id = albumId
                        appleMusicId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)).toString()
                        author = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))
                        cover = getAlbumUri(context, albumId.toString()).toString()
                    }
                }
                val songInfo = Song(
                    id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)).toString(),
                    name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)),
                    uriPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                    album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)),
                    singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
                    logo = getAlbumUri(context, cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)).toString()).toString(),
                    duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))
                )
                (playlists[albumId]?.songs as? MutableList<Song>)?.add(songInfo)
            }
            cursor.close()
        }
        return playlists.values.toList()
    }

    private fun getAlbumUri(context: Context, album_id: String): Uri? {
        return null
    }

    fun getMusics(onResult: (List<MusicMainResponseItems>) -> Unit, onError: (Throwable) -> Unit) {
        // zip waits for both sources; if either one fails, the combined Single fails and onError
        // receives that error.
        val zip = Single.zip(
            getServiceMusic(),
            getLocalMusic(),
            { serviceMusics, localMusics ->
                // The section of type 3 holds the local music
                val myMusic: MusicMainResponseItems? = serviceMusics.firstOrNull { it.type == 3 }
                // With no section of type 3, the local albums are discarded.
                myMusic?.let {
                    it.items = localMusics
                }
                return@zip serviceMusics
            }
        )
        zip.observeOn(AndroidSchedulers.mainThread()).subscribe({
            it?.let { data ->
                onResult(data)
            }
        }, {
            onError(it)
        })
    }

    fun getAppleMusicDevToken(onResult: (String) -> Unit, onError: (Throwable) -> Unit) {
        service.getAppleMusicDevToken()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The token is saved to prefs before onResult runs; a response without data calls
                // neither callback.
                it?.data?.let { token ->
                    App.prefs.appleMusicAuthToken = token
                    onResult(token)
                }
            }, {
                onError(it)
            })
    }

    @Throws(GeneralSecurityException::class)
    fun keyToValue(pkcs8key: ByteArray): PrivateKey {
        val spec = PKCS8EncodedKeySpec(pkcs8key)
        val kf = KeyFactory.getInstance("EC")
        return kf.generatePrivate(spec)
    }
}
