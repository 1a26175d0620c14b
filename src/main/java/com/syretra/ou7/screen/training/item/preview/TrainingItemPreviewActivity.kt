/*
 * Shows a looping video preview of a training item, with no playback controls. onCreate builds the
 * player and wires the views, and registers an observer that plays whatever local path the view
 * model publishes. On each resume, playback either starts at once or waits for the shared-element
 * enter transition to finish. startVideo plays a cached file when one already exists for the
 * extra's URL, and otherwise asks the view model to download it. The observer's callback then
 * reaches play. When the player first reports ready, the placeholder logo and progress image give
 * way to the video view.
 */
package com.syretra.ou7.screen.training.item.preview

import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.transition.Transition
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.fileExist
import com.syretra.ou7.utils.getFileNameFromUrl
import com.syretra.ou7.utils.getFullFileNameFromUrl

class TrainingItemPreviewActivity : BaseActivityWithViewModel<TrainingItemPreviewViewModel>() {

    private var imageView: ImageView? = null
    private lateinit var exoPlayer: ExoPlayer
    private var videoView: PlayerView? = null
    private var close: ImageView? = null
    private var playContainer: CardView? = null
    private var progress: ImageView? = null
    private var frameAnimation: AnimatedVectorDrawable? = null
    override lateinit var viewModel: TrainingItemPreviewViewModel

    override fun onRetry() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_training_item_preview)
        viewModel = ViewModelProvider(this)[TrainingItemPreviewViewModel::class.java].apply {
            // The LiveData starts out holding null, so the first delivery on subscribing is
            // skipped and only a real downloaded path starts playback.
            loadingExercisesOnPositionSuccess.observe(this@TrainingItemPreviewActivity) { filePath ->
                filePath?.let { play(filePath) }
            }
        }
        super.onCreate(savedInstanceState)


        // This must run before the videoView block below, which reads the lateinit exoPlayer.
        // Reading it earlier would throw UninitializedPropertyAccessException.
        initializePlayer()

        imageView = findViewById(R.id.logo)
        close = findViewById(R.id.back)
        close?.setOnClickListener {
            onBackPressed()
        }

        playContainer = findViewById(R.id.play)

        playContainer?.let {
            // The shared-element enter transition pairs views by this name, so the card animates
            // in from the matching view of the screen that launched this one.
            ViewCompat.setTransitionName(it, "view_name_header_image")
        }

        videoView = findViewById(R.id.exo_play)
        videoView?.apply {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            useController = false
            player = exoPlayer
            // The single media item loops forever, so the preview keeps playing until the player
            // is stopped.
            player?.repeatMode = Player.REPEAT_MODE_ALL
        }
        progress = findViewById(R.id.progress)
        progress?.let {
            addImageToView(
                R.drawable.ic_logo_loding_gif,
                it
            )
        }
    }

    override fun onBackPressed() {
        // This stops and releases the player and swaps the logo back in before the screen closes.
        releasePlayer()
        super.onBackPressed()
    }

    override fun onDestroy() {
        exoPlayer.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // A true result means startVideo was deferred to the end of the transition. Either way,
        // each resume tries to start the video exactly once.
        if (!addTransitionListener()) {
            startVideo()
        }
    }

    fun startVideo() {
        // When the extra is absent, nothing is played or downloaded.
        val url = intent.getStringExtra("extra_url")
        url?.let {
            val fileName = getFileNameFromUrl(it)
            // Existence is checked by the short file name, but playback uses the full path. If
            // that path resolves to null, play receives an empty string. On a cache miss, the
            // download result comes back through the observer set in onCreate.
            if (fileExist(fileName)) {
                play(getFullFileNameFromUrl(it) ?: "")
            } else
                viewModel.loadFile(it)
        }
    }

    private fun initializePlayer() {
        exoPlayer = SimpleExoPlayer.Builder(App.context).build()
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Only the ready state changes the UI. Buffering, ended and idle states leave the
                // views as they are.
                if (playbackState == Player.STATE_READY) {
                    videoView?.visibility = View.VISIBLE
                    imageView?.visibility = View.GONE
                    progress?.visibility = View.GONE
                    frameAnimation?.stop()
                }
            }
        })
    }

    /**
     * Setting a new media item replaces whatever was loaded, so both the cached path and the
     * downloaded path go through here.
     */
    fun play(url: String) {
        val mediaItem = MediaItem.fromUri(url)
        exoPlayer.setMediaItem(mediaItem)
        exoPlayer.prepare()
        exoPlayer.play()
    }

    private fun releasePlayer() {
        exoPlayer.stop()
        exoPlayer.release()
        imageView?.visibility = View.VISIBLE
        videoView?.visibility = View.GONE
    }

    /**
     * The listener removes itself on end or cancel. After a cancelled transition, the video does
     * not start from here.
     */
    private fun addTransitionListener(): Boolean {
        val transitionStart: Transition? = window.sharedElementEnterTransition
        return if (transitionStart != null) {
            transitionStart.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    startVideo()
                    transitionStart.removeListener(this)
                }

                override fun onTransitionStart(transition: Transition) {}
                override fun onTransitionCancel(transition: Transition) {
                    transitionStart.removeListener(this)
                }

                override fun onTransitionPause(transition: Transition) {}
                override fun onTransitionResume(transition: Transition) {}
            })
            true
        } else
            false
    }
}
