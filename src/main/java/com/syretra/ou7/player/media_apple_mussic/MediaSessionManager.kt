/*
 * Bridges a MediaSessionCompat and one of two players: MusicKit's MediaPlayerController when a
 * TokenProvider is given, or an ExoPlayer otherwise. Controller requests arrive at
 * SessionCallback, which edits the queue list and calls the chosen player. Player events come back
 * through listeners that call updateMetadata and updateState; these publish to the session and
 * then fire onStateChanged. The queue list, the QueueItem ids (each item's position) and the
 * prepared flag are shared state. Any queue change clears prepared, and the next play, prepare or
 * play-from-media-id loads the whole list into the player again.
 */
package com.syretra.ou7.player.media_apple_mussic

import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.apple.android.sdk.authentication.TokenProvider
import com.apple.android.sdk.playback.MediaPlayerController
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.syretra.ou7.base.App

/**
 * A media session that plays the session's queue in order: over an ExoPlayer, item by item from
 * each item's media URI, or, given Apple Music [tokens], on MusicKit's player, whose media URIs are
 * catalog ids. The queue is filled by the controller (swap command, addQueueItem, prepare) or, when
 * [loadQueue] is given, reloaded from it on every play-from-media-id request.
 */
class MediaSessionManager(
    context: Context,
    tokens: TokenProvider? = null,
    private val loadQueue: (() -> List<MediaDescriptionCompat>)? = null
) {
    /**
     * This is public so the service can take its token and controller. The service reads playback
     * state and metadata back from it.
     */
    val session = MediaSessionCompat(context, TAG)

    /** Called after each playback state change, e.g. to update a notification. */
    var onStateChanged: (() -> Unit)? = null

    /**
     * The ExoPlayer is built even when apple is set. In that case every transport call below goes
     * to apple instead, and only onSetShuffleMode still touches the ExoPlayer.
     */
    private val player: SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()
    /**
     * This is null without tokens. Every branch below uses apple whenever it is non-null.
     */
    private val apple = tokens?.let { MediaPlayerController(it) }
    private val queue = mutableListOf<MediaDescriptionCompat>()
    /**
     * Holds the identifier of the queue last swapped in, which COMMAND_SWAP_QUEUE compares
     * against.
     */
    private var queueIdentifier: String? = null
    // Whether the player holds the current queue (cleared when the queue changes or on stop).
    private var prepared = false

    init {
        @Suppress("DEPRECATION")
        session.setFlags(
            MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS or
                    MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS
        )
        session.setCallback(SessionCallback())
        session.isActive = true
        // Passing true makes ExoPlayer manage audio focus itself: it requests focus on play and
        // reacts to focus loss.
        player.setAudioAttributes(
            AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MUSIC).build(),
            true
        )
        player.addListener(object : Player.Listener {
            // Metadata is refreshed only on a track change or player state change. The playback
            // state is refreshed on every event batch, so onStateChanged fires often.
            override fun onEvents(player: Player, events: Player.Events) {
                if (events.containsAny(Player.EVENT_MEDIA_ITEM_TRANSITION, Player.EVENT_PLAYBACK_STATE_CHANGED)) {
                    updateMetadata()
                }
                updateState()
            }
        })
        // Every MusicKit callback refreshes both metadata and playback state.
        apple?.addListener { updateMetadata(); updateState() }
    }

    /**
     * The session is deactivated before it is released, and then both players are freed. The
     * manager is not usable afterwards.
     */
    fun release() {
        session.isActive = false
        session.release()
        player.release()
        apple?.release()
    }

    /**
     * Replaces the queue contents and republishes them. QueueItem ids are positions 0 to n-1,
     * which matches the index that updateState sends as the active item id. Clearing prepared
     * forces the player to load the new list on the next play.
     */
    private fun setQueue(items: List<MediaDescriptionCompat>) {
        queue.clear()
        queue += items
        prepared = false
        session.setQueue(queue.mapIndexed { i, item -> MediaSessionCompat.QueueItem(item, i.toLong()) })
    }

    /**
     * Loads the whole queue into the active player from its start, and callers then skip or seek
     * to the wanted index. For MusicKit, the duration list pairs with the queue by index. An entry
     * gets 0 when its media id is null or getSongFrom finds no song.
     */
    private fun prepare() {
        // Song lengths from the catalog, as the playlist listed them.
        if (apple != null) apple.prepare(queue.map { "${it.mediaUri}" }, queue.map { App.playableModel.getSongFrom(it.mediaId ?: "")?.duration ?: 0L })
        else {
            // Each ExoPlayer item keeps the queue's media id, so window i is queue[i].
            player.setMediaItems(queue.map { MediaItem.Builder().setMediaId(it.mediaId ?: "").setUri(it.mediaUri).build() })
            player.prepare()
        }
        prepared = true
    }

    /**
     * Returns null before prepare, after stop, or when the player's index is outside the queue,
     * for example index 3 of a two-item queue.
     */
    private fun currentTrack(): MediaDescriptionCompat? =
        if (prepared) queue.getOrNull(apple?.currentIndex ?: player.currentWindowIndex) else null

    private fun updateMetadata() {
        // Without a current track, the metadata published last stays in place.
        val track = currentTrack() ?: return
        session.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, track.mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, track.mediaUri?.toString())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.title?.toString())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.subtitle?.toString())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.description?.toString())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, track.iconUri?.toString())
                // C.TIME_UNSET (negative) until the duration is known, e.g. for a live radio stream.
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, (apple?.duration ?: player.duration).coerceAtLeast(0))
                .build()
        )
    }

    /**
     * For ExoPlayer, ready or buffering without playWhenReady shows as paused, buffering with it
     * shows as buffering, and idle or ended shows as stopped. For MusicKit, any state other than
     * playing or paused shows as stopped.
     */
    private fun updateState() {
        val state = if (apple != null) when (apple.playbackState) {
            MediaPlayerController.STATE_PLAYING -> PlaybackStateCompat.STATE_PLAYING
            MediaPlayerController.STATE_PAUSED -> PlaybackStateCompat.STATE_PAUSED
            else -> PlaybackStateCompat.STATE_STOPPED
        } else when (player.playbackState) {
            Player.STATE_BUFFERING ->
                if (player.playWhenReady) PlaybackStateCompat.STATE_BUFFERING else PlaybackStateCompat.STATE_PAUSED
            Player.STATE_READY ->
                if (player.playWhenReady) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
            else -> PlaybackStateCompat.STATE_STOPPED
        }
        // Speed is 1 only while playing, so controllers advance the position only then. The active
        // item id is the player's index, matching the QueueItem ids from setQueue.
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, apple?.currentPosition ?: player.currentPosition, if (state == PlaybackStateCompat.STATE_PLAYING) 1f else 0f)
                .setActiveQueueItemId((apple?.currentIndex ?: player.currentWindowIndex).toLong())
                .build()
        )
        // This runs after every publish, even when nothing changed.
        onStateChanged?.invoke()
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {

        override fun onCommand(command: String, extras: Bundle?, cb: ResultReceiver?) {
            when (command) {
                COMMAND_SWAP_QUEUE -> {
                    // A missing bundle or extra gives null, which equals the initial
                    // queueIdentifier. An empty queue is swapped anyway, so the first swap still
                    // replies 1.
                    val identifier = extras?.getString(EXTRA_QUEUE_IDENTIFIER)
                    // The same queue is kept (0); another one empties the queue for refilling (1).
                    if (identifier == queueIdentifier && queue.isNotEmpty()) {
                        cb?.send(RESULT_QUEUE_KEPT, null)
                    } else {
                        queueIdentifier = identifier
                        // The player is stopped before the queue is emptied, and setQueue then
                        // clears prepared.
                        if (apple != null) apple.stop() else player.stop()
                        setQueue(emptyList())
                        cb?.send(RESULT_QUEUE_SWAPPED, null)
                    }
                }
                COMMAND_GET_CURRENT_TRACK -> {
                    val metadata = session.controller.metadata
                    // Both a prepared, in-range queue entry and published session metadata are
                    // required. The reply carries the metadata, not the queue entry.
                    if (currentTrack() != null && metadata != null) {
                        cb?.send(RESULT_CURRENT_TRACK, Bundle().apply { putParcelable(EXTRA_CURRENT_TRACK, metadata) })
                    } else {
                        cb?.send(RESULT_NO_TRACK, null)
                    }
                }
                // Stop replies with the kept code because the queue is left as it is; only
                // prepared is cleared.
                COMMAND_STOP -> {
                    onStop()
                    cb?.send(RESULT_QUEUE_KEPT, null)
                }
            }
        }

        override fun onAddQueueItem(description: MediaDescriptionCompat) {
            // Appending rebuilds the list, so adding n items republishes the queue n times and
            // clears prepared each time.
            setQueue(queue + description)
        }

        override fun onPrepare() {
            // An empty queue is not prepared, so prepared stays false.
            if (queue.isNotEmpty()) prepare()
        }

        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            // With loadQueue set, the queue is replaced first and prepared is cleared, so every
            // such request prepares again before seeking.
            loadQueue?.let { setQueue(it()) }
            // Matched by id or by media URI: both are used as the media id by the callers.
            val index = queue.indexOfFirst { it.mediaId == mediaId || it.mediaUri?.toString() == mediaId }
            // An id not found in the queue does nothing: no prepare and no play.
            if (index < 0) return
            // Preparing loads from index 0, and the skip or seek then moves to the match. For
            // example, the id of the third entry gives index 2.
            if (!prepared) prepare()
            if (apple != null) apple.skipTo(index) else player.seekTo(index, 0)
            if (apple != null) apple.play() else player.play()
        }

        override fun onPlay() {
            // With an empty queue, preparation is skipped but play is still passed to the player.
            if (!prepared && queue.isNotEmpty()) prepare()
            if (apple != null) apple.play() else player.play()
        }

        override fun onPause() {
            if (apple != null) apple.pause() else player.pause()
        }

        override fun onStop() {
            if (apple != null) apple.stop() else player.stop()
            // Clearing prepared makes currentTrack null, so metadata stops updating, and the next
            // play reloads the queue from its start.
            prepared = false
        }

        override fun onSkipToNext() {
            // ExoPlayer moves only when a neighbouring item exists, so nothing happens at the
            // ends. MusicKit always gets the call.
            if (apple != null) apple.skipToNext() else if (player.hasNext()) player.next()
        }

        override fun onSkipToPrevious() {
            if (apple != null) apple.skipToPrevious() else if (player.hasPrevious()) player.previous()
        }

        override fun onSeekTo(pos: Long) {
            if (apple != null) apple.seekTo(pos) else player.seekTo(pos)
        }

        override fun onSetShuffleMode(shuffleMode: Int) {
            // Any mode other than SHUFFLE_MODE_NONE turns ExoPlayer shuffle on, even while
            // MusicKit is the active player. The mode is echoed to the session as given.
            player.shuffleModeEnabled = shuffleMode != PlaybackStateCompat.SHUFFLE_MODE_NONE
            session.setShuffleMode(shuffleMode)
        }
    }

    companion object {
        private const val TAG = "MediaSessionManager"

        /**
         * These are command names for the controller's sendCommand. Any other command falls
         * through the when without a reply.
         */
        const val COMMAND_SWAP_QUEUE = "com.syretra.ou7.player.COMMAND_SWAP_QUEUE"
        const val COMMAND_GET_CURRENT_TRACK = "com.syretra.ou7.player.COMMAND_GET_CURRENT_TRACK"
        const val COMMAND_STOP = "com.syretra.ou7.player.COMMAND_STOP"
        const val EXTRA_QUEUE_IDENTIFIER = "com.syretra.ou7.player.EXTRA_QUEUE_IDENTIFIER"
        const val EXTRA_CURRENT_TRACK = "com.syretra.ou7.player.EXTRA_CURRENT_TRACK"

        // Result codes of the commands, as PlayableModel reads them.
        const val RESULT_QUEUE_KEPT = 0
        const val RESULT_QUEUE_SWAPPED = 1
        const val RESULT_NO_TRACK = 2
        const val RESULT_CURRENT_TRACK = 3

        /**
         * The same actions are advertised in every state, whether or not they apply at that
         * moment.
         */
        private const val ACTIONS = PlaybackStateCompat.ACTION_PLAY or
                PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_PLAY_PAUSE or
                PlaybackStateCompat.ACTION_STOP or
                PlaybackStateCompat.ACTION_SEEK_TO or
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PREPARE or
                PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE
    }
}
