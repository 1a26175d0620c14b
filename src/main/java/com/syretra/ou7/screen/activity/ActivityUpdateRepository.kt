/*
 * Sets each activity's done date to the midnight of its day in GMT+5, then sends the activities to
 * the user service on a new thread and calls onSuccess only when the request succeeds.
 */
package com.syretra.ou7.screen.activity

import android.util.Log
import com.syretra.ou7.extension.getMidnight
import com.syretra.ou7.models.activity.ActivityByPeriodToBack
import com.syretra.ou7.models.activity.DayActivityUpdate
import com.syretra.ou7.network.service.NetworkUserService
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.TimeZone
import javax.inject.Inject

class ActivityUpdateRepository @Inject constructor(
    var service: NetworkUserService
) {

    fun dayActivityUpdate(activity:List<ActivityByPeriodToBack>, onSuccess:()-> Unit){
        val model = DayActivityUpdate(activity = activity)
        // Moves every done date (seconds) to the midnight of its day in GMT+5
        val update = model.activity.map {
            val gc = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"))
            // A null done date counts as 0, so it ends up at the GMT+5 midnight of the epoch's
            // first day; seconds are multiplied by 1000 because Calendar works in milliseconds.
            gc.timeInMillis = (it.doneDate?:0)*1000
            it.doneDate = gc.getMidnight().timeInMillis/1000
        }
        Log.i("RRR","insertAndReadData: => 2 <=")

        service.dayActivityUpdate(model)
            .subscribeOn(Schedulers.newThread())
            .subscribe({
                // No observeOn is applied, so onSuccess is not moved to the main thread.
                onSuccess()
            }, {
                // errors are ignored
            })
    }
}
