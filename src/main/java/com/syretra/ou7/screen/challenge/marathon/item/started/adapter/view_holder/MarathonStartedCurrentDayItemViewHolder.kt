/*
 * Binds one marathon calendar task for the current day: a done checkbox, an optional title, a
 * progress line and a description. The views are found once in init, and bind only writes to them.
 * getCalendarItemType drives two when blocks. The first builds the progress text in points and the
 * second picks the description. The result, conditions and value fields only feed the progress
 * string.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonCalendarItem
import com.syretra.ou7.models.challenge.MarathonCalendarItemType
import com.syretra.ou7.models.challenge.MarathonStartedItem
import com.syretra.ou7.screen.base.BaseViewHolder

class MarathonStartedCurrentDayItemViewHolder(itemView: View):BaseViewHolder<MarathonStartedItem>(itemView) {
    private var restDayText : TextView?=null
    private var description : TextView?=null
    private var month : TextView?=null
    private var points : TextView?=null
    private var name : TextView? = null
    private var day : TextView?=null
    private var selected: CheckBox?=null
    private  var result = 0
    private  var conditions = ""
    private  var value = 0

    init {
        restDayText = itemView.findViewById<TextView>(R.id.rest_day_text)
        description = itemView.findViewById<TextView>(R.id.name)
        month = itemView.findViewById<TextView>(R.id.month)
        points = itemView.findViewById<TextView>(R.id.second)
        name = itemView.findViewById<TextView>(R.id.type_name)
        day = itemView.findViewById<TextView>(R.id.day)
        selected = itemView.findViewById<CheckBox>(R.id.select)
    }

    fun bind(item: MarathonCalendarItem) {
        // The box is checked only when isSuccess is true; a null user or a null flag leaves it
        // unchecked.
        selected?.isChecked = item.user?.isSuccess==true

        if (item.title.isNullOrEmpty()) {
            name?.visibility = View.GONE
        } else {
            name?.visibility = View.VISIBLE
        }

        name?.text = item.title

        // Progress shows only when the user has an entry that is not yet a success; a null user or
        // a success hides it.
        if (item.user != null && item.user?.isSuccess == false) {
            points?.visibility = View.VISIBLE
        } else {
            points?.visibility = View.GONE
        }

        // VIDEO and any other type without its own case fall to else, which hides the progress
        // view again.
        when (item.getCalendarItemType()) {
            MarathonCalendarItemType.ACTIVITY,
            MarathonCalendarItemType.CUSTOM -> {
                // A missing result counts as 0. With result 3 and value 10, completed_of gets 3,
                // the unit, 10 and the unit, in that order.
                this.result = item.user?.result ?: 0
                // item.getConditions() is a string resource id naming the unit.
                this.conditions = itemView.resources.getString(item.getConditions())
                this.value = item.value
                points?.text = itemView.resources.getString(
                    R.string.completed_of,
                    this.result,
                    this.conditions,
                    this.value,
                    this.conditions
                )
            }
            MarathonCalendarItemType.FREE -> {
                // FREE has no target, so it shows only the result between the performed and step
                // words.
                points?.text = itemView.resources.getString(R.string.performed) + " " + (item.user?.result ?: 0) + " " +
                        itemView.resources.getString(R.string.step)
            }
            else ->{
                points?.visibility = View.GONE
            }
        }

        // VIDEO has no progress line but gets its own description; types not listed get the
        // empty_string resource.
        description?.text = when(item.getCalendarItemType()){
            // getConditionsFull receives item.value, so the unit resource is chosen with the count
            // in hand.
            MarathonCalendarItemType.ACTIVITY, MarathonCalendarItemType.CUSTOM ->{
                "${item.value} " + itemView.resources.getString(item.getConditionsFull(item.value))
            }
            MarathonCalendarItemType.VIDEO ->{
                itemView.resources.getString(R.string.complete_any_video_workout)
            }
            MarathonCalendarItemType.FREE ->{
                itemView.resources.getString(R.string.norm_without_purpose)
            }
            else ->{
                itemView.resources.getString(R.string.empty_string)
            }
        }
    }
}
