/*
 * Runs the second step of the nutrition-plan wizard. It collects sex, weight, height, a start time
 * from a tab strip and, for plan types other than GAIN_WEIGHT, a time period from a three-stop
 * seek bar, and writes each choice into the activity-scoped view model's nutritionCreate. bind
 * wires the views, fills them from the saved user settings and reacts whenever the view model's
 * step becomes 2: it refreshes the period controls and, after half a second, selects a default
 * start tab. Start time and seek bar depend on each other, because at a start of nineThirtyInSec
 * or later the high stop is dimmed and the bar is pulled back to the middle. Next only advances
 * once allItemFelled accepts height and weight, and the avatar opens ProfileActivity, whose edits
 * onResume shows on return.
 */
package com.syretra.ou7.screen.nutrition.create

import android.content.Intent
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.nutrition.NutritionCreateType
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.utils.addImageToView
import com.redmadrobot.inputmask.MaskedTextChangedListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class NutritionCreateSecondFragment : BaseFragment<NutritionCreateViewModel>() {

    override fun getLayoutId() = R.layout.fragment_nutrition_create_second

    override lateinit var viewModel: NutritionCreateViewModel

    /**
     * Scale between raw seek bar progress and stop index: with 10, stops 0, 1 and 2 sit at
     * progress 0, 10 and 20, and every snap, clamp and colour match multiplies or divides by it.
     */
    private var smoothnessFactor = 10

    private var seekbarGroup: Group? = null
    private var low: TextView? = null
    private var average: TextView? = null
    private var high: TextView? = null
    private var twoHour: TextView? = null
    private var step: TextView? = null

    private var womenCheckbox: CheckBox? = null
    private var manCheckbox: CheckBox? = null
    private var womenButton: CardView? = null
    private var manButton: CardView? = null

    private var userWeightEditText: EditText? = null
    private var userHeightEditText: EditText? = null

    private var previous: Button? = null
    private var next: Button? = null

    private var userAvatarContainer: CardView? = null
    private var userAvatarName: TextView? = null
    private var userAvatar: ImageView? = null
    /**
     * Tab index chosen by the delayed selection scheduled in bind; it must be a valid index in the
     * tabs built from timeListString for the selection to land on a tab.
     */
    private var positionOf8Hour = 8

    private var startTimeList: TabLayout? = null

    /**
     * Pending delayed tab selection, disposed before a new one is scheduled and in onDestroyView
     * so an old timer does not reach the tab strip after the view is gone.
     */
    private var tabSelectDisposable: Disposable? = null

    private var timePeriod: SeekBar? = null

    /**
     * Threshold in seconds (34200 = 9.5 × 3600), compared with nutritionCreate.startTime; at or
     * past it the high stop is dimmed and the bar is limited to the middle stop.
     */
    private var nineThirtyInSec = 34200

    /**
     * Runs on every resume, so initials and avatar pick up edits made in ProfileActivity.
     */
    override fun onResume() {
        super.onResume()
        // Does nothing if the avatar view was not found. Initials are the first letters of name
        // and surname, and each is dropped when absent: a name starting with M and no surname
        // gives "M".
        userAvatar?.let { view ->
            userAvatarName?.text =
                (App.prefs.user?.name?.firstOrNull() ?: "").toString() +
                (App.prefs.user?.surname?.firstOrNull() ?: "").toString()
            App.prefs.user?.avatar?.let {
                addImageToView(
                    it,
                    view
                )
                view.visibility = View.VISIBLE
            } ?: kotlin.run {
                view.visibility = View.GONE
            }
        }
    }

    /**
     * Cancels any pending tab selection before the view is torn down.
     */
    override fun onDestroyView() {
        tabSelectDisposable?.dispose()
        super.onDestroyView()
    }

    /**
     * viewModel must be assigned first because the tab listener, the click handlers and the
     * prefill lines all read it, so this needs an attached activity to work.
     */
    override fun bind() {
        activity?.let {
            // Activity scope lets the state written here outlive this fragment and be read by
            // anything else using the same activity's provider.
            viewModel = ViewModelProvider(it).get(NutritionCreateViewModel::class.java)
            // On step 2 the period controls are rechecked for the current plan type, then a
            // selection of tab positionOf8Hour runs on the main thread after 500 ms.
            viewModel.step.observe(viewLifecycleOwner, Observer {
                if (it == 2) {
                    displayTimePeriod()
                    tabSelectDisposable?.dispose()
                    tabSelectDisposable = Observable.just("").delay(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe {
                            startTimeList?.let {
                                it.selectTab(startTimeList?.getTabAt(positionOf8Hour), true)
                            }
                        }
                }
            })
        }
        seekbarGroup = view?.findViewById(R.id.seekbar_group)
        twoHour = view?.findViewById(R.id.interval_between_receptions_two_hour)
        startTimeList = view?.findViewById(R.id.start_time)
        // The listener is attached before the tabs are added, so adding the first tab to the empty
        // strip, which TabLayout selects automatically, already calls setStartTime(0) and
        // displayTimePeriod.
        startTimeList?.let { startTimeList ->
            startTimeList.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                // The view model receives the tab position, not its label; the period controls are
                // then rechecked because the start time decides whether the high stop is allowed.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.let {
                        viewModel.setStartTime(it.position)
                    }
                    displayTimePeriod()
                }
            })
            // After rebuilding from timeListString, the nested loop walks the strip's tab views
            // and restyles each TextView's size, font and side margins; a failure there is
            // swallowed and leaves the default look.
            startTimeList.removeAllTabs()
            viewModel.timeListString.let {
                it.forEach { strVal ->
                    val newTab = startTimeList.newTab().setText(strVal)
                    startTimeList.addTab(newTab)
                }
            }
            (startTimeList.getChildAt(0) as ViewGroup).let { parent ->
                (0 until parent.childCount).forEach { i1 ->
                    (parent.getChildAt(i1) as ViewGroup).let { parent1 ->
                        (0 until parent1.childCount).forEach() { i2 ->
                            try {
                                (parent1.getChildAt(i2) as? TextView)?.let { child2 ->
                                    child2.textSize =
                                        startTimeList.resources.getDimension(R.dimen.text_size24)
                                    child2.typeface =
                                        ResourcesCompat.getFont(
                                            startTimeList.context,
                                            R.font.gilroy_medium
                                        )
                                    (child2.layoutParams as? LinearLayout.LayoutParams)?.let { lp ->
                                        lp.setMargins(
                                            startTimeList.resources.getDimension(R.dimen.spacing_normal)
                                                .toInt(), 0, startTimeList.resources.getDimension(
                                                R.dimen.spacing_normal
                                            ).toInt(), 0
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                                // tab styling is optional, the tab still works without it
                            }
                        }
                    }
                }
            }
            startTimeList.isSmoothScrollingEnabled = true
        }

        // Sex in nutritionCreate is 1 or 2; each card sets the value and keeps the two checkboxes
        // mutually exclusive.
        manCheckbox = view?.findViewById(R.id.man_checkbox)
        womenCheckbox = view?.findViewById(R.id.women_checkbox)

        manButton = view?.findViewById(R.id.man_button)
        manButton?.setOnClickListener {
            viewModel.nutritionCreate.sex = 1
            manCheckbox?.isChecked = true
            womenCheckbox?.isChecked = false
        }

        womenButton = view?.findViewById(R.id.women_button)
        womenButton?.setOnClickListener {
            viewModel.nutritionCreate.sex = 2
            manCheckbox?.isChecked = false
            womenCheckbox?.isChecked = true
        }

        userWeightEditText = view?.findViewById(R.id.user_weight)
        userWeightEditText?.apply {
            // Digits only; together with the three-digit mask from setTextListener this bounds
            // input to 0..999 before the range checks.
            inputType = InputType.TYPE_CLASS_NUMBER
            keyListener = DigitsKeyListener.getInstance("0123456789")
        }

        userHeightEditText = view?.findViewById(R.id.user_height)
        userHeightEditText?.apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            keyListener = DigitsKeyListener.getInstance("0123456789")
        }

        next = view?.findViewById(R.id.next)
        next?.setOnClickListener {
            // Stays on this step when height or weight is missing; allItemFelled shows the alert.
            if (allItemFelled()) viewModel.setNextStep()
        }

        previous = view?.findViewById(R.id.previous)
        previous?.setOnClickListener {
            viewModel.setPreviousStep()
        }

        userAvatarContainer = view?.findViewById(R.id.user_avatar_container)
        userAvatarContainer?.setOnClickListener {
            openProfileActivity()
        }
        userAvatarName = view?.findViewById(R.id.user_avatar_name)
        userAvatar = view?.findViewById(R.id.user_avatar)

        step = view?.findViewById(R.id.step)
        step?.text = getString(R.string.step_capital_whit_num, 2)

        // Installed before the prefill below, so the setText calls that follow already pass
        // through the mask listeners and write weight and height; the direct assignments after
        // them set the same values again.
        setTextListener()

        // Saved sex 0 or missing checks the man box, and 1 checks the woman box.
        manCheckbox?.let { it.isChecked = (App.prefs.user?.settings?.sex ?: 0) == 0 }
        womenCheckbox?.let { it.isChecked = App.prefs.user?.settings?.sex == 1 }
        userWeightEditText?.let { it.setText((App.prefs.user?.settings?.weight ?: 0).toString()) }
        userHeightEditText?.let { it.setText((App.prefs.user?.settings?.height ?: 0).toString()) }

        // Missing settings leave weight and height at 0, which allItemFelled rejects until the
        // user types a value.
        viewModel.nutritionCreate.weight = App.prefs.user?.settings?.weight ?: 0
        viewModel.nutritionCreate.height = App.prefs.user?.settings?.height ?: 0
        // Shifted by one to match the card handlers: saved 0 becomes 1 (man), saved 1 becomes 2
        // (woman), and missing settings give 1.
        viewModel.nutritionCreate.sex = (App.prefs.user?.settings?.sex ?: 0) + 1
    }

    /**
     * GAIN_WEIGHT hides the bar, shows the fixed two-hour label and sets period index 0; other
     * types rebuild the bar and recolour the labels from its progress.
     */
    fun displayTimePeriod() {
        if (viewModel.nutritionCreate.getType() == NutritionCreateType.GAIN_WEIGHT) {
            twoHour?.visibility = View.VISIBLE
            seekbarGroup?.visibility = View.GONE
            viewModel.setTimePeriod(0)
        } else {
            twoHour?.visibility = View.GONE
            seekbarGroup?.visibility = View.VISIBLE
            // initSeekBar resets max and progress and replaces the listener, so each call puts the
            // bar back on the middle stop.
            initSeekBar(view)
            timePeriod?.let { displayTimePeriodByProgress(it.progress) }
        }
        // Compares raw progress, so with factor 10 both 10 and 20 pass and end at 10; only the low
        // stop at 0 stays. This setter fires onProgressChanged for the recolour, while
        // setTimePeriod is called only by onStopTrackingTouch and the GAIN_WEIGHT branch.
        if (viewModel.nutritionCreate.startTime >= nineThirtyInSec) {
            timePeriod?.let {
                if (it.progress >= 3) {
                    it.progress = 1 * smoothnessFactor
                }
            }
        }
    }

    /**
     * Finds the three stop labels and the bar, then sets range 0..20 with the thumb at 10.
     */
    private fun initSeekBar(view: View?) {
        low = view?.findViewById(R.id.low)
        average = view?.findViewById(R.id.average)
        high = view?.findViewById(R.id.high)
        timePeriod = view?.findViewById(R.id.training_level_seek_bar)
        timePeriod?.apply {
            max = 2 * smoothnessFactor
            progress = 1 * smoothnessFactor

            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    displayTimePeriodByProgress(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                // Snap with factor 10: released at 14 gives (14 + 5) / 10 = 1, so 10; released at
                // 15 gives 20 / 10 = 2, so 20. Integer division already yields a whole number, so
                // roundToInt changes nothing.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // snap the thumb to the nearest step
                    var progress: Int =
                        ((seekBar.progress + smoothnessFactor / 2) / smoothnessFactor).toDouble().roundToInt() * smoothnessFactor
                    // With a late start, a snapped 10 or 20 passes progress >= 3 and becomes 10,
                    // so the view model gets index 1 at most.
                    if (viewModel.nutritionCreate.startTime >= nineThirtyInSec && progress >= 3) {
                        progress = 1 * smoothnessFactor
                    }
                    // Assigning progress fires onProgressChanged, which recolours the labels for
                    // the snapped stop.
                    seekBar.progress = progress
                    // The view model takes the stop index 0..2, not the raw progress 0, 10 or 20.
                    viewModel.setTimePeriod(progress / smoothnessFactor)
                }
            })
        }
    }

    /**
     * Does nothing without an activity. Only exact stops 0, 10 and 20 change colours; values in
     * between while dragging fall to else and keep the last colours.
     */
    private fun displayTimePeriodByProgress(progress: Int) {
        activity?.let { activity ->
            when (progress) {
                // The selected stop is white and the others white30, except that high is white5
                // whenever startTime is at or past nineThirtyInSec, even when it is the selected
                // stop.
                smoothnessFactor * 0 -> {
                    low?.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.white
                        )
                    )
                    average?.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.white30
                        )
                    )
                    if (viewModel.nutritionCreate.startTime < nineThirtyInSec) {
                        high?.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.white30
                            )
                        )
                    } else {
                        high?.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.white5
                            )
                        )
                    }
                }
                smoothnessFactor * 1 -> {
                    low?.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.white30
                        )
                    )
                    average?.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.white
                        )
                    )
                    if (viewModel.nutritionCreate.startTime < nineThirtyInSec) {
                        high?.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.white30
                            )
                        )
                    } else {
                        high?.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.white5
                            )
                        )
                    }
                }
                smoothnessFactor * 2 -> {
                    low?.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.white30
                        )
                    )
                    average?.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.white30
                        )
                    )
                    if (viewModel.nutritionCreate.startTime < nineThirtyInSec) {
                        high?.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.white
                            )
                        )
                    } else {
                        high?.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.white5
                            )
                        )
                    }
                }
                else -> {}
            }
        }
    }


    /**
     * Shared by the weight and height listeners, so at most one out-of-range dialog is open at a
     * time; only a dialog's callback sets it back.
     */
    var alertIsNotShown = true

    /**
     * Both fields use the mask "[000]", so extractedValue holds at most three digits; typing 250
     * in weight passes the mask but fails the 0..200 check.
     */
    private fun setTextListener() {
        userWeightEditText?.let { editText ->

            val listener = MaskedTextChangedListener.installOn(
                editText,
                "[000]",
                object : MaskedTextChangedListener.ValueListener {
                    override fun onTextChanged(
                        maskFilled: Boolean,
                        extractedValue: String,
                        formattedValue: String
                    ) {
                        try {
                            // Deleting every digit leaves an empty string, toInt throws, and the
                            // view model weight is reset to 0.
                            val weight = extractedValue.toInt()
                            // A value over the limit is not written, so nutritionCreate keeps the
                            // last accepted weight while the dialog is open.
                            if (weight in 0..200) {
                                viewModel.nutritionCreate.weight = weight
                            } else {
                                // Logs and alerts once; the callback re-enables alerts and
                                // restores the saved profile weight, and that setText passes
                                // through this listener and stores the value.
                                if (alertIsNotShown) {
                                    alertIsNotShown = false
                                    activity?.let {
                                        App.errorLogCreator.profileUserWeight()
                                        alertDialog(
                                            it,
                                            getString(R.string.fell_weight_more_then_200),
                                            getString(R.string.ok)
                                        ) {
                                            alertIsNotShown = true
                                            userWeightEditText?.let { it.setText((App.prefs.user?.settings?.weight ?: 0).toString()) }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // empty input clears the value, which allItemFelled then refuses
                            viewModel.nutritionCreate.weight = 0
                        }
                    }
                })
            // The mask listener also serves as the field's focus listener.
            editText.onFocusChangeListener = listener
        }
        userHeightEditText?.let { editText ->

            val listener = MaskedTextChangedListener.installOn(
                editText,
                "[000]",
                object : MaskedTextChangedListener.ValueListener {
                    override fun onTextChanged(
                        maskFilled: Boolean,
                        extractedValue: String,
                        formattedValue: String
                    ) {
                        try {
                            val height = extractedValue.toInt()
                            // Same flow as weight, with limit 250; the dialog callback restores
                            // the saved profile height.
                            if (height in 0..250) {
                                viewModel.nutritionCreate.height = height
                            } else {
                                if (alertIsNotShown) {
                                    alertIsNotShown = false
                                    activity?.let {
                                        App.errorLogCreator.profileUserHeight()
                                        alertDialog(
                                            it,
                                            getString(R.string.fell_height_more_then_250),
                                            getString(R.string.ok)
                                        ) {
                                            alertIsNotShown = true
                                            userHeightEditText?.let { it.setText((App.prefs.user?.settings?.height ?: 0).toString()) }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // empty input clears the value, which allItemFelled then refuses
                            viewModel.nutritionCreate.height = 0
                        }
                    }
                })
            editText.onFocusChangeListener = listener
        }
    }

    /**
     * Returns true without checking when the fragment is not attached. Height is checked before
     * weight, so with both at 0 only the height alert appears, and each failure is logged through
     * errorLogCreator first.
     */
    private fun allItemFelled(): Boolean {
        return when {
            isAdded -> {
                if (viewModel.nutritionCreate.height <= 0) {
                    App.errorLogCreator.registerUserAddHeight()
                    showAlert(resources.getString(R.string.fell_height));false
                } else if (viewModel.nutritionCreate.weight <= 0) {
                    App.errorLogCreator.registerUserAddWeight()
                    showAlert(resources.getString(R.string.fell_weight));false
                } else {
                    true
                }
            }
            else -> true
        }
    }

    /**
     * Shows no dialog when there is no activity.
     */
    private fun showAlert(message: String) {
        activity?.let { activity ->
            alertDialog(activity, message, getString(R.string.ok))
        }
    }

    /**
     * The slide-up transition is applied after startActivity; coming back triggers onResume, which
     * refreshes the initials and avatar.
     */
    private fun openProfileActivity() {
        this.startActivity(Intent(activity, ProfileActivity::class.java))
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }
}
