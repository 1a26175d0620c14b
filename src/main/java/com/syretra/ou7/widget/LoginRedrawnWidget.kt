package com.syretra.ou7.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent

/**
 * A widget provider that draws each placed instance with [update]. Login state decides what the
 * widgets show, so the login and logout broadcasts redraw every instance.
 */
abstract class LoginRedrawnWidget(
    private val update: (Context, AppWidgetManager, Int) -> Unit
) : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            update(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        context?.let {
            when (intent?.action) {
                "action_login_appwidget", "action_logout_appwidget" -> {
                    val appWidgetManager = AppWidgetManager.getInstance(it)
                    onUpdate(it, appWidgetManager, appWidgetManager.getAppWidgetIds(ComponentName(it, javaClass)))
                }
            }
        }
    }
}
