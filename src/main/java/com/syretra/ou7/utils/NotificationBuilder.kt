/*
 * Builds and posts the app's push notifications. Both public builders start from baseBuilder,
 * which sets title, text, icon, high priority, tap intent and auto-cancel, then add a big-text or
 * a big-picture style and pass the builder to post. post creates the channel on Android O and
 * later, builds the notification, shows it under one fixed id and returns it to the caller.
 */
package com.syretra.ou7.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.syretra.ou7.R
import com.syretra.ou7.base.App

/**
 * Builds a push notification on the app's channel, posts it and returns it (for the launcher badge).
 */
class NotificationBuilder(private val context: Context = App.context) {

    fun buildNotification(title: String, message: String, pendingIntent: PendingIntent): Notification =
        post(baseBuilder(title, message, pendingIntent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message)))

    /**
     * The image serves as the collapsed large icon and as the expanded picture; since the big
     * picture hides the text, the message becomes its summary.
     */
    fun buildImageNotification(
        title: String,
        message: String,
        image: Bitmap,
        pendingIntent: PendingIntent
    ): Notification =
        post(baseBuilder(title, message, pendingIntent)
            .setLargeIcon(image)
            .setStyle(NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(message)))

    private fun baseBuilder(title: String, message: String, pendingIntent: PendingIntent) =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo_white)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)

    /**
     * On O and later the channel's IMPORTANCE_HIGH decides how the notification shows; below O the
     * builder's PRIORITY_HIGH does.
     */
    private fun post(builder: NotificationCompat.Builder): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists leaves a single channel, so this runs on
            // every push without adding more.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val notification = builder.build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        return notification
    }

    private companion object {
        const val CHANNEL_ID = "ou7_push"
        // One push notification at a time: each push replaces the one shown, whose intent it shares.
        const val NOTIFICATION_ID = 0
    }
}
