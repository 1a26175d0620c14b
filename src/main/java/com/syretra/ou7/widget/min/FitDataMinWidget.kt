/*
 * Keeps each small widget of this provider in step with its saved type and the login state.
 * Redraws go through onUpdate, which reads the type saved for each widget id in App.prefs, picks a
 * lowercased label and an icon, and hands them to updateMinWidget. Widgets with no saved type are
 * left untouched. Login and logout broadcasts redraw every id of this provider, and deletion or
 * restore keeps the per-id preference tied to the current ids.
 */
package com.syretra.ou7.widget.min

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.widget.Widget
import com.syretra.ou7.widget.deleteTitlePref
import com.syretra.ou7.widget.restoredTitlePref

class FitDataMinWidget : AppWidgetProvider() {
    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            // A saved string that is not the name of a Widget constant makes valueOf throw
            // IllegalArgumentException; any other Widget value falls into the empty else branch.
            App.prefs.getMinWidgetType(appWidgetId)?.let {
                when (Widget.valueOf(it)) {
                    Widget.MINSTEP -> {
                        // toLowerCase follows the device's default locale.
                        val step = context.getString(R.string.name_measurement_steps).toLowerCase()
                        updateMinWidget(step, R.drawable.ic_widget_step, context, appWidgetManager, appWidgetId)
                    }
                    Widget.MINKM -> {
                        val msg = context.getString(R.string.kilometers).toLowerCase()
                        updateMinWidget(msg, R.drawable.ic_statictic_km, context, appWidgetManager, appWidgetId)
                    }
                    Widget.MINKCALL -> {
                        val msg = context.getString(R.string.calories).toLowerCase()
                        updateMinWidget(msg, R.drawable.ic_statictic_kcal, context, appWidgetManager, appWidgetId)
                    }
                    Widget.MINACTIVETIME -> {
                        val msg = context.getString(R.string.active_time).toLowerCase()
                        updateMinWidget(msg, R.drawable.ic_statictic_active_time, context, appWidgetManager, appWidgetId)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            deleteTitlePref(appWidgetId)
        }
    }

    /**
     * Ids are paired by position, so the old id at index i moves to the new id at the same index;
     * a null newWidgetIds moves nothing.
     */
    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        oldWidgetIds?.let {
            for (i in it.indices) {
                newWidgetIds?.let { restoredTitlePref(oldWidgetIds[i], it[i]) }
            }
        }
        super.onRestored(context, oldWidgetIds, newWidgetIds)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // super runs first, so the standard widget broadcasts are still dispatched before the
        // custom actions below are checked.
        super.onReceive(context, intent)
        context?.let {
            when (intent!!.action) {
                "action_login_appwidget",
                "action_logout_appwidget" -> {
                    // Redraws every instance of this provider so each one swaps between the data
                    // block and the placeholder after the login state changes.
                    val componentName = ComponentName(context, FitDataMinWidget::class.java)
                    val appWidgetManager = AppWidgetManager.getInstance(it)
                    val ids = appWidgetManager.getAppWidgetIds(componentName)
                    onUpdate(it, appWidgetManager, ids)
                }
            }
        }
    }
}
