/*
 * Loads another user's profile from the network service and adds display rows for its statistics
 * before handing it back. The request and the mapping run on a new thread, and both callbacks run
 * on the Android main thread.
 */
package com.syretra.ou7.screen.profile.other

import com.syretra.ou7.R
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.models.user.User
import com.syretra.ou7.network.service.NetworkUserService
import com.syretra.ou7.utils.createTimeHoursFromSecond
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class OtherUserProfileRepository @Inject constructor(private val service: NetworkUserService) {

    fun getUser(id: Int, onResult: (User) -> Unit, onError: (Throwable) -> Unit) {
        service.getOtherUser(id)
            .subscribeOn(Schedulers.newThread())
            .map {
                it.data?.apply {
                    // Rows are built only when statistic is present, in the fixed order steps,
                    // kcal, active time, kilometers, with time treated as seconds. Otherwise the
                    // user keeps whatever statisticList it arrived with.
                    statistic?.let {
                        statisticList = listOf(
                            UserActivityData(R.drawable.ic_statictic_steps_count, it.getShortStep(), R.string.wagov),
                            UserActivityData(R.drawable.ic_statictic_kcal, it.getShortKcal(), R.string.kaloriy),
                            UserActivityData(R.drawable.ic_statictic_active_time, createTimeHoursFromSecond(it.time.toInt()), R.string.active_time),
                            UserActivityData(R.drawable.ic_statictic_km, it.getShortKm(), R.string.kilometers)
                        )
                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { it?.let(onResult) },
                { onError(it) }
            )
    }
}
