/*
 * Holds a marathon whose start and end are epoch seconds, with optional day, item and user
 * calendar data. getDateType compares these to the current time to pick one of five
 * MarathonDateType states.
 */
package com.syretra.ou7.models.challenge

import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps

import java.util.Calendar
import java.util.Locale

class ActivityMarathon(
    var id: Int,
    var name: String,
    var cover: String,
    var start: Long,
    var end: Long,
    var day: MarathonCalendarDay?,
    var items: List<MarathonCalendarItem>?,
    var user: MarathonCalendarUser?
) {
    fun getDateType() : MarathonDateType {
        val calendar = Calendar.getInstance(
            Locale(
                getLanguageCode(),
                getLanguageCodeAllCaps()
            )
        )
        val calendar1 = Calendar.getInstance(
            Locale(
                getLanguageCode(),
                getLanguageCodeAllCaps()
            )
        )
        val calendar2 = Calendar.getInstance(
            Locale(
                getLanguageCode(),
                getLanguageCodeAllCaps()
            )
        )
        // Multiplying the seconds by 1000 gives the milliseconds that Calendar expects.
        calendar1.timeInMillis = start * 1000
        calendar2.timeInMillis = end * 1000

        // The checks run in order, so a marathon that has ended is COMPLETED even if it ended
        // today. An end on today's DAY_OF_YEAR then gives UNTIL_END_TIME.
        return if ((calendar.timeInMillis > end * 1000)){
            MarathonDateType.COMPLETED
        } else if (calendar2.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            MarathonDateType.UNTIL_END_TIME
        } else if (calendar.timeInMillis > start * 1000) {
            MarathonDateType.UNTIL_END
        } else if (calendar1.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) + 1) {
            MarathonDateType.UNTIL_START_TIME
        }else {
            MarathonDateType.UNTIL_START
        }
    }
}
