/*
 * Base for the screens of one custom training item: it finds the shared views of the layout, puts
 * the controls in their starting state and routes taps to handlers. Subclasses supply what pause,
 * play, complete and map do. bind() reads every view from this.view, so it must run after the
 * fragment's view exists. If the view is null, every field stays null and all later uses skip it
 * through safe calls. The shared CustomTrainingViewModel feeds the map visibility and receives the
 * stop signal that both music buttons send.
 */
package com.syretra.ou7.screen.training.custom.training.item

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.syretra.ou7.R
import com.syretra.ou7.models.training.CustomTrainingType
import com.syretra.ou7.player.screen.main.MusicMainActivity
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.training.custom.training.CustomTrainingViewModel
import com.syretra.ou7.screen.utils.view.TextNew

/**
 * Every view field is nullable and filled only by bind(), so subclasses should reach them through
 * safe calls.
 */
abstract class BaseCustomTrainingItemFragment : BaseFragment<CustomTrainingViewModel>() {
    var device: ImageView? = null
    var valueTitle: TextNew? = null
    var value: TextNew? = null
    var target: TextView? = null
    var toTarget: TextView? = null
    var targetTitle: TextView? = null
    var targetCup: ImageView? = null

    var first: TextNew? = null
    var second: TextNew? = null
    var third: TextNew? = null
    var fourth: TextNew? = null

    var firstTitle: TextNew? = null
    var secondTitle: TextNew? = null
    var thirdTitle: TextNew? = null
    var fourthTitle: TextNew? = null

    var bgImage: ImageView? = null
    var inTrainingContainer: ConstraintLayout? = null
    var startContainer: View? = null
    var inPauseContainer: ConstraintLayout? = null
    var inPauseBlackView: View? = null
    var targetImage: ImageView? = null
    var pause: ImageView? = null
    var map: ImageView? = null
    var mapTitle: TextView? = null
    var music: ImageView? = null
    var music2: ImageView? = null
    var musicText: TextView? = null
    var musicText2: TextView? = null
    var completeProgress: ProgressBar? = null
    var complete: ImageView? = null

    var seekBar: SeekBar? = null

    var pausePressed = false
    var playPressed = false

    var play: ImageView? = null

    /**
     * Each findViewById goes through v?, so a missing view or id leaves the field null and the
     * matching listener or setting is skipped without an error.
     */
    override fun bind() {
        val v: View? = this.view

        startContainer = v?.findViewById(R.id.start_container)

        device = v?.findViewById(R.id.custom_training_watch_watch)
        valueTitle = v?.findViewById(R.id.value_title)
        value = v?.findViewById(R.id.value)
        target = v?.findViewById(R.id.target)
        toTarget = v?.findViewById(R.id.to_target)
        targetTitle = v?.findViewById(R.id.target_title)
        targetCup = v?.findViewById(R.id.target_cup_image)

        first = v?.findViewById(R.id.first)
        second = v?.findViewById(R.id.second)
        third = v?.findViewById(R.id.third)
        fourth = v?.findViewById(R.id.fourth)

        firstTitle = v?.findViewById(R.id.first_title)
        secondTitle = v?.findViewById(R.id.second_title)
        thirdTitle = v?.findViewById(R.id.third_title)
        fourthTitle = v?.findViewById(R.id.fourth_title)

        inPauseBlackView = v?.findViewById(R.id.in_pause_black_view)
        inTrainingContainer = v?.findViewById(R.id.in_training_container)
        inPauseContainer = v?.findViewById(R.id.in_pause_container)
        targetImage = v?.findViewById(R.id.target_image)
        bgImage = v?.findViewById(R.id.bg_image)
        seekBar = v?.findViewById(R.id.training_seek_bar)
        // The seek bar starts at zero and disabled, so the user cannot drag it and only code can
        // move its progress.
        seekBar?.progress = 0
        seekBar?.isEnabled = false

        pause = v?.findViewById(R.id.pause)
        pause?.setOnClickListener {
            onClickPause()
        }

        mapTitle = v?.findViewById(R.id.map_title)
        map = v?.findViewById(R.id.map)
        map?.setOnClickListener {
            onClickMap()
        }
        // Track trainings hide the map button
        when (viewModel.customTrainingItem?.getTypeEnum()) {
            CustomTrainingType.WALK_TRACK, CustomTrainingType.RUN_TRACK -> {
                map?.visibility = View.GONE
                mapTitle?.visibility = View.GONE
            }
            else -> {
                map?.visibility = View.VISIBLE
                mapTitle?.visibility = View.VISIBLE
            }
        }

        musicText = v?.findViewById(R.id.music_button_text)
        musicText2 = v?.findViewById(R.id.music_button_text2)

        music = v?.findViewById(R.id.music_button)
        music?.setOnClickListener {
            onClickMusic()
        }

        music2 = v?.findViewById(R.id.music_button2)
        music2?.setOnClickListener {
            onClickMusic2()
        }

        play = v?.findViewById(R.id.play)
        play?.setOnClickListener {
            onClickPlay()
        }

        completeProgress = v?.findViewById(R.id.complete_progress)
        // The bar is determinate on a scale of 0 to 400, so a subclass that sets progress to 200
        // fills half of it.
        completeProgress?.isIndeterminate = false
        completeProgress?.max = 400

        complete = v?.findViewById(R.id.complete)
        complete?.setOnClickListener {
            onClickComplete()
        }
    }

    /**
     * Setting onStopClick to true comes before the music activity starts, so observers of the view
     * model get the stop signal first. The slide-in-up animation then replaces the default
     * transition.
     */
    private fun onClickMusic() {
        viewModel.onStopClick.value = true
        startActivity(Intent(activity as Context, MusicMainActivity::class.java))
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    /**
     * Does exactly what onClickMusic does, so both music buttons behave the same.
     */
    private fun onClickMusic2() {
        viewModel.onStopClick.value = true
        startActivity(Intent(activity as Context, MusicMainActivity::class.java))
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    /**
     * These handlers are called only by the click listeners set in bind(), one for each of the
     * pause, play, complete and map views.
     */
    abstract fun onClickPause()
    abstract fun onClickPlay()
    abstract fun onClickComplete()
    abstract fun onClickMap()
}
