/*
 * Shows one achievement passed in as JSON, plays its video in a looping ExoPlayer and lets the
 * user share it. onCreate registers the view model observers, then binds the views. onResume
 * builds a player and asks the view model for the file. The uri observer then feeds the result to
 * play. A share tap disables the button and calls createShareImage, which may ask for a
 * permission. The view model's openShareDialog value then shows a bottom sheet, whose close
 * callback rebuilds the player. exoPlayer is replaced on each resume or dialog close and released
 * on pause.
 */
package com.syretra.ou7.screen.profile.achievement.item

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.AnimatedVectorDrawable
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.screen.base.BaseActivityWithPermission
import com.syretra.ou7.screen.dialogs.share.ShareImageDialog
import com.syretra.ou7.utils.addImageToView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

/**
 * Extends a permission-aware base activity; onPermissionsGranted and onPermissionsRejected are its
 * callbacks for the askForPermissions request made below.
 */
class UserAchievementActivity : BaseActivityWithPermission<UserAchievementViewModel>() {

    override lateinit var viewModel: UserAchievementViewModel
    /**
     * Set once the share dialog has been opened; while it is non-null, onResume does not rebuild
     * the player.
     */
    private var bottomSheetFragment: ShareImageDialog? = null

    /**
     * Assigned only by initializePlayer, so play and releasePlayer need that to have run first.
     */
    private lateinit var  exoPlayer : ExoPlayer

    private var preview : ImageView? = null
    private var videoView: PlayerView? = null
    private var animationUri: Uri? = null
    private var shareAnim: AnimatedVectorDrawable? = null
    private var share: Button? = null

    private var loading : ImageView? = null
    private var size: TextView? = null
    private var type: TextView? = null
    private var close : ImageView? = null

    private var textMotionLayout: MotionLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Observers are registered before super.onCreate and before any view is bound; their
        // handlers touch views only through nullable fields, so early emissions just skip them.
        viewModel = ViewModelProvider(this).get(UserAchievementViewModel::class.java).apply {
            uri.observe(this@UserAchievementActivity, Observer {
                if (it != null) {
                    animationUri = Uri.parse(it)
                    animationUri?.let { uri -> play(uri) }
                }
            })
            openShareDialog.observe(this@UserAchievementActivity, Observer {
                if (it != null) {
                    openShareDialog(it)
                }
            })
            getError().observe(this@UserAchievementActivity, Observer {
                // On error, re-enable the share button that was disabled on tap so the user can
                // retry, and show the error, as this observer takes it from the base one.
                share?.isEnabled = true
                it?.let { error -> onFailure(error) }
            })
            // Progress is shown and hidden through alpha, so the container keeps its place in the
            // layout.
            getProgress().observe(this@UserAchievementActivity, Observer {
                if (it != null) {
                    if (it) {
                        progressContainer?.alpha = 1f
                    } else {
                        progressContainer?.alpha = 0f
                    }
                }
            })
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_achievement)
        progressContainer = findViewById(R.id.progress_bar_container)
        progressView = findViewById(R.id.progress_bar)
        progressView?.let { addImageToView(R.drawable.ic_logo_loding_gif, it) }
        loading = findViewById(R.id.loading)
        loading?.let { addImageToView(R.drawable.ic_logo_loding_gif, it) }

        val gson = Gson()
        // The achievement arrives as JSON in the "extra_name" extra; Gson returns null for a null
        // string, in which case the texts below fall back to "".
        viewModel.achievement = gson.fromJson(intent.getStringExtra("extra_name"), UserProfileAchievement::class.java)
        videoView = findViewById(R.id.exo_play_v)
        preview = findViewById(R.id.preview)
        preview?.let { addImageToView(viewModel.achievement?.image, it) }
        textMotionLayout = findViewById(R.id.motion_layout_container)
        // Starts from the achievement_popup transition, which the delayed block in onResume moves
        // to end_achievement_popup.
        textMotionLayout?.setTransition(R.id.achievement_popup)
        share = findViewById(R.id.share)
        share?.setOnClickListener {
            // The button stays disabled until the dialog closes, an error arrives or the
            // permission is rejected.
            share?.isEnabled = false
            onShareTap()
        }
        share?.setBackgroundResource(R.drawable.button_gradient_animated)
        // Safe cast, so a background that is not an AnimatedVectorDrawable simply does not
        // animate.
        shareAnim = share?.background as? AnimatedVectorDrawable
        shareAnim?.start()
        size = findViewById(R.id.achievements_size)
        type = findViewById(R.id.achievements_type)
        close = findViewById(R.id.close)
        close?.setOnClickListener { finish() }
        size?.text = viewModel.achievement?.name ?: ""
        type?.text  = viewModel.achievement?.description ?: ""


    }

    private fun onShareTap() {
        // The lambda receives a single permission name to request; the request code 1000 is not
        // used by requestPermissionsCompat.
        viewModel.createShareImage(this) {
            requestPermissionsCompat(arrayOf(it), 1000)
        }
    }

    private fun openShareDialog(videoLink: String) {
        // Passing onClose means dismissing the dialog re-enables sharing and restarts playback.
        bottomSheetFragment = ShareImageDialog.getInstance(videoLink, ::onClose)
        bottomSheetFragment?.let {
            it.show(supportFragmentManager, bottomSheetFragment?.tag)
        }
    }

    private fun onClose() {
        share?.isEnabled = true
        // The previous player is released here, as onPause may not have run, and a released
        // ExoPlayer cannot be reused, so a new one is built here.
        releasePlayer()
        initializePlayer()
        videoView?.useController = false
        videoView?.setPlayer(exoPlayer)
        videoView?.player?.setRepeatMode(Player.REPEAT_MODE_OFF)
        // An empty string is requested when the achievement or its file is missing.
        viewModel.getFile(viewModel.achievement?.file ?: "")
        // A 10 ms delay on the main thread runs the popup transition and hides the loading image
        // after this method has returned.
        Observable.just("")
            .delay(10, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                textMotionLayout?.transitionToState(R.id.end_achievement_popup)
                loading?.alpha = 0f
            }

    }

    private fun initializePlayer() {
        // Builds a new player on every call, so callers release the previous one first (onPause or
        // onClose).
        exoPlayer = SimpleExoPlayer.Builder(this).build()
        exoPlayer.addListener(object : Player.Listener {

            // READY hides the still preview behind the video. ENDED waits 3000 ms, then seeks to
            // 0. With repeat off, this makes the player run the clip again after a pause.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int)
            {
                when (playbackState) {
                    Player.STATE_READY -> {
                        preview?.alpha = 0f
                    }
                    Player.STATE_ENDED -> {

                        //delay before replay
                        Observable.just("")
                            .delay(3000, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { exoPlayer?.seekTo(0)}
                    }
                }
            }
        })
    }

    /**
     * Needs exoPlayer to have been built by initializePlayer; the uri observer calls this each
     * time a new file link arrives.
     */
    fun play(uri: Uri) {
        val mediaItem = MediaItem.fromUri(uri)

        exoPlayer.setMediaItem(mediaItem)
        exoPlayer.prepare()
        exoPlayer.play()

    }

    override fun onPause() {
        super.onPause()
        // Releasing here frees the decoder while in the background; onResume or onClose builds a
        // fresh player.
        releasePlayer()
    }

    private fun releasePlayer() {
        exoPlayer?.stop()
        exoPlayer?.release()
    }

    override fun onResume() {
        super.onResume()
        // Once the share dialog has been shown, playback is restored by onClose instead of here.
        if (bottomSheetFragment == null) {
            initializePlayer()
            videoView?.useController = false
            videoView?.setPlayer(exoPlayer)
            videoView?.player?.setRepeatMode(Player.REPEAT_MODE_OFF)
            viewModel.getFile(viewModel.achievement?.file ?: "")
            Observable.just("")
                .delay(10, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    textMotionLayout?.transitionToState(R.id.end_achievement_popup)
                    loading?.alpha = 0f
                }
            }
        }

    override fun finish() {
        super.finish()
        // Replaces the default exit animation with a slide-out pair.
        overridePendingTransition(R.anim.slide_out_up, R.anim.slide_out_for_previous)
    }

    override fun onPermissionsGranted(name: List<String>) {
        // Only the storage write permission retries sharing; other grants leave the button
        // disabled.
        if (name.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            onShareTap()
        }
    }

    override fun onPermissionsRejected(name: List<String>) {
        // Re-enables sharing so the user can tap again after declining.
        share?.isEnabled = true
    }

    private fun requestPermissionsCompat(permissions: Array<String>, requestCode: Int) {
        // Hands the permissions to the base class's askForPermissions with a rationale string;
        // requestCode is ignored.
        askForPermissions(permissions.toList(), getString(R.string.access_required_for_application_work_correctly))
    }

    /**
     * Returns false at the first permission not granted, and true for an empty array.
     */
    private fun arePermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                            this,
                            permission
                    ) != PackageManager.PERMISSION_GRANTED
            ) return false
        }

        return true
    }


}
