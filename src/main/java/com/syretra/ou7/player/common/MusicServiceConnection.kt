/*
 * Keeps one browser connection to a media service and turns its controller callbacks into
 * LiveData. The browser connects as soon as the object is built. When onConnected fires, a
 * MediaControllerCompat is made from the session token, and its callback posts each playback-state
 * and metadata change, using the empty defaults in place of null. Until that happens
 * mediaController and transportControls are null, so callers must handle null.
 */
package com.syretra.ou7.player.common

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.MutableLiveData

/**
 * Connects to a media browser service (the music service) and publishes its playback state and
 * current item as LiveData. One instance per process, from [getInstance].
 */
class MusicServiceConnection(context: Context, serviceComponent: ComponentName) {

    // postValue, not the constructor value: observers added right away get nothing until the
    // main looper runs, so PlayableModel's init is not re-entered.
    val playbackState = MutableLiveData<PlaybackStateCompat>().apply { postValue(EMPTY_PLAYBACK_STATE) }
    val nowPlaying = MutableLiveData<MediaMetadataCompat>().apply { postValue(NOTHING_PLAYING) }

    /**
     * This is assigned only in onConnected; the private setter keeps outside code from replacing
     * it.
     */
    var mediaController: MediaControllerCompat? = null
        private set

    val transportControls: MediaControllerCompat.TransportControls?
        get() = mediaController?.transportControls

    /**
     * connect() runs inside the initializer, so connecting starts during construction;
     * sessionToken is read only in onConnected, after the connection exists.
     */
    private val mediaBrowser = MediaBrowserCompat(
        context,
        serviceComponent,
        MediaBrowserConnectionCallback(context), null
    ).apply { connect() }

    fun subscribe(parentId: String, callback: MediaBrowserCompat.SubscriptionCallback) {
        mediaBrowser.subscribe(parentId, callback)
    }

    private inner class MediaBrowserConnectionCallback(private val context: Context) :
        MediaBrowserCompat.ConnectionCallback() {

        override fun onConnected() {
            mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
                registerCallback(MediaControllerCallback())
            }
        }
    }

    private inner class MediaControllerCallback : MediaControllerCompat.Callback() {

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            playbackState.postValue(state ?: EMPTY_PLAYBACK_STATE)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            nowPlaying.postValue(metadata ?: NOTHING_PLAYING)
        }
    }

    companion object {
        /**
         * The volatile field and the re-check inside synchronized make only one instance get built
         * and published; the first caller's context and component are kept and later arguments are
         * ignored.
         */
        @Volatile
        private var instance: MusicServiceConnection? = null

        fun getInstance(context: Context, serviceComponent: ComponentName) =
            instance ?: synchronized(this) {
                instance ?: MusicServiceConnection(context, serviceComponent)
                    .also { instance = it }
            }
    }
}

/**
 * STATE_NONE at position 0 and speed 0 means no playback, both before the connection and when the
 * controller reports a null state.
 */
internal val EMPTY_PLAYBACK_STATE: PlaybackStateCompat = PlaybackStateCompat.Builder()
    .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
    .build()

/**
 * This is the value nowPlaying holds before any metadata arrives and whenever the controller
 * reports null metadata.
 */
internal val NOTHING_PLAYING: MediaMetadataCompat = MediaMetadataCompat.Builder()
    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
    .build()
