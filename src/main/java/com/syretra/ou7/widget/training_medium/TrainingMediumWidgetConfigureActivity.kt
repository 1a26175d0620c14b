/*
 * Lets the user choose which training type a newly placed medium widget shows. onCreate reads the
 * widget id from the launch intent and wires four images. A tap saves that type for the id, draws
 * the widget once through updateTrainingMinWidget and returns RESULT_OK with the id, which ends
 * configuration.
 */
package com.syretra.ou7.widget.training_medium

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import com.syretra.ou7.R
import com.syretra.ou7.widget.saveTrainingTypePref

class TrainingMediumWidgetConfigureActivity : Activity() {
    private lateinit var run: ImageView
    private lateinit var runTrack: ImageView
    private lateinit var walking: ImageView
    private lateinit var walkingTrack: ImageView
    /**
     * Stays INVALID_APPWIDGET_ID unless the launch extras carry an id. The click handlers read it
     * only when tapped, after onCreate has set it.
     */
    private var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID
    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        // Set first, so leaving by back or finish before a choice reports cancel and the host
        // discards the new widget.
        setResult(RESULT_CANCELED)
        setContentView(R.layout.widget_configure_training_min)
        run = findViewById(R.id.run)
        runTrack = findViewById(R.id.run_track)
        walking = findViewById(R.id.walking)
        walkingTrack = findViewById(R.id.walking_track)
        run.setOnClickListener {
            saveTrainingTypePref(appWidgetId, 1)
            update(
                1,
                getString(R.string.run),
                R.drawable.ic_run_color
            )
        }
        runTrack.setOnClickListener {
            saveTrainingTypePref(appWidgetId, 4)
            update(
                4,
                getString(R.string.run_track),
                R.drawable.ic_run_track_color
            )
        }
        walking.setOnClickListener {
            saveTrainingTypePref(appWidgetId, 2)
            update(
                2,
                getString(R.string.walking),
                R.drawable.ic_walking_color
            )
        }
        walkingTrack.setOnClickListener {
            saveTrainingTypePref(appWidgetId, 5)
            update(
                5,
                getString(R.string.walking_track),
                R.drawable.ic_walking_track_color
            )
        }
        // Find the widget id from the intent.
        intent.extras?.also {
            appWidgetId = it.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }
        // Without a real id there is nothing to configure, so the activity closes with the cancel
        // result already set.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            finish()
    }

    private fun update(type: Int, widgetName: String, widgetImage: Int) {
        // get the appwidget manager instance
        val appWidgetManager = AppWidgetManager.getInstance(this)
        // show the widget
        updateTrainingMinWidget(type, widgetName, widgetImage, this, appWidgetManager, appWidgetId)
        // finish the widget config
        Intent().apply {
            // The result carries the same id the host passed in.
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }.also {
            setResult(RESULT_OK, it)
            finish()
        }
    }
}
