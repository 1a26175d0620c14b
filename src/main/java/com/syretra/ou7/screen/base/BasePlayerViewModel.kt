/*
 * Mirrors the app-wide playback model `App.playableModel` into LiveData that a screen's play
 * button and song rows can observe. A screen first fills `presentableSongList` and `albumId`, then
 * calls `initPlayable`, which pushes them into the shared model and registers the two observers.
 * From then on, playback-state changes refresh the button and all rows, and metadata changes move
 * the `IS_PLAYING` mark to the shared current position. Commands go out only through
 * `setPlayingState`, and `onCleared` unsubscribes.
 */
package com.syretra.ou7.screen.base

import android.support.v4.media.session.MediaControllerCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.models.music.Song
import com.syretra.ou7.player.screen.view.buttons.ButtonState
import com.syretra.ou7.player.screen.view.buttons.PlayerType
import com.syretra.ou7.player.screen.view.buttons.Playing

abstract class BasePlayerViewModel : BaseViewModel() {
    var albumId: String = ""
    /**
     * The getter always reads the shared model; the backing field is written by the setter but
     * never read.
     */
    var playerType: PlayerType = App.playableModel.playerType
        get() = App.playableModel.playerType
        set(value) {
            App.playableModel.playerType = value
            field = value
        }
    var expandPlayer = SingleLiveEvent<Song>()
    /**
     * Set to -1 when several rows may have changed, or to the shared current position when only
     * one row changed.
     */
    var changeStatusForSongAt = MutableLiveData<Int?>()
    var changePlayButtonStatus = MutableLiveData<ButtonState>()
    val playableAlbum: String
        get() = App.playableModel.playableAlbum ?: ""

    /**
     * A snapshot taken at construction; it is replaced by `playRadio` and by every playback-state
     * event.
     */
    var presentableSongList: List<Song> = App.playableModel.getPlayableSongListValue() ?: emptyList()
    var presentableSong: MutableLiveData<Song> = App.playableModel.getPlayableSong()
    var refreshSongList = MutableLiveData<Boolean>()

    /**
     * Only the paused and playing states send a command; any other state sends nothing.
     */
    fun onPlayButtonClick(state: ButtonState) {
        when (state) {
            ButtonState.IS_PAUSING -> changeSongState(Playing.PAUSE)
            ButtonState.IS_PLAYING -> changeSongState(Playing.PROCEED)
            else -> {

            }
        }
    }

    /**
     * Reloads the list from the shared model before notifying, so rows show states changed there,
     * for example by `stopPlaying`.
     */
    private val playbackStateObserver = Observer<ButtonState> {
        presentableSongList = App.playableModel.getPlayableSongListValue() ?: emptyList()
        updateAllSongItems(it)
    }

    /**
     * Null songs are ignored. The `Song` objects are mutated in place. For example, with three
     * songs where row 0 is playing and the shared position is 2, row 0 becomes pausing and row 2
     * becomes playing. A null position counts as 0.
     */
    private val mediaMetadataObserver = Observer<Song> {
        if (it != null) {
            presentableSongList = presentableSongList.map { song ->
                if (song.state == ButtonState.IS_PLAYING)
                    song.state = ButtonState.IS_PAUSING
                song
            }
            presentableSong.value = App.playableModel.getPlayableSongValue()
            getSongFromListBy(App.playableModel.playableSongPosition ?: 0)?.state = ButtonState.IS_PLAYING
            updateAllSongItems(ButtonState.IS_PLAYING)
        }
    }

    protected fun playRadio(position: Int, radioItems: List<MusicMainItems>) {
        // Indexing first makes an out-of-range position throw before any state changes.
        val item = radioItems[position]
        // Each radio item becomes a `Song` whose first argument is the uri, an underscore and the
        // author; the author is passed twice.
        presentableSongList = radioItems.map {
            Song(
                it.uri + "_" + it.author,
                it.name,
                it.uri,
                it.author,
                it.author,
                it.cover
            )
        }
        albumId = PlayerType.RADIO.name
        // toPlayerType maps 46 to PlayerType.RADIO.
        initPlayable(position, C.TYPE_RADIO)
        changeSongState(Playing.PLAY)
    }

    /**
     * Every value, including `NEXT` and `PREVIOUS`, is forwarded unchanged.
     */
    fun changePlayingSongStateFromPlayer(value: Playing) {
        when (value) {
            Playing.NEXT -> changeSongState(Playing.NEXT)
            Playing.PREVIOUS -> changeSongState(Playing.PREVIOUS)
            else -> changeSongState(value)
        }
    }

    /**
     * Hides the player and re-registers this model's observers before replacing data. The song
     * position is set last so that it indexes the newly set list.
     */
    protected fun initPlayable(position: Int, type: Int?) {
        App.playableModel.setPlayingState(Playing.HIDE)
        App.playableModel.unsubscribe()
        App.playableModel.subscribe(mediaMetadataObserver, playbackStateObserver)
        playerType = toPlayerType(type)
        App.playableModel.playableAlbum = albumId
        App.playableModel.setPlayableSongList(presentableSongList)
        App.playableModel.setPlayableSong(position)
    }

    // Maps the numeric source type (44 Apple Music, 45 own music, 46 radio) to a player type
    private fun toPlayerType(type: Int?): PlayerType {
        // A null or unlisted type falls back to `MY_MUSSIC`.
        return when (type) {
            C.TYPE_PLAYLIST -> PlayerType.APPLE_MUSSIC
            C.TYPE_MY_MUSIC -> PlayerType.MY_MUSSIC
            C.TYPE_RADIO -> PlayerType.RADIO
            else -> PlayerType.MY_MUSSIC
        }
    }

    protected fun changeSongState(state: Playing) {
        App.playableModel.setPlayingState(state)
    }

    /**
     * The old row is paused before the new state is applied, so when both positions are equal the
     * new state wins. Out-of-range positions are skipped.
     */
    protected fun changePresentableSongsState(state: ButtonState, position: Int, oldPosition: Int) {
        getSongFromListBy(oldPosition)?.state = ButtonState.IS_PAUSING
        getSongFromListBy(position)?.state = state
        changePlayButtonStatus.value = state
        changeStatusForSongAt.value = -1
    }

    protected fun changePresentableSongState(state: ButtonState, position: Int) {
        getSongFromListBy(position)?.state = state
        changePlayButtonStatus.value = state
        // Posts the shared position, which can differ from the `position` argument.
        changeStatusForSongAt.value = App.playableModel.playableSongPosition
    }

    private fun updateAllSongItems(state: ButtonState) {
        changePlayButtonStatus.value = state
        changeStatusForSongAt.value = -1
    }

    private fun getSongFromListBy(position: Int): Song? {
        // Positions at or past the end give null, so callers' `?.` assignments do nothing.
        return if (position < presentableSongList.size)
            presentableSongList[position]
        else null
    }

    /**
     * Re-registers the observers without the hide, unsubscribe and list-reset steps of
     * `initPlayable`.
     */
    fun subscribeForChanges() {
        App.playableModel.subscribe(mediaMetadataObserver, playbackStateObserver)
    }

    override fun onCleared() {
        super.onCleared()
        App.playableModel.unsubscribe()
    }

    fun getMediaControllerCompat(): MediaControllerCompat? {
        return App.playableModel.getMediaControllerCompat()
    }

    /**
     * Pauses, clears the current song, pauses every list entry and hides the player, in that
     * order, then marks the local button and rows as paused.
     */
    fun stopPlaying() {
        App.playableModel.setPlayingState(Playing.PAUSE)
        App.playableModel.setPlayableSong(null)
        App.playableModel.playableSongListSetStatePauseForAll()
        App.playableModel.setPlayingState(Playing.HIDE)
        updateAllSongItems(ButtonState.IS_PAUSING)
    }
}
