/*
 * Wraps the challenge network service in RxJava pipelines that run each request on a new thread
 * and deliver results or errors to callbacks on the Android main thread. getFullMarathon fetches a
 * marathon and its ladder together and turns them into the ordered list of screen items.
 * getLadders rebuilds that list from a ladder fetch alone, reusing items the caller already holds.
 * A 15-second timer kept in the interval field lets the caller trigger ladder reloads until it is
 * stopped. Joining and leaving use one endpoint that differs only in the flag sent.
 */
package com.syretra.ou7.screen.challenge.marathon.item

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonAccept
import com.syretra.ou7.models.challenge.MarathonStarted
import com.syretra.ou7.models.challenge.MarathonStartedItem
import com.syretra.ou7.models.challenge.MarathonStartedItemCalendar
import com.syretra.ou7.models.challenge.MarathonStartedItemCongratulation
import com.syretra.ou7.models.challenge.MarathonStartedItemCurrentDay
import com.syretra.ou7.models.challenge.MarathonStartedItemCurrentDayItem
import com.syretra.ou7.models.challenge.MarathonStartedItemLadder
import com.syretra.ou7.models.challenge.MarathonStartedItemLadderTitle
import com.syretra.ou7.models.challenge.MarathonStartedItemUsers
import com.syretra.ou7.models.challenge.MarathonStartedParticipateItem
import com.syretra.ou7.models.challenge.MarathonUserStateViewed
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.network.service.NetworkChallengeService

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Built by injection around the network service; the refresh timer is the only state it keeps
 * between calls.
 */
class MarathonItemRepository @Inject constructor(
    private val service: NetworkChallengeService
) {

    /**
     * Non-null while a periodic refresh is running. refreshLadders checks it so that a second
     * timer is never started, and refreshLaddersStop resets it to null.
     */
    var interval: Disposable? = null

    /**
     * The first tick comes 15 seconds after the call, not at once, and Observable.interval emits
     * on the computation scheduler by default, so refresh runs off the main thread. While a timer
     * is running, further calls are ignored, and the refresh lambda they pass is never used.
     */
    fun refreshLadders(refresh: () -> Unit) {
        if (interval == null)
            interval = Observable
                .interval(15, TimeUnit.SECONDS)
                .subscribe { refresh() }
    }
    /**
     * Disposing stops the ticks, and clearing the field lets a later refreshLadders start a new
     * timer. Calling this when no timer is running does nothing.
     */
    fun refreshLaddersStop() {
        interval?.dispose()
        interval = null
    }

    /**
     * zip waits for both requests. If either one fails, onError receives that error and no list is
     * built. The items come in a fixed order: participant sticker, info buttons, current-day
     * block, calendar, congratulation, top list, members, then the gift block.
     */
    fun getFullMarathon(
        id: Int,
        onResult: (marathon: MarathonV2, list: List<MarathonStartedItem>) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {

        // The combiner runs on the subscribeOn thread, so all list building happens off the main
        // thread.
        Single
            .zip(
                service.getMarathon(id),
                service.getMarathonLadder(id),
                { marathon, ladders ->

                    // --- START_PARTICIPANT ---
                    val list: MutableList<MarathonStartedItem> =
                        mutableListOf(MarathonStartedParticipateItem(R.layout.item_marathon_participants_sticker ,marathon.data))

                    // --- START_INFO ---
                    if (marathon.data?.rewardType == 1) {
                        // Only rewardType 1 gets the info buttons here. For rewardType 2 the same
                        // layout is added at the end instead, after the users item.
                        list.add(MarathonStartedItemCalendar(R.layout.item_marathon_info_buttons))
                    }
                    // --- END_INFO ---

                    // --- START_CURRENT_DAY ---
                    if (ladders.data?.currentDay != null && marathon.data?.users?.isActive == true) {
                        // The current-day block needs both a current day in the ladder and an
                        // active participant, and it always opens with a title row.
                        list.add(
                            MarathonStartedItemCurrentDay(
                                R.layout.item_marathon_current_day_title,
                                ladders.data?.currentDay
                            )
                        )
                        // A true user state for today replaces the task rows and tail with one
                        // success row. For example, three items with state false give title, three
                        // rows and tail, five entries in all; with state true they give title and
                        // success, two entries.
                        if (ladders.data?.currentDay != null && ladders.data?.currentDay?.user != null && ladders.data?.currentDay?.user?.state == true){
                            list.add(
                                MarathonStartedItemCurrentDay(
                                    R.layout.item_marathon_current_day_success,
                                    ladders.data?.currentDay
                                )
                            )
                        } else {
                            // A null items list adds no rows, but the tail below is still added.
                            ladders.data?.currentDay?.items?.forEach {
                                list.add(
                                    MarathonStartedItemCurrentDayItem(
                                        R.layout.item_marathon_current_day_items, it
                                    )
                                )
                            }
                            list.add(
                                MarathonStartedItemCurrentDay(
                                    R.layout.item_marathon_current_day_tail,
                                    ladders.data?.currentDay
                                )
                            )
                        }
                    }
                    // --- END_CURRENT_DAY ---

                    // --- START_CALENDAR ---
                    list.add(MarathonStartedItemCalendar(R.layout.item_marathon_calendar_started_buttons))
                    // --- END_CALENDAR ---

                    // --- START_CONGRATULATION ---
                    marathon.data?.congratulations?.rewardType = marathon.data?.rewardType
                    // rewardType was copied onto congratulations just above. The item is added
                    // only for a winner, and because isWinner == true implies congratulations is
                    // non-null, the !! below holds.
                    if (marathon.data?.congratulations?.isWinner == true) {
                        list.add(
                            MarathonStartedItemCongratulation(
                                R.layout.item_marathon_congratulation_started_buttons,
                                marathon.data?.congratulations!!
                            )
                        )
                    }
                    // --- END_CONGRATULATION ---

                    // --- START_TOP ----
                    if (marathon.data?.rewardType == 1 && ladders.data?.topList?.isNotEmpty() == true) {
                        // An empty or null top list skips the section header as well, so a title
                        // never appears without rows under it.
                        list.add(
                            MarathonStartedItemLadderTitle(
                                R.layout.item_title_radio,
                                R.string.top_list
                            )
                        )
                        // The emptyList fallback only satisfies the non-null addAll parameter,
                        // because the condition above already ensured the list is present.
                        list.addAll(
                            ladders.data?.topList?.map {
                                MarathonStartedItemLadder(
                                    R.layout.item_marathon_top_list, it
                                )
                            } ?: emptyList()
                        )
                    }
                    // --- END_TOP ----

                    // --- START_MEMBERS ----
                    if (marathon.data?.rewardType == 1 && ladders.data?.userList?.isNotEmpty() == true) {
                        // The same rule as the top list: the members title is added only together
                        // with at least one member row.
                        list.add(
                            MarathonStartedItemLadderTitle(
                                R.layout.item_title_radio,
                                R.string.members
                            )
                        )
                        list.addAll(
                            ladders.data?.userList?.map {
                                MarathonStartedItemLadder(
                                    R.layout.item_marathon_top_list, it
                                )
                            } ?: emptyList()
                        )
                    }
                    // --- END_MEMBERS ----

                    // --- START_GIFT ---
                    if (marathon.data?.rewardType == 2) {
                        // A missing users object shows a count of 0 instead of failing.
                        list.add(
                            MarathonStartedItemUsers(
                                R.layout.item_marathon_users_buttons,
                                marathon.data?.users?.count ?: 0
                            )
                        )
                        list.add(MarathonStartedItemCalendar(R.layout.item_marathon_info_buttons))
                    }
                    // --- END_GIFT ---

                    marathon.data?.congratulations?.marathonName = marathon.data?.name
                    // User details come from App.prefs at build time. When congratulations is
                    // null, these assignments and the one above are all skipped.
                    marathon.data?.congratulations?.userName = App.prefs.user?.name
                    marathon.data?.congratulations?.userAvatar = App.prefs.user?.avatar
                    marathon.data?.congratulations?.userInitial = App.prefs.user?.getInitials()

                    // marathon.data may still be null here, and the subscriber below handles that
                    // case.
                    return@zip MarathonStarted(marathon.data, list)
                }
            )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // When the marathon payload is null, neither onResult nor onError runs.
                    it?.marathon?.let { marathon ->
                        onResult(
                            marathon,
                            it.list
                        )
                    }
                },
                { onError(it) }
            )

    }

    /**
     * Fetches only the marathon. As in getFullMarathon, a response with null data triggers no
     * callback.
     */
    fun getMarathon(
        id: Int,
        onResult: (marathon: MarathonV2) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {

        service.getMarathon(id)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { it?.data?.let { onResult(it) } },
                { onError(it) }
            )

    }

    /**
     * Rebuilds the list from a fresh ladder, using the same order as getFullMarathon. The
     * non-ladder items come from the caller, typically taken from an earlier list. Unlike
     * getFullMarathon, the current-day block is not gated on the user being active, and
     * congratulations is included whenever it is non-null, with no winner check.
     */
    fun getLadders(
        id: Int,
        rewardType: Int,
        users: MarathonStartedItemUsers?,
        info: MarathonStartedItemCalendar,
        participate: MarathonStartedParticipateItem?,
        calendar: MarathonStartedItemCalendar,
        congratulations: MarathonStartedItemCongratulation?,
        onResult: (list: List<MarathonStartedItem>) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {

        // map sits before observeOn, so list building runs on the new thread and only the result
        // is passed to the main thread.
        service.getMarathonLadder(id)
            .subscribeOn(Schedulers.newThread())
            .map { ladders ->

                // --- START_PARTICIPANT ---
                val list: MutableList<MarathonStartedItem> =
                    mutableListOf<MarathonStartedItem>()
                        .apply {
                            // A null participate item is left out, so the list can start with info
                            // or the current-day title.
                            participate?.let { add(it) }
                        }

                // --- START_INFO ---
                if (rewardType == 1) {
                    // The caller's info item is reused here rather than created anew.
                    list.add(info)
                }
                // --- END_INFO ---

                // --- START_CURRENT_DAY ---
                if (ladders.data?.currentDay != null ) {
                    // Only the presence of a current day is checked here, not whether the user is
                    // active.
                    list.add(
                        MarathonStartedItemCurrentDay(
                            R.layout.item_marathon_current_day_title,
                            ladders.data?.currentDay
                        )
                    )
                    // The same success-or-items choice as in getFullMarathon: a success row alone,
                    // or one row per item followed by the tail.
                    if (ladders.data?.currentDay != null && ladders.data?.currentDay?.user != null && ladders.data?.currentDay?.user?.state == true){
                        list.add(
                            MarathonStartedItemCurrentDay(
                                R.layout.item_marathon_current_day_success,
                                ladders.data?.currentDay
                            )
                        )
                    } else {
                        // A null items list adds no rows, while the tail is still appended.
                        ladders.data?.currentDay?.items?.forEach {
                            list.add(
                                MarathonStartedItemCurrentDayItem(
                                    R.layout.item_marathon_current_day_items,
                                    it
                                )
                            )
                        }
                        list.add(
                            MarathonStartedItemCurrentDay(
                                R.layout.item_marathon_current_day_tail,
                                ladders.data?.currentDay
                            )
                        )
                    }
                }
                // --- END_CURRENT_DAY ---

                // --- START_CALENDAR ---
                list.add(calendar)
                // --- END_CALENDAR ---

                // --- START_CONGRATULATION ---
                congratulations?.let { list.add(it) }
                // --- END_CONGRATULATION ---

                // --- START_TOP ----
                if (rewardType == 1 && ladders.data?.topList?.isNotEmpty() == true) {
                    // The top-list title and rows appear only for rewardType 1 with a non-empty
                    // list.
                    list.add(
                        MarathonStartedItemLadderTitle(
                            R.layout.item_title_radio,
                            R.string.top_list
                        )
                    )
                    list.addAll(
                        ladders.data?.topList?.map {
                            MarathonStartedItemLadder(
                                R.layout.item_marathon_top_list,
                                it
                            )
                        } ?: emptyList()
                    )
                }
                // --- END_TOP ----

                // --- START_MEMBERS ----
                if (rewardType == 1 && ladders.data?.userList?.isNotEmpty() == true) {
                    // The members title and rows follow the same rule as the top list.
                    list.add(
                        MarathonStartedItemLadderTitle(
                            R.layout.item_title_radio,
                            R.string.members
                        )
                    )
                    list.addAll(
                        ladders.data?.userList?.map {
                            MarathonStartedItemLadder(
                                R.layout.item_marathon_top_list,
                                it
                            )
                        } ?: emptyList()
                    )
                }
                // --- END_MEMBERS ----

                // --- START_GIFT ---
                if (rewardType == 2) {
                    // rewardType 2 requires a non-null users item. A null here throws inside map,
                    // and the error reaches onError.
                    list.add(users!!)
                    // A new info-buttons item is created here; the info parameter is not used for
                    // this slot.
                    list.add(MarathonStartedItemCalendar(R.layout.item_marathon_info_buttons))
                }
                // --- END_GIFT ---

                return@map list
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { it?.let { onResult(it) } },
                { onError(it) }
            )
    }

    /**
     * Sends an accept flag of true. onResult receives none of the response content.
     */
    fun applyMarathon(
        id: Int,
        onResult: () -> Unit,
        onError: (error: Throwable) -> Unit
    ) {

        service.applyMarathon(id, MarathonAccept(true))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onResult() },
                { onError(it) }
            )

    }

    /**
     * Leaving uses the same applyMarathon endpoint as joining, with the flag set to false.
     */
    fun leaveMarathon(
        id: Int,
        onResult: () -> Unit,
        onError: (error: Throwable) -> Unit
    ) {

        service.applyMarathon(id, MarathonAccept(false))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onResult() },
                { onError(it) }
            )

    }

    /**
     * Reports the congratulation for this id as viewed. Both handlers are empty, so success and
     * failure are silent; the empty error handler also keeps RxJava from passing a failure to its
     * global error handler.
     */
    fun congratulationsViewed(id: Int) {

        service.congratulationsViewed(MarathonUserStateViewed(true, id))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { },
                { }
            )

    }

}
