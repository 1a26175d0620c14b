/*
 * Holds one playback model shared by all player screens: the current song list, the current song
 * and its index, and the play/pause state, kept in LiveData and mirrored into id-keyed maps of
 * Song and MediaMetadataCompat. Commands enter through setPlayingState, which routes by playerType
 * to the music service connection (RADIO, MY_MUSSIC) or to the media browser connection
 * (APPLE_MUSSIC). Session feedback arrives through playbackStateObserver and nowPlayingObserver,
 * or through MediaBrowserCallback. It updates the stored song and button states, then reaches the
 * single pair of listeners set by subscribe. setPlayableSongList must run before any lookup by id,
 * since it is what fills both maps.
 */
package com.syretra.ou7.player.common

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.syretra.ou7.base.App
import com.syretra.ou7.models.music.Song
import com.syretra.ou7.player.media2.MusicService
import com.syretra.ou7.player.media_apple_mussic.MediaBrowserController
import com.syretra.ou7.player.media_apple_mussic.MediaSessionManager
import com.syretra.ou7.player.screen.view.buttons.ButtonState
import com.syretra.ou7.player.screen.view.buttons.PlayerType
import com.syretra.ou7.player.screen.view.buttons.Playing
import java.util.concurrent.TimeUnit

/**
 * Model
 *
 *
 * Одна модель на все плееры
 *
 *
 */
class PlayableModel {


    /**
     * The current queue as shown to the UI. Each reassignment, even to a list holding the same
     * Song objects, dispatches to its observers.
     */
    private var playableSongList: MutableLiveData<List<Song>> = MutableLiveData<List<Song>>()

    /**
     * The song treated as current. It is set from the UI through setPlayableSong and from session
     * callbacks when the playing track changes.
     */
    private var playableSong: MutableLiveData<Song> = MutableLiveData<Song>()

    /**
     * The last Playing value requested or reported. Session feedback writes it through
     * setPlayingStateWithoutChanges so that no command is sent back.
     */
    private var state: MutableLiveData<Playing> = MutableLiveData<Playing>()

    /**
     * Looks up the Song for each id in the current list. It is rebuilt by
     * createMediaMetadataCompat and read by getSongFrom, so session metadata whose id is absent
     * here is ignored.
     */
    private val playableSongHashMap: HashMap<String, Song> = HashMap<String, Song>()

    /**
     * Metadata built from each Song of the current list. It is a LinkedHashMap, so its values keep
     * the order the songs were inserted in.
     */
    private val playableMediaMetadataMap: MutableMap<String/*Song id*/, MediaMetadataCompat> = mutableMapOf<String, MediaMetadataCompat>()

    /**
     * Index of playableSong in playableSongList. It is null when no list is set, -1 when the song
     * is not in the list, and the base that nextSongPosition steps from.
     */
    var playableSongPosition: Int? = null

    /**
     * Only one song listener and one button-state listener are held at a time; subscribe replaces
     * both.
     */
    private var onSongChangeObserver: Observer<Song>? = null
    private var onPlaybackStateChangeObserver: Observer<ButtonState>? = null

    /**
     * Returned by getMusicServiceConnection when set. HIDE clears it, so the next call fetches the
     * instance again.
     */
    private var musicServiceConnection: MusicServiceConnection? = null

    /**
     * Connection used for APPLE_MUSSIC playback. initAppleMusicBrowserConnection replaces it
     * together with mediaBrowserCallback.
     */
    private var mediaBrowserConnection = MediaBrowserConnection(App.context)
    private var mediaBrowserCallback: MediaBrowserCallback = MediaBrowserCallback()

    /**
     * Chooses which connection receives commands in setPlayingState and getMediaControllerCompat.
     */
    var playerType: PlayerType = PlayerType.MY_MUSSIC
    /**
     * Queue identifier sent with the swap-queue command in playFromAppleMusic.
     */
    var playableAlbum: String? = null

    //слушатель списка воспроизведения
    private val subscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {
        // Children delivered for the root subscription are ignored; the list comes only from
        // setPlayableSongList.
        override fun onChildrenLoaded(
            parentId: String,
            children: List<MediaBrowserCompat.MediaItem>
        ) {
        }
    }

    /**
     * Turns session playback states into model state and button states. Only playing, paused and
     * stopped are handled; buffering and other states leave everything unchanged.
     */
    private val playbackStateObserver = Observer<PlaybackStateCompat> { playbackState ->
        when (playbackState?.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                // The state is stored without going through setPlayingState, so a state reported
                // by the session is not sent back to it as a new command.
                setPlayingStateWithoutChanges(Playing.PLAY)
                onPlaybackStateChangeObserver?.onChanged(ButtonState.IS_PLAYING)
            }
            PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_STOPPED -> {
                /**
                 * Устанавливаем всем значение паузы
                 */
                playableSongList.value = setStatePauseForAll()
                // Paused and stopped both map to PAUSE, so the UI shows the same button for either
                // state.
                setPlayingStateWithoutChanges(Playing.PAUSE)
                onPlaybackStateChangeObserver?.onChanged(ButtonState.IS_PAUSING)
            }
        }
    }

    /**
     * The song is looked up in this model. Ids missing from its map give no
     * callback.
     */
    internal val mediaMetadataObserver = Observer<MediaMetadataCompat> { mediaMetadata ->
        val songId = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        val song = if (songId != null) {
            getSongFrom(songId)
        } else {
            null
        }
        if (song != null) {
            onSongChangeObserver?.onChanged(song)
        }
    }

    /**
     * Reacts to a new now-playing item from the music service. It marks the matching Song as
     * playing, stores it as the current song, then forwards the metadata so listeners receive the
     * updated song.
     */
    private val nowPlayingObserver = Observer<MediaMetadataCompat> { metaData ->
        //присобачим данные данному экземпляру
        val songId = metaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        val song = if (songId != null) {
            getSongFrom(songId)?.apply { state = ButtonState.IS_PLAYING }
        } else {
            null
        }
        // This runs before the forward below, so the listener already sees the new playableSong
        // and playableSongPosition. An unknown id stores null as the current song.
        setPlayableSong(song)
        //теперь вызовем метод обозревателя параметров
        mediaMetadataObserver.onChanged(metaData)
    }

    /**
     * Connects the browser and observes the service for the model's whole life. LiveData's value
     * setter and observeForever must run on the main thread, so the model has to be built there.
     */
    init {
        mediaBrowserConnection.onStart()
        mediaBrowserConnection.registerCallback(mediaBrowserCallback)
        // The transport controls may still be null this early, in which case the shuffle mode is
        // not sent.
        mediaBrowserConnection.transportControls?.setShuffleMode(
            PlaybackStateCompat.SHUFFLE_MODE_NONE
        )
        getMusicServiceConnection().apply {
            subscribe(root, subscriptionCallback)
            // Observe changes to the [MusicServiceConnection.playbackState] so we can update the UI
            // based on what's playing.
            playbackState.observeForever(playbackStateObserver)
            // Observe changes to the [MusicServiceConnection.nowPlaying].  When this changes we'll
            // build a new MediaMetadata object to reflect the update.
            nowPlaying.observeForever(nowPlayingObserver)

        }

    }

    /**
     * Returns the stored connection when one is set and otherwise asks
     * MusicServiceConnection.getInstance for one bound to MusicService.
     */
    private fun getMusicServiceConnection(): MusicServiceConnection {
        return if (musicServiceConnection is MusicServiceConnection)
            musicServiceConnection as MusicServiceConnection
        else {
            MusicServiceConnection.getInstance(
                App.context,
                ComponentName(App.context, MusicService::class.java)
            )
        }
    }

    /**
     * Stops the current browser connection, then repeats the constructor's setup with a new
     * connection and callback. Passing the same observer to observeForever again on the same
     * LiveData adds no second registration.
     */
    fun initAppleMusicBrowserConnection() {
        deInit()
        mediaBrowserConnection = MediaBrowserConnection(App.context)
        mediaBrowserCallback = MediaBrowserCallback()
        mediaBrowserConnection.onStart()
        mediaBrowserConnection.registerCallback(mediaBrowserCallback)
        mediaBrowserConnection.transportControls?.setShuffleMode(
            PlaybackStateCompat.SHUFFLE_MODE_NONE
        )
        getMusicServiceConnection().apply {
            subscribe(root, subscriptionCallback)
            // Observe changes to the [MusicServiceConnection.playbackState] so we can update the UI
            // based on what's playing.
            playbackState.observeForever(playbackStateObserver)
            // Observe changes to the [MusicServiceConnection.nowPlaying].  When this changes we'll
            // build a new MediaMetadata object to reflect the update.
            nowPlaying.observeForever(nowPlayingObserver)

        }

    }

    /**
     * Unregisters the callback before stopping, so the old connection delivers no more events to
     * this model.
     */
    fun deInit() {
        mediaBrowserConnection.unregisterCallback(mediaBrowserCallback)
        mediaBrowserConnection.onStop()
    }

    //region Subscribe
    fun subscribe(
        onSongChangeObserver: Observer<Song>,
        onPlaybackStateChangeObserver: Observer<ButtonState>
    ) {
        // Clears the previous listeners first, so that at any moment only the newest subscriber is
        // notified.
        unsubscribe()
        this.onSongChangeObserver = onSongChangeObserver
        this.onPlaybackStateChangeObserver = onPlaybackStateChangeObserver
    }

    fun unsubscribe() {
        this.onSongChangeObserver = null
        this.onPlaybackStateChangeObserver = null
    }
    //endregion

    //region ControlBar functionality

    fun getMediaControllerCompat(): MediaControllerCompat? {
        // RADIO and MY_MUSSIC share the music service; only APPLE_MUSSIC uses the browser
        // connection.
        return when (playerType) {
            PlayerType.RADIO, PlayerType.MY_MUSSIC -> getMusicServiceConnection().mediaController
            PlayerType.APPLE_MUSSIC -> mediaBrowserConnection.mediaController
        }

    }

    //region PlayableSongList
    fun getPlayableSongListValue(): List<Song>? = playableSongList.value

    /**
     * Количество элементов в списке, если нет списка, то получим 0
     */
    private fun getPlayableSongListSize() = playableSongList.value?.size ?: 0

    /**
     * Обёрточный метод установки списка воспроизведения
     */
    private fun setPlayableSongListFromHear(value: List<Song>?) {
        playableSongList.value = value
    }

    /**
     * Both branches rebuild the metadata and song maps from the new list. A null list clears both
     * maps and leaves playableSongList null, because createMediaMetadataCompat then stores the
     * empty list in it.
     */
    fun setPlayableSongList(value: List<Song>?) {
        setPlayableSongListFromHear(value)

        when (playerType) {
            PlayerType.MY_MUSSIC,
            PlayerType.RADIO -> createMediaMetadataCompat(value ?: emptyList())
            PlayerType.APPLE_MUSSIC -> createMediaMetadataCompat(value ?: emptyList())
        }
    }
    //endregion

    //region PlayableSong
    fun getPlayableSong() = playableSong

    fun getPlayableSongValue() = playableSong.value

    /**
     * Finds the song's index by id. With a null list the position becomes null; a song not found
     * gives -1; a null song matches the first list entry whose id is null.
     */
    fun setPlayableSong(song: Song?) {
        val list = getPlayableSongListValue()
        var position: Int? = null
        if (list != null) {
            position = list.indexOfFirst {
                it.id == song?.id
            }
        }
        playableSongPosition = position
        playableSong.value = song
    }

    /**
     * Precondition: position must lie within the list, since list[position] throws otherwise. With
     * a null list only the position is stored, and playableSong keeps its old value.
     */
    fun setPlayableSong(position: Int) {
        playableSongPosition = position
        val list = getPlayableSongListValue()
        if (list != null) {
            // The element is marked IS_PLAYING in place, so the same Song object in the list shows
            // the new state too.
            val value: Song? = list[position]
            value?.state = ButtonState.IS_PLAYING
            if (value != null) {
                playableSong.value = value
            }
        }
    }
    //endregion

    //region Playing

    fun getPlayingStateValue() = state.value

    /**
     * используется для промежуточного сброса(без вызова паузы)
     */
    private fun setPlayingStateWithoutChanges(value: Playing) {
        state.value = value
    }

    /**
     * Передаёт смену состояния нужному плееру и сохраняет новое состояние
     */
    fun setPlayingState(value: Playing) {
        when (playerType) {
            PlayerType.MY_MUSSIC,
            PlayerType.RADIO -> onStateChange(value)
            PlayerType.APPLE_MUSSIC -> onStateChangeAppleMusic(value)

        }

        state.value = value
    }

    /**
     * Commands for the music service. PROCEED resumes whatever is loaded, PLAY starts the current
     * song by id, and NEXT and PREVIOUS step through the list with wrap-around.
     */
    private fun onStateChange(value: Playing) {
        when (value) {
            Playing.PROCEED -> {
                val song = getPlayableSongValue()
                song?.apply { if (state == ButtonState.IS_PAUSING) state = ButtonState.IS_PLAYING }
                if (song?.uriPath != null) {
                    // This is the same song already checked above; a song without uriPath is never
                    // sent to the service.
                    if (getPlayableSongValue() != null) {
                        playMedia()
                    }
                }

            }
            Playing.PLAY -> {
                // Marks only the current index as playing and every other song as paused before
                // playback starts.
                if (playableSongPosition != null) {
                    changePlayableSongListStates(
                        playableSongPosition!!,
                        ButtonState.IS_PLAYING
                    )
                }
                val song = getPlayableSongValue()
                song?.apply { if (state == ButtonState.IS_PAUSING) state = ButtonState.IS_PLAYING }
                if (song?.uriPath != null) {
                    if (getPlayableSongValue() != null) {
                        playMedia(song)
                    }
                }
            }
            Playing.PAUSE -> {
                // The list is reassigned with every playing song set to paused, so list rows
                // update even before the session reports the pause.
                setPlayableSongListFromHear(setStatePauseForAll())
                pauseMedia()
            }
            Playing.NEXT -> {
                // Example: at position 4 of a 5-song list, the next position wraps to 0.
                val nextPosition: Int = nextSongPosition(+1)
                setPlayableSong(nextPosition)
                val song = getPlayableSongValue()
                song?.apply { if (state == ButtonState.IS_PAUSING) state = ButtonState.IS_PLAYING }
                changePlayableSongListStates(nextPosition, ButtonState.IS_PLAYING)
                if (song?.uriPath != null) {
                    if (getPlayableSongValue() != null) {
                        playMedia(song)
                    }
                }
            }
            Playing.PREVIOUS -> {
                val previousPosition: Int = nextSongPosition(-1)
                // This goes through the shared App.playableModel rather than this instance, like
                // nextSongPosition.
                App.playableModel.setPlayableSong(previousPosition)
                changePlayableSongListStates(previousPosition, ButtonState.IS_PLAYING)
                val song = getPlayableSongValue()
                if (song?.uriPath != null) {
                    if (getPlayableSongValue() != null) {
                        playMedia(song)
                    }
                }
            }
            // The service is stopped and the stored reference dropped; the live observers stay
            // registered.
            Playing.HIDE -> {
                // Stop the playback and drop the service connection.
                val musicServiceConnection = getMusicServiceConnection()
                musicServiceConnection.transportControls?.stop()
                this@PlayableModel.musicServiceConnection = null
            }
            else ->{}
        }

    }

    /**
     * Same cases as onStateChange, sent to the browser connection's media controller. PLAY
     * replaces the whole remote queue, while NEXT and PREVIOUS play a single id within it.
     */
    private fun onStateChangeAppleMusic(value: Playing) {
        when (value) {
            Playing.PROCEED -> {
                val song = getPlayableSongValue()
                song?.apply { if (state == ButtonState.IS_PAUSING) state = ButtonState.IS_PLAYING }
                if (song?.uriPath != null) {
                    if (getPlayableSongValue() != null) {
                        // Resumes without loading anything, so the controller must already have a
                        // track prepared.
                        mediaBrowserConnection.mediaController?.transportControls?.play()
                    }
                }

            }
            Playing.PLAY -> {

                if (playableSongPosition != null) {
                    changePlayableSongListStates(
                        playableSongPosition!!,
                        ButtonState.IS_PLAYING
                    )
                }
                val song = getPlayableSongValue()
                song?.apply { if (state == ButtonState.IS_PAUSING) state = ButtonState.IS_PLAYING }
                if (song?.uriPath != null) {
                    if (getPlayableSongValue() != null) {
                        playFromAppleMusic()
                    }
                }
            }
            Playing.PAUSE -> {
                setPlayableSongListFromHear(setStatePauseForAll())
                mediaBrowserConnection.mediaController?.transportControls?.pause()
            }
            Playing.NEXT -> {
                //если перемотка воспроизведения вперёд
                val nextPosition: Int = nextSongPosition(+1)
                setPlayableSong(nextPosition)
                val song = getPlayableSongValue()
                song?.apply { if (state == ButtonState.IS_PAUSING) state = ButtonState.IS_PLAYING }
                changePlayableSongListStates(nextPosition, ButtonState.IS_PLAYING)

                if (song?.uriPath != null) {
                    if (getPlayableSongValue() != null) {
                        // Shuffle is reset before each play call, so the remote queue advances in
                        // list order.
                        mediaBrowserConnection.transportControls?.setShuffleMode(
                            PlaybackStateCompat.SHUFFLE_MODE_NONE
                        )
                        // This passes the Song id, whereas playFromAppleMusic passes the uriPath
                        // as the media id.
                        mediaBrowserConnection.transportControls?.playFromMediaId(
                            song?.id,
                            null
                        )
                    }
                }

            }
            Playing.PREVIOUS -> {
                //если перемотка воспроизведения назад
                val previousPosition: Int = nextSongPosition(-1)
                App.playableModel.setPlayableSong(previousPosition)
                changePlayableSongListStates(previousPosition, ButtonState.IS_PLAYING)
                val song = getPlayableSongValue()
                if (song?.uriPath != null) {
                    if (getPlayableSongValue() != null) {

                        mediaBrowserConnection.transportControls?.setShuffleMode(
                            PlaybackStateCompat.SHUFFLE_MODE_NONE
                        )
                        mediaBrowserConnection.transportControls?.playFromMediaId(
                            song?.id,
                            null
                        )
                    }
                }
            }
            // Asks the session to stop through a custom command; the result is ignored.
            Playing.HIDE -> {
                mediaBrowserConnection.mediaController?.sendCommand(
                    MediaSessionManager.COMMAND_STOP,
                    null,
                    object : ResultReceiver(null) {
                        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {

                        }
                    })
            }
            else -> {}
        }

    }

    /**
     * Sends a swap-queue command keyed by playableAlbum. On success the queue is refilled from the
     * metadata map and prepared. Then the current song is played from its start whatever the
     * result code.
     */
    private fun playFromAppleMusic() {
        mediaBrowserConnection.mediaController
        mediaBrowserConnection.mediaController?.apply {
            val bundle = Bundle().apply {
                putString(MediaSessionManager.EXTRA_QUEUE_IDENTIFIER, playableAlbum)
            }
            sendCommand(
                MediaSessionManager.COMMAND_SWAP_QUEUE,
                bundle,
                object : ResultReceiver(null) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                        //если очередь заменена (код 1), заполним её и подготовим к воспроизведению
                        if (resultCode == MediaSessionManager.RESULT_QUEUE_SWAPPED) {
                            // Items are added in the metadata map's insertion order, which follows
                            // the last list passed to setPlayableSongList.
                            for (mediaItem in getPlayableMediaBrowserCompatMap()) {
                                addQueueItem(mediaItem.description)
                            }
                            transportControls?.prepare()
                        }
                        this@apply.transportControls?.setShuffleMode(
                            PlaybackStateCompat.SHUFFLE_MODE_NONE
                        )
                        // The media id sent here is the current song's uriPath.
                        this@apply.transportControls?.playFromMediaId(
                            getPlayableSongValue()?.uriPath,
                            null
                        )
                        this@apply.transportControls?.seekTo(TIME_ZERO)
                    }
                })
        }
    }

    /**
     * Steps the shared model's position by number and wraps it into the list's range. Examples
     * with 5 songs: 4 + 1 gives 5 rem 5 = 0; 0 − 1 gives −1, which becomes 4; with no position the
     * step is ignored and gives 0. An empty list always gives 0.
     */
    private fun nextSongPosition(number: Int): Int {
        val steppedPosition = App.playableModel.playableSongPosition?.plus(number) ?: 0
        return if (App.playableModel.getPlayableSongListSize() > 0) {
            steppedPosition.rem(App.playableModel.getPlayableSongListSize())
                .let { if (it < 0) App.playableModel.getPlayableSongListSize() - 1 else it }
        } else 0
    }

    //endregion

    //region Support methods

    private fun changePlayableSongListStates(position: Int, state: ButtonState) {
        // Every song is paused first and then only the one at position is marked. A position
        // outside the current list marks no song.
        val list = setStatePauseForAll()
        // A position of -1 from a failed lookup also marks nothing here.
        if (list != null) {
            val value = list.getOrNull(position)
            value?.state = state
        }
        // The new list is stored even when it is null, which keeps playableSongList null.
        setPlayableSongListFromHear(list)
    }

    /**
     * Сбрасываем состояние играющих треков на паузу
     */
    private fun setStatePauseForAll(): List<Song>? {
        // Each Song is changed in place and the same objects are collected into a new list. The
        // new reference is what makes LiveData dispatch, while every holder of those Songs sees
        // the new state at once.
        val list = getPlayableSongListValue()
        return if (list != null) {
            val pausedSongs = list.map { song ->
                song.apply {
                    // Only IS_PLAYING becomes IS_PAUSING; other button states are left as they
                    // are.
                    if (state == ButtonState.IS_PLAYING) state =
                        ButtonState.IS_PAUSING
                }
            }
            pausedSongs.toMutableList()
        } else {
            null
        }
    }

    private fun playPreviousMedia() {
        getMusicServiceConnection().transportControls?.skipToPrevious()
    }

    private fun playMedia(mediaItem: Song) {
        // Plays by Song id, which must be a key the service can resolve through getMetadata or its
        // own catalogue.
        getMusicServiceConnection().transportControls?.playFromMediaId(mediaItem.id, null)
    }

    private fun playMedia() {
        getMusicServiceConnection().transportControls?.play()
    }

    private fun pauseMedia() {
        getMusicServiceConnection().transportControls?.pause()
    }

    //endregion

    //endregion

    //region Get methods

    /**
     * Получить инфо о композиции
     */
    fun getMetadata(mediaId: String): MediaMetadataCompat {
        val cu = playableMediaMetadataMap[mediaId]
        val builder = MediaMetadataCompat.Builder()
        for (key in arrayOf(
            MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
            MediaMetadataCompat.METADATA_KEY_MEDIA_URI,
            MediaMetadataCompat.METADATA_KEY_ALBUM,
            MediaMetadataCompat.METADATA_KEY_ARTIST,
            MediaMetadataCompat.METADATA_KEY_GENRE,
            MediaMetadataCompat.METADATA_KEY_TITLE
        )) {
            builder.putString(key, cu?.getString(key))
        }
        builder.putLong(
            MediaMetadataCompat.METADATA_KEY_DURATION,
            cu?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0
        )
        return builder.build()
    }

    /**
     * Returns null for an id not in the current list, so callers skip notification for tracks
     * outside it.
     */
    fun getSongFrom(mediaId: String): Song? {
        return if (playableSongHashMap.containsKey(mediaId)) {
            playableSongHashMap[mediaId]
        } else {
            null
        }
    }

    /**
     * Получить список композиций
     */
    fun getPlayableMediaMetadataMap(): List<MediaMetadataCompat> {
        // createMediaMetadataCompat sets no track number, so getLong returns 0 for every entry and
        // the stable sort keeps insertion order.
        return playableMediaMetadataMap.values.sortedBy { metadataCompat: MediaMetadataCompat ->
            metadataCompat.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)
        }
    }

    /**
     * Получить список композиций
     */
    fun getPlayableMediaBrowserCompatMap(): MutableList<MediaBrowserCompat.MediaItem> {
        // Every item is flagged playable, and the list follows the metadata map's insertion order.
        return playableMediaMetadataMap
            .map {
                MediaBrowserCompat.MediaItem(
                    it.value.description,
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
                )
            }.toMutableList()
    }

    //endregion

    //region Создаём полезняшки

    private fun createMediaMetadataCompat(values: List<Song>) {

        // The list is assigned again here, so its observers receive the same value a second time
        // after setPlayableSongListFromHear.
        playableSongList.value = values

        // Both maps are cleared together so that they always hold the same set of ids as the
        // newest list.
        playableMediaMetadataMap.clear()
        playableSongHashMap.clear()
        values.forEach { song ->
            //Đổ dữ liệu vào MediaMetadataCompat => sau đó đưa nó cho PlayBackService để liên lạc
            createMediaMetadataCompat(song)
        }
    }

    private fun createMediaMetadataCompat(song: Song) {
        //Đổ dữ liệu vào MediaMetadataCompat => sau đó đưa nó cho PlayBackService để liên lạc
        val metadata = MediaMetadataCompat.Builder()
            .putString(
                MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                song.id
            )
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, song.uriPath)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.album ?: "")
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.singer ?: "")
            .putLong(
                MediaMetadataCompat.METADATA_KEY_DURATION,
                TimeUnit.MILLISECONDS.convert(song.duration ?: 0, TimeUnit.SECONDS)
            )
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, song.logo)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, song.logo)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.name ?: "")
            .build()
        // Songs without an id all share one fallback key, so only the last of them stays in the
        // maps. A repeated id likewise overwrites the earlier entry while the list keeps both
        // songs.
        playableMediaMetadataMap[song.id ?: "ou7"] = metadata
        playableSongHashMap[song.id ?: "ou7"] = song
    }

    //endregion

    fun playableSongListSetStatePauseForAll() {
        // Public way to mark every song paused and push the list to observers without sending any
        // command.
        playableSongList.value = setStatePauseForAll()
    }

    /**
     * Parent id used for the browse subscription made in init.
     */
    public val root: String
        get() = "root"

    inner class MediaBrowserConnection(context: Context) : MediaBrowserController(context) {
        override fun onChildrenLoaded(
            parentId: String,
            children: List<MediaBrowserCompat.MediaItem>
        ) {

        }

        /**
         * On connect, only requests the current track; the reply is ignored. It reads the
         * controller from the outer mediaBrowserConnection field rather than the parameter.
         */
        override fun onConnected(mediaController: MediaControllerCompat) {
            mediaBrowserConnection.mediaController?.sendCommand(
                MediaSessionManager.COMMAND_GET_CURRENT_TRACK,
                null,
                object : ResultReceiver(null) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    }
                })

        }
    }

    /**
     * Forwards the browser session's events into the same paths the music service uses, so both
     * player types update the UI the same way.
     */
    inner class MediaBrowserCallback() : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
            // Forward the playback state to our observer
            playbackState?.apply {
                // The same observer as the music service path, so it stores the state without
                // echoing it back and notifies the button listener.
                playbackStateObserver.onChanged(playbackState)
            }
        }

        /**
         * On a metadata change, asks the session for the current track. The song is looked up by
         * the id in the changed metadata, not by the data in the reply.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            metadata?.apply {
                mediaBrowserConnection.mediaController?.sendCommand(
                    MediaSessionManager.COMMAND_GET_CURRENT_TRACK,
                    null,
                    object : ResultReceiver(null) {
                        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                            // код 3 - получены данные текущего трека
                            if (resultCode == MediaSessionManager.RESULT_CURRENT_TRACK) {
                                // The reply must carry the current-track code and a non-null
                                // bundle, otherwise the metadata change is dropped.
                                if (resultData != null) {

                                    val songId =
                                        metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
                                    val song = if (songId != null) {
                                        getSongFrom(songId)?.apply { state = ButtonState.IS_PLAYING }
                                    } else {
                                        null
                                    }
                                    // Like nowPlayingObserver: the current song is stored before
                                    // listeners are notified, so they see the updated position.
                                    setPlayableSong(song)
                                    mediaMetadataObserver.onChanged(metadata)
                                }
                            }
                        }
                    })
            }
        }
    }

    companion object {
        /**
         * Start position in milliseconds for the seek after the queue swap.
         */
        private const val TIME_ZERO = 0L
    }
}
