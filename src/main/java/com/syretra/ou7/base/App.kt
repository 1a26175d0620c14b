/*
 * Builds the Dagger components at startup, holds process-wide singletons in its companion, and
 * watches the process lifecycle to lock the app behind a password code screen. Going to the
 * background (ON_PAUSE) starts a per-minute countdown from prefs.timerTime. Coming back (ON_START)
 * opens PasswordCodeActivity if that count is zero or below, then stops the countdown and records
 * an app run.
 */
package com.syretra.ou7.base

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.syretra.domain.C
import com.syretra.ou7.activity_readers.google_fit.GoogleFitManager
import com.syretra.ou7.logger.ErrorLogCreator
import com.syretra.ou7.models.OpenPasswordCode
import com.syretra.ou7.network.SocketListener
import com.syretra.ou7.network.dagger.AppModule
import com.syretra.ou7.network.dagger.component.AppComponent
import com.syretra.ou7.network.dagger.component.DaggerAppComponent
import com.syretra.ou7.network.dagger.component.NetworkComponent
import com.syretra.ou7.network.dagger.component.PolarComponent
import com.syretra.ou7.player.common.PlayableModel
import com.syretra.ou7.screen.pasword_code.PasswordCodeActivity
import com.syretra.ou7.service.UserActivityService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class App : Application(), LifecycleObserver {

    companion object {
        /**
         * Assigned in onCreate; lazy members that read it, such as prefs, must not be first read
         * before then.
         */
        lateinit var context: Context
        internal lateinit var socket: SocketListener
        lateinit var networkComponent: NetworkComponent
        lateinit var appComponent: AppComponent
        private var polarComponentOrNull: PolarComponent? = null
        /**
         * Returns the value set from outside if there is one. Otherwise it asks appComponent on
         * every read, because the getter never stores that result.
         */
        var polarComponent: PolarComponent?
            get() = polarComponentOrNull ?: appComponent.polarComponent()
            set(value) {
                polarComponentOrNull = value
            }
        val `const`: C by lazy { C }
        val prefs: PrefManager by lazy { PrefManager(context) }
        val errorLogCreator: ErrorLogCreator by lazy { ErrorLogCreator() }
        val userActivityService: UserActivityService by lazy { UserActivityService() }
        val googleFitManager: GoogleFitManager by lazy { GoogleFitManager() }
        val playableModel: PlayableModel by lazy { PlayableModel() }
        var notInCodePassACtivity = true
        /**
         * Registers itself with the process lifecycle only when first read, not at startup.
         */
        val processObserver by lazy {
            BackgroundCheckObserver(
                ProcessLifecycleOwner.get().lifecycle,
                BackgroundCheckObserver.Owner.PROCESS
            )
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Set first because prefs and the other lazies read context when they are created.
        context = applicationContext
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // Init D.I.
        val appModule = AppModule(this)

        appComponent = DaggerAppComponent.builder()
            .appModule(appModule)
            .build()

        // Needs appComponent to be built on the line above.
        networkComponent = appComponent.networkComponent()

        socket = SocketListener()
        // The value read is discarded; the access creates PrefManager now, with the context
        // already set.
        prefs.userID
        socket.startDeleteProfileListener()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // Runs before the countdown is disposed, so the count left from the last background stay
        // decides whether the code screen opens.
        openPasswordCodeActivityForResult()
        timeSubject?.dispose()
        prefs.inBackground = false
        networkComponent.appRunLogRepository().setAppRun()
    }

    private fun openPasswordCodeActivityForResult() {
        // timerTime is 0 on the first start and after the background timer runs out; with the
        // "always" setting (0) the count goes below zero. If the app returns earlier, the count
        // stops above zero and no code screen opens.
        if (prefs.openPasswordCode != OpenPasswordCode.SWITCHED_OFF && timerTime <= 0 && prefs.isLogged) {
            val intent = Intent(context, PasswordCodeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    private var timerTime = 0
    private var timeSubject: Disposable? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onMoveToBackground() {
        // When false, the countdown is not restarted and timerTime keeps its last value.
        if (notInCodePassACtivity) {
            startTimerFor()
        }
        prefs.inBackground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveFromStack() {
        // ON_STOP comes after ON_PAUSE, so the flag is set again here without restarting the
        // countdown.
        prefs.inBackground = true
    }

    /**
     * Counts down by one each minute from prefs.timerTime, starting one minute after the pause;
     * errors are ignored. With timerTime 3, ticks at minutes 1, 2 and 3 leave 2, 1 and 0, and the
     * stream stops at 0.
     */
    private fun startTimerFor() {
        // Drops any countdown still running from an earlier pause.
        timeSubject?.dispose()
        timerTime = prefs.timerTime
        timeSubject = Observable.interval(0, 1, TimeUnit.MINUTES)
            .delaySubscription(1, TimeUnit.MINUTES)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                timerTime--
                if (timerTime == 0) {
                    // Only an exact hit of 0 stops the stream. A count that starts below 1 keeps
                    // running until onMoveToForeground disposes it.
                    timeSubject?.dispose()
                }
            }, {})
    }
}
