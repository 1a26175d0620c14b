/*
 * Holds one custom training's totals (time, distance, calories, steps, heart rate, speed,
 * altitude, cadence, rounds) and turns them into display titles and strings whose layout depends
 * on the chosen tracking mode and on the itPolar flag. Values arrive three ways: copied from
 * another instance, decoded from a list of typed detail records, or merged from an activity period
 * plus restored data in fillDataFrom. getAllDetails goes the other way, encoding the totals and
 * derived averages back into typed records with the same numeric codes that setDetails(List)
 * reads. The heart rate zone getters read the user's birthday from App.prefs and cache their
 * result, and fillDataFrom uses them to split calories.
 */
package com.syretra.ou7.models.training

import androidx.annotation.StringRes
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.activity.ActivityByPeriod
import com.syretra.ou7.utils.createTimeHoursSecondFromSecond
import java.util.Date
import kotlin.math.abs
import kotlin.math.floor

/**
 * Nullable fields use null to mean no measurement, and the formatting helpers show that as "--".
 * time is the only measurement that is never null.
 */
data class HistoryCustomTrainingData(
	var tracking: CustomTrainingTracking,
	var time: Int,
	var distance: Float?,
	var hearRate: Int?,
	var kcal: Float?,
	var kcalFat50: Float?,
	var steps: Int?,
	var maxCadence: Int?,
	var speed: Float?,
	var maxAltitude: Float?,
	var minAltitude: Float?,
	var maxSpeed: Float?,
	var round: Int?,
	var maxHearRate: Int?,
	var itPolar: Boolean = false,
) {

	/**
	 * Defaults to STEPS tracking with time 0, every nullable measurement null and itPolar false.
	 */
	constructor() : this(
		CustomTrainingTracking.STEPS,
		0,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
	)

	/**
	 * Same defaults as the no-argument constructor, but with the given tracking mode.
	 */
	constructor(track: CustomTrainingTracking) : this(
		track,
		0,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
	)

	/**
	 * Computed once on first access as the difference of calendar years. With no birthday it falls
	 * back to the current time, giving 0.
	 */
	val userAge: Int by lazy {
		val year = Date().year
		// The stored birthday is multiplied by 1000 because Date(Long) takes milliseconds.
		var birthday = App.prefs.user?.settings?.birthday?.times(1000L) ?: Date().time
		year - Date(birthday).year
	}

	/**
	 * Computed on first read as a fraction of 220 minus the year difference, then cached in the
	 * field, e.g. age 40 gives (220 - 40) * 0.8 = 144. Without a birthday it stays null and is
	 * retried on each read. The other zone getters work the same way with factors 0.6, 0.5, 0.3
	 * and 0.7.
	 */
	var fatBurningMaxZone: Int? = null
		get() {
			if (field == null)
				App.prefs.user?.settings?.birthday?.times(1000L)?.run {
					field = ((220 - (Date().year - Date(this).year)) * 0.8).toInt()
				}
			return field
		}

	var fatBurningMiddleZone: Int? = null
		get() {
			if (field == null)
				App.prefs.user?.settings?.birthday?.times(1000L)?.run {
					field = ((220 - (Date().year - Date(this).year)) * 0.6).toInt()
				}
			return field
		}

	var fatBurningLowZone: Int? = null
		get() {
			if (field == null)
				App.prefs.user?.settings?.birthday?.times(1000L)?.run {
					field = ((220 - (Date().year - Date(this).year)) * 0.5).toInt()
				}
			return field
		}

	/**
	 * Lowest bound; fillDataFrom adds no Polar calories unless hearRate is above it.
	 */
	var fatBurningStopZone: Int? = null
		get() {
			if (field == null)
				App.prefs.user?.settings?.birthday?.times(1000L)?.run {
					field = ((220 - (Date().year - Date(this).year)) * 0.3).toInt()
				}
			return field
		}

	var fatBurningHightZone: Int? = null
		get() {
			if (field == null)
				App.prefs.user?.settings?.birthday?.times(1000L)?.run {
					field = ((220 - (Date().year - Date(this).year)) * 0.7).toInt()
				}
			return field
		}

	var restoredTime: Int = 0

	/**
	 * Codes 2 and 5 both map to TIME, and any unlisted code, including 1, falls through to
	 * DISTANCE. For example, setTracking(7) gives DISTANCE.
	 */
	fun setTracking(t: Int) {
		tracking = when (t) {
			2 -> CustomTrainingTracking.TIME
			3 -> CustomTrainingTracking.KCAL
			4 -> CustomTrainingTracking.STEPS
			5 -> CustomTrainingTracking.TIME
			16 -> CustomTrainingTracking.ROUND
			17 -> CustomTrainingTracking.WITHOUT_PURPOSE
			else -> {
				CustomTrainingTracking.DISTANCE
			}
		}
	}

	@StringRes
	fun getFirstTitle(): Int = R.string.speed

	/**
	 * Speed is truncated to a whole number, e.g. 7.9 shows "7".
	 */
	fun getFirstValue(): String = createIntTextFromValue(this.speed)


	@StringRes
	fun getFirstTitleForMap(): Int = when (this.tracking) {
		CustomTrainingTracking.TIME -> R.string.active_kcal
		else -> R.string.time_with_catital
	}

	fun getFirstValueForMap(): String = when (this.tracking) {
		CustomTrainingTracking.TIME -> createIntTextFromValue(this.kcal)
		else -> createTimeHoursSecondFromSecond(this.time)
	}

	@StringRes
	fun getSecondTitle(): Int = when (this.tracking) {
		CustomTrainingTracking.ROUND -> R.string.time_with_catital
		CustomTrainingTracking.DISTANCE, CustomTrainingTracking.WITHOUT_PURPOSE -> R.string.active_kcal
		else -> R.string.distances_name
	}

	fun getSecondValue(): String = when (this.tracking) {
		CustomTrainingTracking.ROUND -> createTimeHoursSecondFromSecond(this.time)
		CustomTrainingTracking.DISTANCE, CustomTrainingTracking.WITHOUT_PURPOSE -> createIntTextFromValue(
			this.kcal
		)
		else -> createTextFromValue(this.distance)
	}

	@StringRes
	fun getSecondTitleForMap(): Int = when (this.tracking) {
		// When itPolar is set, this slot shows pulse in every mode, in place of distance or steps.
		CustomTrainingTracking.STEPS -> if (itPolar) R.string.pulse else R.string.distances_name
		else -> if (itPolar) R.string.pulse else R.string.steps_name
	}

	fun getSecondValueForMap(): String = when (this.tracking) {
		CustomTrainingTracking.STEPS -> if (itPolar) createTextFromValueWithPlaceholder(this.hearRate) else createTextFromValue(
			this.distance
		)
		else -> if (itPolar) createTextFromValueWithPlaceholder(this.hearRate) else createTextFromValue(
			this.steps
		)
	}

	@StringRes
	fun getThirdTitle(): Int = when (this.tracking) {
		// As in the map's second slot, itPolar swaps this slot to pulse whatever the mode.
		CustomTrainingTracking.STEPS -> if (itPolar) R.string.pulse else R.string.time_with_catital
		else -> if (itPolar) R.string.pulse else R.string.steps_name
	}

	fun getThirdValue(): String = when (this.tracking) {
		CustomTrainingTracking.STEPS -> if (itPolar) createTextFromValueWithPlaceholder(this.hearRate) else createTimeHoursSecondFromSecond(
			this.time
		)
		else -> if (itPolar) createTextFromValueWithPlaceholder(this.hearRate) else createTextFromValue(
			this.steps
		)
	}

	@StringRes
	fun getThirdTitleForMap(): Int = when (this.tracking) {
		CustomTrainingTracking.ROUND -> R.string.speed
		CustomTrainingTracking.TIME, CustomTrainingTracking.KCAL -> R.string.distances_name
		else -> R.string.active_kcal
	}

	fun getThirdValueForMap(): String = when (this.tracking) {
		CustomTrainingTracking.ROUND -> createIntTextFromValue(this.speed)
		CustomTrainingTracking.TIME, CustomTrainingTracking.KCAL -> createTextFromValue(this.distance)
		else -> createIntTextFromValue(this.kcal)
	}

	@StringRes
	fun getFourthTitle(): Int = when (this.tracking) {
		CustomTrainingTracking.TIME, CustomTrainingTracking.STEPS, CustomTrainingTracking.ROUND -> R.string.active_kcal
		else -> R.string.time_with_catital
	}

	fun getFourthValue(): String = when (this.tracking) {
		CustomTrainingTracking.TIME, CustomTrainingTracking.STEPS, CustomTrainingTracking.ROUND -> createIntTextFromValue(
			this.kcal
		)
		else -> createTimeHoursSecondFromSecond(this.time)
	}

	@StringRes
	fun getMainValueTitle(): Int = when (this.tracking) {
		CustomTrainingTracking.WITHOUT_PURPOSE -> R.string.distances_name
		CustomTrainingTracking.ROUND -> R.string.round
		CustomTrainingTracking.DISTANCE -> R.string.distances_name
		CustomTrainingTracking.TIME -> R.string.time_with_catital
		CustomTrainingTracking.STEPS -> R.string.steps_name
		CustomTrainingTracking.KCAL -> R.string.active_kcal
	}

	fun getMainValue(): Float = when (this.tracking) {
		CustomTrainingTracking.WITHOUT_PURPOSE -> this.distance ?: 0f
		CustomTrainingTracking.ROUND -> this.round?.toFloat() ?: 0f
		CustomTrainingTracking.DISTANCE -> this.distance ?: 0f
		CustomTrainingTracking.TIME -> this.time.toFloat()
		CustomTrainingTracking.STEPS -> this.steps?.toFloat() ?: 0f
		CustomTrainingTracking.KCAL -> this.kcal ?: 0f
	}

	/**
	 * Scales the main value to an integer, e.g. distance 2.345 gives 234 and time 90 gives 5400.
	 * WITHOUT_PURPOSE always yields 0.
	 */
	fun getMainValueForProgress(): Int = when (this.tracking) {
		CustomTrainingTracking.WITHOUT_PURPOSE -> 0
		CustomTrainingTracking.ROUND -> this.round ?: 0
		CustomTrainingTracking.DISTANCE -> ((this.distance ?: 0f) * 100).toInt()
		CustomTrainingTracking.TIME -> this.time * 60
		CustomTrainingTracking.STEPS -> this.steps ?: 0
		CustomTrainingTracking.KCAL -> (this.kcal ?: 0f).toInt()
	}

	fun getMainValueString(): String = when (this.tracking) {
		CustomTrainingTracking.WITHOUT_PURPOSE -> createTextFromValue(this.distance)
		CustomTrainingTracking.ROUND -> createTextFromValue(this.round)
		CustomTrainingTracking.DISTANCE -> createTextFromValue(this.distance)
		CustomTrainingTracking.TIME -> createTimeHoursSecondFromSecond(this.time)
		CustomTrainingTracking.STEPS -> createTextFromValue(this.steps)
		// Calories are truncated to an integer before formatting, so no decimals appear.
		CustomTrainingTracking.KCAL -> createTextFromValue(this.kcal?.toInt())
	}

	private fun createTextFromValue(newValue: Int?): String {
		return if (newValue == null) "--"
		else newValue.toString()
	}

	private fun createIntTextFromValue(newValue: Float?): String {
		return if (newValue == null) "--"
		else newValue.toInt().toString()
	}

	private fun createTextFromValueWithPlaceholder(newValue: Int?): String {
		return if (newValue == null) "--"
		else newValue.toString()
	}

	/**
	 * Floors to two decimals, e.g. 3.456 gives "3.45", while -1.234 floors to "-1.24".
	 */
	private fun createTextFromValue(newValue: Float?): String {
		return if (newValue == null) "--"
		else {
			(floor(newValue.toDouble() * 100.0) / 100.0).toString()
		}
	}

	/**
	 * Copies the measurements but not tracking or itPolar. The source's kcalFat50 is read as a
	 * percentage of the newly copied kcal, e.g. 40 with kcal 200 gives 80. A null on either side
	 * gives 0.
	 */
	fun setDetails(detail: HistoryCustomTrainingData) {
		distance = detail.distance
		kcal = detail.kcal
		steps = detail.steps
		time = detail.time
		speed = detail.speed
		minAltitude = detail.minAltitude
		maxAltitude = detail.maxAltitude
		maxSpeed = detail.maxSpeed
		maxCadence = detail.maxCadence
		round = detail.round
		hearRate = detail.hearRate
		maxHearRate = detail.maxHearRate
		kcalFat50 = (detail.kcalFat50?.let { it / 100f } ?: 0f) * (kcal ?: 0f)
	}

	/**
	 * Uses the same type codes as getAllDetails. Unknown codes are ignored, and if a code repeats,
	 * the last one wins. Type 20 multiplies by the kcal set so far, so it must come after type 3
	 * in the list or it uses the earlier kcal or 0.
	 */
	fun setDetails(details: List<CustomTrainingDetails>) {
		details.forEach {
			when (it.type) {
				1 -> distance = it.value
				3 -> kcal = it.value
				4 -> steps = it.value.toInt()
				5 -> time = it.value.toInt()
				6 -> speed = it.value
				9 -> minAltitude = it.value
				10 -> maxAltitude = it.value
				11 -> maxSpeed = it.value
				15 -> maxCadence = it.value.toInt()
				16 -> round = it.value.toInt()
				18 -> hearRate = it.value.toInt()
				19 -> maxHearRate = it.value.toInt()
				20 -> kcalFat50 = (it.value / 100f) * (kcal ?: 0f)
			}
		}
	}

	/**
	 * Derives averages from the totals. For example, time 1800, distance 5 and steps 3000 give an
	 * average speed of 3600 * 5 / 1800 = 10, an average pace of 3600 / 10 = 360 and a cadence of
	 * 60 * 3000 / 1800 = 100. A zero time or speed yields 0 instead of dividing by zero.
	 */
	fun getAllDetails(type: CustomTrainingType?): List<CustomTrainingDetails> {
		val time = this.time
		val distance = this.distance ?: 0f
		val step = this.steps ?: 0
		val totalTime = time.toFloat()
		val averageSpeed = if (totalTime > 0) (3600 * distance / totalTime) else 0f
		// With no positive recorded maximum, the average speed stands in, so the max pace equals
		// the average pace.
		val maxSpeed = if ((this.maxSpeed ?: 0f) > 0) (this.maxSpeed ?: 0f) else averageSpeed
		val averagePace = if (averageSpeed != 0f) abs(3600 * (1 / averageSpeed)) else 0f
		val maxPace = if (maxSpeed != 0f) abs(3600 * (1 / maxSpeed)) else 0f
		val cadence = if (time != 0) ((60 * step.toFloat()) / time).toInt() else 0
		val detailsList = mutableListOf<CustomTrainingDetails>()
		detailsList.add(CustomTrainingDetails(5, totalTime)) //TIME
		detailsList.add(CustomTrainingDetails(1, distance)) //DISTANCE
		detailsList.add(CustomTrainingDetails(3, kcal ?: 0f)) //KCAL
		detailsList.add(CustomTrainingDetails(16, round?.toFloat() ?: 0f)) //ROUNDS
		detailsList.add(CustomTrainingDetails(4, step.toFloat())) //STEPS
		detailsList.add(CustomTrainingDetails(14, cadence.toFloat())) //AVG_CADENCE
		// Likewise, a missing or zero max cadence falls back to the computed average cadence.
		detailsList.add(CustomTrainingDetails(15, if ((maxCadence ?: 0) > 0) (maxCadence?.toFloat()
			?: 0f) else cadence.toFloat())) //MAX_CADENCE
		detailsList.add(CustomTrainingDetails(6, averageSpeed)) //AVERAGE_SPEED
		detailsList.add(CustomTrainingDetails(11, maxSpeed)) //MAX_SPEED
		detailsList.add(CustomTrainingDetails(12, averagePace))
		detailsList.add(CustomTrainingDetails(13, maxPace))
		// Altitude records are added only for RUN and WALK. A value that is null or still equal to
		// its Float sentinel is reported as 0.
		if (type == CustomTrainingType.RUN || type == CustomTrainingType.WALK) {
			detailsList.add(CustomTrainingDetails(9,
				if (Float.MAX_VALUE == minAltitude || minAltitude == null) 0f else minAltitude!!))
			detailsList.add(CustomTrainingDetails(10,
				if (Float.MIN_VALUE == maxAltitude || maxAltitude == null) 0f else maxAltitude!!))
		}
		// The heart rate pair is added only when the average is positive, and the max may still be
		// 0.
		if ((hearRate?.toFloat() ?: 0f) > 0) {
			detailsList.add(CustomTrainingDetails(18, (hearRate?.toFloat() ?: 0f))) //AVG_HEART_RATE
			detailsList.add(CustomTrainingDetails(19, (maxHearRate?.toFloat() ?: 0f))) //MAX_HEART_RATE
		}
		// Returns a read-only copy, so callers can't change the builder list.
		return detailsList.toList()
	}


	/**
	 * Totals are rebuilt as restored data plus the activity period. In the Polar branch, calories
	 * accumulate across calls instead of being replaced.
	 */
	fun fillDataFrom(
		activity: ActivityByPeriod,
		restoredCustomTrainingData: HistoryCustomTrainingData?,
		trainingTyp: CustomTrainingType?,
		hearRateAverage: Float,
	) {
		// This must run before steps is overwritten below. For example, restored 100, activity 500
		// and current 550 give 50 new steps, so activity.maxCadence becomes 5.0, which the last
		// statement then compares with maxCadence.
		if ((steps ?: 0) > 0) {
			val addedSteps = (restoredCustomTrainingData?.steps ?: 0) + (activity.step ?: 0) - (this.steps ?: 0)
			activity.maxCadence = addedSteps / 10f
		}
		this.steps = (restoredCustomTrainingData?.steps ?: 0) + (activity.step ?: 0)
		this.distance = (restoredCustomTrainingData?.distance ?: 0f) + (activity.km ?: 0f)
		// One round per 0.4 of distance, truncated, e.g. distance 1.0 gives 2 rounds.
		this.round = ((this.distance ?: 0f) / 0.4f).toInt()
		if (itPolar) {
			if ((hearRate ?: 0) > 0 && (hearRate ?: 0) > (fatBurningStopZone ?: 0)) {
				// If the user or their settings are missing, the !! throws a NullPointerException.
				val userWeight = App.prefs.user?.settings!!.weight
				val kcalTotal = userWeight * 0.014f * 0.083333336f * (hearRateAverage * 0.12f - 7f)

				// Truncates toward zero to one decimal, e.g. 12.37 becomes 12.3.
				val kcalAdded = (kcalTotal * 10).toInt() / 10f
				this.kcal = (this.kcal ?: 0f) + kcalAdded

				// share of the calories burned from fat depends on the heart rate zone
				if ((hearRate ?: 0) < (fatBurningLowZone ?: 0)) {
					this.kcalFat50 =
						if (kcalFat50 != null) this.kcalFat50!! + (kcalAdded * 0.7f) else null
				} else if ((hearRate
						?: 0) > (fatBurningLowZone ?: 0) && (hearRate ?: 0) < (fatBurningMiddleZone
						?: 0)
				) {
					this.kcalFat50 =
						if (kcalFat50 != null) this.kcalFat50!! + (kcalAdded * 0.5f) else null
				} else if ((hearRate
						?: 0) > (fatBurningMiddleZone ?: 0) && (hearRate ?: 0) < (fatBurningHightZone
						?: 0)
				) {
					this.kcalFat50 =
						if (kcalFat50 != null) this.kcalFat50!! + (kcalAdded * 0.37f) else null
				} else if ((hearRate
						?: 0) > (fatBurningHightZone ?: 0) && (hearRate ?: 0) < (fatBurningMaxZone
						?: 0)
				) {
					this.kcalFat50 =
						if (kcalFat50 != null) this.kcalFat50!! + (kcalAdded * 0.25f) else null
				} else if ((hearRate ?: 0) > (fatBurningMaxZone ?: 0)) {
					this.kcalFat50 =
						if (kcalFat50 != null) this.kcalFat50!! + (kcalAdded * 0.15f) else null
				}
			}
		} else {
			// Without Polar data, calories come only from restored data plus the activity,
			// replacing the earlier value.
			this.kcal = (restoredCustomTrainingData?.kcal ?: 0f) + (activity.kcal ?: 0f)
		}

		// With time 0, the previous speed is kept.
		if (time > 0) {
			speed = 3600 * (this.distance ?: 0f) / time
		}
		// maxSpeed only ever rises, keeping the larger of the stored and activity maximum.
		maxSpeed = if ((activity.speedMax ?: 0f) > (maxSpeed ?: 0f)) activity.speedMax
			?: 0f else maxSpeed

		// Compares after truncating the activity cadence, so 5.9 counts as 5.
		maxCadence =
			if ((activity.maxCadence?.toInt() ?: 0) > (maxCadence ?: 0)) (activity.maxCadence
				?: 0f).toInt() else maxCadence
	}

	fun setIsPolar(b: Boolean) {
		this.itPolar = b
	}

	/**
	 * Averages with the previous value using integer division, e.g. 121 and 140 give 130. Each
	 * call halves the weight of everything before it.
	 */
	fun setHearRateFrom(averageHearRate: Int) {
		this.hearRate = if ((this.hearRate ?: 0) != 0) {
			((this.hearRate ?: 0) + averageHearRate) / 2
		} else {
			averageHearRate
		}
	}

	/**
	 * Resets only steps, distance, round and kcal. Time, heart rate, speed and the other fields
	 * keep their values.
	 */
	fun clearData() {
		steps = 0
		distance = 0f
		round = 0
		kcal = 0f
	}
}
