/*
 * Builds the small music widget's views and points its one tap target at a screen picked by the
 * stored login flag. MusicMinWidget passes updateAppWidget to its LoginRedrawnWidget base. Each
 * call rebuilds the RemoteViews from nothing and pushes them for a single widget id.
 */
package com.syretra.ou7.widget.music

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.launch.LaunchActivity
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.widget.LoginRedrawnWidget

class MusicMinWidget : LoginRedrawnWidget(::updateAppWidget)

internal fun updateAppWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    // Construct the RemoteViews object
    val views = RemoteViews(context.packageName, R.layout.widget_music_min)
    /**
     * The login flag is read at draw time, so the tap target only changes when this function runs
     * again.
     */
    if (App.prefs.isLogged) {
        val mIntent = Intent(context, MainActivity::class.java).apply {
            action = "open_widget_music"
        }
        views.setOnClickPendingIntent(
            R.id.to_main,
            PendingIntent.getActivities(context, 0, arrayOf(mIntent), PendingIntent.FLAG_UPDATE_CURRENT)
        )
    } else {
        val mIntent = Intent(context, LaunchActivity::class.java)
        views.setOnClickPendingIntent(
            R.id.to_main,
            PendingIntent.getActivities(context, 0, arrayOf(mIntent), PendingIntent.FLAG_UPDATE_CURRENT)
        )
    }
    appWidgetManager.updateAppWidget(appWidgetId, views)
}
