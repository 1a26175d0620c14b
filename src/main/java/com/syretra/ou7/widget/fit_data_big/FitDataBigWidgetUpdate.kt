/*
 * Fills the large fitness widget. When the user is logged in, it shows the data block and asks
 * App.googleFitManager for totals from local midnight to now. Otherwise it shows a placeholder
 * that opens LaunchActivity when tapped. updateFitDataBigWidget pushes the views to the widget
 * right away. The Fit callback then writes distance, steps, calories and active time into the same
 * RemoteViews and pushes them a second time. insertAndReadData and the two private readers only
 * pass their arguments down this chain.
 */
package com.syretra.ou7.widget.fit_data_big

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
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.utils.createTextFromTime
import com.syretra.ou7.utils.createTextFromValue
import java.util.Calendar

fun updateFitDataBigWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    // Construct the RemoteViews object
    val views = RemoteViews(context.packageName, R.layout.widget_fit_data_big)

    if (App.prefs.isLogged) {
        views.setViewVisibility(R.id.place_holder,View.GONE)
        views.setViewVisibility(R.id.data,View.VISIBLE)

        // The data block is shown first with the layout's default texts, because the Fit values
        // arrive later through the callback.
        insertAndReadData(views, context, appWidgetManager, appWidgetId)
    } else {
        //intent to launch screen
        val intent = Intent(context, LaunchActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT means all instances of this widget share one
        // PendingIntent, and the latest call overwrites it.
        val pending = TaskStackBuilder.create(context).run {
            addNextIntentWithParentStack(intent)
            getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        views.setOnClickPendingIntent(R.id.to_main, pending)

        views.setViewVisibility(R.id.place_holder, View.VISIBLE)
        views.setViewVisibility(R.id.data, View.GONE)
    }

    appWidgetManager.updateAppWidget(appWidgetId, views)
}

fun insertAndReadData(
    views: RemoteViews,
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    // The day window is taken in the device zone.
    val calendar = Calendar.getInstance()

    val endTime = calendar.timeInMillis
    // Milliseconds are not reset. At 14:30:12.345 local time, endTime is that instant and startTime
    // is 00:00:00.345 of the same day.
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    val startTime = calendar.timeInMillis

    // insertAndReadData is public, so it checks the login again rather than relying on
    // updateFitDataBigWidget's branch.
    if (App.prefs.isLogged) {
        readHistoryData(startTime, endTime, context, views, appWidgetManager, appWidgetId)
    }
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
    appWidgetId: Int
) {
    App.googleFitManager.readGoogleFitWidget(
        startTime = startTime,
        endTime = endTime
    ) {
        // The tap target for the data state is set only inside the callback, so until Fit answers,
        // tapping the data block does nothing set here.
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("navigation_type_push", "training")
        }

        val pending = TaskStackBuilder.create(context).run {
            addNextIntentWithParentStack(intent)
            getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        remoteViews.setOnClickPendingIntent(R.id.to_main, pending)

        // Only the first returned entry is used, and an empty list shows zero in every field.
        val item = it.firstOrNull()

        val km = item?.km ?: 0f
        remoteViews.setTextViewText(
            R.id.data_km,
            createTextFromValue(km)
        )
        val step = item?.step ?: 0
        remoteViews.setTextViewText(
            R.id.data_step,
            createTextFromValue(step)
        )
        // A missing item or a missing kcal value falls back to 0; otherwise the value is converted
        // to Int before formatting.
        val kcal = item?.kcal?.toInt() ?: 0
        remoteViews.setTextViewText(
            R.id.data_kcal,
            createTextFromValue(kcal)
        )
        val activeTime = item?.time ?: 0
        remoteViews.setTextViewText(
            R.id.data_active_time,
            createTextFromTime(activeTime / 60)
        )

        // This second push replaces the views sent by updateFitDataBigWidget, now with the numbers
        // and the MainActivity click target.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
    }
}
