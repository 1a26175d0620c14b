/*
 * Bottom sheet for choosing one of three training sound modes, stored in
 * App.prefs.trainingSoundSettings. onCreateView binds the option rows and a cancel button. Each
 * row click saves its mode, re-reads it to tick exactly one checkbox, then dismisses the sheet
 * half a second later. onStart sizes the sheet once its view is laid out.
 */
package com.syretra.ou7.screen.training.item.playback.music_settings

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.music.TrainingSoundSettings

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class MusicSettingsDialog:
        BottomSheetDialogFragment() {

    /**
     * Rows receive the clicks, while the paired checkboxes only mirror the stored mode; all stay
     * null until onCreateView assigns them.
     */
    private var workoutSoundsFullButton: RelativeLayout? = null
    private var workoutSoundsFullCheckBox: CheckBox? = null
    private var workoutSoundsBasicButton: RelativeLayout? = null
    private var workoutSoundsBasicCheckBox: CheckBox? = null
    private var workoutSoundsWithoutButton: RelativeLayout? = null
    private var workoutSoundsWithoutCheckBox: CheckBox? = null
    private var cansel: Button? = null

    override fun onStart() {
        super.onStart()
        // The container comes from the Material dialog layout; if it is null, the height and
        // background changes on it are skipped.
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)

        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT

        // Posting defers the work until the view is attached, so its parent and that parent's
        // CoordinatorLayout params with the sheet behavior exist.
        view?.post {
            val parent = view?.parent as? View
            val params = parent?.layoutParams as? CoordinatorLayout.LayoutParams
            val behavior = params?.behavior
            val bottomSheetBehavior = behavior as? BottomSheetBehavior<*>
            // Peek height and the parent's layout height both use the same dimension, so the
            // collapsed sheet and its content match in size.
            bottomSheetBehavior?.peekHeight = resources.getDimension(R.dimen.date_period_height).toInt()

            params?.height = resources.getDimension(R.dimen.date_period_height).toInt()

            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Commits with commitAllowingStateLoss so that adding after the host saved its state does not
     * throw; any IllegalStateException is swallowed and the sheet is then not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction().apply {
                add(this@MusicSettingsDialog, tag)
                commitAllowingStateLoss()
            }
        } catch (e: IllegalStateException) { }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so root layout params from the XML are not applied.
        val v =  layoutInflater.inflate(R.layout.dialog_music_settings,null)

        cansel = v.findViewById(R.id.cancel)
        cansel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        workoutSoundsFullButton = v?.findViewById(R.id.workout_sounds_full_button)
        workoutSoundsFullCheckBox = v?.findViewById(R.id.workout_sounds_full_checkbox)

        workoutSoundsBasicButton = v?.findViewById(R.id.workout_sounds_basic_button)
        workoutSoundsBasicCheckBox = v?.findViewById(R.id.workout_sounds_basic_checkbox)

        workoutSoundsWithoutButton = v?.findViewById(R.id.workout_sounds_without_button)
        workoutSoundsWithoutCheckBox = v?.findViewById(R.id.workout_sounds_without_checkbox)

        // The three row listeners differ only in the mode they store; the mode is saved before
        // displayTrainingSoundSettings so that it reads back the new value.
        workoutSoundsFullButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                App.prefs.trainingSoundSettings = TrainingSoundSettings.FULL_SOUND
                displayTrainingSoundSettings()
                closeDialogWithDelay()
            }
        })

        workoutSoundsBasicButton?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                App.prefs.trainingSoundSettings = TrainingSoundSettings.BASE_SOUND
                displayTrainingSoundSettings()
                closeDialogWithDelay()
            }

        })

        workoutSoundsWithoutButton?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                App.prefs.trainingSoundSettings = TrainingSoundSettings.WITHOUT_SOUND
                displayTrainingSoundSettings()
                closeDialogWithDelay()
            }

        })

        // Ticks the box of the mode already stored when the sheet opens.
        displayTrainingSoundSettings()
        return v
    }


    /**
     * The 500 ms delay leaves the new tick visible; the timer runs on a new thread and dismiss is
     * delivered on the main thread.
     */
    private fun closeDialogWithDelay() {
        Observable.timer(500,TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long>{
            override fun accept(t: Long?) {
                dismiss()
            }

        })
    }

    /**
     * Reads the stored mode instead of taking a parameter; each known mode checks exactly one box,
     * and a null value leaves the boxes as they are.
     */
    private fun displayTrainingSoundSettings() {
        val soundSettings = App.prefs.trainingSoundSettings

        if (soundSettings != null) {
            when(soundSettings) {
                TrainingSoundSettings.FULL_SOUND -> {
                    workoutSoundsFullCheckBox?.isChecked = true
                    workoutSoundsBasicCheckBox?.isChecked = false
                    workoutSoundsWithoutCheckBox?.isChecked = false
                }
                TrainingSoundSettings.BASE_SOUND -> {
                    workoutSoundsFullCheckBox?.isChecked = false
                    workoutSoundsBasicCheckBox?.isChecked = true
                    workoutSoundsWithoutCheckBox?.isChecked = false
                }
                TrainingSoundSettings.WITHOUT_SOUND -> {
                    workoutSoundsFullCheckBox?.isChecked = false
                    workoutSoundsBasicCheckBox?.isChecked = false
                    workoutSoundsWithoutCheckBox?.isChecked = true
                }
            }
        }
    }
}
