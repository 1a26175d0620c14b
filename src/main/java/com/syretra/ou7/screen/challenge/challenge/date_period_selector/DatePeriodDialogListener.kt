/*
 * Receives the picked range as epoch milliseconds plus the selected day count.
 */
package com.syretra.ou7.screen.challenge.challenge.date_period_selector

interface DatePeriodDialogListener {

    fun onApplyClick(start: Long, end: Long, count: Int)
}
