/*
 * Current-day callbacks: a title tap passes name and description, an entry tap passes its calendar
 * item.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners

import com.syretra.ou7.models.challenge.MarathonCalendarItem

interface MarathonCurrentDayClickListener {
    fun onCurrentDayTitleClick(name:String,description:String)
    fun onCurrentDayItemClick(item: MarathonCalendarItem)
}
