/*
 * Describes one calendar task and turns its numeric codes into resources: condition picks a unit
 * string or a plural helper, and type picks a MarathonCalendarItemType.
 */
package com.syretra.ou7.models.challenge

import com.syretra.ou7.R
import com.syretra.ou7.utils.getPluralsDistancesFull
import com.syretra.ou7.utils.getPluralsKCal
import com.syretra.ou7.utils.getPluralsSteps

class MarathonCalendarItem(
    var type: Int,
    var value: Int,
    var condition: Int,
    var points: Int,
    var description: String,
    var user: MarathonCalendarUser?,
    var title:String?
){
    /**
     * Conditions 1, 2 and 3 give step, calories and km, and any other code yields the empty string
     * resource.
     */
    fun getConditions() =
        when (condition) {
            1 -> R.string.step
            2 -> R.string.calories
            3 -> R.string.km
            else -> R.string.empty_string
        }

    fun getConditionsFull(value:Int) =
        when (condition) {
            1 -> getPluralsSteps(value)
            2 -> getPluralsKCal(value)
            3 -> getPluralsDistancesFull(value)
            else -> R.string.empty_string
        }

    /**
     * Types 1 to 3 are named, and any other code means FREE.
     */
    fun getCalendarItemType() = when (type) {
        1 -> MarathonCalendarItemType.ACTIVITY
        2 -> MarathonCalendarItemType.VIDEO
        3 -> MarathonCalendarItemType.CUSTOM
        else -> MarathonCalendarItemType.FREE
    }
}
