/*
 * Callback for a click on the marathon calendar, with no arguments.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners

interface MarathonCalendarClickListener {
    fun onCalendarClick()
}
