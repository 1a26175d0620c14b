/*
 * Loads, creates and deletes the user's custom training program through NetworkService, running
 * each request on a new thread and delivering callbacks on the Android main thread. History is
 * paged backwards in time. getCustomProgram loads a first window together with future trainings
 * and sets havMoreHistory. Each getCustomHistoryProgram call then moves dateHistory 13 days
 * further back, until a page comes back short or reaches createdAt. getCustomFutureProgram works
 * locally, shifting copies of dated trainings forward.
 */
package com.syretra.ou7.screen.training.program

import com.syretra.ou7.models.BaseResponse
import com.syretra.ou7.models.training.CustomProgram
import com.syretra.ou7.models.training.CustomProgramCreator
import com.syretra.ou7.models.training.CustomProgramCreatorTraining
import com.syretra.ou7.models.training.CustomProgramTraining
import com.syretra.ou7.network.service.NetworkService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import javax.inject.Inject

class ProgramRepository @Inject constructor(var service: NetworkService) {

    /**
     * Starts 14 days back and is moved only by getCustomHistoryProgram; getCustomProgram does not
     * reset it.
     */
    private var dateHistory = Calendar.getInstance()
    private var dateFuture = Calendar.getInstance()
    /**
     * Once false, getCustomHistoryProgram answers with an empty list and makes no request; both
     * loading methods recompute it.
     */
    private var havMoreHistory = true

    init {
        dateHistory.add(Calendar.DATE, -14)
    }

    /**
     * Example: with 3 items in list, a training dated day D yields a copy dated D+3, and items
     * without a date are dropped; undated items still count toward the shift.
     */
    fun getCustomFutureProgram(list: List<CustomProgramTraining>, onResult: (List<CustomProgramTraining>) -> Unit) {
        val listThis = mutableListOf<CustomProgramTraining>()
        list.forEach { l ->
            l.date?.let {
                val i = l.copy()

                val c = Calendar.getInstance()
                // Dates are epoch seconds, so they are scaled to milliseconds for Calendar and
                // divided back below.
                c.timeInMillis = l.date!! * 1000
                c.add(Calendar.DATE, list.size)

                i.date = c.timeInMillis/1000
                listThis.add(i)
            }

        }
        onResult(listThis)
    }

    fun getCustomHistoryProgram(createdAt: Int, onResult: (List<CustomProgramTraining>) -> Unit, onError: (Throwable) -> Unit) {
        if (!havMoreHistory) {
            onResult(listOf())
            return
        }

        // First call after construction: the start moves from now-14 to now-27 days, and each
        // later call moves it another 13 days.
        dateHistory.add(Calendar.DATE, -13)

        val t = dateHistory.timeInMillis/1000

        // Near the creation date, fewer days of history are requested
        val limit = if (t > createdAt)
            // Example: if t lies 5 whole days before createdAt, (createdAt - t) / 86400 = 5, so
            // limit = 12 - 5 = 7; the division truncates partial days.
            14
        else
            12 - (createdAt - t).toInt() / 3600 / 24

        service.getCustomProgramHistory(limit, t.toInt())
            .subscribeOn(Schedulers.newThread())
            .map { it.data?.toMutableList() ?: mutableListOf() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Paging stops on an empty page, fewer than 14 items, or a first item dated at or
                // before createdAt; a missing date counts as -1 and also stops it.
                havMoreHistory = !(it.isEmpty() || it.size < 14 || (it.firstOrNull()?.date ?: -1) <= createdAt)
                onResult(it)
            },{
                // The failed page is requested again on the next call.
                dateHistory.add(Calendar.DATE, 13)
                onError(it)
            })
    }

    fun getCustomProgram(createdAt: Int, onResult: (List<CustomProgramTraining>) -> Unit, onError: (Throwable) -> Unit) {
        // Recreated on each call, so every full reload starts its history window 13 days before
        // now.
        dateFuture = Calendar.getInstance()
        dateFuture.add(Calendar.DATE, -13)

        // zip emits only after both requests succeed; if either fails, onError gets that error and
        // no list is delivered.
        Single.zip(
                service.getCustomProgramHistory(14, (dateFuture.timeInMillis/1000).toInt()),
                service.getCustomProgramFuture(),
                BiFunction<BaseResponse<List<CustomProgramTraining>>, BaseResponse<List<CustomProgramTraining>>, List<CustomProgramTraining>> { h, f ->
                    val list = mutableListOf<CustomProgramTraining>()

                    // The same stop rule as in getCustomHistoryProgram, written as the condition
                    // to continue.
                    havMoreHistory = h.data?.isNotEmpty() == true &&
                            (h.data?.size ?: 0) >= 14 &&
                            (h.data?.firstOrNull()?.date ?: -1) > createdAt

                    // History entries come first, then future ones; a null data here throws inside
                    // the zipper, which reaches onError.
                    list.addAll(h.data!!)
                    list.addAll(f.data!!)
                    list
                }
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onResult(it)
            },{
                onError(it)
            })
    }

    fun getMainOfCustomProgram(onResult: (CustomProgram) -> Unit, onError: (Throwable) -> Unit) {
        service.getCustomProgram()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A response without data calls neither onResult nor onError.
                it?.let {
                    it.data?.let {
                        onResult(it)
                    }
                }
            },{
                onError(it)
            })
    }

    fun deleteCustomProgram(onResult: () -> Unit, onError: (Throwable) -> Unit) {
        service.deleteCustomProgram()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onResult()
            },{
                onError(it)
            })
    }

    fun createCustomProgram(selectedList: List<CustomProgramCreatorTraining>, onResult: (CustomProgram) -> Unit, onError: (Throwable) -> Unit) {
        // Every program is created under the fixed name "NAME"; onResult runs only when the
        // response carries data.
        service.createCustomProgram(
            CustomProgramCreator(
                "NAME",
                selectedList
            )
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it.data?.let {
                    onResult(it)
                }
            },{
                onError(it)
            })
    }
}
