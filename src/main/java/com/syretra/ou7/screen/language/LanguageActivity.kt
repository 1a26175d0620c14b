/*
 * Lets the user choose the app language from three rows while a looping background video plays.
 * Each row tap updates the checkboxes, the on-screen texts and the language field; Continue stores
 * that choice in App.prefs.language and restarts the app through LaunchActivity. The player
 * follows the activity lifecycle: onResume builds it, attaches it to the PlayerView and starts
 * playback, and onPause stops and releases it, so a player exists only between those two
 * callbacks.
 */
package com.syretra.ou7.screen.language

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.syretra.domain.device.isDeviceUpToDate
import com.syretra.domain.models.Language
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseActivity
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.launch.LaunchActivity

class LanguageActivity : BaseActivity() {

    /**
     * lateinit and rebuilt in every onResume; play and releasePlayer assume initializePlayer
     * already ran.
     */
    private lateinit var exoPlayer: ExoPlayer
    private var videoView: PlayerView? = null
    private var preview: ImageView? = null
    private var languageTitle: TextView? = null
    private var languageSubtitle: TextView? = null
    private var ruButton: RelativeLayout? = null
    private var uzButton: RelativeLayout? = null
    private var engButton: RelativeLayout? = null
    private var ruCheckbox: CheckBox? = null
    private var uzCheckbox: CheckBox? = null
    private var engCheckbox: CheckBox? = null
    private var continueButton: Button? = null

    /**
     * Starts as RU, so Continue saves RU when no language row was tapped.
     */
    private var language: Language = Language.RU

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        videoView = findViewById(R.id.exo_play)
        preview = findViewById(R.id.preview)
        languageTitle = findViewById(R.id.language_title)
        languageSubtitle = findViewById(R.id.language_subtitle)
        ruButton = findViewById(R.id.language_ru_button)
        uzButton = findViewById(R.id.language_uz_button)
        engButton = findViewById(R.id.language_eng_button)
        ruCheckbox = findViewById(R.id.language_ru_checkbox)
        uzCheckbox = findViewById(R.id.language_uz_checkbox)
        engCheckbox = findViewById(R.id.language_eng_checkbox)
        continueButton = findViewById(R.id.continue_button)

        // Each row handler checks its own box and unchecks the other two, so exactly one stays
        // checked, then swaps title, subtitle and button text to that language's strings before
        // recording it.
        ruButton?.setOnClickListener {
            ruCheckbox?.isChecked = true
            uzCheckbox?.isChecked = false
            engCheckbox?.isChecked = false
            languageTitle?.text = resources.getString(R.string.language_open_title_ru)
            languageSubtitle?.text = resources.getString(R.string.language_open_subtitle_ru)
            continueButton?.text = resources.getString(R.string.continue_button_ru)
            language = Language.RU
        }
        uzButton?.setOnClickListener {
            ruCheckbox?.isChecked = false
            uzCheckbox?.isChecked = true
            engCheckbox?.isChecked = false
            languageTitle?.text = resources.getString(R.string.language_open_title_uz)
            languageSubtitle?.text = resources.getString(R.string.language_open_subtitle_uz)
            continueButton?.text = resources.getString(R.string.continue_button_uz)
            language = Language.UZ
        }
        engButton?.setOnClickListener {
            ruCheckbox?.isChecked = false
            uzCheckbox?.isChecked = false
            engCheckbox?.isChecked = true
            languageTitle?.text = resources.getString(R.string.language_open_title_eng)
            languageSubtitle?.text = resources.getString(R.string.language_open_subtitle_eng)
            continueButton?.text = resources.getString(R.string.continue_button_eng)
            language = Language.EN
        }
        continueButton?.setOnClickListener {
            // Only a non-EMPTY choice is saved; otherwise an alert asks the user to pick one and
            // nothing changes.
            if (language != Language.EMPTY) {
                App.prefs.language = language
                restartApp()
            } else {
                alertDialog(this, getString(R.string.choose_language), getString(R.string.ok))
            }
        }
    }

    private fun restartApp() {
        val intent = Intent(this, LaunchActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes every activity in the current task, so LaunchActivity
        // starts as the only screen; finish() then ends this one too.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    private fun initializePlayer() {
        exoPlayer = SimpleExoPlayer.Builder(this)
            .build()
        // The preview image covers the video view until the player reports STATE_READY, then the
        // two swap visibility; later state changes leave them as they are.
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    videoView?.visibility = View.VISIBLE
                    preview?.visibility = View.GONE
                }
            }
        })
    }

    fun play() {
        // isDeviceUpToDate picks the full raw video p, otherwise the smaller p_minimized.
        val videoLink =
            if (isDeviceUpToDate()) {
                RawResourceDataSource.buildRawResourceUri(R.raw.p)
            } else {
                RawResourceDataSource.buildRawResourceUri(R.raw.p_minimized)
            }
        val video = MediaItem.fromUri(videoLink)
        exoPlayer.setMediaItem(video)
        exoPlayer.prepare()
        exoPlayer.play()
    }

    override fun onPause() {
        super.onPause()
        // A released player can't be reused, which is why onResume builds a new one each time.
        releasePlayer()
    }

    private fun releasePlayer() {
        exoPlayer.stop()
        exoPlayer.release()
    }

    override fun onResume() {
        super.onResume()
        initializePlayer()
        // Zoom fills the view by cropping, the controller is hidden, and REPEAT_MODE_ALL loops the
        // single item; play() must come after the player is attached here.
        videoView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        videoView?.useController = false
        videoView?.player = exoPlayer
        videoView?.player?.repeatMode = Player.REPEAT_MODE_ALL
        play()
    }
}
