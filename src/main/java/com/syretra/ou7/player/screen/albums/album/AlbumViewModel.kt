/*
 * Drives an album screen: loadAlbumSongs fills presentableSongList either from Apple Music or from
 * songs set beforehand, and the click handlers turn taps on the album button or a song row into
 * play, pause or resume commands for the shared App.playableModel. When the shown album is the one
 * already playing, the player's own song list is shown so its states match playback.
 */
package com.syretra.ou7.player.screen.albums.album

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.music.Song
import com.syretra.ou7.player.screen.view.buttons.ButtonState
import com.syretra.ou7.player.screen.view.buttons.Playing
import com.syretra.ou7.screen.base.BasePlayerViewModel

class AlbumViewModel : BasePlayerViewModel() {


    private val repository: AlbumRepository = App.networkComponent.albumRepository()

    /**
     * Selects the loading branch; any value other than C.TYPE_PLAYLIST or C.TYPE_MY_MUSIC,
     * including null, loads nothing.
     */
    var type: Int? = null
    var author:String?=null
    var cover:String?=null
    var name:String?=null
    var songs:List<Song>?=null
    var appleMusicNeedLogin = MutableLiveData<Boolean>()

    fun loadAlbumSongs() {
        setProgress(true)
        when (type) {
            // Apple Music album
            C.TYPE_PLAYLIST -> {
                repository.loadPlayListFromAppleMusic(
                    albumId,  { songs ->
                        presentableSongList = if (albumId == playableAlbum) App.playableModel.getPlayableSongListValue() ?: emptyList() else songs
                        refreshSongList.postValue(true)
                        // Every load error is treated as needing login.
                        setProgress(false) },{ it ->
                        setProgress(false)
                        appleMusicNeedLogin.postValue(true) })
            }

            // local album with preloaded songs
            C.TYPE_MY_MUSIC -> { songs?.let {
                presentableSongList = if (albumId == playableAlbum) App.playableModel.getPlayableSongListValue() ?: emptyList() else it
                refreshSongList.postValue(true)
                setProgress(false)
            } }
        }
    }



    /**
     * Does nothing on an empty list. With no current song or another album playing, it starts from
     * the first song; otherwise state picks the action, IS_PLAYING resuming and IS_PAUSING
     * pausing.
     */
    fun onAlbumPlayButtonClick(state: ButtonState) {
        if (presentableSongList.isNotEmpty()) {
            if (App.playableModel.getPlayableSongValue() == null || albumId != App.playableModel.playableAlbum) {
                playFromSong(0)
                changePresentableSongState(ButtonState.IS_PLAYING, 0)
            } else if (albumId == App.playableModel.playableAlbum
                && state == ButtonState.IS_PLAYING
            ) {
                changeSongState(Playing.PROCEED)
            } else if (albumId == App.playableModel.playableAlbum
                && state == ButtonState.IS_PAUSING
            ) {
                changeSongState(Playing.PAUSE)
            }
        }
    }

    private fun playFromSong(position: Int) {
        // Pausing before initPlayable stops the old song before the playable list switches to this
        // one, and PLAY then starts the song at position.
        changeSongState(Playing.PAUSE)
        initPlayable(position, type)
        changeSongState(Playing.PLAY)
    }

    fun changePlayingSongStateFromList(position: Int) {
        val songFromBottomSheet:Song?=App.playableModel.getPlayableSongValue()
        val songFromFragment = App.playableModel.playableSongPosition ?: 0
        // Positions past the end of the list are ignored, and a row that is neither the current
        // song nor in IS_PAUSING state matches no branch.
        if ( position<presentableSongList.size ) {
            val song = presentableSongList[position]

            when {
                songFromBottomSheet?.id == song.id && songFromBottomSheet?.state == ButtonState.IS_PLAYING -> {
                    changeSongState(Playing.PAUSE)
                    changePresentableSongState(ButtonState.IS_PAUSING, position)
                }
                songFromBottomSheet?.id == song.id && songFromBottomSheet?.state == ButtonState.IS_PAUSING -> {
                    changeSongState(Playing.PROCEED)
                    changePresentableSongState(ButtonState.IS_PLAYING, position)
                    expandPlayer.value=song
                }
                (song.state == ButtonState.IS_PAUSING && songFromBottomSheet?.album != song.album)-> {
                    playFromSong(position)
                    changePresentableSongState(ButtonState.IS_PLAYING, position)
                }
                // For example, tapping row 3 while row 1 of the same album is current plays row 3
                // and passes position 3 and previous position 1 to changePresentableSongsState.
                song.state == ButtonState.IS_PAUSING && songFromBottomSheet?.album == song.album -> {
                    playFromSong(position)
                    changePresentableSongsState(ButtonState.IS_PLAYING, position, songFromFragment)
                }
            }
        }
    }
}
