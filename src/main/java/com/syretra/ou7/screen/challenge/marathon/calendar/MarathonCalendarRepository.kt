/*
 * Turns the server's marathon calendar for one id into a flat list of rows for a list screen, each
 * row tagged with the layout it should be drawn with. getMarathonCalendar fetches on a new thread,
 * builds the rows inside the map step and hands the finished list to onResult on the Android main
 * thread, or passes any failure to onError. The list opens with one title row carrying the
 * summary, then follows the order of the response's details, one day after another. createSubItems
 * expands the extra tasks of a day with more than one task into centre rows and a closing tail
 * row.
 */
package com.syretra.ou7.screen.challenge.marathon.calendar

import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonCalendarDay
import com.syretra.ou7.models.challenge.MarathonCalendarHistoryItem
import com.syretra.ou7.models.challenge.MarathonCalendarItem
import com.syretra.ou7.models.challenge.MarathonCalendarMainItem
import com.syretra.ou7.models.challenge.MarathonCalendarNotStartedItem
import com.syretra.ou7.models.challenge.MarathonCalendarStartedItem
import com.syretra.ou7.models.challenge.MarathonCalendarTitleItem
import com.syretra.ou7.network.service.NetworkChallengeService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Holds no state besides the injected service; each call builds its list from scratch.
 */
class MarathonCalendarRepository @Inject constructor(var service: NetworkChallengeService) {

        /**
         * The row kind for each day depends first on whether the summary's user is active, then on
         * how the day's inIndex compares with summary.day.current. While the user is inactive,
         * every day becomes a not-started row. Once active, past days collapse into one history
         * row, the current day becomes a started row, and later days stay not-started rows
         * carrying the active flag.
         */
        fun getMarathonCalendar(id: Int, onResult: (calendar: List<MarathonCalendarMainItem>) -> (Unit),
                                onError: (error: Throwable) -> (Unit)) {
            service.getMarathonCalendar(id)
                    .subscribeOn(Schedulers.newThread())
                    .map { response ->
                        val sortedList = mutableListOf<MarathonCalendarMainItem>()
                        // A response without data yields an empty list, still sent to onResult,
                        // with not even the title row.
                        response.data?.let { calendarRes ->
                            sortedList.add(MarathonCalendarTitleItem(type = R.layout.item_marathon_calendar_title, name = "", description = "", summary = calendarRes.summary))
                            calendarRes.details.forEach { calendarItem ->
                                if (!calendarRes.summary!!.user!!.isActive) { // пользователь еще не начал этап марафона
                                    when {
                                        // A day with no items matches neither branch here and adds
                                        // no row.
                                        calendarItem.items.count() == 1 -> {
                                            // Single-task day: one self-contained row, forced
                                            // inactive because the user has not started.
                                            sortedList.add(MarathonCalendarNotStartedItem(type = R.layout.item_marathon_calendar_not_started_one,
                                                    name = calendarItem.items.first().title.orEmpty(),
                                                    description = calendarItem.items.first().description.orEmpty(),
                                                    isActive = false,
                                                    item = calendarItem.items.first(),
                                                    day = calendarItem.day))
                                        }
                                        calendarItem.items.count() > 1 -> {
                                            // A multi-task day starts with a head row for the
                                            // first task and createSubItems adds the rest, so four
                                            // tasks give a head row, two centre rows and a tail
                                            // row.
                                            sortedList.add(MarathonCalendarNotStartedItem(type = R.layout.item_marathon_calendar_not_started_more_title,
                                                    name = calendarItem.items.first().title.orEmpty(),
                                                    description = calendarItem.items.first().description.orEmpty(),
                                                    isActive = false,
                                                    item = calendarItem.items.first(),
                                                    day = calendarItem.day))
                                            sortedList.addAll(createSubItems(calendarItem.items, calendarItem.day, false))

                                        }
                                    }
                                } else { // пользователь активировал хотя бы один
                                    when {


                                        // Current day: shown as started, with the day's own user
                                        // data attached.
                                        calendarItem.day.inIndex == calendarRes.summary.day.current -> {
                                            when {
                                                calendarItem.items.count() == 1 -> {
                                                    sortedList.add(MarathonCalendarStartedItem(type = R.layout.item_marathon_calendar_started_one,
                                                            name = calendarItem.items.first().title.orEmpty(),
                                                            description = calendarItem.items.first().description.orEmpty(),
                                                            user = calendarItem.user!!.apply { isActive = calendarRes.summary.user.isActive },
                                                            day = calendarItem.day,
                                                            item = calendarItem.items.first()))
                                                }
                                                calendarItem.items.count() > 1 -> {
                                                    sortedList.add(MarathonCalendarStartedItem(type = R.layout.item_marathon_calendar_started_more_titile,
                                                            name = calendarItem.items.first().title.orEmpty(),
                                                            description = calendarItem.items.first().description.orEmpty(),
                                                            user = calendarItem.user!!.apply { isActive = calendarRes.summary.user.isActive },
                                                            day = calendarItem.day,
                                                            item = calendarItem.items.first()))
                                                    sortedList.addAll(createSubItems(calendarItem.items, calendarItem.day, calendarRes.summary.user.isActive))
                                                }
                                            }
                                        }

                                        // Past day: all tasks are merged into a single history
                                        // row, whatever their count.
                                        calendarItem.day.inIndex < calendarRes.summary.day.current -> {
                                            // With titles Run, Swim and Bike the loop builds "Run
                                            // + Swim + Bike"; a single task gives just its title,
                                            // and an empty day gives an empty title but still a
                                            // history row.
                                            var title = ""
                                            //concat all titles in one string for past days
                                            calendarItem.items.forEachIndexed { index, item ->
                                                title += if (index < calendarItem.items.lastIndex) "${item.title} + "
                                                else
                                                    item.title
                                            }
                                            //build description
                                            val description = calendarItem.items.map { it.description }.joinToString("\n\n")
                                            sortedList.add(MarathonCalendarHistoryItem(type = R.layout.item_marathon_calendar_history_one,
                                                    name =  title,
                                                    description = description,
                                                    user = calendarItem.user,
                                                    day = calendarItem.day))
                                        }
                                        // Future day: same shape as the inactive case, but
                                        // isActive carries the summary's flag, which is true here.
                                        calendarItem.day.inIndex > calendarRes.summary.day.current -> {
                                            when {
                                                calendarItem.items.count() == 1 -> {
                                                    sortedList.add(MarathonCalendarNotStartedItem(type = R.layout.item_marathon_calendar_not_started_one,
                                                            name = calendarItem.items.first().title.orEmpty(),
                                                            description = calendarItem.items.first().description.orEmpty(),
                                                            isActive = calendarRes.summary.user.isActive,
                                                            item = calendarItem.items.first(),
                                                            day = calendarItem.day))
                                                }
                                                calendarItem.items.count() > 1 -> {
                                                    sortedList.add(MarathonCalendarNotStartedItem(type = R.layout.item_marathon_calendar_not_started_more_title,
                                                            name = calendarItem.items.first().title.orEmpty(),
                                                            description = calendarItem.items.first().description.orEmpty(),
                                                            isActive = calendarRes.summary.user.isActive,
                                                            item = calendarItem.items.first(),
                                                            day = calendarItem.day))
                                                    // The sub rows share the head row's active flag.
                                                    sortedList.addAll(createSubItems(calendarItem.items, calendarItem.day, calendarRes.summary.user.isActive))
                                            }
                                        }
                                    }
                                }
                                }
                            }
                        }
                        // This list is the single value the map step emits; rows keep insertion
                        // order.
                        sortedList
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { it?.let { list -> onResult(list) } },
                            { onError(it) })
        }



        /**
         * Builds the rows that follow a multi-task day's head row, so items must hold at least two
         * entries; index 0 is skipped because the caller already added it. With two items the
         * range 1 until 1 is empty and only the tail row for items[1] is made; with five items,
         * indices 1 to 3 become centre rows and index 4 the tail.
         */
        private fun createSubItems(items: List<MarathonCalendarItem>, day: MarathonCalendarDay, isActive: Boolean): List<MarathonCalendarMainItem> {
            val subList = mutableListOf<MarathonCalendarNotStartedItem>()
            for (i: Int in 1 until items.size - 1) {
                subList.add(MarathonCalendarNotStartedItem(type = R.layout.item_marathon_calendar_not_started_more_centre,
                        name = items[i].title.orEmpty(),
                        description = items[i].description.orEmpty(),
                        isActive = isActive,
                        item = items[i],
                        day = day
                ))
            }
            // The last task always closes the group with the tail layout; callers only pass lists
            // of two or more, so last() has an element.
            subList.add(MarathonCalendarNotStartedItem(type = R.layout.item_marathon_calendar_not_started_more_tail,
                    name = items.last().title.orEmpty(),
                    description = items.last().description.orEmpty(),
                    isActive = isActive,
                    item = items.last(),
                    day = day
            ))
            return subList
        }

}
