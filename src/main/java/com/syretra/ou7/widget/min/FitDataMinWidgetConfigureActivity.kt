package com.syretra.ou7.widget.min

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.syretra.ou7.R
import com.syretra.ou7.widget.Widget
import com.syretra.ou7.widget.saveTitlePref

class FitDataMinWidgetConfigureActivity : Activity() {

    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private lateinit var steps: ImageView
    private lateinit var km: ImageView
    private lateinit var kcall: ImageView
    private lateinit var activeTime: ImageView

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED)

        setContentView(R.layout.widget_configure_min)

        steps = findViewById(R.id.steps)
        km = findViewById(R.id.km)
        kcall = findViewById(R.id.kcall)
        activeTime = findViewById(R.id.activetime)
        // These listeners can only fire after onCreate returns, so they read the appWidgetId taken
        // from the intent below, not the INVALID default.
        steps.setOnClickListener {
            // The type is saved before update runs because the Fit callback reads it back by
            // widget id.
            saveTitlePref(appWidgetId, Widget.MINSTEP.name)
            update(getString(R.string.step), R.drawable.ic_widget_step)
        }
        km.setOnClickListener {
            saveTitlePref(appWidgetId, Widget.MINKM.name)
            update(getString(R.string.km), R.drawable.ic_statictic_km)
        }
        kcall.setOnClickListener {
            saveTitlePref(appWidgetId, Widget.MINKCALL.name)
            update(getString(R.string.calories), R.drawable.ic_statictic_kcal)
        }
        activeTime.setOnClickListener {
            saveTitlePref(appWidgetId, Widget.MINACTIVETIME.name)
            update(getString(R.string.active_time), R.drawable.ic_statictic_active_time)
        }

        // Find the widget id from the intent.
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // With no valid id, no preference or update could target a widget. The host gets the
            // CANCELED result set above.
            finish()
        }
    }

    private fun update(widgetName: String, widgetImage: Int) {
        val context = this@FitDataMinWidgetConfigureActivity

        val widgetText = widgetName
        val widgetIconId = widgetImage

        // It is the responsibility of the configuration activity to update the app widget
        val appWidgetManager = AppWidgetManager.getInstance(context)
        updateMinWidget(widgetText, widgetIconId, context, appWidgetManager, appWidgetId)

        // Make sure we pass back the original appWidgetId
        val resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, resultValue)
        // Any tile click ends the activity with RESULT_OK, so only one type is ever chosen per
        // widget.
        finish()
    }
}
