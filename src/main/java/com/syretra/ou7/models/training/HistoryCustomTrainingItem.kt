/*
 * Holds one custom training record that Gson maps from snake_case keys, along with the lookups and
 * formatting that screens use to show and edit it. Two integer codes drive most of the behaviour:
 * type selects the activity images and names, and tracking selects the goal kind, its unit, its
 * step size and how target is scaled. The target editor methods share target as state.
 * getMaxValueByTrackingString seeds it with a default, and the plus and minus methods read it
 * through currentTarget and write it back through setTarget, so time goals move in minutes while
 * the field keeps seconds. Finished-training values are read from details by their numeric type
 * code.
 */
package com.syretra.ou7.models.training

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.utils.createStringTempHoursFromSecond
import com.syretra.ou7.utils.createTimeHoursSecondFromSecond
import kotlin.math.floor

/**
 * Only stopCount and platform have defaults, so every other parameter must be passed in this
 * order. The type codes used throughout are 1 run, 2 walk, 3 bike, 4 run track and 5 walk track,
 * as getTypeEnum shows.
 */
class HistoryCustomTrainingItem(

        var id: Int?,
        var type: Int,
        @SerializedName("start_time")
        var startTime: Long?,
        var img: String?,
        var tracking: Int?,
        var target: Float?,
        var result: Float?,
        @SerializedName("end_time")
        var endTime: Long?,
        var details: List<CustomTrainingDetails>?,
        var weather: CustomTrainingWeather?,
        var locations: List<List<Double>>?,
        @SerializedName("is_success")
        var success: Boolean,
        @SerializedName("player_on")
        var playerOn: Boolean,
        @SerializedName("extra_device")
        var extraDevice: String?,
        var extraDeviceId: String?,
        @SerializedName("stop_count")
        var stopCount: Int = 0,
        var platform: Int = 1) {

    /**
     * Starts a new record with no id, times, target or result, an empty details list, empty
     * locations and no weather. Tracking is encoded as in setTracking: TIME is written as 5, while
     * the readers also accept 2 as time.
     */
    constructor(type: Int, trackingEnum: CustomTrainingTracking) : this(null,
            type,
            null,
            null,
            when (trackingEnum) {
                CustomTrainingTracking.DISTANCE -> 1
                CustomTrainingTracking.STEPS -> 4
                CustomTrainingTracking.TIME -> 5
                CustomTrainingTracking.KCAL -> 3
                CustomTrainingTracking.ROUND -> 16
                CustomTrainingTracking.WITHOUT_PURPOSE -> 17
            },
            null,
            null,
            null,
            listOf(),
            null,
            arrayListOf(),
            false,
            false,
            null,
            null)

    /**
     * Same as the two-argument constructor except that weather is filled in. Keep its tracking
     * codes in step with setTracking and getTrackingEnum.
     */
    constructor(type: Int, trackingEnum: CustomTrainingTracking, weather: CustomTrainingWeather) : this(null,
            type,
            null,
            null,
            when (trackingEnum) {
                CustomTrainingTracking.DISTANCE -> 1
                CustomTrainingTracking.STEPS -> 4
                CustomTrainingTracking.TIME -> 5
                CustomTrainingTracking.KCAL -> 3
                CustomTrainingTracking.ROUND -> 16
                CustomTrainingTracking.WITHOUT_PURPOSE -> 17
            },
            null,
            null,
            null,
            listOf(),
            weather,
            arrayListOf(),
            false,
            false,
            null,
            null)

    /**
     * getTrackingEnum reads this code back, so DISTANCE 1, KCAL 3, STEPS 4, TIME 5, ROUND 16 and
     * WITHOUT_PURPOSE 17 round-trip, while a stored 2 is also read as TIME.
     */
    fun setTracking(t: CustomTrainingTracking) {
        this.tracking = when (t) {
            CustomTrainingTracking.DISTANCE -> 1
            CustomTrainingTracking.STEPS -> 4
            CustomTrainingTracking.TIME -> 5
            CustomTrainingTracking.KCAL -> 3
            CustomTrainingTracking.ROUND -> 16
            CustomTrainingTracking.WITHOUT_PURPOSE -> 17
        }
    }

    /**
     * The drawable getters key on type only, so bike (3) and any unknown code fall to the default
     * image.
     */
    fun getImageBgType(): Int {
        return when (type) {
            1 -> R.drawable.ic_run_bg
            2 -> R.drawable.ic_walking_bg
            4 -> R.drawable.ic_run_track_bg
            5 -> R.drawable.ic_walking_track_bg
            else -> R.drawable.bg_custom_with_gradient
        }
    }

    fun getImageCircleShareColorType(): Int {
        return when (type) {
            1 -> R.drawable.ic_run_color
            2 -> R.drawable.ic_walking_color
            4 -> R.drawable.ic_run_track_color_share
            5 -> R.drawable.ic_walking_track_color_share
            else -> R.drawable.ic_logo_white
        }
    }

    fun getImageCircleColorType(): Int {
        return when (type) {
            1 -> R.drawable.ic_run_color
            2 -> R.drawable.ic_walking_color
            4 -> R.drawable.ic_run_track_color
            5 -> R.drawable.ic_walking_track_color
            else -> R.drawable.ic_logo_white
        }
    }

    fun getImageCircleType(): Int {
        return when (type) {
            1 -> R.drawable.ic_run
            2 -> R.drawable.ic_walking
            4 -> R.drawable.ic_run_track
            5 -> R.drawable.ic_walking_track
            else -> R.drawable.ic_logo_white
        }
    }

    fun getImageType(): Int {
        return when (type) {
            1 -> R.drawable.ic_run_rectangle
            2 -> R.drawable.ic_walking_rectangle
            4 -> R.drawable.ic_run_track_rectangle
            5 -> R.drawable.ic_walking_track_rectangle
            else -> R.drawable.ic_logo_white
        }
    }

    fun getImageColorType(): Int {
        return when (type) {
            1 -> R.drawable.ic_run_rectangle_color
            2 -> R.drawable.ic_walking_rectangle_color
            4 -> R.drawable.ic_run_track_rectangle_color
            5 -> R.drawable.ic_walking_track_rectangle_color
            else -> R.drawable.ic_logo_white
        }
    }

    /**
     * Unlike the image getters, bike (3) has its own name here, and unknown codes give the
     * empty-string resource rather than null.
     */
    fun getShortNameByType(): Int {
        return when (type) {
            1 -> R.string.run
            2 -> R.string.walking
            3 -> R.string.bike
            4 -> R.string.run_track
            5 -> R.string.walking_track
            else -> R.string.empty_string
        }
    }

    /**
     * Returns null for an unknown type, so callers must handle a missing resource.
     */
    fun getTrainingPlusNameByType(): Int? {
        return when (type) {
            1 -> R.string.training_run
            2 -> R.string.training_walk
            3 -> R.string.training_bike
            4 -> R.string.training_run_track
            5 -> R.string.training_walking_track
            else -> null
        }
    }

    fun getTrainingPlusMinNameByType(): Int? {
        return when (type) {
            1 -> R.string.training_run_min
            2 -> R.string.training_walk_min
            3 -> R.string.training_bike_min
            4 -> R.string.training_run_track_min
            5 -> R.string.training_walking_track_min
            else -> null
        }
    }

    /**
     * Codes 2 and 5 share the time name, and a null or unknown tracking returns null.
     */
    fun getNormPlusNameByTracking(): Int? {
        return when (tracking) {
            1 -> R.string.norm_distanse_plus_name
            2 -> R.string.norm_time_plus_name
            5 -> R.string.norm_time_plus_name
            3 -> R.string.norm_kcal_plus_name
            4 -> R.string.norm_steps_plus_name
            16 -> R.string.norm_round
            17 -> R.string.norm_without_purpose
            else -> null
        }
    }

    /**
     * Builds the goal line from the stored target. Time codes convert stored seconds to whole
     * minutes by truncation, so 1830 gives 30 min. Kcal, steps and rounds truncate to an integer,
     * with a null target shown as 0. Tracking 17 and unknown codes give an empty string.
     */
    fun getTargetByTracking(context: Context): String {
        return when (tracking) {
            1 -> {
                "${context.getString(R.string.goal_semicolon)} ${target} ${context.getString(R.string.km)} "
            }
            2 -> {
                "${context.getString(R.string.goal_semicolon)} ${((target ?: 0F) / 60).toInt()} ${context.getString(R.string.min)}"
            }
            5 -> {
                "${context.getString(R.string.goal_semicolon)} ${((target ?: 0F) / 60).toInt()} ${context.getString(R.string.min)}"
            }
            3 -> {
                "${context.getString(R.string.goal_semicolon)} ${target?.toInt() ?: 0} ${context.getString(R.string.active_kcal)}"
            }
            4 -> {
                "${context.getString(R.string.goal_semicolon)} ${target?.toInt() ?: 0} ${context.getString(R.string.step)}"
            }
            16 -> {
                "${context.getString(R.string.goal_semicolon)} ${target?.toInt() ?: 0} ${context.getString(R.string.round_withdot)}"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Not a pure getter: it overwrites target with the default for the current tracking, then
     * reads it back in editor units. For tracking 5, 30 is stored as 1800 seconds and 30 is
     * returned; unknown codes store 0.
     */
    private fun getMaxValueByTracking(): Float {
        val result = when (tracking) {
            1 -> 3f
            2 -> 30f
            5 -> 30f
            3 -> 200f
            4 -> 5000f
            16 -> 1f
            else -> 0F
        }
        setTarget(result)

        return currentTarget()
    }

    /**
     * Formats result, with null treated as 0. Distance keeps up to two decimals, time codes show
     * whole minutes from seconds (125 gives 2), tracking 17 shows nothing, and the rest are
     * truncated integers.
     */
    fun getUserResultByTrackingString(): String {
        val value = result ?: 0F
        return when (tracking) {
            1 -> {
                value.createTextFromValue()
            }
            2 -> {
                (value.toInt() / 60).toString()
            }
            5 -> {
                (value.toInt() / 60).toString()
            }
            17 -> {
                ""
            }
            else -> {
                value.toInt().toString()
            }
        }
    }

    /**
     * Shows the current target in editor units without changing it, so time appears in minutes.
     */
    fun getTargetByTrackingString(): String? {
        val value = currentTarget()

        return when (tracking) {
            1 -> {
                value.createTextFromValue()
            }
            17 -> {
                ""
            }
            else -> {
                value.toInt().toString()
            }
        }
    }

    /**
     * Resets target to the default as a side effect, so calling this replaces any value chosen
     * before.
     */
    fun getMaxValueByTrackingString(): String? {
        val value = getMaxValueByTracking()

        return when (tracking) {
            1 -> {
                value.createTextFromValue()
            }
            17 -> {
                ""
            }
            else -> {
                value.toInt().toString()
            }
        }
    }

    fun getPlusValueByTrackingString(): String? {
        // Adds one step from getIndexValueByTracking in editor units and stores the sum. A
        // distance target of 3.0 becomes 3.5 km; a time target of 1800 seconds (30 min) becomes 35
        // min, stored as 2100. No upper limit is applied.
        val value = currentTarget() + getIndexValueByTracking()
        setTarget(value)

        return when (tracking) {
            1 -> {
                value.createTextFromValue()
            }
            17 -> {
                ""
            }
            else -> {
                value.toInt().toString()
            }
        }
    }

    fun getMinusValueByTrackingString(): String? {
        val value = currentTarget() - getIndexValueByTracking()
        // The decrement is kept only when the result stays above zero, so the target never drops
        // below one step: at 0.5 km, 0.5 - 0.5 = 0 is rejected and 0.5 remains. The text is read
        // back from target, so it shows the unchanged value in that case.
        if (value > 0) setTarget(value)

        return when (tracking) {
            1 -> {
                currentTarget().createTextFromValue()
            }
            17 -> {
                ""
            }
            else -> {
                currentTarget().toInt().toString()
            }
        }
    }

    // Time targets are stored in seconds, edited in minutes
    private fun setTarget(value: Float){
        // Tracking 17 always stores 0, and unknown codes store the value unscaled.
        this.target = when (tracking) {
            1 -> value
            2 -> value * 60F
            5 -> value * 60F
            3 -> value
            4 -> value
            16 -> value
            17 -> 0F
            else -> value
        }
    }

    /**
     * Inverse of setTarget: reads target in editor units, with null treated as 0. For example,
     * 2100 seconds under tracking 5 gives 35.
     */
    private fun currentTarget(): Float {
        val value = when (tracking) {
            1 -> target ?: 0F
            2 -> (target ?: 0F) / 60F
            5 -> (target ?: 0F) / 60F
            3 -> target ?: 0F
            4 -> target ?: 0F
            17 -> 0F
            else -> target ?: 0F
        }

        return value
    }

    // Truncates to two decimals, drops the fraction when there is none
    private fun Float.createTextFromValue(): String{
        // Example: 3.456 times 100 is 345.6, floored to 345, giving 3.45, which is above floor 3,
        // so the text is 3.45. For 3.0 the value is not above 3, so the text is 3. It truncates
        // rather than rounds, so 2.999 shows 2.99.
        val value = floor(this.toDouble() * 100) / 100
        return if (value > floor(this.toDouble()).toFloat()){
            value.toString()
        } else {
            value.toInt().toString()
        }
    }
    /**
     * Lets Int detail values use the same call name; it prints the integer with no decimals.
     */
    private fun Int.createTextFromValue(): String{
        return this.toString()
    }

    /**
     * Unit label for the target. Codes 2 and 5 are minutes because targets are edited in minutes;
     * 17 and unknown codes give the empty-string resource.
     */
    fun getValueNameByTracking(): Int? {
        return when (tracking) {
            1 -> R.string.km
            2 -> R.string.min
            5 -> R.string.min
            3 -> R.string.active_kcal
            4 -> R.string.step
            16 -> R.string.round_withdot
            17 -> R.string.empty_string
            else -> R.string.empty_string
        }
    }

    /**
     * Step size for the plus and minus editor actions, in editor units: 0.5 km, 5 min, 20 kcal,
     * 500 steps, 1 round. Tracking 17 and unknown codes step by 0, so the target does not move.
     */
    private fun getIndexValueByTracking(): Float {
        return when (tracking) {
            1 -> 0.5f
            2 -> 5f
            5 -> 5f
            3 -> 20f
            4 -> 500f
            16 -> 1f
            else -> 0F
        }
    }

    /**
     * Tracking 17 reuses the distance measurement name.
     */
    fun getTrackingNamePlusMeasurement(): Int? {
        return when (tracking) {
            1 -> R.string.name_measurement_distanse
            2 -> R.string.name_measurement_time
            5 -> R.string.name_measurement_time
            3 -> R.string.name_measurement_kcal
            4 -> R.string.name_measurement_steps
            16 -> R.string.name_measurement_round
            17 -> R.string.name_measurement_distanse
            else -> null
        }
    }

    fun getTrackingTitle(): Int? {
        return when (tracking) {
            1 -> R.string.choose_distance
            2 -> R.string.choose_time
            5 -> R.string.choose_time
            3 -> R.string.choose_kcal
            4 -> R.string.choose_steps
            16 -> R.string.choose_round
            17 -> R.string.without_purpose
            else -> null
        }
    }

    /**
     * Unknown type codes fall back to RUN rather than failing.
     */
    fun getTypeEnum(): CustomTrainingType {
        return when (type) {
            1 -> CustomTrainingType.RUN
            2 -> CustomTrainingType.WALK
            3 -> CustomTrainingType.BICYCLE
            4 -> CustomTrainingType.RUN_TRACK
            5 -> CustomTrainingType.WALK_TRACK
            else -> CustomTrainingType.RUN
        }
    }

    /**
     * A null or unknown tracking falls back to DISTANCE, which also decides the outcome of
     * saveButtonVisible.
     */
    fun getTrackingEnum(): CustomTrainingTracking {
        return when (tracking) {
            1 -> CustomTrainingTracking.DISTANCE
            2 -> CustomTrainingTracking.TIME
            5 -> CustomTrainingTracking.TIME
            3 -> CustomTrainingTracking.KCAL
            4 -> CustomTrainingTracking.STEPS
            16 -> CustomTrainingTracking.ROUND
            17 -> CustomTrainingTracking.WITHOUT_PURPOSE
            else -> CustomTrainingTracking.DISTANCE
        }
    }

    /**
     * Uses the first detail with code 1, or 0 when there is none. getDistanceInKM reports the same
     * value unscaled, and here it is multiplied by 1000, so 2.5 gives 2500.
     */
    fun getDistanceInMeter(): Float {
        return (this.details?.find { detail -> detail.type == 1 }?.value
                ?: 0F) * 1000
    }

    fun getDistanceInKM(): String {
        val value = this.details?.find { detail -> detail.type == 1 }?.value ?: 0F

        return value.createTextFromValue()
    }

    /**
     * The lookups below return the first detail with the given code (3 kcal, 4 steps, 5 time).
     * They return 0 when details is null or has no match, and the Int variants truncate.
     */
    fun getKcal(): Float {
        return this.details?.find { detail -> detail.type == 3 }?.value ?: 0F
    }

    fun getKcalInt(): Int {
        return this.details?.find { detail -> detail.type == 3 }?.value?.toInt() ?: 0
    }

    fun getStep(): Int {
        return this.details?.find { detail -> detail.type == 4 }?.value?.toInt() ?: 0
    }

    /**
     * The time detail is in seconds: 3725 gives (3725 / 60) / 60 = 1, shown as 01. Hours are not
     * capped at 24, and zero or negative time shows 00.
     */
    fun getTimeHourOfTraining(): String {
        val time = this.details?.find { detail -> detail.type == 5 }?.value?.toInt() ?: 0

        return if (time > 0) {
            val hours = (time / 60) / 60
            String.format("%02d", hours)
        } else {
            "00"
        }
    }

    fun getTime(): Int {
        return this.details?.find { detail -> detail.type == 5 }?.value?.toInt() ?: 0
    }

    /**
     * Minutes within the hour: 3725 gives 62 minutes, and 62 % 60 = 2, shown as 02.
     */
    fun getTimeMinutesOfTraining(): String {
        val time = this.details?.find { detail -> detail.type == 5 }?.value?.toInt() ?: 0

        return if (time > 0) {
            val minute = (time / 60) % 60
            String.format("%02d", minute)
        } else {
            "00"
        }
    }

    fun getTrackingName(): Int? {
        return when (tracking) {
            1 -> R.string.norm_distanse
            2 -> R.string.norm_time
            5 -> R.string.norm_time
            3 -> R.string.norm_kcal
            4 -> R.string.norm_steps
            16 -> R.string.norm_round
            17 -> R.string.norm_without_purpose
            else -> null
        }
    }

    /**
     * Distance is multiplied by 100, so 3.5 km becomes 350 and two decimals survive in an Int.
     * Time stays in stored seconds, such as 1800, and other codes are truncated as stored.
     */
    fun getTargetForProgress(): Int {
        val value = when (tracking) {
            1 -> 100f * (target ?: 0F)
            2 -> (target ?: 0F)
            5 -> (target ?: 0F)
            3 -> (target ?: 0F)
            4 -> (target ?: 0F)
            16 -> (target ?: 0F)
            else -> target ?: 0F
        }

        return value.toInt()
    }


    /**
     * Formats one detail value by its code. Only codes 1 and 7 keep up to two decimals; time codes
     * 2 and 5 and temperature codes 12 and 13 go through the utility formatters; the rest are
     * truncated to whole numbers, and unlisted codes give an empty string.
     */
    fun getDetailValueByTap(type: Int, values: Float): String = when (type) {
        8 -> values.toInt().createTextFromValue() //pulse
        1 -> values.createTextFromValue()  //distance
        20 -> values.toInt().createTextFromValue() // FAT

        18 -> values.toInt().createTextFromValue() //heart avarage
        19 -> values.toInt().createTextFromValue() //heart max
        3 -> values.toInt().createTextFromValue() //kcal
        2 -> createTimeHoursSecondFromSecond(values.toInt()) // time
        4 -> values.toInt().createTextFromValue()//steps
        5 -> createTimeHoursSecondFromSecond(values.toInt()) // time min
        6 -> values.toInt().createTextFromValue() // avarage speed
        7 -> values.createTextFromValue()
        9 -> values.toInt().createTextFromValue() //drop
        10 -> values.toInt().createTextFromValue() // climb
        12 -> createStringTempHoursFromSecond(values) // avarage temp
        13 -> createStringTempHoursFromSecond(values) // max temp
        15 -> values.toInt().createTextFromValue() // max cadence
        11 -> values.toInt().createTextFromValue() // max speed
        14 -> values.toInt().createTextFromValue() // avarage cadence
        16 -> values.toInt().createTextFromValue() // round
        else -> ""
    }


    /**
     * A null result counts as 0, so a goal-based training needs a positive result before saving.
     * Unknown tracking is treated as DISTANCE and follows the same rule.
     */
    fun saveButtonVisible(): Boolean {
        return if (getTrackingEnum() == CustomTrainingTracking.WITHOUT_PURPOSE) {
            true
        } else {
            (result ?: 0F) > 0F
        }
    }

    /**
     * Reads resources through App.context, so the application context must already be
     * available. An unknown type yields the empty-string name.
     */
    fun getExName(): String {
        val shortName = App.context.getString(getShortNameByType())
        return App.context.getString(R.string.training_ou7_with_exersice_name, shortName)
    }


    /**
     * Stores the enum constant's name, so renaming a CustomTrainingDevice constant changes the
     * stored text.
     */
    fun setDevice(device: CustomTrainingDevice, id: String, platform: Int) {
        extraDevice = device.name
        extraDeviceId = id
        this.platform = platform
    }

    /**
     * Labels pair with getDetailValueByTap through the same codes. Codes 7 and 17 have no label
     * here and give the empty-string resource.
     */
    fun getDetailNameByTap(type: Int): Int {
        return when (type) {
            1 -> R.string.distances_type_name_measurement
            2 -> R.string.time
            3 -> R.string.active_kcal
            4 -> R.string.steps_name
            5 -> R.string.time
            6 -> R.string.avarage_speed
            8 -> R.string.pulse
            9 -> R.string.descent_measurement
            10 -> R.string.climb_measurement
            11 -> R.string.max_speed
            12 -> R.string.avarage_temp
            13 -> R.string.max_temp
            14 -> R.string.avarage_cadence
            15 -> R.string.max_cadence
            16 -> R.string.round
            18 -> R.string.average_heart_rate
            19 -> R.string.max_heart_rate
            20 -> R.string.fat_burning_percent
            else -> R.string.empty_string
        }
    }

}
