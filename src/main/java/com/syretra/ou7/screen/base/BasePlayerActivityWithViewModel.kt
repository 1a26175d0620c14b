/*
 * Hosts a music player inside a bottom sheet for any activity that extends it. The sheet has a
 * collapsed mini player (the toggle) that expands into a full player screen. LiveData from the
 * view model and the shared playableModel drive displayPlayer, which fills in song text and
 * artwork, sets the sheet's peek height and the root's bottom margin, and hides or shows controls
 * by PlayerType. Playback buttons forward to the view model, while the volume bar reads and writes
 * the system music stream directly and a settings content observer keeps it in step. onCreate
 * binds all views before any observer can fire, and onDestroy detaches the slider and the observer
 * before dropping references.
 */
package com.syretra.ou7.screen.base

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.syretra.ou7.R
import com.syretra.ou7.base.C
import com.syretra.ou7.base.playableModel
import com.syretra.ou7.models.music.Song
import com.syretra.ou7.player.media2.extensions.SettingsContentObserver
import com.syretra.ou7.player.screen.albums.album.AlbumActivity
import com.syretra.ou7.player.screen.main.MusicMainActivity
import com.syretra.ou7.player.screen.view.buttons.PlayerButton
import com.syretra.ou7.player.screen.view.buttons.PlayerType
import com.syretra.ou7.player.screen.view.buttons.Playing
import com.syretra.ou7.player.screen.view.media_seek_bar.MediaSeekBar
import com.syretra.ou7.screen.dialogs.RetryListener
import com.syretra.ou7.screen.utils.listeners.OnSwipeTouchListener
import com.syretra.ou7.utils.createTimeMinutsFrom

/**
 * BaseActivityWithViewModel for player implementation
 */
abstract class BasePlayerActivityWithViewModel<T : BasePlayerViewModel> :
        BaseActivityWithViewModel<T>(), RetryListener {

    /**
     * Created in initBottomSheet only when the layout has player_bottom_sheet; while it stays
     * null, every peek height or state change is skipped.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null

    /**
     * Peek height used while a song is shown; it is read from the same dimension as
     * rootMarginToggle.
     */
    var playerToggleValue = 0
    /**
     * Bottom margin applied to root while the mini player is showing; rootMarginNormal is applied
     * when no song is shown or the player closes.
     */
    var rootMarginToggle = 0
    var rootMarginNormal = 0

    /**
     * Cached time labels and slider position, written by the song slider listener and reapplied by
     * setSongInfoToPlayer on every redraw; the presentableSong observer resets them, so a new song
     * starts from "--:--" and 0.
     */
    private var elapsedTime = "--:--"
    private var remainingTime = "--:--"
    private var musicSlideProgress = 0

    /**
     * Registered on Settings.System in onCreate and unregistered in onDestroy; its callback copies
     * the current music volume into volumeSeekBar when the system volume changes.
     */
    private var settingsContentObserver: SettingsContentObserver? = null
    private var audioManager: AudioManager? = null
    /**
     * One tenth of the music stream's maximum volume, used by the louder and quieter buttons.
     */
    private var volumeChangeStep = 0f

    //player base items
    private var buttonNext: ImageView? = null
    private var buttonPrevious: ImageView? = null
    private var back: ImageView? = null
    private var playerToggle: ConstraintLayout? = null
    private var playerToggleBg: CardView? = null
    private var playerMotionLayout: MotionLayout? = null
    private var playerToggleMotionLayout: MotionLayout? = null
    private var shadow: View? = null

    //text items
    private var playerSongName: TextView? = null
    private var playerAlbumName: TextView? = null
    private var toggleSongName: TextView? = null
    private var toggleSongAlbum: TextView? = null
    private var timeTilEnd: TextView? = null
    private var timeLeft: TextView? = null

    //image items
    private var playerAlbumPhotoImage: ImageView? = null
    private var playerAlbumPhoto: CardView? = null

    //buttons
    private var toggleButtonPlayCustomK: PlayerButton? = null
    private var buttonPlayCustomK: PlayerButton? = null
    private var toggleButtonNext: ImageView? = null
    private var volumeSeekBar: SeekBar? = null
    private var musicSlideContainer: FrameLayout? = null
    private var musicSlide: MediaSeekBar? = null
    private var buttonVoiceLouder: ImageView? = null
    private var buttonVoiceMin: ImageView? = null
    private var rightView: FrameLayout? = null

    var root: View? = null
    private var playerBottomSheet: ConstraintLayout? = null

    private var music: ImageView? = null

    /**
     * Setting this also updates the music button view when it is bound; displayPlayer sets GONE
     * while a song is shown, and closePlayer sets VISIBLE.
     */
    var musicButtonVisibility: Int = View.VISIBLE
        set(value) {
            music?.visibility = value
            field = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        playerToggleValue = resources.getDimension(R.dimen.root_margin_normal_main).toInt()
        rootMarginToggle = resources.getDimension(R.dimen.root_margin_normal_main).toInt()
        rootMarginNormal = resources.getDimension(R.dimen.root_margin_normal).toInt()

        // A new song resets the cached times and slider position before drawing, so the previous
        // song's times are never shown for it.
        viewModel.presentableSong.observe(this, Observer {
            it?.let {
                elapsedTime = "--:--"
                remainingTime = "--:--"
                musicSlideProgress = 0
                displayPlayer(song = it, viewModel.playerType)
            }
        })
        // Unlike a new song, an expand request keeps the cached times, then opens the sheet fully.
        viewModel.expandPlayer.observe(this, Observer {
            it?.let {
                displayPlayer(it, viewModel.playerType)
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        })

        // Both play buttons take the new state, then the song slider restarts; initSongSlider does
        // nothing unless the state is PLAY or PROCEED.
        viewModel.changePlayButtonStatus.observe(this, Observer {
            toggleButtonPlayCustomK?.setState(it)
            buttonPlayCustomK?.setState(it)
            initSongSlider()
        })

        // The order matters: the volume, bottom sheet and listener setup all use views found by
        // initPlayerItems. bottomSheetBehavior must also exist before the observers call
        // displayPlayer or expand the sheet. LiveData delivers to these observers only once the
        // activity is started, which is after this setup has run.
        initPlayerItems()
        initVolumeSlider()
        initBottomSheet()
        initPlayerListeners()

        // Handler() binds to the looper of the current thread, which is the main thread in
        // onCreate, so volume callbacks arrive on the UI thread.
        settingsContentObserver = SettingsContentObserver(Handler())
        settingsContentObserver?.let {
            applicationContext.contentResolver.registerContentObserver(
                    Settings.System.CONTENT_URI, true, it
            )

            it.setOnVolumeChange {
                // The bar is reread from the stream rather than from the event; it falls back to 0
                // when there is no audio manager.
                volumeSeekBar?.progress = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
                        ?: 0
            }
        }

    }

    override fun onResume() {
        super.onResume()

        viewModel.subscribeForChanges()
        // The shared playableModel state may have changed while another activity was in front, so
        // redraw from it.
        displayPlayer(playableModel.playableSongValue, playableModel.playerType)

        // Only a known playing state is pushed to the buttons; a null state leaves them as they
        // are.
        playableModel.playingStateValue?.let {
            toggleButtonPlayCustomK?.setState(it)
            buttonPlayCustomK?.setState(it)
        }
    }

    private fun initPlayerItems() {
        back = findViewById(R.id.back_from_player)
        // Opens the screen that matches the current player type, then collapses the sheet for
        // every type, including the ones with no destination.
        back?.setOnClickListener {
            when (playableModel.playerType) {
                PlayerType.RADIO -> {
                    val intent = Intent(this, MusicMainActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(
                            com.syretra.ou7.R.anim.slide_out_for_previous,
                            com.syretra.ou7.R.anim.slide_out_for_previous
                    )
                }
                PlayerType.MY_MUSSIC -> {
                    val intent = Intent(this, AlbumActivity::class.java)
                    // The album screen reads these extras to rebuild its header; "extra_back" is
                    // set to true when returning from the player.
                    intent.putExtra("extra_id", playableModel.playableAlbum)
                    intent.putExtra("extra_type", C.TYPE_MY_MUSIC)
                    intent.putExtra("extra_image", playableModel.playableSongValue?.logo)
                    intent.putExtra("extra_name", playableModel.playableSongValue?.album)
                    intent.putExtra("extra_author", playableModel.playableSongValue?.singer)
                    intent.putExtra("extra_back", true)
                    startActivity(intent)
                    overridePendingTransition(
                            com.syretra.ou7.R.anim.slide_out_for_previous,
                            com.syretra.ou7.R.anim.slide_out_for_previous
                    )
                }
                PlayerType.APPLE_MUSSIC -> {
                    val intent = Intent(this, AlbumActivity::class.java)
                    intent.putExtra("extra_id", playableModel.playableAlbum)
                    // Same as the local music branch, but with C.TYPE_PLAYLIST and no custom
                    // transition.
                    intent.putExtra("extra_type", C.TYPE_PLAYLIST)
                    intent.putExtra("extra_image", playableModel.playableSongValue?.logo)
                    intent.putExtra("extra_name", playableModel.playableSongValue?.album)
                    intent.putExtra("extra_author", playableModel.playableSongValue?.singer)
                    intent.putExtra("extra_back", true)
                    startActivity(intent)
                }
                else -> {
                }
            }
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        playerToggle = findViewById(R.id.player_toggle)
        playerToggleBg = findViewById(R.id.player_toggle_bg)
        shadow = findViewById(R.id.shadow)

        playerSongName = findViewById(R.id.toggle_player_song_name)
        playerAlbumName = findViewById(R.id.toggle_player_album_name)
        root = findViewById(R.id.root)
        playerBottomSheet = findViewById(R.id.player_bottom_sheet)

        musicSlide = findViewById(R.id.music_slide)
        // mutate gives this seek bar its own thumb drawable, so hiding it with alpha 0 does not
        // change other thumbs that share the drawable's state.
        musicSlide?.thumb?.mutate()?.alpha = 0

        musicSlideContainer = findViewById(R.id.music_slide_container)
        timeLeft = findViewById(R.id.time_left)
        timeTilEnd = findViewById(R.id.time_til_end)
        buttonPlayCustomK = findViewById(R.id.button_play_custom_k)
        toggleButtonNext = findViewById(R.id.toggle_button_next)
        buttonNext = findViewById(R.id.button_next)
        buttonPrevious = findViewById(R.id.button_previous)
        playerAlbumPhotoImage = findViewById(R.id.player_album_photo_image)
        playerAlbumPhoto = findViewById(R.id.player_album_photo)

        toggleButtonPlayCustomK = findViewById(R.id.toggle_button_play_custom_k)
        toggleSongName = findViewById(R.id.toggle_song_name)
        toggleSongAlbum = findViewById(R.id.toggle_song_album)
        buttonVoiceMin = findViewById(R.id.button_voice_quieter)

        volumeSeekBar = findViewById(R.id.volume_seek_bar)
        // SRC_IN keeps the thumb's shape and paints it white.
        volumeSeekBar?.thumb?.let {
            val colorFilter = PorterDuffColorFilter(
                    Color.WHITE, PorterDuff.Mode.SRC_IN
            )
            it.colorFilter = colorFilter
        }

        buttonVoiceMin = findViewById(R.id.button_voice_quieter)
        buttonVoiceLouder = findViewById(R.id.button_voice_louder)

        rightView = findViewById(R.id.right_view)
        // Tapping the area right of the mini player resets its swipe position and closes the
        // player.
        rightView?.setOnClickListener {
            playerToggleMotionLayout?.transitionToState(R.id.start_for_close_swipe)
            closePlayer()
        }
        music = findViewById(R.id.music_button)
        playerMotionLayout = findViewById(R.id.player_motion_layout)

        playerToggleMotionLayout = findViewById(R.id.toggle_player_motion_layout)
        // Selects the swipe-to-close transition, so the transitionToState calls elsewhere move
        // between its start and end states.
        playerToggleMotionLayout?.setTransition(R.id.for_close_swipe)

        playerToggleMotionLayout?.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionCompleted(p0: MotionLayout?, p1: Int) {
            }

            // The corner radius shrinks linearly with transition progress: with a maximum of 20,
            // percent 0 gives 20, 0.5 gives 10 and 1 gives 0.
            override fun onTransitionChange(p0: MotionLayout?, p1: Int, p2: Int, percent: Float) {
                val maxRadius = resources.getDimension(R.dimen.player_toggle_bg_corner_20)

                playerToggleBg?.radius = maxRadius - percent * maxRadius
            }

            override fun onTransitionStarted(p0: MotionLayout?, p1: Int, p2: Int) {
            }

            override fun onTransitionTrigger(p0: MotionLayout?, p1: Int, p2: Boolean, p3: Float) {
            }

        })
    }

    /**
     * Open for subclasses. It stops the slider before playback, so the slider listener no longer
     * updates the times, then drops the peek height to toolbar_elevation_none and restores the
     * normal margin. A normal margin of 0 is ignored by setMarginToFragmentHolderLayout, which
     * leaves the toggle margin in place.
     */
    open fun closePlayer() {
        cancelSliderAnimation()
        viewModel.stopPlaying()
        musicButtonVisibility = View.VISIBLE
        bottomSheetBehavior?.setPeekHeight(resources.getDimension(R.dimen.toolbar_elevation_none).toInt())
        setMarginToFragmentHolderLayout(rootMarginNormal)
    }

    private fun initVolumeSlider() {
        // The as? cast leaves audioManager null if the service is not an AudioManager, and every
        // volume read then falls back to 0.
        audioManager = getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // Example: a stream maximum of 15 gives a step of 1.5; a missing audio manager gives 0.
        volumeChangeStep = (audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)?.toFloat()
                ?: 0f) / 10f

        volumeSeekBar?.apply {
            max = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
            progress = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0

            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // fromUser is not checked, so progress set from code, for example by the content
                // observer or the volume buttons, also writes the same value back to the stream.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    audioManager?.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            progress, 0
                    )
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {
                }

                override fun onStopTrackingTouch(p0: SeekBar?) {
                }
            })

        }

        // The result is truncated toward zero: at volume 7 with a step of 1.5, the value 5.5
        // becomes 5. The bar is then reread from the stream.
        buttonVoiceMin?.setOnClickListener {
            var currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toFloat()
                    ?: 0f

            audioManager?.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    (currentVolume - volumeChangeStep).toInt(), 0
            )

            volumeSeekBar?.progress = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        }

        // The same truncation applies here: 7 plus 1.5 is 8.5, which becomes 8. With this maximum,
        // one press up moves the volume by 1, while one press down moves it by 2.
        buttonVoiceLouder?.setOnClickListener {
            var currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toFloat()
                    ?: 0f

            audioManager?.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    (currentVolume + volumeChangeStep).toInt(), 0
            )

            volumeSeekBar?.progress = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        }
    }

    private fun initBottomSheet() {
        // Horizontal swipes on the mini player drive the close-swipe transition: a left swipe
        // moves to its end state and a right swipe returns to the start.
        playerToggle?.setOnTouchListener(object : OnSwipeTouchListener(this@BasePlayerActivityWithViewModel) {
            override fun onSwipeRight() {
                playerToggleMotionLayout?.transitionToState(R.id.start_for_close_swipe)
            }

            override fun onSwipeLeft() {
                playerToggleMotionLayout?.transitionToState(R.id.end_for_close_swipe)
            }
        })

        if (playerBottomSheet != null) {
            bottomSheetBehavior = BottomSheetBehavior.from(playerBottomSheet!!)
        }

        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, so the full player's
                // motion animation follows the sheet drag.
                playerMotionLayout?.progress = slideOffset

                // Dragging the sheet also snaps the mini player out of its swiped state.
                playerToggleMotionLayout?.transitionToState(R.id.start_for_close_swipe)

                val imageRadius = resources.getDimension(R.dimen.player_toggle_image_corner)
                val imageRadiusMax = resources.getDimension(R.dimen.player_full_image_corner)

                // The image corner radius blends between the two dimensions: slideOffset 0 gives
                // the mini player radius, 1 gives the full player radius, and 0.5 gives the
                // midpoint.
                playerAlbumPhoto?.radius = imageRadius + ((imageRadiusMax - imageRadius) * slideOffset)

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // Expanding restarts progress tracking, so the slider and time labels
                        // follow the playing song.
                        initSongSlider()
                        playerToggleMotionLayout?.transitionToState(R.id.start_for_close_swipe)
                    }
                }


            }
        })
    }

    private fun initSongSlider() {
        // Only PLAY and PROCEED start the slider; any other state, including null, leaves it as it
        // is.
        when (playableModel.playingStateValue) {
            Playing.PROCEED, Playing.PLAY -> {
                musicSlide?.apply {
                    // The controller is attached before the animation starts over the song
                    // duration; a missing duration gives 0.
                    this.setMediaController(viewModel.mediaControllerCompat)
                    startProgressAnimation(viewModel.presentableSong.value?.duration?.toInt()
                            ?: 0)
                    setOnSeekBarChangeListener(
                            { _, progress, _ ->
                                elapsedTime = createTimeMinutsFrom(progress)
                                remainingTime = createTimeMinutsFrom(
                                        (viewModel.presentableSong.value?.duration?.toInt() ?: 0) - progress
                                )
                                timeLeft?.text = elapsedTime
                                timeTilEnd?.text = "- $remainingTime"
                                musicSlideProgress = progress
                            }, { })
                }
            }
        }
    }

    /**
     * Rereads the system volume into the bar, then restarts the song slider under the same state
     * rule as initSongSlider.
     */
    private fun setSliderAnimation() {
        volumeSeekBar?.progress = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        initSongSlider()
    }

    /**
     * The no-op listener is set first, so later progress changes no longer overwrite the cached
     * times; the controller is then detached and disconnected. Called before playback stops and
     * again in onDestroy.
     */
    private fun cancelSliderAnimation() {
        musicSlide?.setOnSeekBarChangeListener({ _, _, _ -> }, { })
        musicSlide?.clearAnimation()
        musicSlide?.setMediaController(null)
        musicSlide?.disconnectController()
    }

    private fun initPlayerListeners() {
        music?.setOnClickListener {
            val intent = Intent(this, MusicMainActivity::class.java)
            startActivity(intent)
            overridePendingTransition(
                    com.syretra.ou7.R.anim.slide_in_up,
                    com.syretra.ou7.R.anim.slide_out_for_previous
            )
        }

        playerMotionLayout?.setOnClickListener {

        }

        // Each play button forwards its new state to the view model and copies it to the other
        // button, so the mini and full players stay matched.
        buttonPlayCustomK?.setSetOnButtonClickListener {
            viewModel.onPlayButtonClick(it)
            toggleButtonPlayCustomK?.setState(it)
        }

        toggleButtonPlayCustomK?.setSetOnButtonClickListener {
            viewModel.onPlayButtonClick(it)
            buttonPlayCustomK?.setState(it)
        }

        toggleButtonNext?.setOnClickListener {
            viewModel.changePlayingSongStateFromPlayer(Playing.NEXT)
        }

        buttonNext?.setOnClickListener {
            viewModel.changePlayingSongStateFromPlayer(Playing.NEXT)
        }

        buttonPrevious?.setOnClickListener {
            viewModel.changePlayingSongStateFromPlayer(Playing.PREVIOUS)
        }
    }

    /**
     * A null song hides the player: the music button takes its stored visibility, the peek height
     * drops to toolbar_elevation_none, and the normal margin is applied.
     */
    fun displayPlayer(song: Song?, playerState: PlayerType) {
        song?.let {
            musicButtonVisibility = View.GONE
            setMarginToFragmentHolderLayout(rootMarginToggle)
            setBottomSheetPeekHeight(playerToggleValue)
            // The slider maximum is the song duration, or 0 when unknown; it is set before
            // setSongInfoToPlayer applies the cached progress.
            musicSlide?.max = song.duration?.toInt() ?: 0
            setSongInfoToPlayer(song)
            displayPlayerByState(playerState)
        } ?: run {
            music?.visibility = musicButtonVisibility
            setBottomSheetPeekHeight(resources.getDimension(R.dimen.toolbar_elevation_none).toInt())
            setMarginToFragmentHolderLayout(rootMarginNormal)
        }
    }

    fun setBottomSheetPeekHeight(peekHeight: Int) {
        bottomSheetBehavior?.peekHeight = peekHeight
    }

    /**
     * Radio hides the album line, the seek slider and both times; every other player type shows
     * all of them.
     */
    private fun displayPlayerByState(playerState: PlayerType) {
        when (playerState) {
            PlayerType.RADIO -> {
                toggleSongAlbum?.visibility = View.GONE
                // INVISIBLE keeps the album line's space in the layout, unlike the GONE used for
                // the other views.
                playerAlbumName?.visibility = View.INVISIBLE
                musicSlideContainer?.visibility = View.GONE
                timeLeft?.visibility = View.GONE
                timeTilEnd?.visibility = View.GONE
            }
            else -> {
                toggleSongAlbum?.visibility = View.VISIBLE
                playerAlbumName?.visibility = View.VISIBLE
                musicSlideContainer?.visibility = View.VISIBLE
                timeLeft?.visibility = View.VISIBLE
                timeTilEnd?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Values of 0 or less are ignored, so the previous margin stays; the other three sides are set
     * to 0. Reassigning layoutParams makes the root lay itself out again.
     */
    private fun setMarginToFragmentHolderLayout(bottomMargin: Int) {
        if (bottomMargin > 0) {
            val params = root?.layoutParams as? ViewGroup.MarginLayoutParams
            params?.setMargins(0, 0, 0, bottomMargin)
            root?.layoutParams = params
        }
    }

    private fun setSongInfoToPlayer(song: Song?) {
        toggleSongName?.text = song?.name
        toggleSongAlbum?.text = song?.album

        playerSongName?.text = song?.name
        playerAlbumName?.text = song?.album


        // Times and progress come from the cache, not from the song, so redrawing the same song
        // keeps its last position, while a new song shows the reset values.
        timeLeft?.text = elapsedTime
        timeTilEnd?.text = "- $remainingTime"
        musicSlide?.progress = musicSlideProgress

        playerAlbumPhotoImage?.let {
            // Artwork is loaded at the player_image_max_size dimension, with the preview drawable
            // shown while loading and on failure.
            Glide.with(this)
                    .load(song?.logo)
                    .placeholder(R.drawable.ic_preview_music)
                    .error(R.drawable.ic_preview_music)
                    .apply(RequestOptions.overrideOf(resources.getDimension(R.dimen.player_image_max_size).toInt()))
                    .into(it)
        }
    }

    override fun onDestroy() {
        // The slider is detached and the volume observer unregistered before the view references
        // are cleared.
        cancelSliderAnimation()

        settingsContentObserver?.let {
            applicationContext.contentResolver.unregisterContentObserver(it as ContentObserver)
        }

        playerSongName = null
        playerAlbumName = null
        playerToggle = null
        playerBottomSheet = null
        playerToggleBg = null
        playerToggleMotionLayout = null
        playerMotionLayout = null
        buttonPlayCustomK = null
        buttonNext = null
        buttonPrevious = null
        shadow = null
        playerAlbumPhotoImage = null
        playerAlbumPhoto = null
        toggleButtonPlayCustomK = null
        toggleButtonNext = null
        toggleSongName = null
        toggleSongAlbum = null

        musicSlide = null
        musicSlideContainer = null
        timeLeft = null
        timeTilEnd = null
        volumeSeekBar = null
        buttonVoiceLouder = null
        buttonVoiceMin = null
        back = null
        audioManager = null
        bottomSheetBehavior = null
        settingsContentObserver = null
        rightView = null

        // super.onDestroy runs last, after all references above are released.
        super.onDestroy()
    }

}
