/*
 * Hosts the media session that plays the Apple Music queue and keeps a notification in step with
 * it. onCreate builds a MediaSessionManager with an AppleMusicTokenProvider, publishes its session
 * token to browser clients and points onStateChanged at updateNotification, so each state the
 * session manager publishes reaches the notification. Media button intents come in through
 * onStartCommand and go to the session. Browser clients see one root whose children are the
 * session's current queue. updateNotification reads state and metadata back from the session's own
 * controller, and the notified pair keeps it from rebuilding when neither has changed.
 */
package com.syretra.ou7.player.media_apple_mussic

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import com.syretra.ou7.models.music.Song

/**
 * Media browser service of the Apple Music player: its session's queue is filled by
 * PlayableModel (swap-queue command, then addQueueItem) and played by [MediaSessionManager];
 * while playing it runs in the foreground with the [AppleMusicNotificationManager] notification.
 */
class MediaPlaybackService : MediaBrowserServiceCompat() {

    private lateinit var sessionManager: MediaSessionManager
    private lateinit var notificationManager: AppleMusicNotificationManager
    // State and media id of the last notification, so it is rebuilt only when one changes.
    private var notified: Pair<Int, String?>? = null

    override fun onCreate() {
        super.onCreate()
        sessionManager = MediaSessionManager(this, AppleMusicTokenProvider(this))
        // The token is set here so that MediaBrowserServiceCompat has it before any browser client
        // connects.
        sessionToken = sessionManager.session.sessionToken
        notificationManager = AppleMusicNotificationManager(this)
        // This is set after notificationManager exists, because updateNotification uses that
        // manager on the first state change.
        sessionManager.onStateChanged = { updateNotification() }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Media buttons, e.g. the notification's actions.
        MediaButtonReceiver.handleIntent(sessionManager.session, intent)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Every client gets the same root with no extras, whatever its package or uid.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot =
        BrowserRoot(ROOT, null)

    /**
     * parentId is ignored. Any id gets the whole session queue as playable items, or an empty list
     * when the session has no queue.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(sessionManager.session.controller.queue?.map {
            MediaBrowserCompat.MediaItem(it.description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
        }?.toMutableList() ?: mutableListOf())
    }

    override fun onDestroy() {
        sessionManager.release()
        super.onDestroy()
    }

    private fun updateNotification() {
        val controller = sessionManager.session.controller
        // With no playback state there is nothing to show, and notified stays as it was.
        val state = controller.playbackState ?: return
        val metadata = controller.metadata
        // Example: pausing the same track turns (STATE_PLAYING, id) into (STATE_PAUSED, id), so
        // the notification is rebuilt. Repeated updates in one state with the same track give an
        // equal pair and are skipped.
        val shown = Pair(state.state, metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
        if (shown == notified) return
        notified = shown
        // When the state is stopped or there is no current track, foreground status ends and the
        // notification is removed.
        if (metadata == null || state.state == PlaybackStateCompat.STATE_STOPPED) {
            stopForeground(true)
            return
        }
        val song = Song(
            metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID),
            metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
            metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI),
            metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM),
            metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST),
            metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
        )
        val notification = notificationManager.getNotification(song, sessionManager.session.sessionToken, state.state, state.position)
        // Only the playing state keeps the service in the foreground. Any other state, including
        // paused and buffering, drops foreground status but keeps the notification by reposting it
        // under the same id.
        if (state.state == PlaybackStateCompat.STATE_PLAYING) {
            startForeground(AppleMusicNotificationManager.NOTIFICATION_ID, notification)
        } else {
            stopForeground(false)
            notificationManager.notificationManager.notify(AppleMusicNotificationManager.NOTIFICATION_ID, notification)
        }
    }

    companion object {
        private const val ROOT = "root"
    }
}
