/*
 * Adds a bottom-sheet music player to every activity built on this abstract base, with a collapsed
 * toggle bar and an expanded full player, on top of the banner base activity. onCreate observes
 * three LiveData streams of the view model, binds the views, and wires the volume controls, bottom
 * sheet and buttons. It also registers a system settings observer that copies the music stream
 * volume into the volume seek bar. Every song display goes through displayPlayer, which fills
 * texts, image, slider maximum, peek height and root margin. The last elapsed and remaining times
 * and the slider position are cached in fields so a redisplay restores them, and the full and
 * toggle play buttons are kept in the same state. initPlayerItems has to run before the other init
 * methods, because they only use views it has already found.
 */
package com.syretra.ou7.screen.base

import android.content.Context
import android.content.Intent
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

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.music.Song
import com.syretra.ou7.models.music.SongsListCover
import com.syretra.ou7.player.media2.extensions.SettingsContentObserver
import com.syretra.ou7.player.screen.albums.album.AlbumActivity
import com.syretra.ou7.player.screen.main.MusicMainActivity
import com.syretra.ou7.player.screen.view.buttons.PlayerButton
import com.syretra.ou7.player.screen.view.buttons.PlayerType
import com.syretra.ou7.player.screen.view.buttons.Playing
import com.syretra.ou7.player.screen.view.media_seek_bar.MediaSeekBar
import com.syretra.ou7.screen.dialogs.RetryListener
import com.syretra.ou7.screen.utils.listeners.OnSwipeTouchListener
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.createTimeMinutsFrom

abstract class BaseActivityWithPlayerViewModel<T : BasePlayerViewModel> : BaseActivityWithBannerViewModel<T>(), RetryListener {
    private var playerMotionLayout: MotionLayout? = null
    private var playerToggleMotionLayout: MotionLayout? = null
    private var playerToggleBg: CardView? = null
    private var playerAlbumPhoto: CardView? = null
    private var playerSongName: TextView? = null
    private var playerAlbumName: TextView? = null
    private var volumeSeekBar: SeekBar? = null
    private var musicSlideContainer: FrameLayout? = null
    private var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null
    /**
     * Peek height of the bottom sheet while a song is shown; set in onCreate and used by
     * displayPlayer.
     */
    var playerToggleValue: Int = 0
    /**
     * Bottom margin of root when no player bar is shown; applied by displayPlayer's null branch
     * and by closePlayer.
     */
    var rootMarginNormal: Int = 0
    /**
     * Bottom margin of root while the collapsed player bar is visible, so content is not hidden
     * under it.
     */
    var rootMarginToggle: Int = 0
    private var audioManager: AudioManager? = null
    /**
     * One tenth of the music stream's maximum volume, used by the quieter and louder buttons; a
     * maximum of 15 gives a step of 1.5, and a missing AudioManager gives 0.
     */
    private var volumeChangeStep: Float = 0F
    private var settingsContentObserver: SettingsContentObserver? = null
    private var musicSlide: MediaSeekBar? = null
    /**
     * Elapsed-time label text, kept between displays; "--:--" until the slider reports a position.
     */
    private var elapsedTime = "--:--"
    private var remainingTime = "--:--"
    /**
     * Last slider position reported by the seek bar listener; setSongInfoToPlayer writes it back
     * into musicSlide.
     */
    private var musicSlideProgress = 0
    var root: View? = null
    private var playerToggle: ConstraintLayout? = null
    private var playerBottomSheet: ConstraintLayout? = null
    private var back: ImageView? = null
    private var shadow: View? = null
    private var music: ImageView? = null
    private var playerAlbumPhotoImage: ImageView? = null
    private var timeLeft: TextView? = null
    private var timeTilEnd: TextView? = null
    private var buttonPlayCustomK: PlayerButton? = null
    private var buttonNext: ImageView? = null
    private var buttonPrevious: ImageView? = null
    private var buttonVoiceMin: ImageView? = null
    private var buttonVoiceLouder: ImageView? = null
    private var toggleButtonPlayCustomK: PlayerButton? = null
    private var toggleButtonNext: ImageView? = null
    private var toggleSongName: TextView? = null
    private var toggleSongAlbum: TextView? = null
    private var rightView: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Three dimensions are read once here. The collapsed player's peek height and the root
        // margin above it come from root_margin_normal_main, the normal root margin from
        // root_margin_normal.
        playerToggleValue =
                resources.getDimension(R.dimen.root_margin_normal_main).toInt()
        rootMarginToggle =
                resources.getDimension(R.dimen.root_margin_normal_main).toInt()
        rootMarginNormal = resources.getDimension(R.dimen.root_margin_normal).toInt()
        // A newly presented song restarts the timing cache before display, so setSongInfoToPlayer
        // shows "--:--" and position 0 instead of the previous song's values.
        viewModel.presentableSong.observe(this) { songNullable ->
            songNullable?.let { song ->
                elapsedTime = "--:--"
                remainingTime = "--:--"
                musicSlideProgress = 0
                displayPlayer(song, viewModel.playerType)
            }
        }
        // Unlike presentableSong, this path keeps the cached times and position, so expanding
        // shows the current place in the song; the sheet is then forced fully open.
        viewModel.expandPlayer.observe(this) { songNullable ->
            songNullable?.let { song ->
                displayPlayer(song, viewModel.playerType)
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        // Each play-state change updates both play buttons and re-hooks the song slider, whose
        // behaviour initSongSlider chooses from the new state.
        viewModel.changePlayButtonStatus.observe(this) {
            toggleButtonPlayCustomK?.setState(it)
            buttonPlayCustomK?.setState(it)
            initSongSlider()
        }
        // Order matters: initPlayerItems finds every view, and the volume, bottom sheet and
        // listener setup that follow only act on views it has found.
        initPlayerItems()
        initVolumeSlider()
        initBottomSheet()
        initPlayerListeners()
        // The Handler is created on the main thread in onCreate, so observer callbacks run there.
        // The observer is registered on the application context's resolver with descendants
        // included; onDestroy unregisters it from the same resolver.
        settingsContentObserver = SettingsContentObserver(Handler())
        applicationContext.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            settingsContentObserver!!
        )

        // Copies the current music volume into the seek bar. Because the seek bar listener does
        // not check fromUser, this also calls setStreamVolume with the same value.
        settingsContentObserver!!.onVolumeChange = {
            volumeSeekBar?.progress = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        }
    }
    /**
     * Redraws from the shared App.playableModel rather than from the view model's LiveData, so
     * returning from another activity shows whatever is playing now. Both play buttons are set
     * only when a playing state exists, and the sheet always starts collapsed.
     */
    override fun onResume() {
        super.onResume()
        viewModel.subscribeForChanges()
        displayPlayer(
            App.playableModel.getPlayableSongValue(),
            App.playableModel.playerType
        )
        App.playableModel.getPlayingStateValue()?.let {
            toggleButtonPlayCustomK?.setState(it)
            buttonPlayCustomK?.setState(it)
        }
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Detaches the slider from the media controller before playback stops, then shows the music
     * button again and shrinks the peek height to the toolbar_elevation_none dimension. Subclasses
     * can override it.
     */
    open fun closePlayer() {
        cancelSliderAnimation()
        viewModel.stopPlaying()
        musicButtonVisibility = View.VISIBLE
        bottomSheetBehavior?.peekHeight =
                resources.getDimension(R.dimen.toolbar_elevation_none).toInt()
        setMarginToFragmentHolderLayout(rootMarginNormal)
    }


    /**
     * With a song, it hides the music button, reserves the bar's space and peek height, sets the
     * slider max from duration (null duration gives 0), fills texts and image, then applies the
     * radio or non-radio layout. With null, it reapplies the stored music button visibility and
     * removes the bar's space.
     */
    fun displayPlayer(song: Song?, playerState: PlayerType) {
        if (song != null) {
            musicButtonVisibility = View.GONE
            setMarginToFragmentHolderLayout(rootMarginToggle)
            setBottomSheetPeekHeight(playerToggleValue)
            musicSlide?.max = song.duration?.toInt() ?: 0
            setSongInfoToPlayer(song)
            displayPlayerByState(playerState)
        } else {
            music?.visibility = musicButtonVisibility
            setBottomSheetPeekHeight(
                resources.getDimension(R.dimen.toolbar_elevation_none)
                    .toInt()
            )
            setMarginToFragmentHolderLayout(rootMarginNormal)
        }
    }

    fun setBottomSheetPeekHeight(peekHeight: Int) {
        bottomSheetBehavior?.peekHeight = peekHeight
    }

    /**
     * The setter stores the value even before music is found, so displayPlayer's null branch can
     * reapply it later; the initial 0 equals View.VISIBLE.
     */
    var musicButtonVisibility: Int = 0
        set(value) {
            music?.visibility = value
            field = value
        }

    private fun initPlayerItems() {
        back = findViewById(R.id.back_from_player)
        // The back arrow navigates by the shared player type. RADIO goes to MusicMainActivity.
        // MY_MUSSIC and APPLE_MUSSIC reopen AlbumActivity with the playing album's extras and
        // "extra_back" set to true. Any other type does nothing.
        back?.setOnClickListener(
            View.OnClickListener {
                val playerType = App.playableModel.playerType
                when (playerType) {
                    PlayerType.RADIO -> {
                        val intent = Intent(this, MusicMainActivity::class.java)
                        startActivity(intent)
                        // The same animation resource is passed for both the entering and the
                        // exiting activity.
                        overridePendingTransition(
                            R.anim.slide_out_for_previous,
                            R.anim.slide_out_for_previous
                        )
                    }
                    PlayerType.MY_MUSSIC -> {
                        val intent = Intent(this, AlbumActivity::class.java)
                        intent.putExtra(
                            "extra_id",
                            App.playableModel.playableAlbum
                        )
                        intent.putExtra(
                            "extra_type",
                            C.TYPE_MY_MUSIC
                        )
                        intent.putExtra(
                            "extra_image",
                            App.playableModel.getPlayableSongValue()?.logo
                        )
                        intent.putExtra(
                            "extra_name",
                            App.playableModel.getPlayableSongValue()?.album
                        )
                        intent.putExtra(
                            "extra_author",
                            App.playableModel.getPlayableSongValue()?.singer
                        )
                        // Only the MY_MUSSIC branch sends the current song list, wrapped in
                        // SongsListCover and serialised to a JSON string with Gson, so the
                        // receiver must parse it back.
                        intent.putExtra(
                            "extra_song",
                            Gson().toJson(
                                SongsListCover(
                                    App.playableModel.getPlayableSongListValue()
                                )
                            )
                        )
                        intent.putExtra(
                            "extra_back",
                            true
                        )
                        startActivity(intent)
                        overridePendingTransition(
                            R.anim.slide_out_for_previous,
                            R.anim.slide_out_for_previous
                        )
                    }
                    PlayerType.APPLE_MUSSIC -> {
                        val intent = Intent(this, AlbumActivity::class.java)
                        intent.putExtra(
                            "extra_id",
                            App.playableModel.playableAlbum
                        )
                        intent.putExtra(
                            "extra_type",
                            C.TYPE_PLAYLIST
                        )
                        intent.putExtra(
                            "extra_image",
                            App.playableModel.getPlayableSongValue()?.logo
                        )
                        intent.putExtra(
                            "extra_name",
                            App.playableModel.getPlayableSongValue()?.album
                        )
                        intent.putExtra(
                            "extra_author",
                            App.playableModel.getPlayableSongValue()?.singer
                        )
                        intent.putExtra(
                            "extra_back",
                            true
                        )
                        // No overridePendingTransition follows here, so the platform's default
                        // transition is used for this branch.
                        startActivity(intent)
                    }
                    else -> {
                    }
                }
            }
        )

        playerToggle = findViewById(R.id.player_toggle)
        playerToggleBg = findViewById(R.id.player_toggle_bg)
        shadow = findViewById(R.id.shadow)
        playerSongName = findViewById(R.id.toggle_player_song_name)
        playerAlbumName = findViewById(R.id.toggle_player_album_name)
        root = findViewById(R.id.root)
        playerBottomSheet = findViewById(R.id.player_bottom_sheet)
        musicSlide = findViewById(R.id.music_slide)
        // Hide the song slider thumb
        musicSlide?.apply {
            // mutate() gives this seek bar its own thumb drawable state, so setting alpha to 0
            // does not change other drawables that share the same resource state.
            thumb?.mutate()?.alpha = 0
        }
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
        // SRC_IN keeps the thumb's shape and alpha and replaces its colour with white.
        volumeSeekBar?.thumb?.setColorFilter(
            PorterDuffColorFilter(
                Color.WHITE,
                PorterDuff.Mode.SRC_IN
            )
        )
        buttonVoiceMin = findViewById(R.id.button_voice_quieter)
        buttonVoiceLouder = findViewById(R.id.button_voice_louder)
        rightView = findViewById(R.id.right_view)
        // Tapping the right-side view first snaps the toggle bar back to its unswiped state, then
        // closes the player.
        rightView?.setOnClickListener {
            playerToggleMotionLayout?.transitionToState(R.id.start_for_close_swipe)
            closePlayer()
        }
        music = findViewById(R.id.music_button)
        playerMotionLayout = findViewById(R.id.player_motion_layout)
        playerToggleMotionLayout = findViewById(R.id.toggle_player_motion_layout)
        // Selecting the for_close_swipe transition lets the later transitionToState calls move
        // between its start_for_close_swipe and end_for_close_swipe states.
        playerToggleMotionLayout?.apply {
            setTransition(R.id.for_close_swipe)
        }
        playerToggleMotionLayout?.setTransitionListener(
            object : MotionLayout.TransitionListener {
                override fun onTransitionStarted(
                    p0: MotionLayout?,
                    p1: Int,
                    p2: Int
                ) {

                }

                override fun onTransitionChange(
                    p0: MotionLayout?,
                    p1: Int,
                    p2: Int,
                    p3: Float
                ) {
                    // The radius shrinks linearly with transition progress as r * (1 - p3); at
                    // progress 0.25 the card keeps 0.75 r, and at 1 its corners are square.
                    val corner = resources.getDimension(
                        R.dimen.player_toggle_bg_corner_20
                    ) - resources.getDimension(
                        R.dimen.player_toggle_bg_corner_20
                    ) * p3
                    playerToggleBg?.radius = corner
                }

                override fun onTransitionCompleted(
                    p0: MotionLayout?,
                    p1: Int
                ) {

                }

                override fun onTransitionTrigger(
                    p0: MotionLayout?,
                    p1: Int,
                    p2: Boolean,
                    p3: Float
                ) {

                }
            }
        )
    }

    private fun initVolumeSlider() {
        // The safe cast leaves audioManager null if the service is unavailable; the seek bar then
        // gets max and progress 0, and the step is 0.
        audioManager =
                getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        volumeChangeStep =
                (audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)?.toFloat()
                        ?: 0F) / 10F
        volumeSeekBar?.apply {
            max = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
            progress = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
            setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    override fun onStopTrackingTouch(p0: SeekBar?) {

                    }

                    override fun onStartTrackingTouch(p0: SeekBar?) {

                    }

                    // fromUser (p2) is ignored, so progress set by code also reaches
                    // setStreamVolume; flag 0 means no system volume UI is shown.
                    override fun onProgressChanged(
                        p0: SeekBar?,
                        p1: Int,
                        p2: Boolean
                    ) {
                        audioManager?.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            p1, 0
                        )
                    }
                }
            )
        }
        // The volume is computed in floats and truncated by toInt: current 7 minus step 1.5 gives
        // 5.5, which sets 5. The seek bar is then re-read from the stream, so it shows the volume
        // the system reports after the call.
        buttonVoiceMin?.setOnClickListener {
            val currentlyVolume =
                audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toFloat() ?: 0F
            val afterMinus = (currentlyVolume - volumeChangeStep).toInt()
            audioManager?.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                afterMinus,
                0
            )
            volumeSeekBar
                ?.progress = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        }
        buttonVoiceLouder?.setOnClickListener {
            val currentlyVolume =
                audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toFloat() ?: 0F
            // With the same numbers, 7 plus 1.5 gives 8.5, which truncates to 8.
            val afterPlus = (currentlyVolume + volumeChangeStep).toInt()
            audioManager?.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                afterPlus,
                0
            )
            volumeSeekBar?.progress = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        }
    }

    private fun initBottomSheet() {
        // A right swipe on the collapsed bar returns it to the start state and a left swipe moves
        // it to the end state of the close-swipe transition.
        playerToggle?.setOnTouchListener(
            object : OnSwipeTouchListener(
                this@BaseActivityWithPlayerViewModel
            ) {
                override fun onSwipeRight() {
                    playerToggleMotionLayout?.transitionToState(R.id.start_for_close_swipe)
                }

                override fun onSwipeLeft() {
                    playerToggleMotionLayout?.transitionToState(R.id.end_for_close_swipe)
                }
            }
        )
        // A behaviour is created only if player_bottom_sheet exists; otherwise every later
        // bottomSheetBehavior call is skipped by the safe calls.
        playerBottomSheet?.let {
            bottomSheetBehavior = BottomSheetBehavior.from(it)
        }
        bottomSheetBehavior?.apply {
            addBottomSheetCallback(
                object :
                        BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(
                        bottomSheet: View,
                        newState: Int
                    ) {
                        // Every state change is forwarded to the overridable hook, so subclasses
                        // can react without replacing this callback.
                        onMusicPlayerCollapsingStateChanged(newState)
                    }

                    override fun onSlide(
                        bottomSheet: View,
                        slideOffset: Float
                    ) {
                        // The slide offset drives the full player's motion layout directly; from
                        // collapsed (0) to expanded (1) the layout progress follows the drag. Any
                        // slide also cancels a pending close swipe.
                        playerMotionLayout?.progress = slideOffset
                        playerToggleMotionLayout?.transitionToState(R.id.start_for_close_swipe)
                        // Interpolate the album photo corner between the collapsed and expanded radius
                        val corner = resources.getDimension(
                            R.dimen.player_toggle_image_corner
                        ) + (resources.getDimension(
                            R.dimen.player_full_image_corner
                        ) -
                                resources.getDimension(
                                    R.dimen.player_toggle_image_corner
                                )) * slideOffset
                        // With toggle radius t and full radius f, an offset of 0.5 gives t + (f -
                        // t) / 2, halfway between the two.
                        playerAlbumPhoto?.radius = corner
                    }
                }
            )
        }
    }

    /**
     * On full expansion the slider is re-hooked and the toggle bar reset; other states are ignored
     * here.
     */
    open fun onMusicPlayerCollapsingStateChanged(newState: Int) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            initSongSlider()
            playerToggleMotionLayout?.transitionToState(R.id.start_for_close_swipe)
        }
    }

    /**
     * It reads the shared playing state, so it does nothing until one exists. PLAY and PROCEED
     * attach the media controller, start the progress animation over the song's duration, and
     * update labels from each progress event. PAUSE also writes the labels at once from the
     * slider's current progress. Other states leave the slider as it is.
     */
    private fun initSongSlider() {
        App.playableModel.getPlayingStateValue()?.let {
            when (it) {
                Playing.PLAY, Playing.PROCEED -> {
                    musicSlide?.setMediaController(viewModel.getMediaControllerCompat())
                    musicSlide?.startProgressAnimation(
                        viewModel.presentableSong
                            .value?.duration?.toInt()
                            ?: 0
                    )
                    musicSlide?.setOnSeekBarChangeListener(
                        { _, p1, _ ->
                            elapsedTime = createTimeMinutsFrom(p1)
                            remainingTime = createTimeMinutsFrom(
                                (viewModel.presentableSong.value?.duration?.toInt()
                                    ?: 0) - p1
                            )
                            timeLeft?.text = elapsedTime
                            // The leading "- " marks the remaining time as a countdown;
                            // setSongInfoToPlayer uses the same format.
                            timeTilEnd?.text = "- $remainingTime"
                            musicSlideProgress = p1
                        },
                        {
                        }
                    )
                }
                Playing.PAUSE -> {
                    musicSlide?.setMediaController(viewModel.getMediaControllerCompat())
                    musicSlide?.startProgressAnimation(
                        viewModel.presentableSong
                            .value?.duration?.toInt()
                            ?: 0
                    )
                    // Filled at once because the listener installed below only updates the labels
                    // when the slider reports a new position.
                    elapsedTime = createTimeMinutsFrom(musicSlide?.progress)
                    remainingTime = createTimeMinutsFrom(
                        (viewModel.presentableSong.value?.duration?.toInt()
                            ?: 0) - (musicSlide?.progress ?: 0)
                    )
                    timeLeft?.text = elapsedTime
                    timeTilEnd?.text = "- $remainingTime"
                    musicSlide?.setOnSeekBarChangeListener(
                        { _, p1, _ ->
                            elapsedTime = createTimeMinutsFrom(p1)
                            remainingTime = createTimeMinutsFrom(
                                (viewModel.presentableSong.value?.duration?.toInt()
                                    ?: 0) - p1
                            )
                            timeLeft?.text = elapsedTime
                            timeTilEnd?.text = "- $remainingTime"
                            musicSlideProgress = p1
                        },
                        {
                        }
                    )
                }
                else -> {
                }
            }
        }
    }

    private fun setSliderAnimation() {
        volumeSeekBar?.progress = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        initSongSlider()
    }

    private fun cancelSliderAnimation() {
        // Removes the seek bar listener and disconnects the controller; closePlayer and onDestroy
        // both call it before tearing down playback or views.
        musicSlide?.clearSeekBarChangeListener()
        musicSlide?.disconnectController()
    }

    private fun initPlayerListeners() {
        music?.setOnClickListener(
            View.OnClickListener {
                // The music button opens MusicMainActivity sliding up from below.
                val intent = Intent(this, MusicMainActivity::class.java)
                startActivity(intent)
                overridePendingTransition(
                    R.anim.slide_in_up,
                    R.anim.slide_out_for_previous
                )
            }
        )
        // An empty click listener makes the expanded player clickable, so it consumes taps instead
        // of letting them reach views underneath.
        playerMotionLayout?.setOnClickListener { }
        // Each play button forwards its state to the view model and copies it to the other button,
        // keeping the collapsed and full controls in step.
        buttonPlayCustomK?.setOnButtonClickListener = { currentState ->
            viewModel.onPlayButtonClick(currentState)
            toggleButtonPlayCustomK?.setState(currentState)
        }
        toggleButtonPlayCustomK?.setOnButtonClickListener = { currentState ->
            viewModel.onPlayButtonClick(currentState)
            buttonPlayCustomK?.setState(currentState)
        }
        // Next exists on both the bar and the full player; previous exists only on the full
        // player.
        toggleButtonNext?.setOnClickListener(
            View.OnClickListener { viewModel.changePlayingSongStateFromPlayer(Playing.NEXT) }
        )
        buttonNext?.setOnClickListener(
            View.OnClickListener { viewModel.changePlayingSongStateFromPlayer(Playing.NEXT) }
        )
        buttonPrevious?.setOnClickListener(
            View.OnClickListener { viewModel.changePlayingSongStateFromPlayer(Playing.PREVIOUS) }
        )
    }

    private fun displayPlayerByState(playerState: PlayerType) {
        when (playerState) {
            // Radio hides the album texts, slider and time labels. The full player's album name
            // becomes INVISIBLE, keeping its space, while the others become GONE.
            PlayerType.RADIO -> {
                toggleSongAlbum
                    ?.visibility = View.GONE
                playerAlbumName
                    ?.visibility = View.INVISIBLE
                musicSlideContainer
                    ?.visibility = View.GONE
                timeLeft
                    ?.visibility = View.GONE
                timeTilEnd
                    ?.visibility = View.GONE
            }
            else -> {
                toggleSongAlbum
                    ?.visibility = View.VISIBLE
                playerAlbumName
                    ?.visibility = View.VISIBLE
                musicSlideContainer
                    ?.visibility = View.VISIBLE
                timeLeft
                    ?.visibility = View.VISIBLE
                timeTilEnd
                    ?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only positive values are applied, so 0 leaves the current margin in place. Left, top and
     * right margins are reset to 0 and only the bottom margin is set.
     */
    private fun setMarginToFragmentHolderLayout(marginValue: Int) {
        if (marginValue > 0) {
            val params =
                root?.layoutParams as? ViewGroup.MarginLayoutParams
            params?.setMargins(0, 0, 0, marginValue)
            root?.layoutParams = params
        }
    }

    /**
     * Writes the cached times and position rather than reading them from the song; these are
     * placeholders and 0 after a new song, and the last known values on expand or resume. The logo
     * is loaded with ic_preview_music and player_image_max_size as the other arguments.
     */
    private fun setSongInfoToPlayer(song: Song?) {
        toggleSongName?.text = song?.name
        toggleSongAlbum?.text = song?.album
        playerSongName?.text = song?.name
        playerAlbumName?.text = song?.album
        timeLeft?.text = elapsedTime
        timeTilEnd?.text = "- $remainingTime"
        musicSlide?.progress = musicSlideProgress
        playerAlbumPhotoImage?.let {
            addImageToView(
                song?.logo,
                it,
                R.drawable.ic_preview_music,
                resources.getDimension(
                    R.dimen.player_image_max_size
                ).toInt()
            )
        }
    }

    /**
     * Teardown stops the slider and unregisters the settings observer from the application
     * resolver, then drops every view reference before super.onDestroy.
     */
    override fun onDestroy() {
        cancelSliderAnimation()
        settingsContentObserver?.let { applicationContext.contentResolver
            .unregisterContentObserver(it) }
        playerSongName = null
        playerAlbumName = null
        playerToggle = null
        playerBottomSheet = null
        playerToggleBg = null
        playerAlbumPhoto = null
        playerToggleMotionLayout = null
        playerMotionLayout = null
        buttonPlayCustomK = null
        buttonNext = null
        buttonPrevious = null
        shadow = null
        playerAlbumPhotoImage = null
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
        super.onDestroy()
    }
}
