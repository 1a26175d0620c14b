/*
 * Fills the medium fitness widget with today's steps, calories and distance from
 * App.googleFitManager. Unlike the large widget, the LaunchActivity tap target is set before the
 * login check, so it applies in both states. When the user is logged in, the data block is shown
 * and a Fit read covers local midnight to now. The callback writes the three numbers and updates
 * the widget again.
 */
package com.syretra.ou7.widget.fit_data_medium

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.launch.LaunchActivity
import com.syretra.ou7.utils.createTextFromValue
import java.util.Calendar
import java.util.TimeZone

fun updateFitDataMediumWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    // Construct the RemoteViews object
    val views = RemoteViews(context.packageName, R.layout.widget_fit_data_medium)
    //intent to launch screen
    val intent = Intent(context, LaunchActivity::class.java)
    val pending = TaskStackBuilder.create(context).run {
        addNextIntentWithParentStack(intent)
        getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
    }
    // The same RemoteViews object is later reused by the callback, so this click target survives
    // the second push.
    views.setOnClickPendingIntent(R.id.to_main, pending)

    if (App.prefs.isLogged) {
        views.setViewVisibility(R.id.place_holder,View.GONE)
        views.setViewVisibility(R.id.data,View.VISIBLE)

        insertAndReadData(views, context, appWidgetManager, appWidgetId)
    } else {
        views.setViewVisibility(R.id.place_holder, View.VISIBLE)
        views.setViewVisibility(R.id.data, View.GONE)
    }

    appWidgetManager.updateAppWidget(appWidgetId, views)
}

/**
 * There is no login check here. updateFitDataMediumWidget calls this function only from its
 * logged-in branch.
 */
fun insertAndReadData(
    views: RemoteViews,
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    // The day window is taken in the device time zone with milliseconds left in startTime.
    val calendar = Calendar.getInstance(TimeZone.getDefault())

    val endTime = calendar.timeInMillis
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    val startTime = calendar.timeInMillis

    readHistoryData(startTime, endTime, context, views, appWidgetManager,appWidgetId)
}

private fun readHistoryData(
    startTime: Long,
    endTime: Long,
    context: Context,
    remoteViews: RemoteViews,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    readGoogleFitHistory(startTime, endTime, context, remoteViews,appWidgetManager,appWidgetId)
}

private fun readGoogleFitHistory(
    startTime: Long,
    endTime: Long,
    context: Context,
    remoteViews: RemoteViews,
    appWidgetManager: AppWidgetManager,
    appWidgetId:Int
) {
    App.googleFitManager.readGoogleFitWidget(
        startTime = startTime,
        endTime = endTime
    ) {
        // An empty result sets steps, calories and distance all to zero.
        val item = it.firstOrNull()

        val step = item?.step ?: 0
        remoteViews.setTextViewText(
            R.id.data_step,
            createTextFromValue(step)
        )

        val kcal = item?.kcal?.toInt() ?: 0
        remoteViews.setTextViewText(
            R.id.data_kcal,
            createTextFromValue(kcal)
        )

        val km = item?.km ?: 0f
        remoteViews.setTextViewText(
            R.id.data_km,
            createTextFromValue(km)
        )

        // This push carries the filled texts together with the click target set in
        // updateFitDataMediumWidget.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
    }
}
