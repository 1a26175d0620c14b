/*
 * Gives subclasses a media controller for MediaPlaybackService. onStart creates and connects the
 * browser, and once it connects, the connection callback builds the controller, subscribes to the
 * root and calls onConnected; onStop undoes all of this. State and metadata changes reach every
 * callback added with registerCallback, and the root's children reach onChildrenLoaded.
 */
package com.syretra.ou7.player.media_apple_mussic

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

/**
 * Connects a [MediaBrowserCompat] to [MediaPlaybackService] between [onStart] and [onStop], and
 * forwards the session's state and metadata to the registered controller callbacks.
 */
abstract class MediaBrowserController(private val context: Context) {

    private var mediaBrowser: MediaBrowserCompat? = null
    private val callbacks = mutableListOf<MediaControllerCompat.Callback>()

    /**
     * Null until the connection arrives and again after onStop, and transportControls follows it.
     */
    var mediaController: MediaControllerCompat? = null
        private set

    val transportControls: MediaControllerCompat.TransportControls?
        get() = mediaController?.transportControls

    fun onStart() {
        // A repeated onStart does nothing while a browser exists; only onStop clears it.
        if (mediaBrowser == null) {
            mediaBrowser = MediaBrowserCompat(
                context,
                ComponentName(context, MediaPlaybackService::class.java),
                connectionCallback,
                null
            ).apply { connect() }
        }
    }

    fun onStop() {
        // The callback is unregistered before the controller is dropped, so the session stops
        // calling into this object.
        mediaController?.unregisterCallback(controllerCallback)
        mediaController = null
        mediaBrowser?.disconnect()
        mediaBrowser = null
    }

    fun registerCallback(callback: MediaControllerCompat.Callback) {
        callbacks += callback
    }

    fun unregisterCallback(callback: MediaControllerCompat.Callback) {
        callbacks -= callback
    }

    open fun onConnected(mediaController: MediaControllerCompat) {}

    open fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {}

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // A connection that arrives after onStop has cleared the browser is ignored.
            val browser = mediaBrowser ?: return
            val controller = MediaControllerCompat(context, browser.sessionToken)
            controller.registerCallback(controllerCallback)
            mediaController = controller
            // Subscribing to the root is what feeds onChildrenLoaded with the service's items.
            browser.subscribe(browser.root, subscriptionCallback)
            this@MediaBrowserController.onConnected(controller)
        }
    }

    private val subscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
            this@MediaBrowserController.onChildrenLoaded(parentId, children)
        }
    }

    /**
     * Events fan out in registration order. A callback registered twice gets each event twice, and
     * unregisterCallback removes only one copy.
     */
    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            callbacks.forEach { it.onPlaybackStateChanged(state) }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            callbacks.forEach { it.onMetadataChanged(metadata) }
        }
    }
}
