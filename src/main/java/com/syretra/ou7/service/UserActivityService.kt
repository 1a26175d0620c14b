/*
 * Polls the activity history every 15 seconds while the user is logged in and uploads it through
 * the update repository. Each tick picks a time window from the stored lastUpdate and passes it to
 * the history manager. Its callback converts and uploads the records, then posts true to the
 * optional LiveData. lastRequestTime is shared across ticks and spaces out uploads, and addData
 * makes the next read cover the whole week.
 */
package com.syretra.ou7.service

import androidx.lifecycle.MutableLiveData

import com.syretra.ou7.base.App
import com.syretra.ou7.models.activity.ActivityByPeriodToBack
import com.syretra.ou7.screen.activity.ActivityUpdateRepository

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject

import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class UserActivityService {
    private val repositoryUpdate: ActivityUpdateRepository = App.networkComponent.activityUpdateRepository()
    /**
     * Holds the timer subscription; while it is non-null, more insertAndReadData calls start no
     * second timer.
     */
    var subject: Disposable? = null
    var lastRequestTime = 0L

    fun insertAndReadData(onReceiveGoogleFit: MutableLiveData<Boolean>?) {
        if (subject == null)
            // interval first emits after one full period, so the first read runs 15 seconds after
            // this call, and later ones every 15 seconds on an io thread.
            subject = Subject.interval(15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .subscribe {
                    createRequestForHistoryData(onReceiveGoogleFit)
                }
    }

    private fun createRequestForHistoryData(
        onReceiveGoogleFit: MutableLiveData<Boolean>?
    ) {
        if (App.prefs.isLogged) {
            // Midnight is computed at a fixed UTC+5 offset, not in the device zone.
            val cal: Calendar =
                Calendar.getInstance(TimeZone.getTimeZone("GMT+5"))
            val currentDate = cal.timeInMillis
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            val todayDate = cal.timeInMillis

            if (App.prefs.lastUpdate != 0L) {
                // A last update before today's midnight widens the window to seven calendar days
                // including today: at 14:00 on a Wednesday the start becomes the previous Thursday
                // at 00:00:00.
                if (App.prefs.lastUpdate < todayDate) {
                    cal.add(
                        Calendar.DAY_OF_YEAR,
                        -6
                    )
                    cal[Calendar.HOUR_OF_DAY] = 0
                    cal[Calendar.MINUTE] = 0
                    cal[Calendar.SECOND] = 0
                    val weekDate = cal.timeInMillis
                    readHistoryData(
                        weekDate,
                        currentDate,
                        onReceiveGoogleFit
                    )
                } else {
                    readHistoryData(
                        todayDate,
                        currentDate,
                        onReceiveGoogleFit
                    )
                }
                arrayListOf<String>().sort()
            } else {
                cal.add(Calendar.DAY_OF_YEAR, -6)
                cal[Calendar.HOUR_OF_DAY] = 0
                cal[Calendar.MINUTE] = 0
                cal[Calendar.SECOND] = 0
                val weekDate = cal.timeInMillis
                readHistoryData(
                    weekDate,
                    currentDate,
                    onReceiveGoogleFit
                )
                // This stamps the time the read was requested, not when the upload finished.
                App.prefs.lastUpdate = Date().time
            }
        }
    }

    private fun readHistoryData(
        startTime: Long,
        endTime: Long,
        onReceiveGoogleFit: MutableLiveData<Boolean>?
    ) {
        readGoogleFitHistory(startTime, endTime, onReceiveGoogleFit)
    }

    private fun readGoogleFitHistory(
        startTime: Long,
        endTime: Long,
        onReceiveGoogleFit: MutableLiveData<Boolean>?
    ) {
        App.googleFitManager?.readGoogleFitHistory(
            startTime, endTime
        ) {
            val historyList = it.map { item -> ActivityByPeriodToBack(item) }
            // Upload at most once every 15 seconds
            if ((System.currentTimeMillis() - lastRequestTime) / 1000 >= 15) {
                repositoryUpdate.dayActivityUpdate(historyList) {
                    onReceiveGoogleFit?.postValue(true)
                }
                // lastRequestTime starts at 0, so the first upload always passes. It is set when
                // the upload starts, not in its callback. Integer division turns 14.9 seconds into
                // 14, which is skipped.
                lastRequestTime = System.currentTimeMillis()
            }
        }
    }

    private fun readSamsungHealthHistory(startTime: Long, endTime: Long) {
    }

    fun addData(onReceiveGoogleFit: MutableLiveData<Boolean>?) {
        // With lastUpdate at zero, the next request reads the past week and stamps lastUpdate
        // again; the read runs at once on the caller's thread.
        App.prefs.lastUpdate = 0L
        App.prefs.lastStep = 0
        createRequestForHistoryData(onReceiveGoogleFit)
    }
}
