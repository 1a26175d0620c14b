/*
 * Draws the small widget and fills it with today's figure for its chosen type. updateMinWidget
 * builds the RemoteViews and makes a tap open LaunchActivity. When logged out it shows the
 * placeholder; when logged in it starts a read from today's midnight to now. Either way it pushes
 * the views at once. The read ends in a callback from App.googleFitManager that writes the value
 * into the same RemoteViews and pushes them a second time.
 */
package com.syretra.ou7.widget.min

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
import com.syretra.ou7.utils.createTextFromTime
import com.syretra.ou7.utils.createTextFromValue
import com.syretra.ou7.widget.Widget
import java.util.Calendar

fun updateMinWidget(
    name: String, imageRId: Int, context: Context,
    appWidgetManager: AppWidgetManager, appWidgetId: Int
) {
    // Construct the RemoteViews object
    val views = RemoteViews(context.packageName, R.layout.widget_fit_data_min)

    views.setTextViewText(R.id.name, name)
    views.setTextViewText(R.id.name2, name)
    views.setImageViewResource(R.id.image, imageRId)
    views.setImageViewResource(R.id.image2, imageRId)

    val intent = Intent(context, LaunchActivity::class.java)

    // The PendingIntent opens LaunchActivity on top of its parent stack; request code 0 with the
    // same intent gives every widget id one shared PendingIntent, and FLAG_UPDATE_CURRENT
    // refreshes it.
    TaskStackBuilder.create(context).run {
        addNextIntentWithParentStack(intent)
        views.setOnClickPendingIntent(R.id.to_main, getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT))
    }

    when {
        // The data block is pushed right away with whatever the data view already holds, and the
        // callback below replaces it.
        App.prefs.isLogged -> {
            views.setViewVisibility(R.id.main_data, View.VISIBLE)
            views.setViewVisibility(R.id.main_place_holder, View.GONE)
            insertAndReadData(
                name,
                imageRId,
                views,
                context,
                appWidgetManager,
                appWidgetId
            )
        }
        else -> {
            views.setViewVisibility(R.id.main_data, View.GONE)
            views.setViewVisibility(R.id.main_place_holder, View.VISIBLE)
        }
    }

    // Instruct the widget manager to update the widget
    appWidgetManager.updateAppWidget(appWidgetId, views)
}

fun insertAndReadData(
    name: String, imageRId: Int, views: RemoteViews, context: Context,
    appWidgetManager: AppWidgetManager, appWidgetId: Int
) {
    // Start of today is computed in the device zone. Milliseconds are left as they are.
    val calendar = Calendar.getInstance()
    // startTime holds the current time and endTime holds today's midnight; the call below passes
    // them in swapped order, so the read runs from midnight to now, e.g. 00:00:00.250 to
    // 14:30:15.250.
    val startTime = calendar.timeInMillis
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    val endTime = calendar.timeInMillis
    readHistoryData(name, imageRId, endTime, startTime, context, views, appWidgetManager, appWidgetId)
}

private fun readHistoryData(
    name: String, imageRId: Int, startTime: Long, endTime: Long,
    context: Context, views: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetId: Int
) {
    readGoogleFitHistory(
        name, imageRId, startTime, endTime, context, views, appWidgetManager, appWidgetId)
}

private fun readGoogleFitHistory(
    name: String, imageRId: Int, startTime: Long, endTime: Long,
    context: Context, views: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetId: Int
) {
    // The callback changes the RemoteViews already pushed and reads the widget type again, so a
    // type changed in between decides what is shown; only period's first entry counts, and an
    // empty result shows 0.
    App.googleFitManager.readGoogleFitWidget(startTime, endTime) { period ->
        App.prefs.getMinWidgetType(appWidgetId)?.let {
            when (Widget.valueOf(it)) {
                Widget.MINSTEP -> {
                    period.firstOrNull().let {
                        val value = it?.step ?: 0
                        views.setTextViewText(R.id.data, createTextFromValue(value))
                        views.setTextViewText(R.id.name, name)
                        views.setImageViewResource(R.id.image, imageRId)
                    }
                }
                Widget.MINKM -> {
                    period.firstOrNull().let {
                        val value = it?.km ?: 0f
                        views.setTextViewText(R.id.data, createTextFromValue(value))
                        views.setTextViewText(R.id.name, name)
                        views.setImageViewResource(R.id.image, imageRId)
                    }
                }
                Widget.MINKCALL -> {
                    period.firstOrNull().let {
                        // toInt truncates, so 812.9 shows as 812.
                        val value = it?.kcal?.toInt() ?: 0
                        views.setTextViewText(R.id.data, createTextFromValue(value))
                        views.setTextViewText(R.id.name, name)
                        views.setImageViewResource(R.id.image, imageRId)
                    }
                }
                Widget.MINACTIVETIME -> {
                    period.firstOrNull().let {
                        // The time is an integral value, so dividing by 60 truncates before
                        // formatting: 150 becomes 2.
                        val value = (it?.time ?: 0)/60
                        views.setTextViewText(R.id.data, createTextFromTime(value))
                        views.setTextViewText(R.id.name, name)
                        views.setImageViewResource(R.id.image, imageRId)
                    }
                }
                else -> {
                }
            }
        }

        // These run whatever the stored type is, so the data block shows each time a read returns,
        // even after a later logout.
        views.setViewVisibility(R.id.main_data, View.VISIBLE)
        views.setViewVisibility(R.id.main_place_holder, View.GONE)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}
