/*
 * Lets the user pick the goal of a custom training before it starts, with the choices held in
 * CustomTypeChooserViewModel. onCreate reads the type, has the view model create the training
 * item, wires the buttons in bind and shows the current goal. The tracking dialog reports back
 * through onTypeChoosed, which stores the tracking and redraws the goal. Plus and minus change the
 * target through the view model and show the text it returns. Both the start button and a
 * connected strap end in openCustomTraining, which passes the item on and closes this screen.
 */
package com.syretra.ou7.screen.training.custom.chooser

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.syretra.ou7.R
import com.syretra.ou7.models.training.CustomTrainingDevice
import com.syretra.ou7.models.training.CustomTrainingTracking
import com.syretra.ou7.screen.base.BaseActivityWithPlayerViewModel
import com.syretra.ou7.screen.training.custom.chooser.polar.PolarChooserDialog
import com.syretra.ou7.screen.training.custom.training.CustomTrainingActivity

/**
 * Sets up a new custom training of "extra_type": the goal (tracking and target) and, optionally, a
 * heart-rate strap. Start opens CustomTrainingActivity with the item as JSON under
 * "extra_training" and passes "extra_latitude"/"extra_longitude" on.
 */
class CustomTypeChooserActivity : BaseActivityWithPlayerViewModel<CustomTypeChooserViewModel>(),
    CustomTypeChooserListener {

    override lateinit var viewModel: CustomTypeChooserViewModel

    private var trackingTitle: TextView? = null
    private var tracking: TextView? = null
    private var value: TextView? = null
    private var valueName: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_custom_type_chooser)
        // The view model is assigned before super.onCreate, as in the other player-view-model
        // screens.
        viewModel = ViewModelProvider(this).get(CustomTypeChooserViewModel::class.java)
        super.onCreate(savedInstanceState)
        // The type defaults to 1 without the extra. createCustomTrainingItem runs on every
        // onCreate, including after a configuration change.
        viewModel.type = intent.getIntExtra("extra_type", 1)
        viewModel.createCustomTrainingItem(viewModel.type)
        // bind must come first, because displayTracking writes into the views that bind looks up.
        bind()
        displayTracking()
    }

    private fun bind() {
        findViewById<View>(R.id.back)?.setOnClickListener { finish() }
        // The background and circle images are set only when the view model has one for this type.
        findViewById<ImageView>(R.id.background)?.let { image ->
            viewModel.getImageBgType()?.let { image.setImageResource(it) }
        }
        findViewById<ImageView>(R.id.image)?.let { image ->
            viewModel.getImageCircleByType()?.let { image.setImageResource(it) }
        }
        findViewById<TextView>(R.id.name)?.setText(viewModel.getShortNameByType())

        trackingTitle = findViewById(R.id.tracking_title)
        tracking = findViewById(R.id.tracking)
        value = findViewById(R.id.value)
        valueName = findViewById(R.id.value_name)

        tracking?.setOnClickListener {
            // This activity is passed as the dialog's listener, so the choice comes back through
            // onTypeChoosed.
            CustomTypeChooserDialog.getInstance(this, viewModel.type)
                .show(supportFragmentManager, "CustomTypeChooserDialog")
        }
        // The shown target is whatever text the view model returns after the step.
        findViewById<View>(R.id.plus)?.setOnClickListener { value?.text = viewModel.valuePlusString() }
        findViewById<View>(R.id.minus)?.setOnClickListener { value?.text = viewModel.valueMinusString() }
        findViewById<View>(R.id.start)?.setOnClickListener { openCustomTraining() }
        findViewById<View>(R.id.polar)?.setOnClickListener {
            // Once a strap connects, it is stored on the training item and the training starts at
            // once, without a tap on start.
            PolarChooserDialog.getInstance(onConnected = { polarDevice ->
                viewModel.setDevice(CustomTrainingDevice.POLAR, polarDevice, 3)
                openCustomTraining()
            }).show(supportFragmentManager, "PolarChooserDialog")
        }
    }

    /**
     * Shows the goal of the current tracking. The target is reset to that tracking's default.
     */
    private fun displayTracking() {
        // A missing title or name resource gives empty text rather than leaving the old text in
        // place.
        trackingTitle?.text = viewModel.getTrackingTitleByType()?.let { getString(it) } ?: ""
        tracking?.text = viewModel.getTrackingNameByType()?.let { getString(it) } ?: ""
        value?.text = viewModel.getMaxValueByType()
        valueName?.setText(viewModel.getValueNameByType())
    }

    /**
     * Receives the tracking chosen in the dialog, stores it and redraws the goal.
     */
    override fun onTypeChoosed(tracking: CustomTrainingTracking) {
        viewModel.setTracking(tracking)
        displayTracking()
    }

    private fun openCustomTraining() {
        startActivity(Intent(this, CustomTrainingActivity::class.java).apply {
            putExtra("extra_training", viewModel.getTrainingJson())
            // The coordinates default to 0.0 when this screen received none, and are passed on as
            // doubles either way.
            putExtra("extra_latitude", intent.getDoubleExtra("extra_latitude", 0.0))
            putExtra("extra_longitude", intent.getDoubleExtra("extra_longitude", 0.0))
        })
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        // Finishing here means back from the training does not return to this screen.
        finish()
    }
}
