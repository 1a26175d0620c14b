/*
 * Callbacks through which calendar view holders report taps to their host.
 */
package com.syretra.ou7.screen.challenge.marathon.calendar.adapter

interface MarathonCalendarMainItemClickListener {
    fun onClick(title:String, desc:String)
    fun openTrainingItemActivity(id: Int?, categoryId: Int?)
}
