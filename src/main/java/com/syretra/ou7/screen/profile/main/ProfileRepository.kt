/*
 * Wraps NetworkUserService calls for the profile screen and turns each response into callbacks.
 * Each RxJava chain subscribes on a new thread and switches to the main thread before calling
 * back. onResult receives the response's data, and errors go to onError. For edit and addAccount a
 * response without data calls neither callback. getUser also builds a display list of five
 * statistics on the background thread before handing the user over. changeLocale sends its request
 * and ignores both the result and any error.
 */
package com.syretra.ou7.screen.profile.main

import android.provider.Settings
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.LocaleRequest
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.models.auth.LogOut
import com.syretra.ou7.models.user.EditUser
import com.syretra.ou7.models.user.User
import com.syretra.ou7.models.user.UserLinkedAccountRequest
import com.syretra.ou7.network.service.NetworkUserService
import com.syretra.ou7.utils.createTimeHoursFromSecond
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ProfileRepository @Inject constructor(private val service: NetworkUserService) {

    fun userLogOut(onResult: () -> Unit, onError: (Throwable) -> Unit) {
        // The device's ANDROID_ID is sent so the server can tell which device is logging out.
        val id =
            Settings.Secure.getString(App.context.contentResolver, Settings.Secure.ANDROID_ID)
        service.logout(LogOut(id))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A successful response ends the logout, whether or not it carries data.
                onResult.invoke()
            }) { throwable ->
                onError.invoke(throwable)
            }
    }

    /**
     * onResult runs only when the response carries a non-null user; otherwise neither callback is
     * invoked.
     */
    fun edit(user: EditUser, onResult: (User) -> Unit, onError: (Throwable) -> Unit) {
        service.userEdit(user)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it?.data?.let { user ->
                    onResult.invoke(user)
                }
            }) { throwable ->
                onError.invoke(throwable)
            }
    }

    fun addAccount(
        user: UserLinkedAccountRequest,
        onResult: (User) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // This follows the same rule as edit: a successful response with null data is silently
        // dropped.
        service.addAccount(user)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it?.data?.let { result ->
                    onResult.invoke(result)
                }
            }) { throwable ->
                onError.invoke(throwable)
            }
    }

    fun getUser(onResult: (User) -> Unit, onError: (Throwable) -> Unit) {
        // The map step sits before observeOn, so building the statistics runs on the network
        // thread and the list is attached before the main-thread callback sees the user.
        service.getUser().subscribeOn(Schedulers.newThread()).map {
            // When statistic is null, statisticList is left untouched and the user passes through
            // unchanged.
            it.data?.let { user ->
                user.statistic?.let { statistic ->
                    user.statisticList = mutableListOf<UserActivityData>().apply {
                        // The order of these adds fixes the display order: steps, workouts, kcal,
                        // active time, kilometers; each entry pairs an icon, a formatted value and
                        // a label.
                        add(
                            UserActivityData(
                                R.drawable.ic_statictic_steps_count, statistic.getShortStep(),
                                R.string.wagov
                            )
                        )
                        // A missing trainings count is shown as "0" rather than skipped.
                        add(
                            UserActivityData(
                                R.drawable.ic_statictic_trainig_count,
                                (statistic.trainingsCount ?: 0).toString(),
                                R.string.workouts
                            )
                        )
                        add(
                            UserActivityData(
                                R.drawable.ic_statictic_kcal,
                                statistic.getShortKcal(),
                                R.string.kaloriy
                            )
                        )
                        // time is in seconds; it is converted to Int and formatted as hours by
                        // createTimeHoursFromSecond.
                        add(
                            UserActivityData(
                                R.drawable.ic_statictic_active_time,
                                createTimeHoursFromSecond(statistic.time.toInt()),
                                R.string.active_time
                            )
                        )
                        add(
                            UserActivityData(
                                R.drawable.ic_statictic_km,
                                statistic.getShortKm(),
                                R.string.kilometers
                            )
                        )
                    }
                }
            }
            // This returns the possibly null data; RxJava 2 does not allow map to return null, so
            // a missing user arrives at onError rather than being skipped.
            it.data
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ user ->
                user?.let { result ->
                    onResult.invoke(result)
                }
            }) { throwable ->
                onError.invoke(throwable)
            }
    }

    /**
     * Fire-and-forget: a default LocaleRequest is sent, and both success and failure are ignored,
     * so callers get no feedback.
     */
    fun changeLocale() {
        val data = LocaleRequest()
        service.changeLocale(data)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ _ ->
            }) { throwable ->

            }
    }
}
