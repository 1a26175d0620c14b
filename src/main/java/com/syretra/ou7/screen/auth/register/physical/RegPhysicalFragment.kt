/*
 * Collects the user's gender, weight, height and activity level during registration. Gender comes
 * from two card buttons, weight and height from masked digit fields, and activity from a seek bar
 * that snaps to steps of smoothnessFactor. bind looks up every view through view, so it must run
 * after the layout from getLayoutId is inflated. It stores the results in public fields and writes
 * to the shared view model only to enable the next button. allItemFelled checks the stored values
 * against fixed ranges and shows an alert for the first failure, and onDestroyView drops the view
 * references while the entered values stay in the fields.
 */
package com.syretra.ou7.screen.auth.register.physical

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.syretra.ou7.R
import com.syretra.ou7.screen.auth.register.RegisterViewModel
import com.syretra.ou7.screen.base.BaseFragmentWithoutViewModel
import com.syretra.ou7.screen.dialogs.alertDialog
import com.redmadrobot.inputmask.MaskedTextChangedListener

import kotlin.math.roundToInt

class RegPhysicalFragment : BaseFragmentWithoutViewModel() {

    private var userHeightEditText: EditText? = null
    private var userWeightEditText: EditText? = null
    private var womenButton: CardView? = null
    private var manButton: CardView? = null
    private var manCheckbox: CheckBox? = null
    private var womenCheckbox: CheckBox? = null
    private var seek: SeekBar? = null
    private var low: TextView? = null
    private var average: TextView? = null
    private var high: TextView? = null
    private var myVib: Vibrator? = null

    //Data
    private var smoothnessFactor = 10
    /**
     * Resource id of the track drawable currently applied, or 0 before any is set; since resource
     * ids are nonzero, the first progress change always applies a drawable.
     */
    private var trackDrawableRes = 0
    var gender : Int = 0 // 0 - man , 1 - woman
    var userWeight : Int = 0
    var userHeight : Int = 0
    /**
     * Snapped activity level: progress 0, 10 or 20 gives 0, 1 or 2 with the default
     * smoothnessFactor of 10.
     */
    var userActivity : Int = 0

    lateinit var viewModel: RegisterViewModel

    companion object {
        /**
         * The arguments bundle is created empty; no arguments are read by this fragment.
         */
        fun newInstance() = RegPhysicalFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }


    override fun getLayoutId() = R.layout.fragment_register_physical

    override fun bind() {
        // Scoped to the activity, so this is the same RegisterViewModel instance that other
        // fragments get from that activity; it stays uninitialised if activity is null here.
        activity?.let { viewModel = ViewModelProvider(it).get(RegisterViewModel::class.java)}
        // The safe cast leaves myVib null when the service is missing, and every vibrate call is
        // then skipped through ?.
        myVib = context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        manCheckbox = view?.findViewById(R.id.man_checkbox)
        womenCheckbox = view?.findViewById(R.id.women_checkbox)
        manButton = view?.findViewById(R.id.man_button)
        // The card click, not the checkbox, sets gender, and both checkboxes are set each time so
        // only one ever shows as checked after a click.
        manButton?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                gender = 0
                manCheckbox?.isChecked = true
                womenCheckbox?.isChecked = false
            }
        })

        womenButton = view?.findViewById(R.id.women_button)
        womenButton?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                gender = 1
                manCheckbox?.isChecked = false
                womenCheckbox?.isChecked = true
            }
        })

        seek = view?.findViewById(R.id.training_level_seek_bar)
        low = view?.findViewById(R.id.low)
        average = view?.findViewById(R.id.average)
        high = view?.findViewById(R.id.high)

        seek?.apply {
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Only exact progress values act in this when: 0, 10 and 20 give a short
                    // vibration and highlight the matching label, dimming the other two.
                    when(progress){
                        0->{
                            // Vibrate for 10 milliseconds
                            if (Build.VERSION.SDK_INT >= 26) {
                                // The one-shot effect runs 10 ms at amplitude 150 on the 1 to 255
                                // scale; older APIs only accept a duration.
                                myVib?.vibrate(VibrationEffect.createOneShot(10, 150))
                            } else {
                                myVib?.vibrate(10)
                            }
                            low?.setTextColor(ContextCompat.getColor(this@apply.context, R.color.white))
                            average?.setTextColor(ContextCompat.getColor(this@apply.context, R.color.white30))
                            high?.setTextColor(ContextCompat.getColor(this@apply.context, R.color.white30))
                        }
                        10->{
                            // Vibrate for 10 milliseconds
                            if (Build.VERSION.SDK_INT >= 26) {
                                myVib?.vibrate(VibrationEffect.createOneShot(10, 150))
                            } else {
                                myVib?.vibrate(10)
                            }

                            low?.setTextColor(ContextCompat.getColor(this@apply.context, R.color.white30))
                            average?.setTextColor(ContextCompat.getColor(this@apply.context, R.color.white))
                            high?.setTextColor(ContextCompat.getColor(this@apply.context, R.color.white30))
                        }
                        20->{
                            // Vibrate for 10 milliseconds
                            if (Build.VERSION.SDK_INT >= 26) {
                                myVib?.vibrate(VibrationEffect.createOneShot(10, 150))
                            } else {
                                myVib?.vibrate(10)
                            }
                            low?.setTextColor(ContextCompat.getColor(this@apply.context, R.color.white30))
                            average?.setTextColor(ContextCompat.getColor(this@apply.context, R.color.white30))
                            high?.setTextColor(ContextCompat.getColor(this@apply.context, R.color.white))
                        }

                        // These exact values swap the track drawable. Moving down to 5 sets
                        // blue, up to 6 or down to 15 sets green, and up to 16 sets red. The range
                        // check below keeps the colour right when progress jumps past these edges.
                        5->{
                            seekBar?.progressDrawable = ContextCompat.getDrawable(this@apply.context, R.drawable.seek_bar_progress_blue)
                        }

                        6->{
                            seekBar?.progressDrawable = ContextCompat.getDrawable(this@apply.context, R.drawable.seekbar_progress_green)
                        }

                        15->{
                            seekBar?.progressDrawable = ContextCompat.getDrawable(this@apply.context, R.drawable.seekbar_progress_green)
                        }

                        16->{
                            seekBar?.progressDrawable = ContextCompat.getDrawable(this@apply.context, R.drawable.seekbar_progress_red)
                        }
                    }
                    // For example, progress 12 selects green; if the track is already green,
                    // nothing is reloaded, so the drawable is fetched only when the band changes.
                    val track = if (progress <= 5) R.drawable.seek_bar_progress_blue else if (progress <= 15) R.drawable.seekbar_progress_green else R.drawable.seekbar_progress_red
                    if (track != trackDrawableRes) {
                        trackDrawableRes = track
                        seekBar?.progressDrawable = ContextCompat.getDrawable(this@apply.context, track)
                    }

                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // Snap the progress to the nearest step of smoothnessFactor
                    seekBar.progress = ((seekBar.progress + (smoothnessFactor / 2)) / smoothnessFactor).toDouble().roundToInt() * smoothnessFactor
                    // Reads the snapped progress, so userActivity is always a whole number of
                    // steps.
                    userActivity = seekBar.progress / smoothnessFactor
                }

            })
        }

        userWeightEditText = view?.findViewById(R.id.user_weight)
        userWeightEditText?.let { editText ->

            editText.inputType = InputType.TYPE_CLASS_NUMBER
            // The key listener limits typed characters to digits, so extractedValue never holds a
            // sign or separator.
            editText.keyListener = DigitsKeyListener.getInstance("0123456789")

            // The mask [000] takes at most three digits, so weight is capped at 999 by input
            // before allItemFelled checks the range.
            val listener = MaskedTextChangedListener.installOn(
                editText,
                "[000]",
                object : MaskedTextChangedListener.ValueListener {
                    override fun onTextChanged(
                        maskFilled: Boolean,
                        extractedValue: String,
                        formattedValue: String
                    ) {
                        // An empty field resets the weight to 0.
                        try{
                            // The catch also absorbs any exception from
                            // setNextButtonEnableIfNeeded, for example when viewModel was never
                            // initialised.
                            userWeight = extractedValue.toIntOrNull() ?: 0
                            setNextButtonEnableIfNeeded()
                        }catch (e : Exception){}
                    }
                }
            )
            // The listener returned by installOn also handles focus changes, so it replaces any
            // earlier focus listener on the field.
            editText.onFocusChangeListener = listener
        }
        userHeightEditText = view?.findViewById(R.id.user_height)
        userHeightEditText?.let { editText ->

            editText.inputType = InputType.TYPE_CLASS_NUMBER
            editText.keyListener = DigitsKeyListener.getInstance("0123456789")

            val listener = MaskedTextChangedListener.installOn(
                editText,
                "[000]",
                object : MaskedTextChangedListener.ValueListener {
                    override fun onTextChanged(
                        maskFilled: Boolean,
                        extractedValue: String,
                        formattedValue: String
                    ) {
                        // As with weight, an empty field resets userHeight to 0.
                        try{
                            userHeight = extractedValue.toIntOrNull() ?: 0
                            setNextButtonEnableIfNeeded()
                        }catch (e : Exception){}
                    }
                }
            )
            // Same wiring as the weight field, with the value going to userHeight.
            editText.onFocusChangeListener = listener
        }
    }

    /**
     * Only ever sets the flag to true; nothing here sets it back to false when a field is cleared.
     */
    private fun setNextButtonEnableIfNeeded(){
        if (userHeight > 0 && userWeight > 0){
            viewModel.nextButtonSetEnable.value = true
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: height 90 with weight 300 shows
     * only the height alert and returns false. Valid ranges are 100 to 250 for height and 35 to
     * 200 for weight, both inclusive.
     */
    fun allItemFelled(): Boolean{
        if (isAdded){
            if (userHeight < 100){
                showAlert(resources.getString(R.string.fell_height))
                return false
            }
            else if (userWeight < 35){
                showAlert(resources.getString(R.string.fell_weight))
                return false
            }
            else if (userHeight > 250){
                showAlert(resources.getString(R.string.fell_height_more_then_250))
                return false
            }
            else if (userWeight > 200){
                showAlert(resources.getString(R.string.fell_weight_more_then_200))
                return false
            }
            else{
                return true
            }
        }else{
            return true
        }
    }

    private fun showAlert(message: String){
        // With no activity the alert is silently skipped, but allItemFelled still returns false.
        activity?.let {
            alertDialog(
                it,
                message,
                getString(R.string.ok)
            )
        }
    }

    override fun onDestroyView() {
        userHeightEditText = null
        userWeightEditText = null
        womenButton = null
        manButton = null
        womenCheckbox = null
        manCheckbox = null
        seek = null
        // Reset so a recreated view gets its track drawable applied on the first progress change
        // instead of being skipped as unchanged.
        trackDrawableRes = 0
        low = null
        average = null
        high = null
        super.onDestroyView()
    }

}
