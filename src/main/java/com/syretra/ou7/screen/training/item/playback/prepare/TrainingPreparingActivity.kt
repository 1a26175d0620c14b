/*
 * Shows a pre-workout screen that plays a start sound, then a countdown sound while a 3-2-1 label
 * counts down, and then opens the playback screen. The training arrives as JSON in an intent
 * extra, is parsed in bind(), and is sent on as JSON with a start timestamp. One MediaPlayer is
 * driven by onResume, onPause and its completion listener. playableItem records which sound is
 * current, so a resume replays the right one. The skip button, a failed countdown sound and the
 * end of the countdown sound all reach openPlayActivity, which isUIBlocked limits to one run.
 */
package com.syretra.ou7.screen.training.item.playback.prepare

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.screen.base.BaseActivity
import com.syretra.ou7.screen.training.item.playback.TrainingPlaybackActivity
import com.syretra.ou7.screen.utils.animateTextFontSize
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getFullFileNameFromUrl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class TrainingPreparingActivity : BaseActivity() {
    private var bgImage: ImageView? = null
    private var skip: TextView? = null
    internal var prepare: TextView? = null
    private var description: TextView? = null
    private var training: TrainingItem? = null
    /**
     * Set once by openPlayActivity and never cleared, so any later call returns early.
     */
    var isUIBlocked: Boolean = false

    // 1 stands for the first (start) sound
    // 2 stands for the last (countdown) sound
    private var playableItem = 1
    private var sound: String? = null
    internal var soundCountdown: String? = null
    internal var mp = MediaPlayer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_training_preparing)
        bind()
    }

    fun bind() {
        // Must run after setContentView, because the view lookups below need the inflated layout.
        training = Gson().fromJson<TrainingItem>(intent?.getStringExtra("extra_training"), TrainingItem::class.java)
        sound = getFullFileNameFromUrl((training?.audio?.firstOrNull()?.url) ?: "")
        soundCountdown = getFullFileNameFromUrl((training?.postAudio?.firstOrNull()?.url) ?: "")

        // Countdown step length: a quarter of the countdown sound's duration
        var time = 1000L
        // A throwaway player only measures the countdown sound's length and is released in
        // finally. If create returns null the step becomes 0; if it throws, the 1000 ms default
        // stays.
        soundCountdown?.let { Uri.parse(it) }?.let { uri ->
            var audioplayer: MediaPlayer? = null
            try {
                audioplayer = MediaPlayer.create(App.context, uri)
                time = (audioplayer?.duration ?: 0).toLong() / 4
            } catch (ignored: Throwable) {

            } finally {
                audioplayer?.release()
            }
        }

        // Stage 1 ends when the start sound finishes: the player switches to the countdown sound
        // and the label animation starts. Stage 2 ends when the countdown sound finishes.
        mp.setOnCompletionListener {
            when (playableItem) {
                1 -> {
                    try {
                        mp.stop()
                        mp.reset()
                        mp.setDataSource(soundCountdown)
                        mp.prepare()
                        mp.start()
                    } catch (ignored: Throwable) {
                        openPlayActivity()
                    }
                    playableItem = 2
                    // Emits 0 to 3, the first at once and the rest every time ms. With time 1000
                    // the label shows 3 at 0 ms, 2 at 1000, 1 at 2000 and 0 at 3000. onComplete
                    // then shows the began text.
                    Observable.intervalRange(0, 4, 0, time, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ seconds ->
                                prepare?.let { prepare ->
                                    animateTextFontSize(prepare, prepare.textSize, resources.getDimension(R.dimen.animate_text_size30))
                                    prepare.text = (3 - seconds).toString()
                                } ?: Unit
                            }, { }, {
                                prepare?.let { prepare ->
                                    animateTextFontSize(prepare, resources.getDimension(R.dimen.animate_text_size20), resources.getDimension(R.dimen.animate_text_size10))
                                    prepare.text = resources.getString(R.string.began)
                                } ?: Unit
                            })
                }
                2 -> {
                    openPlayActivity()
                }
            }
        }

        bgImage = findViewById<ImageView>(R.id.bg_image)
        // Category types 2, 3 and 4 pick their own background; any other value, including null,
        // uses the default.
        val image = when (training?.category?.type) {
            2 -> R.drawable.ou_women
            3 -> R.drawable.ou_strech
            4 -> R.drawable.ou_yoga
            else -> R.drawable.ou
        }
        bgImage?.let { addImageToView(image, it, null) }

        skip = findViewById<TextView>(R.id.skip)
        skip?.setOnClickListener { openPlayActivity() }

        prepare = findViewById<TextView>(R.id.preparing)
        prepare?.setOnClickListener {}

        description = findViewById<TextView>(R.id.description)
        description?.text = training?.name ?: ""
    }

    internal fun openPlayActivity() {
        if (isUIBlocked) return
        isUIBlocked = true
        openTrainingPlaybackActivity(training)
        finish()
    }

    private fun openTrainingPlaybackActivity(training: TrainingItem?) {
        training?.let {
            // timeInMillis counts from the epoch whatever the calendar's zone, so startTime holds
            // the current epoch seconds.
            val c = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"))
            it.startTime = c.timeInMillis/1000L
        }
        startActivity(Intent(this@TrainingPreparingActivity, TrainingPlaybackActivity::class.java).apply {
            putExtra("extra_training", Gson().toJson(training))
        })
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    override fun onResume() {
        super.onResume()
        try {
            // Plays whichever sound is current. A resume in stage 2 restarts the countdown sound
            // from the beginning. On failure reset returns the player to idle, so the next
            // setDataSource is legal.
            mp.setDataSource(if (playableItem == 1) sound else soundCountdown)
            mp.prepare()
            mp.start()
        } catch (e: Exception) {
            e.printStackTrace()
            mp.reset()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // stop then reset puts the player back to idle, which onResume's setDataSource needs.
            mp.stop()
            mp.reset()
        } catch (ignored: Throwable) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mp.release()
    }

    override fun finish() {
        super.finish()
        // Runs after every finish, including the one in openPlayActivity, so leaving always uses
        // this exit animation.
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }
}
