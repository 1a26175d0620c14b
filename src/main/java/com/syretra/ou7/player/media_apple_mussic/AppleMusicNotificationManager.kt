/*
 * Builds and posts the media-style playback notification for the playback service, with previous,
 * play-or-pause and next buttons that send media-button intents. Construction clears the app's
 * notifications and creates the four actions once. Each getNotification call builds a fresh
 * builder, posts it under one fixed id and returns another build of it. The bitmap overload uses
 * the given cover at once, while the other posts without a large icon, loads the song's logo with
 * Glide on a background thread and re-posts when it arrives. The coverBuilder field lets a late
 * load for an older song be dropped.
 */
package com.syretra.ou7.player.media_apple_mussic

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.session.MediaButtonReceiver

import com.bumptech.glide.Glide
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.music.Song

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Посылает уведомления, получая информацию от service и медиасессии.
 */
class AppleMusicNotificationManager(private val mediaPlaybackService: MediaPlaybackService) {
    /**
     * Declared before init, so it is already resolved when init cancels through it; only this
     * class can reassign it.
     */
    var notificationManager: NotificationManager = mediaPlaybackService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        private set

    /**
     * These four actions have no initializer and are assigned once in init; each wraps a
     * media-button PendingIntent, so a tap arrives as a media-button event rather than being
     * handled here.
     */
    private val nextAction: NotificationCompat.Action
    private var playAction: NotificationCompat.Action
    private var pauseAction: NotificationCompat.Action
    private var previousAction: NotificationCompat.Action
    /**
     * Builder of the latest notification still waiting for its cover, or null when the latest
     * build already had a bitmap; a finished load posts only if this is still the same builder
     * instance.
     */
    private var coverBuilder: NotificationCompat.Builder? = null




    /**
     * buildNotification has already posted the notification; the caller gets a separate build() of
     * that same builder.
     */
    fun getNotification(resource: Bitmap, song: Song, token: MediaSessionCompat.Token, state: Int, currentPosition: Long): Notification {
        val builder: NotificationCompat.Builder = buildNotification(resource, song, token, state, currentPosition)
        return builder.build()
    }
    private fun buildNotification(resource: Bitmap, song: Song, token: MediaSessionCompat.Token, state: Int, currentPosition: Long): NotificationCompat.Builder {
        // Create the (mandatory) notification channel when running on Android Oreo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }

        // Buffering counts as playing, so the pause button shows while buffering; paused or
        // stopped shows play.
        val isPlaying = (state == PlaybackStateCompat.STATE_PLAYING) or (state == PlaybackStateCompat.STATE_BUFFERING)
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(mediaPlaybackService, CHANNEL_ID)
        builder
                // Add the metadata for the currently playing track
            .setSmallIcon(R.drawable.ic_logo_white)
            .setContentTitle(song.name)
            .setContentText(song.album)
            .setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(token)
            )
            .setColor(ContextCompat.getColor(mediaPlaybackService, R.color.white))
            .setLargeIcon(resource)
            .setContentIntent(createContentIntent())
            .setDeleteIntent(
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    mediaPlaybackService,
                    PlaybackStateCompat.ACTION_STOP
                )
            )
            .addAction(previousAction)
            .addAction(if (isPlaying) pauseAction else playAction)
            .addAction(nextAction)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // With when set to now minus the position, the chronometer counts up from the track
        // position: at 30000 ms it starts at 0:30. A position of -1, or buffering, takes the else
        // branch and hides the time.
        if (state == PlaybackStateCompat.STATE_PLAYING && currentPosition != -1L) {
            builder.setWhen(System.currentTimeMillis() - currentPosition)
            builder.setShowWhen(true)
            builder.setUsesChronometer(true)
        }else {
            builder.setWhen(0)
            builder.setShowWhen(false)
            builder.setUsesChronometer(false)
        }
        // A cover load still pending from an earlier no-bitmap build will no longer match and is
        // dropped, so it cannot overwrite this notification's cover.
        coverBuilder = null
        // The fixed id makes every post replace the previous notification instead of adding one.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        return builder
    }

    /**
     * Returns at once with no large icon; the cover is added by a later re-post.
     */
    fun getNotification(song: Song, token: MediaSessionCompat.Token, state: Int, currentPosition: Long): Notification {
        val builder: NotificationCompat.Builder = buildNotification(song, token, state, currentPosition)
        return builder.build()
    }

    private fun buildNotification(song: Song, token: MediaSessionCompat.Token, state: Int, currentPosition: Long): NotificationCompat.Builder {
        // Create the (mandatory) notification channel when running on Android Oreo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }

        val isPlaying = (state == PlaybackStateCompat.STATE_PLAYING) or (state == PlaybackStateCompat.STATE_BUFFERING)
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(mediaPlaybackService, CHANNEL_ID)
        builder
                // Add the metadata for the currently playing track
            .setSmallIcon(R.drawable.ic_logo_white)
            .setContentTitle(song.name)
            .setContentText(song.album)
            .setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(token)
            )
            .setColor(ContextCompat.getColor(mediaPlaybackService, R.color.white))
            .setContentIntent(createContentIntent())
            .setDeleteIntent(
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    mediaPlaybackService,
                    PlaybackStateCompat.ACTION_STOP
                )
            )
            .addAction(previousAction)
            .addAction(if (isPlaying) pauseAction else playAction)
            .addAction(nextAction)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        if (state == PlaybackStateCompat.STATE_PLAYING && currentPosition != -1L) {
            builder.setWhen(System.currentTimeMillis() - currentPosition)
            builder.setShowWhen(true)
            builder.setUsesChronometer(true)
        }else {
            builder.setWhen(0)
            builder.setShowWhen(false)
            builder.setUsesChronometer(false)
        }

        // Load the cover off the main thread, then re-post the notification with it.
        coverBuilder = builder
        // song.logo is read on a new thread, where Glide's submit().get() blocks until the bitmap
        // is ready. If get() throws, the empty error consumer receives it and the notification
        // stays without a large icon.
        Observable.fromCallable { song.logo }
            .subscribeOn(Schedulers.newThread())
            .flatMap { Observable.just(Glide.with(App.context)
                .asBitmap()
                .placeholder(R.drawable.ic_preview_music)
                .error(R.drawable.ic_preview_music)
                .load(it)
                .submit()
                .get()) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resource: Bitmap ->
                // A newer notification was built meanwhile, so this cover is stale.
                if (coverBuilder !== builder) return@subscribe
                // The same builder object returned to the caller is changed here, then posted
                // again under the same id.
                builder.setLargeIcon(resource)
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }, { })

        return builder
    }

    private fun  createChannel() {
        // The channel is created only once; later calls find it and leave its settings as they
        // are. getNotificationChannel needs API 26, which both callers check first.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            // The user-visible name of the channel.
            val name = "MediaSession"

            // The user-visible description of the channel.
            val description = "MediaSession and MediaPlayer"
            // Low importance makes the channel's notifications silent.
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel(CHANNEL_ID, name, importance)

            // Configure the notification channel.
            mChannel.description = description
            mChannel.enableLights(true)

            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.lightColor = Color.RED
            mChannel.enableVibration(true)
            mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationManager.createNotificationChannel(mChannel)
        }
    }


    private fun createContentIntent(): PendingIntent {
        // Falls back to an empty Intent when the package has no launch activity; the flag
        // assignment replaces any flags the launch intent carried.
        val openUI = mediaPlaybackService.packageManager.getLaunchIntentForPackage(mediaPlaybackService.packageName) ?: Intent()
        openUI.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // FLAG_CANCEL_CURRENT cancels the previous PendingIntent with this request code, so each
        // build gets a fresh one and the older one stops working.
        return PendingIntent.getActivity(
            mediaPlaybackService,
            REQUEST_CODE,
            openUI,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }


    init {
        // Removes every notification this app has posted, not only NOTIFICATION_ID, before this
        // class posts anything.
        notificationManager.cancelAll()
        playAction = NotificationCompat.Action(
            R.drawable.ic_play_white,
            mediaPlaybackService.getString(R.string.notification_play),
            MediaButtonReceiver.buildMediaButtonPendingIntent(
                mediaPlaybackService,
                PlaybackStateCompat.ACTION_PLAY
            )   )

        pauseAction = NotificationCompat.Action(
            R.drawable.ic_pause_white,
            mediaPlaybackService.getString(R.string.pause),
            MediaButtonReceiver.buildMediaButtonPendingIntent(
                mediaPlaybackService,
                PlaybackStateCompat.ACTION_PAUSE
            )
        )



        previousAction = NotificationCompat.Action(
            R.drawable.ic_previous_white_min, mediaPlaybackService.getString(R.string.notification_skip_to_previous),
            MediaButtonReceiver.buildMediaButtonPendingIntent(
                mediaPlaybackService,
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            )
        )

        nextAction = NotificationCompat.Action(
            R.drawable.ic_next_white_min, mediaPlaybackService.getString(R.string.notification_skip_to_next),
            MediaButtonReceiver.buildMediaButtonPendingIntent(
                mediaPlaybackService,
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            )
        )

    }


    companion object {
        const val NOTIFICATION_ID: Int = 412

        private val TAG: String = AppleMusicNotificationManager::class.java.simpleName
        /**
         * Must be declared before CHANNEL_ID: companion initializers run in order, and CHANNEL_ID
         * reads this value.
         */
        private val SIMPLE_NAME: String = AppleMusicNotificationManager::class.java.getSimpleName()

        private const val REQUEST_CODE = 501

        /**
         * Resolves to "AppleMusicNotificationManager.channel".
         */
        private val CHANNEL_ID = "$SIMPLE_NAME.channel"
    }


}
