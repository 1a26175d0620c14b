/*
 * Keeps medium training widgets drawn from a per-widget training type stored in App.prefs.
 * onUpdate reads that type for each id and hands the matching label and icon to
 * updateTrainingMinWidget; the configure activity draws the first frame after saving the type.
 * onDeleted and onRestored keep the stored types in step with the widget ids the host reports.
 * onReceive redraws every instance when a login or logout broadcast arrives, so the tap target
 * follows the login state.
 */
package com.syretra.ou7.widget.training_medium

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.widget.deleteTrainingTypePref
import com.syretra.ou7.widget.restoredTrainingTypePref

class TrainingMediumWidget : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            // The codes are 1 run, 4 run track, 2 walking and 5 walking track. Any other value
            // matches no branch, and that widget is not redrawn in this pass.
            when (App.prefs.getWidgetTrainingType(appWidgetId)) {
                1 -> context.getString(R.string.run).also {
                    updateTrainingMinWidget(
                        type = 1,
                        name = it,
                        imageRId = R.drawable.ic_run_color,
                        context = context,
                        appWidgetManager = appWidgetManager,
                        appWidgetId = appWidgetId
                    )
                }
                4 -> context.getString(R.string.run_track).also {
                    updateTrainingMinWidget(
                        type = 4,
                        name = it,
                        imageRId = R.drawable.ic_run_track_color,
                        context = context,
                        appWidgetManager = appWidgetManager,
                        appWidgetId = appWidgetId
                    )
                }
                2 -> context.getString(R.string.walking).also {
                    updateTrainingMinWidget(
                        type = 2,
                        name = it,
                        imageRId = R.drawable.ic_walking_color,
                        context = context,
                        appWidgetManager = appWidgetManager,
                        appWidgetId = appWidgetId
                    )
                }
                5 -> context.getString(R.string.walking_track).also {
                    updateTrainingMinWidget(
                        type = 5,
                        name = it,
                        imageRId = R.drawable.ic_walking_track_color,
                        context = context,
                        appWidgetManager = appWidgetManager,
                        appWidgetId = appWidgetId
                    )
                }
            }
        }
    }

    override fun onEnabled(context: Context) {
    }

    override fun onDisabled(context: Context) {
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // Each removed id gets its own call to deleteTrainingTypePref.
        for (appWidgetId in appWidgetIds)
            deleteTrainingTypePref(appWidgetId)
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        if (oldWidgetIds != null && newWidgetIds != null) {
            // Old and new ids are paired by index, so newWidgetIds must be at least as long as
            // oldWidgetIds, or the loop throws ArrayIndexOutOfBoundsException. Example: old [12,
            // 13] with new [40, 41] moves 12 to 40 and 13 to 41.
            for (u in oldWidgetIds.indices) {
                restoredTrainingTypePref(oldWidgetIds[u], newWidgetIds[u])
            }
        }
        super.onRestored(context, oldWidgetIds, newWidgetIds)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The base call routes the standard widget broadcasts to onUpdate, onDeleted and
        // onRestored before the custom actions are checked here.
        super.onReceive(context, intent)
        // A null context skips the whole block, and an intent without an action is ignored.
        context?.also { mContext ->
            intent!!.action?.also { mAction ->
                when (mAction) {
                    "action_login_appwidget", "action_logout_appwidget" -> {
                        // Login and logout take the same path: fetch every id bound to this
                        // provider and rerun onUpdate, which rereads the login flag for each
                        // widget.
                        val thisAppWidget = ComponentName(mContext, TrainingMediumWidget::class.java)
                        // The login state changed, so refresh all widgets
                        val appWidgetManager = AppWidgetManager.getInstance(mContext)
                        // retrieve widget id .
                        val appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget)
                        this.onUpdate(mContext, appWidgetManager, appWidgetIds)
                    }
                }
            }
        }

    }
}
