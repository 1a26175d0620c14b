/*
 * Draws one medium training widget and encodes the tap action it sends. updateTrainingMinWidget
 * sets the label, icon and tap target. createIntentActionToTrainingMidWidget packs the type and
 * widget id as JSON into an Intent action, and getTrainingMidWidgetTypeFromAction parses such an
 * action back.
 */
package com.syretra.ou7.widget.training_medium

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.widget.TrainingTypeWidget
import com.syretra.ou7.screen.launch.LaunchActivity
import com.syretra.ou7.screen.main.MainActivity

internal fun updateTrainingMinWidget(
    type: Int,
    name: String,
    imageRId: Int,
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    // Construct the RemoteViews object
    val views = RemoteViews(context.packageName, R.layout.widget_training_medium)
    if (App.prefs.isLogged) {
        val mIntent = Intent(context, MainActivity::class.java).apply {
            // The per-type, per-widget action keeps each instance's PendingIntent distinct, even
            // though all of them use request code 0.
            action = createIntentActionToTrainingMidWidget(type, appWidgetId)
        }
        views.setOnClickPendingIntent(
            R.id.to_main,
            PendingIntent.getActivities(context, 0, arrayOf(mIntent), PendingIntent.FLAG_UPDATE_CURRENT)
        )
    } else {
        val mIntent = Intent(context, LaunchActivity::class.java)
        // When logged out, the tap opens LaunchActivity together with its parent stack.
        val selectInfo = TaskStackBuilder
            .create(context)
            .addNextIntentWithParentStack(mIntent!!)
            .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        views.setOnClickPendingIntent(R.id.to_main, selectInfo)
    }
    // set text
    views.setTextViewText(R.id.name, name)
    //set image
    views.setImageViewResource(R.id.image, imageRId)
    appWidgetManager.updateAppWidget(appWidgetId, views!!)
}

/**
 * For type 4 on widget 17, the string is Gson's JSON for a TrainingTypeWidget holding action
 * "open_widget_training", type 4 and appWidgetId 17.
 */
fun createIntentActionToTrainingMidWidget(type: Int, appWidgetId: Int): String {
    return Gson().toJson(
        TrainingTypeWidget(
            action = "open_widget_training",
            type = type,
            appWidgetId = appWidgetId
        )
    )
}

fun getTrainingMidWidgetTypeFromAction(action: String): TrainingTypeWidget {
    // Gson throws JsonSyntaxException when the action is not valid JSON.
    return Gson().fromJson(action, TrainingTypeWidget::class.java)
}
