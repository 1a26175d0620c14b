package com.syretra.ou7.player.media2

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat
import com.syretra.ou7.base.App
import com.syretra.ou7.player.media_apple_mussic.MediaSessionManager

/**
 * Media browser service that plays local songs and radio streams with ExoPlayer. Its queue is the
 * playable list of App.playableModel, read again on each play-from-media-id request.
 */
class MusicService : MediaBrowserServiceCompat() {

    private lateinit var sessionManager: MediaSessionManager

    override fun onCreate() {
        super.onCreate()
        sessionManager = MediaSessionManager(this) {
            App.playableModel.getPlayableMediaMetadataMap().map { it.description }
        }
        sessionToken = sessionManager.session.sessionToken
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot =
        BrowserRoot(App.playableModel.root, null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(App.playableModel.getPlayableMediaBrowserCompatMap())
    }

    override fun onDestroy() {
        sessionManager.release()
        super.onDestroy()
    }
}
