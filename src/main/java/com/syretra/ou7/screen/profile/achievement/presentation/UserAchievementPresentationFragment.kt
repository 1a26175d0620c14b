package com.syretra.ou7.screen.profile.achievement.presentation

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.drawable.AnimatedVectorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.user.UserAchievementPresentationState
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.dialogs.share.ShareImageDialog
import com.syretra.ou7.utils.addImageToView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

/**
 * Shows one achievement as a looping video or a still image. Confetti and the text popup run at
 * most once, and only after the page has been scrolled to and some media is ready.
 */
@SuppressLint("CheckResult")
class UserAchievementPresentationFragment :
    BaseFragment<UserAchievementPresentationViewModel>() {

    override lateinit var viewModel: UserAchievementPresentationViewModel

    private var shareAnim: AnimatedVectorDrawable? = null

    private var isVideoLoadedAndPlay = false
    private var isImageLoaded = false
    private var isLeafedThrough = false
    /**
     * Written only by presentAchievementByState, which then branches on it. DONT_ANIMATED_YET and
     * any other value not handled there change nothing on screen.
     */
    private var state: UserAchievementPresentationState? = UserAchievementPresentationState.DONT_ANIMATED_YET
    private var isAnimated = false
    private var animationUri: Uri? = null

    private var videoView: PlayerView? = null
    private var preview: ImageView? = null
    private var textMotionLayout: MotionLayout? = null
    private var confrti: LottieAnimationView? = null
    private var size: TextView? = null
    private var type: TextView? = null
    private var title = ""
    private var message = ""
    private var video = ""
    private var image = ""
    private var loading: ImageView? = null
    private var share: Button? = null

    override fun getLayoutId(): Int = R.layout.fragment_achievement_presentation_pager

    override fun bind() {
        confrti = view?.findViewById(R.id.confrti)
        confrti?.let {
            it.speed = 0.6f
            // The listener hides the confetti view whenever its animation is not playing, so it
            // never shows a frozen frame.
            it.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    confrti?.alpha = 1f
                }

                override fun onAnimationEnd(animation: Animator) {
                    confrti?.alpha = 0f
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }

        share = view?.findViewById(R.id.share)
        share?.setOnClickListener {
            share?.isEnabled = false
            onShareTap()
        }
        share?.setBackgroundResource(R.drawable.button_gradient_animated)
        // The safe cast yields null if the background is not an AnimatedVectorDrawable, and then
        // the start call is skipped.
        shareAnim = share?.background as? AnimatedVectorDrawable
        shareAnim?.start()

        loading = view?.findViewById(R.id.loading)
        loading?.let { addImageToView(R.drawable.ic_logo_loding_gif, it) }
        viewModel = ViewModelProvider(this).get(UserAchievementPresentationViewModel::class.java)
        // Each link from the view model is parsed and handed to play. That only plays if onResume
        // has already created exoPlayer; otherwise the null-safe calls in play do nothing.
        viewModel.uri.observe(viewLifecycleOwner, {
            it?.let { link ->
                animationUri = Uri.parse(link)
                animationUri?.let { uri -> play(uri) }
            }
        })
        // When refreshAll emits true, the file for the same video argument is requested again.
        // This leads back to the uri observer above.
        viewModel.refreshAll.observe(viewLifecycleOwner, { if (it) viewModel.getFile(video) })
        viewModel.openShareDialog.observe(viewLifecycleOwner, { it?.let { link -> openShareDialog(link) } })
        viewModel.getError().observe(viewLifecycleOwner, { share?.isEnabled = true })

        // These keys must match the ones written in newInstance, including the spelling
        // "bundle_imagee". A missing key becomes an empty string.
        title = arguments?.getString("bundle_title") ?: ""
        message = arguments?.getString("bundle_message") ?: ""
        video = arguments?.getString("bundle_url") ?: ""
        image = arguments?.getString("bundle_imagee") ?: ""
        // The achievement is rebuilt from the arguments with -1 as its first value, since no id is
        // passed in.
        viewModel.achievement = UserProfileAchievement(-1, image, title, message, video)

        preview = view?.findViewById(R.id.preview)
        preview?.let {
            addImageToView(image, it, {
                preview?.setImageDrawable(it)
                // IMAGE_LOADED is presented only when a player exists and is not playing. If
                // exoPlayer is null, `null == false` is false, so the image is shown but
                // isImageLoaded stays false.
                if (exoPlayer?.isPlaying == false)
                    presentAchievementByState(com.syretra.ou7.models.user.UserAchievementPresentationState.IMAGE_LOADED)

            }, {
                // A failed image load only clears the flag, so the animation will then wait for
                // the video.
                isImageLoaded = false
            })
        }
        videoView = view?.findViewById(R.id.exo_play_v)
        textMotionLayout = view?.findViewById(R.id.motion_layout_container)
        textMotionLayout?.setTransition(R.id.achievement_popup)
        type = view?.findViewById(R.id.achievements_type)
        size = view?.findViewById(R.id.achievements_size)
        size?.text = title
        type?.text = message

        // isAnimated belongs to the fragment, not the view. A recreated view therefore jumps
        // straight to the popup's end state instead of replaying it.
        if (isAnimated)
            textMotionLayout?.progress = 1f
    }

    private fun onShareTap()
    {
        activity?.let {
            // The view model gets a callback that it can call with one permission name. That
            // permission is then requested from the activity with request code 1.
            viewModel.createShareImage(it) { perm ->
                ActivityCompat.requestPermissions(requireActivity(), arrayOf(perm), 1)
            }
        }
    }

    private fun openShareDialog(videoLink: String) {
        ShareImageDialog.getInstance(videoLink) { share?.isEnabled = true }.apply {
            show(childFragmentManager, tag)
        }
    }

    /**
     * Built in onResume and released in onPause, so the player lives only while the fragment is
     * resumed.
     */
    var exoPlayer: ExoPlayer? = null

    private fun initializePlayer() {

        exoPlayer = SimpleExoPlayer.Builder(App.context).build()

        exoPlayer?.addListener(object : Player.Listener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

                when (playbackState) {
                    // After the video ends, the player seeks to position 0 three seconds later on
                    // the main thread. Errors from this timer are ignored.
                    ExoPlayer.STATE_ENDED -> {
                        // Rewind to the start a few seconds after the video ends
                        Observable.just("").delay(3000, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                                exoPlayer?.seekTo(0)
                            }, {

                            })

                    }
                    // Every change to READY, including after the rewind seek, presents VIDEO_PLAY
                    // again. Repeats are harmless because animateAchievement checks isAnimated.
                    ExoPlayer.STATE_READY -> {
                        presentAchievementByState(UserAchievementPresentationState.VIDEO_PLAY)
                    }
                    else -> {
                        Log.v("DFFFGGGD", playbackState.toString())
                    }
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                Log.v("DFFFGGGD", isPlaying.toString())
            }

            // A playback error falls back to the preview image through VIDEO_ERROR.
            override fun onPlayerError(error: ExoPlaybackException) {
                presentAchievementByState(UserAchievementPresentationState.VIDEO_ERROR)
            }
        })
    }

    /**
     * All three triggers call this method: page scroll, image load, and video ready. The 10 ms
     * delay lets the state change finish, and the flags are checked again inside. For example, if
     * the page is scrolled before any media is ready, that call does nothing, and the later
     * IMAGE_LOADED or VIDEO_PLAY call starts the animation.
     */
    private fun animateAchievement() {
        if (!isAnimated) {
            Observable.just("").delay(10, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe({

                    if (isLeafedThrough && (isImageLoaded || isVideoLoadedAndPlay)) {
                        confrti?.playAnimation()
                        textMotionLayout?.transitionToState(R.id.end_achievement_popup)
                        isAnimated = true
                    }
                })
        } else {
            // Once animated, the popup is held at its final frame.
            textMotionLayout?.progress = 1f
        }
    }

    fun presentAchievementByState(newState: UserAchievementPresentationState?)
    {
        state = newState

        when (state) {
            UserAchievementPresentationState.VIDEO_ERROR -> {
                isVideoLoadedAndPlay = false
                preview?.alpha = 1.0f
                // The loading logo comes back only when there is no preview image to fall back on.
                if (preview?.drawable == null)
                    loading?.alpha = 1.0f
            }
            UserAchievementPresentationState.VIDEO_PLAY -> {
                isVideoLoadedAndPlay = true
                // The preview sits over the player, so it is made transparent to reveal the video.
                preview?.alpha = 0.0f
                loading?.alpha = 0.0f
                animateAchievement()
            }
            UserAchievementPresentationState.IMAGE_LOADED -> {
                isImageLoaded = true
                preview?.alpha = 1.0f
                loading?.alpha = 0.0f
                animateAchievement()
            }
            else -> {

            }
        }
    }

    /**
     * Each call replaces the current media item and starts playback from its start.
     */
    fun play(uri: Uri) {
        val mediaItem: MediaItem = MediaItem.fromUri(uri)

        exoPlayer?.setMediaItem(mediaItem)
        exoPlayer?.prepare()
        exoPlayer?.play()
    }

    /**
     * Releasing here frees the player whenever the page is paused. onResume builds a fresh one.
     */
    override fun onPause() {
        super.onPause()
        releasePlayer()
    }

    private fun releasePlayer() {
        exoPlayer?.stop()
        exoPlayer?.release()
    }

    /**
     * A new player is attached to the view on each resume, and the file is requested again. When
     * the view model posts the link, play starts this new player.
     */
    override fun onResume() {
        super.onResume()
        initializePlayer()

        videoView?.let { v ->
            v.useController = false
            v.player = exoPlayer

            v.player?.repeatMode = Player.REPEAT_MODE_OFF
        }
        viewModel.getFile(video)
    }

    /**
     * Marks the page as viewed, which is the gate the animation needs, and tries to animate right
     * away.
     */
    fun pageScrolled()
    {
        isLeafedThrough = true
        animateAchievement()
    }

    /**
     * Returns false at the first permission not granted. An empty array returns true.
     */
    private fun arePermissionsGranted(permissions: Array<out String>): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    it
                ) != PackageManager.PERMISSION_GRANTED
            )
                return false
        }
        return true
    }

    companion object {
        /**
         * Stores the four strings under the keys that bind reads back.
         */
        fun newInstance(
            title: String,
            message: String,
            video: String,
            image: String
        ) = UserAchievementPresentationFragment().apply {
            arguments = Bundle().apply {
                putString("bundle_title", title)
                putString("bundle_message", message)
                putString("bundle_url", video)
                putString("bundle_imagee", image)
            }
        }
    }
}
