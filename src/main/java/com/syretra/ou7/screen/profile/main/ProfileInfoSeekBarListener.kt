/*
 * Drives the activity slider on the profile screen. While the thumb moves, onProgressChanged picks
 * a blue, green or red track by position. At exact step positions it also highlights the low,
 * average or high label and calls activate on the fragment. On release, onStopTrackingTouch snaps
 * progress to a multiple of smoothnessFactor, stores the step index as the edited user's activity
 * and marks the profile as edited. If snapping moves the thumb, the resulting progress change
 * recolors the labels.
 */
package com.syretra.ou7.screen.profile.main

import android.widget.SeekBar
import androidx.core.content.ContextCompat
import com.syretra.ou7.R
import kotlin.math.roundToInt

class ProfileInfoSeekBarListener(
    private val bar: SeekBar,
    private val fragment: ProfileInfoFragment
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // With a smoothnessFactor of 100: progress 0 is low, up to 50 is blue, exactly 100 is
        // average and up to 150 is green. Exactly 200 is high, and 151 to 199 reach the final
        // branch and turn red.
        if (progress == fragment.smoothnessFactor * 0) {
            fragment.activate()
            seekBar?.progressDrawable =
                ContextCompat.getDrawable(bar.context, R.drawable.seek_bar_progress_blue)

            fragment.low?.setTextColor(ContextCompat.getColor(bar.context, R.color.white))
            fragment.average?.setTextColor(ContextCompat.getColor(bar.context, R.color.white30))
            fragment.high?.setTextColor(ContextCompat.getColor(bar.context, R.color.white30))

        } else if (progress <= fragment.smoothnessFactor * 0.5) {
            seekBar?.progressDrawable =
                ContextCompat.getDrawable(bar.context, R.drawable.seek_bar_progress_blue)
        } else if (progress == fragment.smoothnessFactor * 1) {
            fragment.activate()
            seekBar?.progressDrawable =
                ContextCompat.getDrawable(bar.context, R.drawable.seekbar_progress_green)
            fragment.low?.setTextColor(ContextCompat.getColor(bar.context, R.color.white30))
            fragment.average?.setTextColor(ContextCompat.getColor(bar.context, R.color.white))
            fragment.high?.setTextColor(ContextCompat.getColor(bar.context, R.color.white30))
        } else if (progress <= fragment.smoothnessFactor * 1.5) {
            seekBar?.progressDrawable =
                ContextCompat.getDrawable(bar.context, R.drawable.seekbar_progress_green)

        } else if (progress == fragment.smoothnessFactor * 2) {
            fragment.activate()
            seekBar?.progressDrawable =
                ContextCompat.getDrawable(bar.context, R.drawable.seekbar_progress_red)
            fragment.low?.setTextColor(ContextCompat.getColor(bar.context, R.color.white30))
            fragment.average?.setTextColor(ContextCompat.getColor(bar.context, R.color.white30))
            fragment.high?.setTextColor(ContextCompat.getColor(bar.context, R.color.white))
        } else if (progress <= fragment.smoothnessFactor * 2) {
            seekBar?.progressDrawable =
                ContextCompat.getDrawable(bar.context, R.drawable.seekbar_progress_red)
        }
    }

    /**
     * Nothing has to happen when dragging starts; all work is done on progress changes and on
     * release.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Snap the thumb to the nearest activity step
        seekBar.progress = (seekBar.progress + fragment.smoothnessFactor / 2).div(fragment.smoothnessFactor).toDouble()
            .roundToInt() * fragment.smoothnessFactor
        // Progress is now an exact multiple, so this division gives a whole step index, for
        // example 1 for progress 100.
        fragment.viewModel?.editUser?.activity = (seekBar.progress / fragment.smoothnessFactor)
        fragment.viewModel?.isEdited = true
    }
}
