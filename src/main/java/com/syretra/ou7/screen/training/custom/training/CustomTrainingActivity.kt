/*
 * Runs one custom training session. It reads the training from the intent extras and hands it to
 * CustomTrainingViewModel, plays a spoken countdown with vibration, then starts the view model's
 * data change listener. LiveData observers on the view model drive the done and progress
 * indicators, the completion dialog and the move to the history screen. A LocationUpdatesService
 * is bound in onStart and asked for location updates once connected; it is unbound in onStop and
 * stopped in onDestroy. The item and map fragments are swapped into R.id.root, and the music sheet
 * state reaches the service through onStopClick.
 */
package com.syretra.ou7.screen.training.custom.training

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.syretra.domain.models.Language
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.screen.base.BaseActivityWithPlayerViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.training.custom.done.CustomDoneDialog
import com.syretra.ou7.screen.training.custom.history.CustomTrainingHistoryActivity
import com.syretra.ou7.screen.training.custom.training.item.CustomTrainingItemFragment
import com.syretra.ou7.screen.training.custom.training.map.CustomTrainingMapFragment
import com.syretra.ou7.screen.training.custom.training.service.LocationUpdatesService
import com.syretra.ou7.screen.utils.animateTextFontSize
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class CustomTrainingActivity : BaseActivityWithPlayerViewModel<CustomTrainingViewModel>() {

    /**
     * Countdown sound player, created in playStartTimer and released in onPause.
     */
    private var mp: MediaPlayer? = null
    /**
     * Holds the countdown and post-save delay subscriptions; they are disposed in onDestroy so
     * they cannot touch a destroyed activity.
     */
    private val screenDisposables = CompositeDisposable()
    override lateinit var viewModel: CustomTrainingViewModel

    /**
     * Each fragment is created lazily once and reused, so switching views re-adds the same
     * instance.
     */
    private val itemFragment: CustomTrainingItemFragment by lazy { CustomTrainingItemFragment.newInstance() }
    private val mapFragment: CustomTrainingMapFragment by lazy { CustomTrainingMapFragment.newInstance() }

    private var prepare: TextView? = null
    private var doneText: TextView? = null
    private var done: ImageView? = null
    private var progress: ImageView? = null
    /**
     * The safe cast yields null if the service is not a Vibrator, and activate then does nothing.
     */
    private val myVib: Vibrator? by lazy { getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator }

    /**
     * Non-null only while connected; calls made through it are skipped before connection and after
     * disconnection.
     */
    private var mService: LocationUpdatesService? = null
    /**
     * Tells onStop whether unbindService should be called.
     */
    private var mBound = false
    private val mServiceConnection = object : ServiceConnection {

        // The cast assumes an in-process service. Updates are requested on every connection, so
        // each bind in onStart requests them again.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as LocationUpdatesService.LocalBinder
            mService = binder.service
            mService?.requestLocationUpdates()
            mBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Clearing the reference turns later mService calls into no-ops until the service
            // reconnects.
            mService = null
            mBound = false
        }
    }

    /**
     * Passes the view model's paused flag to the service; does nothing if it is not connected.
     */
    fun updateLocationService() {
        mService?.onStopClicked(viewModel.trainingPaused)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Marks the user as in training and empties the stored location list, so the new session
        // starts with no earlier points.
        App.prefs.userInTraining = true
        App.prefs.userLocationsInCustomTraining = listOf()
        viewModel = ViewModelProvider(this).get(CustomTrainingViewModel::class.java)

        viewModel.displayTraining.observe(this, Observer {

        })

        // On a successful save, shows the done indicators, stops location updates and, after one
        // second, opens history and finishes. On failure it stops updates and finishes at once,
        // without history.
        viewModel.onSaveSuccess.observe(this, Observer {
            if (it) {

                done?.visibility = View.VISIBLE
                doneText?.visibility = View.VISIBLE
                progress?.visibility = View.VISIBLE

                mService?.removeLocationUpdates()
                // With mBound cleared, onStop skips unbinding; onDestroy still unbinds and stops
                // the service.
                mBound = false

                // A single item is delayed one second and then delivered on the main thread.
                screenDisposables.add(
                    Observable.just("")
                        .delay(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            openCustomTrainingHistory()
                            finish()
                        }
                )
            } else {
                done?.visibility = View.VISIBLE
                progress?.visibility = View.VISIBLE

                mService?.removeLocationUpdates()
                mBound = false
                finish()
            }
        })

        viewModel.onCompleted.observe(this, Observer {
            if (it) displayCompletedDialog()
        })

        viewModel.onCompleteProgress.observe(this, Observer {
            if (it == true) {
                // The spinner turns 0 to 350 degrees around its centre every 500 ms and repeats
                // forever while the container is shown.
                val mRotateAnimation = RotateAnimation(
                    0f, 350f, Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f
                )
                mRotateAnimation.duration = 500
                mRotateAnimation.repeatMode = Animation.RESTART
                mRotateAnimation.repeatCount = Animation.INFINITE
                mRotateAnimation.interpolator = LinearInterpolator()
                progress?.startAnimation(mRotateAnimation)

                progressContainer?.visibility = View.VISIBLE
            } else {
                progressContainer?.visibility = View.GONE
            }
        })

        viewModel.onSaveSuccessProgress.observe(this, Observer {
            if (it == true) {
                done?.visibility = View.VISIBLE
            }
        })

        viewModel.tapTikActivator.observe(this, Observer {
            if (it == true) {
                activate()
            }
        })

        // Forwards the music sheet state (true when expanded, false when collapsed) to the
        // service.
        viewModel.onStopClick.observe(this, Observer {
            mService?.setChangingConfiguration(it)
        })

        // Runs before the layout is set. Countdown ticks are posted to the main thread, so they
        // run only after onCreate has assigned prepare.
        openCustomTrainingFromIntent()

        setContentView(R.layout.activity_custom_training)
        super.onCreate(savedInstanceState)
        rootMarginToggle = resources.getDimension(R.dimen.root_margin_normal).toInt()

        // The item fragment is the first view shown.
        itemFragment.addFragment(
            supportFragmentManager, R.id.root
        )

        prepare = findViewById(R.id.start_timer)
        doneText = findViewById(R.id.done_text)
        done = findViewById(R.id.done)
        progress = findViewById(R.id.progress_bar_gradient)
    }

    private fun openCustomTrainingFromIntent() {
        // extra_id only acts as a flag: any value other than -1 takes the restore path.
        val extraId = intent.getIntExtra("extra_id", -1)
        val item = Gson().fromJson(
            intent.getStringExtra("extra_training"),
            HistoryCustomTrainingItem::class.java
        )
        if (extraId != -1) viewModel.startTrainingFromRestore(item)
        else viewModel.startTraining(item)
        playStartTimer()
    }

    /**
     * intervalRange(0, 5, 0, 1, SECONDS) emits 0 to 4, one second apart, starting at once. Ticks
     * 0, 1 and 2 show 3, 2 and 1 and vibrate. Ticks 3 and 4 show the start text. Completion hides
     * the label and starts the view model's data listener.
     */
    private fun playStartTimer() {
        viewModel.displayTraining.value = true
        // Uzbek and English have their own sounds; any other language falls back to the Russian
        // one.
        mp = when (App.prefs.language) {
            Language.UZ -> MediaPlayer.create(this, R.raw.start_timer_uz)
            Language.EN -> MediaPlayer.create(this, R.raw.start_timer_en)
            else -> MediaPlayer.create(this, R.raw.start_timer_ru)
        }
        mp?.start()

        screenDisposables.add(Observable.intervalRange(0, 5, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ time ->
                prepare?.let {
                    animateTextFontSize(
                        it,
                        it.textSize,
                        resources.getDimension(R.dimen.animate_text_size30)
                    )
                    if (time >= 3) {
                        animateTextFontSize(
                            it,
                            resources.getDimension(R.dimen.animate_text_size20),
                            resources.getDimension(R.dimen.animate_text_size10)
                        )
                        it.text = resources.getString(R.string.began)
                    } else {
                        it.text = (3 - time).toString()
                        activate()
                    }
                }
            }, {

            }, {
                prepare?.let {
                    it.visibility = View.GONE
                }
                viewModel.createTrainingDataChangeListener()
            }))
    }

    private fun displayCompletedDialog() {
        CustomDoneDialog().apply {
            // Falls back to the generic target string when there is no item or it yields no
            // target.
            targetText =
                this@CustomTrainingActivity.viewModel.customTrainingItem?.getTargetByTracking(this@CustomTrainingActivity)
                    ?: this@CustomTrainingActivity.resources.getString(R.string.target)
        }.show(
            supportFragmentManager, "CustomDoneDialog"
        )
    }

    fun openCustomTrainingMap() {
        mapFragment.addFragment(
            supportFragmentManager, R.id.root
        )
    }

    fun openCustomTrainingItem() {
        itemFragment.addFragment(
            supportFragmentManager, R.id.root
        )
    }

    internal fun openCustomTrainingHistory() {
        startActivity(
            Intent(this, CustomTrainingHistoryActivity::class.java)
                .apply {
                    // Serializes the current item under the same extra key this screen reads at
                    // start.
                    putExtra("extra_training", Gson().toJson(viewModel.customTrainingItem))
                }
        )
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_for_previous)
    }

    override fun closePlayer() {
        super.closePlayer()
        itemFragment.closePlayer()
    }

    override fun onBackPressed() {
        // Back acts only when the top fragment is the map, and returns to the item fragment. From
        // any other fragment the press is consumed and nothing happens.
        if (supportFragmentManager.fragments.last() is CustomTrainingMapFragment) {
            openCustomTrainingItem()
        }
    }

    override fun onStart() {
        super.onStart()
        // Binds on every start. BIND_AUTO_CREATE creates the service if it is not running.
        bindService(
            Intent(this, LocationUpdatesService::class.java),
            mServiceConnection, Context.BIND_AUTO_CREATE
        )
    }

    override fun onResume() {
        super.onResume()
        App.processObserver.targetCompleted = false
        viewModel.onResume()
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
        // Any exception from stopping, resetting or releasing the player is ignored.
        try {
            mp?.stop()
            mp?.reset()
            mp?.release()
        } catch (t: Throwable) {

        }
    }

    override fun onStop() {
        super.onStop()
        if (mBound) {
            unbindService(mServiceConnection)
            mBound = false
        }
    }

    /**
     * Disposes subscriptions first, then stops updates, unbinds and stops the service. An
     * exception from any of these, such as unbinding a connection that is already unbound, is
     * ignored, so the view model's onDestroy still runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        screenDisposables.dispose()
        mBound = false
        try {
            mService?.removeLocationUpdates()
            unbindService(mServiceConnection)
            stopService(Intent(this, LocationUpdatesService::class.java))
        } catch (e: Exception) {

        }
        viewModel.onDestroy()
        Log.v("onDestroy", "onDestroy")
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_for_previous)
    }

    override fun onMusicPlayerCollapsingStateChanged(newState: Int) {
        super.onMusicPlayerCollapsingStateChanged(newState)
        // Only the expanded and collapsed states change the value; other sheet states such as
        // dragging or settling leave it unchanged.
        when (newState) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                viewModel.onStopClick.value = true
            }
            BottomSheetBehavior.STATE_COLLAPSED -> {
                viewModel.onStopClick.value = false
            }
        }
    }

    private fun activate() {
        // On API 26 and above this is a 100 ms one-shot at amplitude 100 (range 1–255); older
        // devices get a plain 100 ms vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            myVib?.vibrate(
                VibrationEffect.createOneShot(
                    100,
                    100
                )
            )
        } else {
            myVib?.vibrate(100)
        }

    }

    override fun onInternetError() {
        InternetErrorDialog.displayInternetErrorDialog(
            supportFragmentManager, this@CustomTrainingActivity, true
        )
    }

    /**
     * Retry re-runs only the restore path; a fresh training with no extra_id is not started again.
     */
    override fun onRetry() {
        val extraId = intent.getIntExtra("extra_id", -1)
        if (extraId != -1) {
            val item = Gson().fromJson(
                intent.getStringExtra("extra_training"),
                HistoryCustomTrainingItem::class.java
            )
            viewModel.startTrainingFromRestore(item)
        }
    }
}
