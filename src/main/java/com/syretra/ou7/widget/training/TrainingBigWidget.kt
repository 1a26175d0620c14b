/*
 * Draws the large training widget: a to_main target plus four buttons, each meant to start one
 * training type in MainActivity. Every PendingIntent is built through TaskStackBuilder, so the
 * opened activity gets its declared parent stack. When the stored login flag is off, every button
 * falls back to the same LaunchActivity intent that to_main uses. The function renders one widget
 * id per call, and it must run again for the buttons to follow a change in login state.
 */
package com.syretra.ou7.widget.training

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.launch.LaunchActivity
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.widget.training_medium.createIntentActionToTrainingMidWidget

internal fun updateTrainingWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    // Construct the RemoteViews object
    val views = RemoteViews(context.packageName, R.layout.widget_training_big)
    // to_main opens LaunchActivity in both login states.
    val firstResultIntent = Intent(context, LaunchActivity::class.java)
    val firstSelectInfo = TaskStackBuilder
        .create(context)
        .addNextIntentWithParentStack(firstResultIntent!!)
        .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
    views.setOnClickPendingIntent(R.id.to_main, firstSelectInfo)
    if (App.prefs.isLogged) {
        val runIntent = Intent(context, MainActivity::class.java).apply {
            // The action is the JSON built by createIntentActionToTrainingMidWidget from the type
            // and the widget id. All four PendingIntents share request code 0, so only their
            // differing actions keep them apart. With equal actions, FLAG_UPDATE_CURRENT would
            // fold them into one and the last extras would win.
            action = createIntentActionToTrainingMidWidget(1, appWidgetId)
            // extra_type repeats the type code that is also carried inside the action.
            putExtra("extra_type", 1)
        }
        val runSelectInfo = TaskStackBuilder
            .create(context)
            .addNextIntentWithParentStack(runIntent!!)
            .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

        val runTrackIntent = Intent(context, MainActivity::class.java).apply {
            action = createIntentActionToTrainingMidWidget(4, appWidgetId)
            putExtra("extra_type", 4)
        }
        val runTrackSelectInfo = TaskStackBuilder
            .create(context)
            .addNextIntentWithParentStack(runTrackIntent!!)
            .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

        val walkingIntent = Intent(context, MainActivity::class.java).apply {
            action = createIntentActionToTrainingMidWidget(2, appWidgetId)
            putExtra("extra_type", 2)
        }
        val walkingSelectInfo = TaskStackBuilder
            .create(context)
            .addNextIntentWithParentStack(walkingIntent!!)
            .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

        val walkingTrackIntent = Intent(context, MainActivity::class.java).apply {
            action = createIntentActionToTrainingMidWidget(5, appWidgetId)
            putExtra("extra_type", 5)
        }
        val walkingTrackSelectInfo = TaskStackBuilder
            .create(context)
            .addNextIntentWithParentStack(walkingTrackIntent!!)
            .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

        // Codes per button are run 1, run_track 4, walking 2 and walking_track 5, the same codes
        // that TrainingMediumWidget maps.
        views.setOnClickPendingIntent(R.id.run, runSelectInfo)
        views.setOnClickPendingIntent(R.id.run_track, runTrackSelectInfo)
        views.setOnClickPendingIntent(R.id.walking, walkingSelectInfo)
        views.setOnClickPendingIntent(R.id.walking_track, walkingTrackSelectInfo)

    } else {
        views.setOnClickPendingIntent(R.id.run, firstSelectInfo)
        views.setOnClickPendingIntent(R.id.run_track, firstSelectInfo)
        views.setOnClickPendingIntent(R.id.walking, firstSelectInfo)
        views.setOnClickPendingIntent(R.id.walking_track, firstSelectInfo)
    }
    appWidgetManager.updateAppWidget(appWidgetId, views)
}
