/*
 * Binds the week row: a header date that opens a calendar on tap, seven weekday tabs, and the
 * step, distance, calorie and training-time totals of the selected day. Each bind rebuilds and
 * restyles the tabs from the selected index, then attaches a tab listener that reports a new day
 * to StatisticWeekClickListeners only when the week list has an entry at that index. Day totals
 * come from listWeek[weekSelectedItem], and they stay as they were when that index is missing.
 */
package com.syretra.ou7.screen.statistic.adapter

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.tabs.TabLayout
import com.syretra.ou7.R
import com.syretra.ou7.models.statistic.StatisticByWeekdays
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.createTimeHoursFromSecond
import com.syretra.ou7.utils.getLanguageCode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class StatisticWeekViewHolder(itemView: View, var weekClickListeners: StatisticWeekClickListeners) :
    BaseViewHolder<List<*>>(itemView) {

    private var tabView: TabLayout? = null
    private var calendar: LinearLayout? = null
    private var dateText: TextView? = null


    private var kcal: TextView? = null
    private var km: TextView? = null
    private var steps: TextView? = null
    private var training: TextView? = null

    /**
     * Full weekday name, two-digit day of month and short month name, spelled in the language from
     * getLanguageCode.
     */
    private val formatter = SimpleDateFormat("EEEE, dd MMM", Locale(getLanguageCode()))
    private var listWeek: MutableList<StatisticByWeekdays> = mutableListOf()

    fun bind(
        listWeek: MutableList<StatisticByWeekdays>,
        weekSelectedItem: Int,
        date: Calendar?
    ) {
        this.listWeek = listWeek

        calendar = itemView.findViewById(R.id.calendar)


        // setOnClickListener replaces the previous bind's listener, so a tap on the calendar calls
        // onCalendarClick once.
        calendar?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                weekClickListeners.onCalendarClick()
            }
        })

        steps = itemView.findViewById(R.id.steps)
        km = itemView.findViewById(R.id.km)
        kcal = itemView.findViewById(R.id.kcal)
        training = itemView.findViewById(R.id.training)

        dateText = itemView.findViewById(R.id.date_title)
        // With a null date the header keeps whatever text it showed before.
        date?.let {
            dateText?.text = formatter.format(it.time)
        }

        tabView = itemView.findViewById(R.id.tab_view)
        tabView?.run {
            // Tabs run from Monday at index 0 to Sunday at 6, so a weekSelectedItem of 2, for
            // example, selects only the Wednesday tab.
            this.removeAllTabs()
            addTab(
                newTab().setText(this.resources.getText(R.string.monday_shot)),
                weekSelectedItem == 0
            )
            addTab(
                newTab().setText(this.resources.getText(R.string.tuesday_shot)),
                weekSelectedItem == 1
            )
            addTab(
                newTab().setText(this.resources.getText(R.string.wednesday_shot)),
                weekSelectedItem == 2
            )
            addTab(
                newTab().setText(this.resources.getText(R.string.thursday_shot)),
                weekSelectedItem == 3
            )
            addTab(
                newTab().setText(this.resources.getText(R.string.friday_shot)),
                weekSelectedItem == 4
            )
            addTab(
                newTab().setText(this.resources.getText(R.string.saturday_shot)),
                weekSelectedItem == 5
            )
            addTab(
                newTab().setText(this.resources.getText(R.string.sunday_shot)),
                weekSelectedItem == 6
            )

            // Same restyling as the period row: every TextView inside each tab view loses all caps
            // and takes the tab text size and bold font, and a child that throws is skipped.
            val vg = this.getChildAt(0) as ViewGroup

            for (j in 0 until vg.childCount) {
                val vgTab = vg.getChildAt(j) as ViewGroup
                val tabChildCount = vgTab.childCount
                for (i in 0 until tabChildCount) {
                    try {
                        val tabViewChild = vgTab.getChildAt(i)
                        if (tabViewChild is TextView) {
                            tabViewChild.isAllCaps = false
                            tabViewChild.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                this.resources.getDimension(R.dimen.statistic_tab_view_text_size))
                            tabViewChild.typeface =
                                ResourcesCompat.getFont(itemView.context, R.font.gilroy_bold)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            // Registered after the tabs are rebuilt, so the selection made by addTab in this bind
            // does not reach this listener. The listener of an earlier bind goes first, so one tap
            // reports once, with this bind's list.
            clearOnTabSelectedListeners()
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tabView?.let {
                        val position: Int = it.selectedTabPosition
                        // Guards against a week list shorter than seven days: with three entries,
                        // a tap on Friday at index 4 reports nothing.
                        if (listWeek.size > position)
                            weekClickListeners.onDayClick(position)
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

            })
        }


        // Same bound check for the initial totals; without it a short list would throw on
        // indexing.
        if (listWeek.size > weekSelectedItem)
            displayDayTotals(listWeek[weekSelectedItem])

    }

    /**
     * Shows one day's totals; toInt drops any fraction, so 3.9 km appears as 3, and the training
     * time text is built from seconds by createTimeHoursFromSecond.
     */
    private fun displayDayTotals(week: StatisticByWeekdays) {
        steps?.text = week.items.step.toInt().toString()
        km?.text = week.items.km.toInt().toString()
        kcal?.text = week.items.kcal.toInt().toString()
        training?.text = createTimeHoursFromSecond(week.items.trainings?.time)
    }
}
