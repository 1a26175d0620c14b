/*
 * Collects the physical-profile step of registration (gender, height, weight and a three-level
 * activity slider) and drives the shared next-button flag in RegisterViewModel. bind() must run
 * once the view exists: it looks up the views, wires the gender buttons and the slider, then
 * installs masked listeners that parse height and weight into fields. Those listeners enable the
 * button once both values are positive and disable it when a field no longer parses.
 * allItemFelled() is the final check before leaving the step, and onDestroyView() drops the view
 * references so a later bind() can look them up again.
 */
package com.syretra.ou7.screen.launch.auth.register.physical

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseFragmentWithoutViewModel
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.launch.auth.register.RegisterViewModel
import com.redmadrobot.inputmask.MaskedTextChangedListener
import kotlin.math.roundToInt

class RegPhysicalFragment : BaseFragmentWithoutViewModel() {


    companion object {
        /**
         * Attaches an empty argument bundle; nothing is put into it here.
         */
        fun newInstance(): RegPhysicalFragment {
            val fragment = RegPhysicalFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Taken from the activity's ViewModelProvider, so it is the same instance any caller scoped to
     * that activity gets. The text listeners read it, so they need bind() to have run with an
     * activity attached.
     */
    lateinit var viewModel: RegisterViewModel

    override fun getLayoutId(): Int = R.layout.fragment_register_physical

    /**
     * Set only when a slider drag ends, as progress divided by smoothnessFactor, so 0, 1 or 2 for
     * progress 0, 10 or 20.
     */
    var userActivity = 0
    var userHeight = 0
    var userWeight = 0
    /**
     * 0 after a man_button click, 1 after a women_button click; those handlers also keep the two
     * checkboxes mutually exclusive.
     */
    var gender = 0

    var userWeightEditText: EditText? = null
    var userHeightEditText: EditText? = null

    /**
     * Resource id of the progress drawable last applied by the range check; 0 means none yet, so
     * the first progress callback always applies one.
     */
    private var trackDrawableRes = 0
    private var manCheckbox: CheckBox? = null
    private var womenCheckbox: CheckBox? = null

    private var manButton :LinearLayout? = null
    private var womenButton :LinearLayout? = null

    private var seek: SeekBar? = null
    var low: TextView? = null
    var average: TextView? = null
    var high: TextView? = null
    private var myVib: Vibrator? = null

    override fun bind() {

        // The safe cast leaves myVib null when there is no activity or the service is not a
        // Vibrator, and activate() then skips vibrating.
        myVib = activity?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

        activity?.let { activity ->
            viewModel = ViewModelProvider(activity).get(RegisterViewModel::class.java)
        }

        // All lookups go through view?, so if bind() runs without a view every reference stays
        // null and no listener is installed.
        userWeightEditText = view?.findViewById(R.id.user_weight)
        userHeightEditText = view?.findViewById(R.id.user_height)

        manCheckbox = view?.findViewById(R.id.man_checkbox)
        womenCheckbox = view?.findViewById(R.id.women_checkbox)

        manButton = view?.findViewById(R.id.man_button)

        manButton?.setOnClickListener {
            gender = 0
            manCheckbox?.isChecked = true
            womenCheckbox?.isChecked = false
        }

        womenButton = view?.findViewById(R.id.women_button)

        womenButton?.setOnClickListener {
            gender = 1
            manCheckbox?.isChecked = false
            womenCheckbox?.isChecked = true
        }

        seek = view?.findViewById(R.id.training_level_seek_bar)

        low = view?.findViewById(R.id.low)
        average = view?.findViewById(R.id.average)
        high = view?.findViewById(R.id.high)

        // Setting progress in onStopTrackingTouch also triggers onProgressChanged when the value
        // changes, so a snap from 13 to 10 recolours the labels and vibrates just as dragging onto
        // 10 does.
        seek?.let { seek ->
            seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                    // At 0, 10 and 20 one label turns white and the others dim. At 5/6 and 15/16
                    // the progress drawable changes as the thumb crosses a midpoint; the range
                    // check below keeps it right when progress jumps past these edges.
                    when (progress) {
                        0 -> {
                            activate()
                            low?.setTextColor(
                                ContextCompat.getColor(
                                    seek.context,
                                    R.color.white
                                )
                            )
                            average?.setTextColor(
                                ContextCompat.getColor(
                                    seek.context,
                                    R.color.white30
                                )
                            )
                            high?.setTextColor(
                                ContextCompat.getColor(
                                    seek.context,
                                    R.color.white30
                                )
                            )
                        }

                        10 -> {
                            activate()
                            low?.setTextColor(
                                ContextCompat.getColor(
                                    seek.context,
                                    R.color.white30
                                )
                            )
                            average?.setTextColor(
                                ContextCompat.getColor(
                                    seek.context,
                                    R.color.white
                                )
                            )
                            high?.setTextColor(
                                ContextCompat.getColor(
                                    seek.context,
                                    R.color.white30
                                )
                            )
                        }

                        20 -> {
                            activate()
                            low?.setTextColor(
                                ContextCompat.getColor(
                                    seek.context,
                                    R.color.white30
                                )
                            )
                            average?.setTextColor(
                                ContextCompat.getColor(
                                    seek.context,
                                    R.color.white30
                                )
                            )
                            high?.setTextColor(
                                ContextCompat.getColor(
                                    seek.context,
                                    R.color.white
                                )
                            )
                        }

                        5 -> seekBar?.progressDrawable =
                            ContextCompat.getDrawable(seek.context, R.drawable.seek_bar_progress_blue)

                        6 -> seekBar?.progressDrawable =
                            ContextCompat.getDrawable(seek.context, R.drawable.seekbar_progress_green)

                        15 -> seekBar?.progressDrawable =
                            ContextCompat.getDrawable(seek.context, R.drawable.seekbar_progress_green)

                        16 -> seekBar?.progressDrawable =
                            ContextCompat.getDrawable(seek.context, R.drawable.seekbar_progress_red)
                    }
                    // Worked values: progress 3 gives blue, 12 gives green and 18 gives red; the
                    // boundaries 5 and 15 belong to the lower band.
                    val track = if (progress <= 5) R.drawable.seek_bar_progress_blue else if (progress <= 15) R.drawable.seekbar_progress_green else R.drawable.seekbar_progress_red
                    // Comparing with trackDrawableRes avoids loading and setting a new drawable on
                    // every progress tick within the same band.
                    if (track != trackDrawableRes) {
                        trackDrawableRes = track
                        seekBar?.progressDrawable = ContextCompat.getDrawable(seek.context, track)
                    }

                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                // Snaps the thumb to the nearest step of smoothnessFactor
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // Worked example with smoothnessFactor 10: progress 14 gives (14+5)/10 = 1 in
                    // integer division, so progress becomes 10; progress 15 gives 20/10 = 2, so it
                    // becomes 20.
                    seekBar.progress = (((seekBar.progress + smoothnessFactor / 2) / smoothnessFactor).toDouble().roundToInt() * smoothnessFactor)
                    // The snapped progress divided by the step gives the level index; for the
                    // examples above, 1 and 2.
                    userActivity = seekBar.progress / smoothnessFactor
                }
            })
        }

        setTextListener()
    }

    /**
     * Only ever sets the button to true. Once both values are positive, it stays enabled if a field
     * is later set to 0; clearing a field turns it off in that field's listener.
     */
    fun setNextButtonEnableIfNeeded(){
        if (userHeight > 0 && userWeight > 0){
            viewModel.nextButtonSetEnable.value = true
        }
    }

    /**
     * Returns true without any check while the fragment is not added. Otherwise height is checked
     * before weight, so at most one alert shows, and the first failure is reported through
     * App.errorLogCreator and returns false.
     */
    fun allItemFelled(): Boolean {

        if (isAdded) {
            if (userHeight <= 0) {
                App.errorLogCreator.registerUserAddHeight()
                showAlert(resources.getString(R.string.fell_height))
                return false
            }
            if (userWeight <= 0){
                App.errorLogCreator.registerUserAddWeight()
                showAlert(resources.getString(R.string.fell_weight))
                return false
            }
        }

        return true
    }

    private fun setTextListener() {

        userWeightEditText?.let { field ->
            val listener = MaskedTextChangedListener.installOn(field,"[000]",object : MaskedTextChangedListener.ValueListener {
                override fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String) {
                    try {
                        // An empty field makes toInt throw; the catch clears the stored weight.
                        // Zero is stored but does not enable the next button, because that needs a
                        // value above 0. The [000] mask caps input at 999.
                        if (extractedValue.toInt() in 0..200) {
                            userWeight = extractedValue.toInt()
                            setNextButtonEnableIfNeeded()
                        } else {
                            // alertIsNotShown is shared with the height listener, so while one
                            // range alert is open neither field opens another.
                            if (alertIsNotShown){
                                alertIsNotShown = false
                                activity?.let { activity ->
                                    App.errorLogCreator.profileUserWeight()
                                    // The trailing lambda re-allows alerts and writes the saved
                                    // weight from App.prefs, or 0 when no user or settings are
                                    // stored, back into the field; that setText re-enters
                                    // onTextChanged, so the restored value is parsed and stored
                                    // like typed input.
                                    alertDialog(activity,getString(R.string.fell_weight_more_then_200),getString(R.string.ok)){
                                        alertIsNotShown = true
                                        userWeightEditText?.setText((App.prefs.user?.settings?.weight ?: 0).toString())
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Reached when extractedValue does not parse, which includes an emptied
                        // field; unlike the success path, this turns the next button off directly.
                        userWeight = 0
                        viewModel.nextButtonSetEnable.value = false
                    }
                }
            })
            // installOn returns the listener it attached; making it the focus listener as well
            // routes focus changes through the same mask.
            field.onFocusChangeListener = listener
        }

        userHeightEditText?.let { field ->
            val listener = MaskedTextChangedListener.installOn(field,"[000]",object : MaskedTextChangedListener.ValueListener {
                override fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String) {
                    try {
                        // Same flow as the weight field with a 0..250 limit: 180 stores 180, while
                        // 300 keeps the previous height and raises the height alert, whose lambda
                        // restores the saved height from App.prefs.
                        if (extractedValue.toInt() in 0..250) {
                            userHeight = extractedValue.toInt()
                            setNextButtonEnableIfNeeded()
                        } else {
                            if (alertIsNotShown){
                                alertIsNotShown = false
                                activity?.let { activity ->
                                    App.errorLogCreator.profileUserHeight()
                                    alertDialog(activity,getString(R.string.fell_height_more_then_250),getString(R.string.ok)){
                                        alertIsNotShown = true
                                        userHeightEditText?.setText((App.prefs.user?.settings?.height ?: 0).toString())
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Emptying the height field clears userHeight and disables the button even
                        // when the weight is valid.
                        userHeight = 0
                        viewModel.nextButtonSetEnable.value = false
                    }
                }
            })
            field.onFocusChangeListener = listener
        }

    }

    /**
     * Width of one slider step; the hard-coded 0, 10 and 20 cases in onProgressChanged match a
     * step of 10, so changing it means changing those cases too.
     */
    var smoothnessFactor = 10
    /**
     * True while no range alert from either field is open; it is set to false before one is shown
     * and back to true in its lambda.
     */
    var alertIsNotShown = true

    /**
     * Does nothing when the fragment has no activity.
     */
    private fun showAlert(message: String) {
        activity?.let { activity ->
            alertDialog(activity,message,getString(R.string.ok))
        }
    }

    /**
     * Vibrates for 100 ms; on API 26 and later this uses a one-shot effect at amplitude 100 of
     * 255, and on earlier versions the older duration-only call.
     */
    fun activate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            myVib?.vibrate(VibrationEffect.createOneShot(100, 100))
        } else {
            myVib?.vibrate(100)
        }
    }

    /**
     * Values such as userHeight, userWeight, gender and userActivity are not reset here, so they
     * persist across view recreation; resetting trackDrawableRes makes the new slider get its
     * drawable on the first progress callback.
     */
    override fun onDestroyView() {
        trackDrawableRes = 0
        userHeightEditText = null
        userWeightEditText = null

        womenButton = null
        manButton = null
        womenCheckbox = null
        manCheckbox = null
        seek = null
        low = null
        average = null
        high = null


        super.onDestroyView()
    }

}
