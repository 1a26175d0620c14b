/*
 * Models one marathon parsed by Gson, with start and end in epoch seconds and a null read as zero.
 * Type codes map to a MarathonType and to string resources. getDateType picks a phase from the
 * current time, and getTimeUntil uses that phase to return either days or seconds.
 */
package com.syretra.ou7.models.marathon

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.R
import com.syretra.ou7.extension.getMidnight
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

data class MarathonItems(
       				var id: Int = -1,
                    @SerializedName("share_link")
                    var shareLink: String = "",
					var active: Boolean = false,
					@SerializedName("is_public")
					var isPublic: Boolean = false,
					var start: Long? = null,
					var end: Long? = null,
					@SerializedName("type_details")
					var typeDetails: MarathonTypeDetails? = null,
					var type: Int = 0,
					var name: String = "",
					var description: String = "",
					var author: UserBasicInformation? = null,
					var covers: List<MarathonCovers> = emptyList(),
					var users: MarathonUsers? = null
){
	/**
	 * Declared in the body, so the data class equals, hashCode, copy and toString ignore it.
	 */
	var isInvaded : Boolean = false
	fun getPeriodInString(): String {

		val locale = Locale(getLanguageCode(), getLanguageCodeAllCaps())
		val startCalendar = Calendar.getInstance(locale)
		val endCalendar = Calendar.getInstance(locale)

		// Month names come from the language-only locale, while the calendars use language plus
		// country.
		val dateFormat = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))

		// start and end are stored in seconds
		startCalendar.timeInMillis = (start ?: 0) * 1000
		endCalendar.timeInMillis = (end ?: 0) * 1000

		return "${dateFormat.format(startCalendar.time)} - ${dateFormat.format(endCalendar.time)}"

	}
	// Type codes: 1 steps, 2 training, 3 distances, 4 activity, anything else custom
	val marathonType: MarathonType
		get() = when (type) {
			1 -> MarathonType.STEPS
			2 -> MarathonType.TRAINING
			3 -> MarathonType.DISTANCES
			4 -> MarathonType.ACTIVITY
			else -> MarathonType.CUSTOM
		}
	/**
	 * These are string resource ids and use the same type codes as marathonType.
	 */
	val goalTypeDescString: Int
		get() = when (type) {
			1 -> R.string.steps_in_day
			2 -> R.string.traning_in_day
			3 -> R.string.distances_in_day
			4 -> R.string.activity_in_day
			else -> R.string.custom_in_day
		}
	val typeDescString: Int
		get() = when (type) {
			1 -> R.string.marathon_steps
			2 -> R.string.marathon_traning
			3 -> R.string.marathon_distances
			4 -> R.string.marathon_activity
			else -> R.string.marathon_custom
		}


	val duration: Int
		get() {
			// Counts calendar days inclusively with truncating division: start 0 and end 86400
			// give 1 + 1 = 2.
			return (((end ?: 0) - (start ?: 0)) / (60 * 60 * 24)).toInt() + 1
		}
	fun getTimeUntil(): Int {

		val locale = Locale(getLanguageCode(), getLanguageCodeAllCaps())
		// Day counts start from today's midnight so a partly elapsed day is not lost; the exact
		// current second is used only for the seconds countdown.
		val todaysDate = Calendar.getInstance(locale).getMidnight().timeInMillis / 1000
		val currentDate = Calendar.getInstance(locale).timeInMillis / 1000
		return when (getDateType()) {
			// Adds one so today counts: an end two days past midnight gives 2 + 1 = 3.
			MarathonDateType.UNTIL_END -> {
				(((end ?: 0) - todaysDate) / (60 * 60 * 24)).toInt() + 1
			}
			// Returns remaining seconds rather than days, because start falls on the next day.
			MarathonDateType.UNTIL_START_TIME -> {
				((start ?: 0) - currentDate).toInt()
			}

			MarathonDateType.UNTIL_START -> {
				(((start ?: 0) - todaysDate) / (60 * 60 * 24)).toInt()

			}
			MarathonDateType.COMPLETED -> 0
		}
	}

	fun getDateType(): MarathonDateType {

		val locale = Locale(getLanguageCode(), getLanguageCodeAllCaps())
		val todaysDate = Calendar.getInstance(locale)
		val startDate = Calendar.getInstance(locale)
		startDate.timeInMillis = (start ?: 0) * 1000

		return when {
			// The completed check must come first, because any time after end is also after start;
			// seconds are scaled to milliseconds to match the calendar.
			todaysDate.timeInMillis > (end ?: 0) * 1000 -> {
				MarathonDateType.COMPLETED
			}
			todaysDate.timeInMillis > (start ?: 0) * 1000 -> {
				MarathonDateType.UNTIL_END
			}
			// Only a start on the next day of the year gives the seconds countdown; later starts
			// count in days.
			startDate.get(Calendar.DAY_OF_YEAR) == todaysDate.get(Calendar.DAY_OF_YEAR) + 1 -> {
				MarathonDateType.UNTIL_START_TIME
			}
			else -> {
				MarathonDateType.UNTIL_START
			}
		}
	}
}
