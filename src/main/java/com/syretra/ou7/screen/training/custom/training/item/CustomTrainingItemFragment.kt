/*
 * Runs the screen for one custom training session. It takes the CustomTrainingViewModel from the
 * host activity, observes that model's LiveData to redraw only the parts of the screen that
 * changed, and turns play, pause, map and complete clicks into view model calls and container
 * switches. The playPressed and pausePressed flags are shared between the click handlers and an
 * observer, so a repeated click does not start or pause the session twice. bind must assign
 * viewModel before any display method runs, because every display method reads it.
 */
package com.syretra.ou7.screen.training.custom.training.item

import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.syretra.ou7.R
import com.syretra.ou7.models.training.CustomTrainingTracking
import com.syretra.ou7.screen.training.custom.training.CustomTrainingActivity
import com.syretra.ou7.screen.training.custom.training.CustomTrainingViewModel
import com.syretra.ou7.utils.addImageToView

class CustomTrainingItemFragment : BaseCustomTrainingItemFragment() {

    /**
     * Assigned in bind from the activity's ViewModelProvider, so the activity and its other
     * fragments get the same instance.
     */
    override lateinit var viewModel: CustomTrainingViewModel
    override fun getLayoutId(): Int = R.layout.fragment_custom_training

    companion object {
        fun newInstance() = CustomTrainingItemFragment()
    }

    override fun bind() {
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // never touch the view fields that onDestroyView sets to null.
        activity?.let { ctx ->
            viewModel = ViewModelProvider(ctx).get(CustomTrainingViewModel::class.java).apply {
                // The emitted value is ignored; any emission redraws both the static layout and
                // all current values.
                displayTraining.observe(viewLifecycleOwner) {
                    displayTraining()
                    displayTrainingData()
                }
                // These update flags are Booleans, and only true triggers a redraw, so posting
                // false does nothing.
                updateTrainingData.observe(viewLifecycleOwner) { result ->
                    if (result) {
                        displayTrainingData()
                    }
                }
                updateTrainingTime.observe(viewLifecycleOwner) { result ->
                    if (result) {
                        displayTrainingTime()
                    }
                }
                updateHeartRateData.observe(viewLifecycleOwner) { result ->
                    if (result) {
                        displayHeartRateItemData()
                    }
                }
                // A null progress value is skipped, so the bar keeps its last position.
                updateSeekBar.observe(viewLifecycleOwner, {
                    if (it != null) {
                        seekBar?.progress = it
                    }
                })
                onCompleted.observe(viewLifecycleOwner) { result ->
                    if (result) displayCompletedState()
                }
                // Any internet error enables complete again, so the completion request can be
                // retried.
                getInternetError().observe(viewLifecycleOwner) {
                    complete?.isEnabled = true
                }
                // Null means no completion progress to show: the bar is hidden and playPressed is
                // cleared, so the next play click runs its full start branch. A value such as 40
                // shows the bar at 40.
                onCompleteButtonProgress.observe(viewLifecycleOwner, {
                    if (it == null) {
                        playPressed = false
                        completeProgress?.visibility = View.GONE
                    } else {
                        completeProgress?.visibility = View.VISIBLE
                        completeProgress?.progress = it
                    }
                })
            }
            super.bind()
        }

        // These run after the let block and read viewModel; the first values come from
        // viewModel.getData(), not customTrainingData.
        displayTraining()
        displayFirstTrainingData()
    }

    /**
     * Clearing pausePressed and trainingPaused means the next pause click after returning from the
     * map runs its full pause branch.
     */
    override fun onClickMap() {
        openCustomTrainingMap()

        pausePressed = false
        viewModel.trainingPaused = false
    }

    /**
     * trainingPaused is cleared on every click, but the location update, container switch and
     * trainingPlay run only on the first click after a pause or a reset.
     */
    override fun onClickPlay() {
        viewModel.trainingPaused = false

        if (!playPressed) {
            (activity as CustomTrainingActivity).updateLocationService()
            Log.e("CUSTOMTRRRRRRR","play presed")
            inTrainingContainer?.visibility = View.VISIBLE
            inPauseContainer?.visibility = View.GONE
            inPauseBlackView?.visibility = View.GONE
            Log.e("CUSTOMTRRRRRRR","inPauseContainer Gone")
            music2?.isEnabled = true
            viewModel.trainingPlay()
            viewModel.stopProgress()
        }
        playPressed = true
        pausePressed = false

        // Complete stays disabled while the session runs; onClickPause enables it again.
        complete?.isEnabled = false
    }

    /**
     * Mirrors onClickPlay: pausePressed stops a second pause click from pausing again, and
     * playPressed is cleared so the next play click restarts the session.
     */
    override fun onClickPause() {
        viewModel.trainingPaused = true
        if (!pausePressed) {
            (activity as CustomTrainingActivity).updateLocationService()
            inPauseBlackView?.visibility = View.VISIBLE
            inPauseContainer?.visibility = View.VISIBLE
            inTrainingContainer?.visibility = View.GONE
            viewModel.trainingPause()
            // onStopClick is set to true here and back to false in onResume.
            viewModel.onStopClick.value = true
        }
        pausePressed = true
        playPressed = false

        complete?.isEnabled = true
    }

    override fun onClickComplete() {
        // If an extra is missing the value is 0.0; if there is no activity both values are null
        // and are passed on as null.
        val latitude = activity?.intent?.let {
            it.getDoubleExtra("extra_latitude", 0.0)
        }
        val longitude = activity?.intent?.let {
            it.getDoubleExtra("extra_longitude", 0.0)
        }

        Log.e("CUSTOMTRRRRRRR","complete presed")
        viewModel.onCompleteClick(latitude, longitude)
    }

    /**
     * Swaps the target line for the cup and title and writes "value name". With no item, name
     * resolves empty_string and value is "", so the text is a single space.
     */
    private fun displayCompletedState() {
        toTarget?.visibility = View.GONE
        targetCup?.visibility = View.VISIBLE
        target?.visibility = View.VISIBLE
        targetTitle?.visibility = View.VISIBLE
        targetImage?.visibility = View.GONE
        val name = getString(viewModel.customTrainingItem?.getValueNameByTracking() ?: R.string.empty_string)
        val value = viewModel.customTrainingItem?.getTargetByTrackingString() ?: ""

        target?.text = "$value $name"
    }

    private fun openCustomTrainingMap() {
        (activity as? CustomTrainingActivity)?.openCustomTrainingMap()
    }


    private fun displayTraining() {
        // The start container stays as it is until a training item exists.
        if (viewModel.customTrainingItem != null) {
            startContainer?.visibility = View.GONE
        }
        viewModel.customTrainingItem?.getTrackingNamePlusMeasurement()?.let {
            valueTitle?.setText(resources.getString(it))
        }
        // Platform 3 is shown with the Polar icon, platform 1 with the phone icon
        when (viewModel.customTrainingItem?.platform) {
            3 -> {
                device?.setImageDrawable(
                    activity?.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.ic_polar
                        )
                    }
                )
            }
            1 -> {
                device?.setImageDrawable(
                    activity?.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.ic_phone
                        )
                    }
                )
            }
        }
        // The target label checks customTrainingData.tracking, while targetImage and seekBar check
        // customTrainingItem.getTrackingEnum(). For a target of 10 with a km name, the label reads
        // "Target: 10 km".
        if (viewModel.customTrainingData?.tracking == CustomTrainingTracking.WITHOUT_PURPOSE) {
            toTarget?.visibility = View.GONE
        } else {
            val name = getString(viewModel.customTrainingItem?.getValueNameByTracking() ?: R.string.empty_string)
            val value = viewModel.customTrainingItem?.getTargetByTrackingString() ?: ""
            toTarget?.text = "${getString(R.string.target)}: $value $name"
        }
        targetImage
            ?.visibility =
            if (viewModel.customTrainingItem?.getTrackingEnum() == CustomTrainingTracking.WITHOUT_PURPOSE) View.INVISIBLE else View.VISIBLE
        bgImage?.let {
            addImageToView(
                viewModel.customTrainingItem?.getImageBgType(),
                it
            )
        }
        // The bar's max is the item's target, or 0 with no item; progress is the current main
        // value on the same scale.
        seekBar?.max = viewModel.customTrainingItem?.getTargetForProgress() ?: 0
        seekBar?.progress = viewModel.customTrainingData.getMainValueForProgress()
        // The thumb drawable follows the item's circle colour type; with no context the thumb is
        // set to null.
        viewModel.customTrainingItem?.getImageCircleColorType()?.let { type ->
            seekBar?.thumb =
                context?.let { ctx ->
                    ContextCompat.getDrawable(
                        ctx,
                        type
                    )
                }
        }
        seekBar?.visibility =
            if (viewModel.customTrainingItem?.getTrackingEnum() != CustomTrainingTracking.WITHOUT_PURPOSE
            ) View.VISIBLE else View.INVISIBLE

        // The four titles are resource ids chosen by customTrainingData and resolved here.
        firstTitle?.setText(resources.getString(viewModel.customTrainingData.getFirstTitle()))
        secondTitle?.setText(resources.getString(viewModel.customTrainingData.getSecondTitle()))
        thirdTitle?.setText(resources.getString(viewModel.customTrainingData.getThirdTitle()))
        fourthTitle?.setText(resources.getString(viewModel.customTrainingData.getFourthTitle()))
    }

    /**
     * Same fields as displayTrainingData, but read from viewModel.getData().
     */
    private fun displayFirstTrainingData() {
        value?.setText(viewModel.getData().getMainValueString())
        first?.setText(viewModel.getData().getFirstValue())
        second?.setText(viewModel.getData().getSecondValue())
        third?.setText(viewModel.getData().getThirdValue())
        fourth?.setText(viewModel.getData().getFourthValue())
    }

    /**
     * Redraws the main value and all four side values from customTrainingData.
     */
    private fun displayTrainingData() {
        value?.setText(viewModel.customTrainingData.getMainValueString())
        first?.setText(viewModel.customTrainingData.getFirstValue())
        second?.setText(viewModel.customTrainingData.getSecondValue())
        third?.setText(viewModel.customTrainingData.getThirdValue())
        fourth?.setText(viewModel.customTrainingData.getFourthValue())
    }

    /**
     * A time tick updates only the field that shows time for the tracking mode: main value for
     * TIME, third for STEPS, second for ROUND, fourth for every other mode.
     */
    private fun displayTrainingTime() {
        when (viewModel.customTrainingData.tracking) {
            CustomTrainingTracking.TIME -> {
                value?.setText(viewModel.customTrainingData.getMainValueString())
            }

            CustomTrainingTracking.STEPS -> {
                third?.setText(viewModel.customTrainingData.getThirdValue())
            }

            CustomTrainingTracking.ROUND -> {
                second?.setText(viewModel.customTrainingData.getSecondValue())
            }

            else -> {
                fourth?.setText(viewModel.customTrainingData.getFourthValue())
            }
        }
    }

    /**
     * Every tracking mode takes the else branch, so each heart rate update rewrites the third
     * title and value.
     */
    private fun displayHeartRateItemData() {
        when (viewModel.customTrainingData.tracking) {

            else -> {
                thirdTitle?.setText(resources.getString(viewModel.customTrainingData.getThirdTitle()))
                third?.setText(viewModel.customTrainingData.getThirdValue())
            }
        }
    }

    /**
     * Each resume clears onStopClick. The music controls show only while no song is presented;
     * when a song exists, the item is marked playerOn and the controls are hidden.
     */
    override fun onResume() {
        super.onResume()
        viewModel.onStopClick.value = false
        if (viewModel.presentableSong.value == null) {
            music?.visibility = View.VISIBLE
            musicText?.visibility = View.VISIBLE
            music2?.visibility = View.VISIBLE
            musicText2?.visibility = View.VISIBLE
        } else {
            viewModel.customTrainingItem?.playerOn = true
            music?.visibility = View.GONE
            musicText?.visibility = View.GONE
            music2?.visibility = View.GONE
            musicText2?.visibility = View.GONE
        }
    }

    /**
     * Nulls every view reference before super, so the fragment holds none of the destroyed view
     * hierarchy while it waits for a new view.
     */
    override fun onDestroyView() {
        target = null
        targetTitle = null
        first = null
        second = null
        third = null
        fourth = null
        device = null
        firstTitle = null
        secondTitle = null
        thirdTitle = null
        fourthTitle = null
        startContainer = null
        inTrainingContainer = null
        inPauseContainer = null
        targetCup = null
        music = null
        musicText = null
        music2 = null
        musicText2 = null
        pause = null
        map = null
        mapTitle = null
        play = null
        complete = null
        valueTitle = null
        value = null
        seekBar = null
        targetImage = null
        bgImage = null
        inPauseBlackView = null
        toTarget = null
        completeProgress = null
        super.onDestroyView()
    }

    /**
     * Uses the same rule as onResume to show or hide the music controls, for callers that close
     * the player while the fragment stays resumed.
     */
    fun closePlayer() {
        if (viewModel.presentableSong.value == null) {
            music?.visibility = View.VISIBLE
            musicText?.visibility = View.VISIBLE
            music2?.visibility = View.VISIBLE
            musicText2?.visibility = View.VISIBLE
        } else {
            viewModel.customTrainingItem?.playerOn = true
            music?.visibility = View.GONE
            musicText?.visibility = View.GONE
            music2?.visibility = View.GONE
            musicText2?.visibility = View.GONE
        }
    }
}
