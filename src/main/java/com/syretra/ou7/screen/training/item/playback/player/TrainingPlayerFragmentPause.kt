/*
 * Runs a guided training session: each exercise has a looping video, countdown timers, progress
 * bars and audio cues. The program and the current exercise come from an activity-scoped
 * TrainingPlaybackViewModel. The observer set up in bind receives each PlayingExercises value and
 * hands it to playByState. That method steps the exercise through PLAY_START, WHITE_PRE_AUDIO,
 * GREEN_AUDIO and NEXT_EXERCISES, and each finished timer writes the next state back into the same
 * LiveData, which starts the next step. Videos play as an ExoPlayer playlist that is rebuilt in
 * onResume and released in onPause, and cue sounds play through one shared MediaPlayer. The view
 * model's currentPosition, seekTime and type are the shared state for navigation, pausing and
 * resuming.
 */
package com.syretra.ou7.screen.training.item.playback.player

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.music.TrainingSoundSettings
import com.syretra.ou7.models.training.Exercises
import com.syretra.ou7.models.training.PlayingExercises
import com.syretra.ou7.models.training.PlayingState
import com.syretra.ou7.player.screen.main.MusicMainActivity
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.training.item.playback.TrainingPlaybackActivity
import com.syretra.ou7.screen.training.item.playback.TrainingPlaybackType
import com.syretra.ou7.screen.training.item.playback.TrainingPlaybackViewModel
import com.syretra.ou7.screen.training.item.playback.music_settings.MusicSettingsDialog
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import com.syretra.ou7.screen.utils.listeners.OnSwipeTouchListener
import com.syretra.ou7.screen.utils.view.TextWithoutMeasure
import com.syretra.ou7.utils.createTimeMinutsFrom
import com.syretra.ou7.utils.getFullFileNameFromUrl

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Fragment that also receives row clicks from TrainingPlayerAdapter through OnItemClickListener,
 * so tapping an exercise row jumps to it.
 */
class TrainingPlayerFragmentPause : BaseFragment<TrainingPlaybackViewModel>(), OnItemClickListener {
    /**
     * Taken from the activity's ViewModelProvider in onCreate and left unassigned when no activity
     * is attached, which is why changeButtonMargins checks isInitialized.
     */
    override lateinit var viewModel: TrainingPlaybackViewModel
    private var pause: Button? = null
    private var pulseImage: ImageView? = null
    internal var preview: ImageView? = null
    private var pulseText: TextView? = null
    private var timeView: TextWithoutMeasure? = null
    private var nameView: TextView? = null

    private var progressHorizontal: ProgressBar? = null
    private var manager: LinearLayoutManager? = null
    internal var list: RecyclerView? = null
    var baseAdapter: TrainingPlayerAdapter? = null
    private var pauseContainer: ConstraintLayout? = null
    private var playerView2: PlayerView? = null
    private var playerViewBg: ImageView? = null
    private var placeholder: View? = null
    private var exoPlayContainer: CardView? = null
    /**
     * Set to true by swipes and by row clicks to another exercise, and reset to false only by the
     * two-second interval started in onResume, so at most one jump goes through per tick.
     */
    var isUIBlocked = false
    private var isInSwipingMode = false
    private var isInAnimatingMode = false
    /**
     * Distances in pixels for the slide animations: width is the horizontal swipe travel and
     * height is the vertical travel when moving to the next exercise; both are filled in bind.
     */
    private var height = 0
    private var width = 0
    /**
     * One MediaPlayer shared by all cue sounds; playAudio and stopAudio may swap it for a new
     * instance, and onDestroy releases it.
     */
    private var mp: MediaPlayer? = MediaPlayer()
    private var repeatButton: ImageView? = null
    private var completeButton: ImageView? = null
    private var playButton: ImageView? = null
    private var musicSetting: ImageView? = null
    private var music: ImageView? = null
    internal var motionLayout: MotionLayout? = null
    /**
     * Subscription of the running white or green countdown. Disposing it stops ticking without
     * running the completion Action, so the state does not advance and seekTime keeps its last
     * value.
     */
    private var timerDisposable: Disposable? = null
    private var exoPlayer: ExoPlayer? = null
    /**
     * Interval subscription that clears isUIBlocked; it is replaced on each onResume and disposed
     * in onDestroy.
     */
    private var uiBlockerDisposable: Disposable? = null
    private var trackSelectorField: DefaultTrackSelector? = null
    private var loadControl: DefaultLoadControl? = null
    private var renderersFactory: DefaultRenderersFactory? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_training_player_new
    }

    /**
     * Drops every view reference and releases the ExoPlayer, because with retainInstance the
     * fragment object lives on after its view is destroyed.
     */
    override fun onDestroyView() {
        pause = null
        pulseImage = null
        preview = null
        pulseText = null
        timeView = null
        nameView = null
        progressHorizontal = null
        list = null
        playerViewBg = null
        playerView2 = null
        placeholder = null
        exoPlayContainer = null
        exoPlayer?.release()
        exoPlayer = null
        manager = null
        pauseContainer = null
        baseAdapter = null
        repeatButton = null
        completeButton = null
        playButton = null
        music = null
        motionLayout = null
        musicSetting = null
        timerDisposable = null
        trackSelectorField = null
        loadControl = null
        renderersFactory = null
        super.onDestroyView()
    }

    private fun getTrackSelector() = trackSelectorField ?: DefaultTrackSelector()
    private fun getLoadControl() = loadControl ?: DefaultLoadControl()
    private fun getRenderesFactoryOrNew() = renderersFactory ?: DefaultRenderersFactory(App.context)

    /**
     * With retainInstance the fragment instance, including mp and the other fields, survives
     * configuration changes; onPause uses isChangingConfigurations so that a rotation does not
     * pause the session.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        activity?.let {
            viewModel = ViewModelProvider(it).get(TrainingPlaybackViewModel::class.java)
        }

    }

    override fun bind() {
        // Each emission with position 0 restarts video playback, and every emission that carries a
        // state is sent to the state machine in playByState.
        viewModel.playingObservable.observe(viewLifecycleOwner, Observer { result ->
            if (result?.position == 0) {
                playVideo()
            }
            if (result?.state != null) {
                playByState(result)
            }
        })

        // The root view must be focusable and focused to receive key events. Back is handled only
        // on ACTION_UP: it pauses, shows the end layout and sets CANCEL. ACTION_DOWN returns false
        // so the event is not consumed.
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        view?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event?.action == KeyEvent.ACTION_UP) {
                        onPauseClick()
                        motionLayout?.transitionToState(R.id.end)
                        viewModel.type?.value = TrainingPlaybackType.CANCEL
                        return true
                    }
                }
                return false
            }
        })
        placeholder = view?.findViewById(R.id.place_holder)
        motionLayout = view?.findViewById(R.id.motionLayout)
        exoPlayContainer = view?.findViewById(R.id.exo_play_container)
        // A right swipe goes to the previous exercise and a left swipe to the next. isUIBlocked is
        // set before the bounds check, so a swipe past either end also locks input until the next
        // two-second tick. The move only happens while viewModel.videoIsPlaying() is true.
        exoPlayContainer?.setOnTouchListener(object : OnSwipeTouchListener(activity) {
            override fun onSwipeRight() {
                if (isUIBlocked) return
                isUIBlocked = true
                val nextPosition = viewModel.currentPosition - 1
                if (nextPosition < 0) {

                } else {
                    if (viewModel.videoIsPlaying())
                        onSwipe(nextPosition, -1)
                }
            }

            override fun onSwipeLeft() {
                if (isUIBlocked) return
                isUIBlocked = true
                val nextPosition = viewModel.currentPosition + 1
                // With no program the size is 0, so every left swipe is ignored.
                val size = viewModel.program?.exercises?.size ?: 0
                if (nextPosition >= size) {

                } else {
                    if (viewModel.videoIsPlaying())
                        onSwipe(nextPosition, 1)
                }
            }
        })
        progressHorizontal = view?.findViewById(R.id.progress_horizontal)
        preview = view?.findViewById(R.id.preview)
        pulseImage = view?.findViewById(R.id.pulse_image)
        pulseText = view?.findViewById(R.id.pulse_text)
        timeView = view?.findViewById(R.id.second)
        nameView = view?.findViewById(R.id.name)
        // The adapter works on the program's own Exercises objects, so the progress fields written
        // through baseAdapter.itemList are written onto the program's items.
        baseAdapter = TrainingPlayerAdapter(activity as TrainingPlaybackActivity, this).apply {
            itemList = viewModel.program?.exercises as? MutableList<Exercises> ?: mutableListOf()
        }
        manager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        list = view?.findViewById(R.id.root)
        list?.layoutManager = manager
        list?.adapter = baseAdapter
        playerView2 = view?.findViewById(R.id.exo_play2)
        playerViewBg = view?.findViewById(R.id.exo_play_bg)
        pauseContainer = view?.findViewById(R.id.container_pause)
        pause = view?.findViewById(R.id.pause)
        pause?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only presses of this button add to stopCount; pauses from the back key or
                // onPause do not count.
                viewModel.program?.let {
                    it.stopCount = (viewModel.program?.stopCount ?: 0) + 1
                }
                motionLayout?.transitionToEnd()
                onPauseClick()
            }
        }
        )
        repeatButton = view?.findViewById(R.id.repeat_button)
        repeatButton?.setOnClickListener {
            // Restart the current exercise from its beginning
            motionLayout?.transitionToStart()
            displayPauseView(false)
            // The timer is disposed before seekTime is reset; otherwise its map step, which writes
            // seekTime on every tick, would overwrite the 0.
            stopPlayer()
            clearCurrentPlayingProgress(viewModel.currentPosition)
            viewModel.seekTime = 0
            setPlayer(viewModel.currentPosition)
            // A null value makes resumeExercises start the exercise from scratch through
            // startExercises and setPlayingExercise.
            resumeExercises(null)
            exoPlayer?.play()
        }
        completeButton = view?.findViewById(R.id.complete_button)
        // Only sets the CANCEL type; the fragment does not stop timers or audio here.
        completeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                viewModel.type?.value = TrainingPlaybackType.CANCEL
            }
        })
        playButton = view?.findViewById(R.id.play)
        // Returns to the start layout and continues from the saved seekTime rather than restarting
        // the exercise.
        playButton?.setOnClickListener {
            motionLayout?.transitionToStart()
            onContinuePlayingClick()
        }
        music = view?.findViewById(R.id.music_button)
        music?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, MusicMainActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
            }
        })
        musicSetting = view?.findViewById(R.id.mussic_settings_button)
        musicSetting?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = MusicSettingsDialog()
                dialog.show(childFragmentManager, dialog.tag)
            }
        })
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        // width is the full display width in pixels and is used as the horizontal swipe distance.
        width = displayMetrics.widthPixels
        height = list?.let {
            displayMetrics.widthPixels
        } ?: kotlin.run {
            displayMetrics.heightPixels
        }
    }

    /**
     * The type is set to PAUSE first so that playFullSoundIfNeeded starts no audio while paused.
     * The timer is disposed without completing, which keeps seekTime at the last tick so a resume
     * can continue from there.
     */
    private fun onPauseClick() {
        viewModel.type.value = TrainingPlaybackType.PAUSE
        displayPauseView(true)
        timerDisposable?.dispose()
        timerDisposable = null
        stopAudio()
        exoPlayer?.pause()
    }

     /**
      * Passes the current LiveData value to resumeExercises, which re-sets it, so the observer
      * restarts the current phase's timer from viewModel.seekTime.
      */
     fun onContinuePlayingClick() {
        displayPauseView(false)
        resumeExercises(viewModel.playingObservable?.value)
        exoPlayer?.play()
    }

     /**
      * The video card has rounded corners while paused and square corners while playing.
      */
     fun displayPauseView(isPause: Boolean) {
        if (isPause) {
            exoPlayContainer?.setRadius(resources.getDimension(R.dimen.default_inner_padding))
        } else {
            exoPlayContainer?.setRadius(resources.getDimension(R.dimen.toolbar_elevation_none))
        }
    }

    /**
     * Calls run in order: the player must exist before fillVideoPlayList adds items, the items
     * must exist before prepare and play, and only then can the seek choose the current exercise's
     * item. If the type is PAUSE or CANCEL, for example after leaving the screen, the paused
     * layout comes back and the placeholder is faded out after 500 ms; otherwise it is hidden at
     * once.
     */
    override fun onResume() {
        super.onResume()
        uiBlockerDisposable?.dispose()
        uiBlockerDisposable = Observable.interval(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    isUIBlocked = false
                }, Consumer<Throwable> { it.printStackTrace() })

        initializeExoPlayer()
        baseAdapter?.notifyDataSetChanged()
        fillVideoPlayList()
        prepareCurrentVideoPlaying()
        goToCurrentVideoView(viewModel.currentPosition)
        changeButtonMargins()
        when (viewModel.type?.value) {
            TrainingPlaybackType.PAUSE, TrainingPlaybackType.CANCEL -> {
                motionLayout?.transitionToEnd()
                onPauseClick()
                Observable.just("")
                        .delay(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            placeholder?.alpha = 0f
                        })
            }
            else -> {
                placeholder?.alpha = 0f
            }
        }
    }

    /**
     * Adds one media item per exercise, using the local file resolved from its first video URL. An
     * exercise with no video URL, or whose name resolves to null, adds nothing, so playlist
     * indices match exercise positions only when every exercise has a video.
     */
    private fun fillVideoPlayList() {
        exoPlayer?.clearMediaItems()
        viewModel.program?.exercises?.let {
            for (item in it) {
                item.video?.firstOrNull()?.url?.let { url ->
                    val videoFullName = getFullFileNameFromUrl(url)
                    videoFullName?.let {
                        val mediaItem = com.google.android.exoplayer2.MediaItem.fromUri(it)
                        exoPlayer?.addMediaItem(mediaItem)
                    }
                }

            }
        }
    }

    /**
     * seekTo with C.TIME_UNSET starts the playlist item at that index from its default position.
     * The background snapshot view is moved one height down, out of sight, and the live player
     * view goes back to its place.
     */
    private fun goToCurrentVideoView(position: Int) {
        exoPlayer?.seekTo(position, C.TIME_UNSET)
        playerViewBg?.translationY = height.toFloat()
        playerViewBg?.translationX = 0f
        playerView2?.translationY = 0f
        playerView2?.translationX = 0f
    }

    /**
     * Starts playback and restores the timer and labels from the current playing value, or starts
     * the current exercise when there is none.
     */
    fun prepareCurrentVideoPlaying() {
        playVideo()
        resumeExercises(viewModel.playingObservable?.value)
    }

    /**
     * A null value starts the exercise at viewModel.currentPosition. Otherwise the label shows the
     * time left in the current phase: for example 10000 ms of white time with seekTime 3500 shows
     * 6500 ms formatted by createTimeMinutsFrom. The LiveData is then set to its own value so the
     * observer runs playByState again with the same state, which restarts that phase's timer from
     * seekTime.
     */
    private fun resumeExercises(playingExercises: PlayingExercises?) {
        if (playingExercises == null) {
            startExercises(viewModel.currentPosition)
        } else {
            nameView?.text = playingExercises.name ?: ""
            when (playingExercises.state) {
                PlayingState.WHITE_PRE_AUDIO -> {
                    timeView?.setText(createTimeMinutsFrom(playingExercises.exercisesWhiteTimeMils - viewModel.seekTime))
                }
                PlayingState.GREEN_AUDIO -> {
                    timeView?.setText(createTimeMinutsFrom(playingExercises.exercisesGreenTimeMils - viewModel.seekTime))
                }
                else -> {}
            }
            manager?.scrollToPosition(playingExercises.position)
            viewModel.playingObservable?.value = viewModel.playingObservable?.value
        }
    }

    /**
     * The music button is hidden when a song is presented, and the program is then marked
     * musicPlayed. While the list exists, each call adds one to slot 2 of program.orientation, so
     * that collection needs at least three entries. The pause button's bottom margin in the start
     * constraint set depends on whether App.playableModel has a playable song.
     */
    fun changeButtonMargins() {
        if (this::viewModel.isInitialized) {
            if (viewModel.presentableSong.value == null) {
                music?.visibility = View.VISIBLE
            } else {
                viewModel.program?.musicPlayed = true
                music?.visibility = View.GONE
            }
        }
        val marginLayoutParams = pause?.layoutParams as? ViewGroup.MarginLayoutParams
        if (list == null) {

        } else {
            viewModel.program?.orientation?.set(2, (viewModel.program?.orientation?.get(2)
                    ?: 0) + 1)

            if (App.playableModel.getPlayableSongValue() == null) {
                motionLayout?.getConstraintSet(R.id.start)?.setMargin(R.id.pause, ConstraintLayout.LayoutParams.BOTTOM, resources.getDimension(R.dimen.tab_view_text_size).toInt())
            } else {
                motionLayout?.getConstraintSet(R.id.start)?.setMargin(R.id.pause, ConstraintLayout.LayoutParams.BOTTOM, resources.getDimension(R.dimen.button_margin_top_when_player_toggle).toInt())
            }
        }
        pause?.layoutParams = marginLayoutParams
    }

    /**
     * The session is paused only when the activity is not changing configuration, but the
     * ExoPlayer is released in every case; onResume builds a new one.
     */
    override fun onPause() {
        if (activity?.isChangingConfigurations == false)
            onPauseClick()
        releasePlayer()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        uiBlockerDisposable?.dispose()
        uiBlockerDisposable = null
        mp?.release()
        mp = null
        exoPlayContainer?.setOnTouchListener(null)
    }

    /**
     * An index past the last exercise ends the session: timers, audio and video are stopped and
     * the type becomes DONE. Otherwise the view model is told to play that exercise and the list
     * scrolls to it.
     */
    private fun startExercises(position: Int) {
        val size = viewModel.program?.exercises?.size ?: 0

        if (position < size) {
            viewModel.setPlayingExercise(position)

            list?.scrollToPosition(position)
        } else {
            stopPlayer()
            releasePlayer()
            viewModel.type?.value = TrainingPlaybackType.DONE
        }

    }

    /**
     * One step of the per-exercise state machine. PLAY_START shows the name and the full white
     * time, switches to WHITE_PRE_AUDIO and re-emits, which calls this method again. WHITE and
     * GREEN start their timers from seekTime. NEXT_EXERCISES marks the exercise done and starts
     * the next one, and when a next one exists it seeks the video and slides it up.
     */
    private fun playByState(result: PlayingExercises) {
        when (result.state) {
            PlayingState.PLAY_START -> {
                nameView?.text = result.name ?: ""
                timeView?.setText(createTimeMinutsFrom(result.exercisesWhiteTimeMils))
                viewModel.playingObservable?.value?.state = PlayingState.WHITE_PRE_AUDIO
                viewModel.playingObservable?.value = viewModel.playingObservable?.value
            }
            PlayingState.WHITE_PRE_AUDIO -> {
                startWhiteProgressWithSeek(result, viewModel.seekTime)
            }
            PlayingState.GREEN_AUDIO -> {
                startGreenProgressWithSeek(result, viewModel.seekTime)
            }

            PlayingState.NEXT_EXERCISES -> {
                viewModel.completedExercises.add(result.position)
                viewModel.program?.exercises?.get(result.position)?.isDone = true
                startExercises(result.position + 1)
                val size = viewModel.program?.exercises?.size ?: 0

                if (result.position + 1 < size) {
                    setPlayer(result.position + 1)
                    animateToNextVideo(result.position + 1)
                }
            }
            else -> {}
        }
    }

    /**
     * State 0 gives the white progress drawable and 1 the green one; any other value only changes
     * the row's progressType.
     */
    private fun setProgressState(state: Int, position: Int) {
        baseAdapter?.itemList?.get(position)?.progressType = state
        when (state) {
            0 -> {
                activity?.let {
                    progressHorizontal?.progressDrawable = ContextCompat.getDrawable(it, R.drawable.progress_oval_white)
                }
            }

            1 -> {
                activity?.let {
                    progressHorizontal?.progressDrawable = ContextCompat.getDrawable(it, R.drawable.progress_oval_green)
                }
            }

        }
    }

    /**
     * intervalRange(seek, max - seek, 0, 1 ms) emits seek up to max - 1. For example, max 5000 and
     * seek 2000 gives 3000 ticks, from 2000 to 4999. When seek equals max the count is 0 and the
     * range completes at once; when seek is greater than max no timer is made, so the state stays
     * put.
     */
    private fun startWhiteProgressWithSeek(result: PlayingExercises, seek: Int) {
        val max = result.exercisesWhiteTimeMils
        viewModel.fullAudioTime = max
        baseAdapter?.let {
            setProgressState(0, result.position)
            it.itemList?.get(result.position)?.progressMax = max.toInt()
            it.notifyItemChanged(result.position)
            progressHorizontal?.max = max.toInt()
        }
        playFullSoundIfNeeded(result.preAudio?.firstOrNull()?.url ?: "", seek)
        if (max - seek >= 0) {
            timerDisposable = Observable.intervalRange(seek.toLong(), max - seek, 0, 1, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.computation())
                    .map {
                        // Runs on the computation thread. seekTime is saved on every tick so a
                        // pause can resume at the last emitted millisecond. The squeak plays only
                        // when a tick equals its start time exactly, so a seek past that time
                        // skips it.
                        viewModel.seekTime = it.toInt()
                        if (it == result.exercisesWhiteSqueakBeginningTime) {
                            playBaseIfNeeded(result.squeakWhenBegin?.firstOrNull()?.url ?: "", 0)
                        }
                        it
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // The label is updated only on whole seconds, showing max - it; for max
                        // 5000 and tick 2000 it shows 3000 ms.
                        if (it % 1000L == 0L) {
                            timeView?.setText(createTimeMinutsFrom(max - it))
                        }
                        progressHorizontal?.progress = it.toInt()
                        (list?.findViewHolderForAdapterPosition(result.position) as? TrainingPlayerViewHolder)?.progress?.progress = it.toInt()
                    }, Consumer<Throwable> { it.printStackTrace() },
                            Action {
                                baseAdapter?.itemList?.get(result.position)?.progressMax = 0
                                baseAdapter?.itemList?.get(result.position)?.progress = 0
                                baseAdapter?.notifyItemChanged(result.position)

                                // Exercise types 4 and 5 have no green phase: the log is saved and
                                // the exercise ends after the white countdown. All other types go
                                // on to GREEN_AUDIO.
                                when (result.type) {
                                    5 -> {
                                        viewModel.saveLog()
                                        result.state = PlayingState.NEXT_EXERCISES
                                    }
                                    4 -> {
                                        viewModel.saveLog()
                                        result.state = PlayingState.NEXT_EXERCISES
                                    }
                                    else -> {
                                        result.state = PlayingState.GREEN_AUDIO
                                    }
                                }
                                viewModel.seekTime = 0
                                // Writing the result back on the main thread calls the observer
                                // again, which sends the new state to playByState.
                                viewModel.playingObservable?.value = result

                            })
        }
    }

    /**
     * If seek is before the countdown start, the main audio plays from seek. Otherwise the
     * countdown audio plays from the offset into it: with the countdown at 7000 and seek 8500, it
     * starts at 1500 ms. The timer then runs from seek up to max - 1, one tick per millisecond.
     */
    private fun startGreenProgressWithSeek(result: PlayingExercises, seek: Int) {
        val max = result.exercisesGreenTimeMils
        viewModel.fullAudioTime = max
        baseAdapter?.let {
            setProgressState(1, result.position)
            it.itemList?.get(result.position)?.progressMax = max.toInt()
            it.notifyItemChanged(result.position)
            progressHorizontal?.max = max.toInt()
        }
        if (seek < result.exercisesGreenCountDownBeginningTime) {
            playFullSoundIfNeeded(result.audio?.firstOrNull()?.url ?: "", seek)
        } else {
            playBaseIfNeeded(result.countdownAudio?.firstOrNull()?.url ?: "", (seek - result.exercisesGreenCountDownBeginningTime).toInt())
        }
        timerDisposable = Observable.intervalRange(seek.toLong(), max - seek.toLong(), 0, 1, TimeUnit.MILLISECONDS)
                .delay(100, TimeUnit.MICROSECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.computation())
                .map {
                    if (max - it > 0L) {
                        viewModel.seekTime = it.toInt()
                        // Countdown and end-squeak cues fire only on the exact tick that matches
                        // their start time.
                        if (it == result.exercisesGreenCountDownBeginningTime) {
                            playBaseIfNeeded(result.countdownAudio?.firstOrNull()?.url ?: "", 0)
                        } else if (it == result.exercisesGreenSqueakBeginningTime) {
                            playBaseIfNeeded(result.squeakWhenEnd?.firstOrNull()?.url ?: "", 0)
                        }
                    }

                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (it % 1000L == 0L) {
                        timeView?.setText(createTimeMinutsFrom(max - it))
                    }
                    if (max - it > 0L) {
                        progressHorizontal?.progress = it.toInt()
                        (list?.findViewHolderForAdapterPosition(result.position) as? TrainingPlayerViewHolder)?.progress?.progress = it.toInt()
                    }
                }, Consumer<Throwable> { it.printStackTrace() },
                        Action {
                            // The green phase always ends the exercise: the row's progress is
                            // cleared, seekTime is reset, the log is saved and NEXT_EXERCISES is
                            // emitted.
                            baseAdapter?.itemList?.get(result.position)?.progressMax = 0
                            baseAdapter?.itemList?.get(result.position)?.progress = 0
                            baseAdapter?.notifyItemChanged(result.position)
                            viewModel.seekTime = 0
                            viewModel.saveLog()
                            result.state = PlayingState.NEXT_EXERCISES
                            viewModel.playingObservable?.value = result
                        })

    }

    /**
     * Main and pre-exercise audio play only under FULL_SOUND, and never while the type is PAUSE.
     * BASE_SOUND and other settings stay silent here.
     */
    private fun playFullSoundIfNeeded(url: String, seek: Int) {
        if (viewModel.type.value == TrainingPlaybackType.PAUSE) return
        when (App.prefs.trainingSoundSettings) {
            TrainingSoundSettings.BASE_SOUND -> {

            }
            TrainingSoundSettings.FULL_SOUND -> {
                if (seek == 0)
                    playAudio(url)
                else
                    playAudioWithSeek(url, seek)
            }
            else -> {}
        }
    }

    /**
     * Short cues such as squeaks and countdowns play under both FULL_SOUND and BASE_SOUND, and do
     * not check the pause type.
     */
    private fun playBaseIfNeeded(url: String, seek: Int) {
        when (App.prefs.trainingSoundSettings) {
            TrainingSoundSettings.FULL_SOUND, TrainingSoundSettings.BASE_SOUND -> {
                if (seek == 0)
                    playAudio(url)
                else
                    playAudioWithSeek(url, seek)
            }
            else -> {}
        }
    }

    /**
     * The video fills and crops its view, shows no controls, and keeps its last frame when the
     * player is reset.
     */
    private fun initializeExoPlayer() {
        initializeFirstExoPlayer()
        playerView2?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        playerView2?.useController = false
        playerView2?.player = exoPlayer
        playerView2?.setKeepContentOnPlayerReset(true)
    }

    /**
     * Builds nothing when no activity is attached. In IDLE the preview is shown if the current
     * exercise has an image, and in READY it is hidden. REPEAT_MODE_ONE loops the current item, so
     * the playlist moves only through explicit seeks, next() or previous().
     */
    private fun initializeFirstExoPlayer() {
        val context = activity ?: return
        exoPlayer = SimpleExoPlayer.Builder(context).build()
        exoPlayer?.addListener(object : com.google.android.exoplayer2.Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    ExoPlayer.STATE_IDLE -> {
                        val image = viewModel.currentExercises?.image
                        updatePreview(image)
                    }
                    ExoPlayer.STATE_READY -> {
                        preview?.visibility = View.GONE
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                exoPlayer?.release()
                initializeExoPlayer()
            }
        }

        )
        exoPlayer?.repeatMode = Player.REPEAT_MODE_ONE
    }

    /**
     * Only ever makes the preview visible and never hides it; the image string is used only as a
     * presence check.
     */
    private fun updatePreview(image: String?) {
        doAsync {
            uiThread {
                if (image != null) preview?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The URL is mapped to a local file name, and nothing plays when that name is null or empty.
     */
    private fun playAudioWithSeek(url: String, seek: Int) {
        val videoFullName = getFullFileNameFromUrl(url)
        if (videoFullName?.isNotEmpty() == true) {
            playAudio(videoFullName, seek)
        }
    }

    private fun playAudio(url: String) {
        getFullFileNameFromUrl(url)?.let {
            if (it.isNotEmpty()) playAudio(it, 0)
        }
    }

    /**
     * Synchronized because it is called both from the computation thread, in the timers' map step,
     * and from the main thread. Any sound already playing is stopped, then the file is loaded and
     * prepared synchronously, and playback starts at seek milliseconds. IllegalStateException, for
     * instance on a player that stopAudio has released, leads to a new MediaPlayer that is loaded
     * and prepared. Any other error replaces mp with a new idle player, and the cue is dropped.
     */
    @Synchronized
    private fun playAudio(url: String, seek: Int) {
        try {
            if (mp?.isPlaying == true) mp?.stop()
            mp?.reset()
            mp?.setDataSource(url)
            mp?.prepare()
            if (seek > 0) {
                mp?.seekTo(seek)
            }
            mp?.start()
        } catch (e: IllegalStateException) {
            mp = MediaPlayer()
            mp?.reset()
            mp?.setDataSource(url)
            mp?.prepare()
            mp?.setOnPreparedListener {
                if (seek > 0) {
                    mp?.seekTo(seek)
                }
                mp?.start()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            mp?.release()
            mp = MediaPlayer()
        }
    }

    /**
     * Stops and releases the player only while it is playing. A later playAudio on the released
     * instance then goes through the IllegalStateException branch, which creates a new player.
     */
    @Synchronized
    private fun stopAudio() {
        try {
            if (mp?.isPlaying == true) {
                mp?.stop()
                mp?.release()
            }
        } catch (e: Throwable) {
            mp = MediaPlayer()
            mp?.reset()
            mp?.release()
        }
    }

    /**
     * If prepare or play throws, the player is rebuilt and its playlist refilled before trying
     * once more.
     */
    private fun playVideo() {
        try {
            exoPlayer?.prepare()
            exoPlayer?.play()
        } catch (e: Throwable) {
            exoPlayer?.release()
            initializeFirstExoPlayer()
            fillVideoPlayList()
            exoPlayer?.prepare()
            exoPlayer?.play()
        }
    }

    /**
     * Like stopPlayer, but also stops and releases the ExoPlayer; it is used on onPause and when
     * the session ends.
     */
    private fun releasePlayer() {
        timerDisposable?.dispose()
        timerDisposable = null
        stopAudio()
        exoPlayer?.stop()
        exoPlayer?.release()
    }

    private fun stopPlayer() {
        timerDisposable?.dispose()
        timerDisposable = null
        stopAudio()
    }

    /**
     * Only runs when the target differs from the current exercise. Progress is cleared on every
     * row, the new position is stored with seekTime 0, and the exercise restarts from scratch
     * after the slide.
     */
    fun onSwipe(scrollPosition: Int, offset: Int) {
        if (scrollPosition != viewModel.currentPosition) {
            stopPlayer()
            clearCurrentPlayingProgress()
            viewModel.currentPosition = scrollPosition
            viewModel.seekTime = 0
            swipeAnimateToNextVideo(scrollPosition, offset)
            resumeExercises(null)
        }
    }

    /**
     * On API 28 and above, the current frame is copied from the TextureView into the background
     * image; below that, the background is plain white. Then the playlist steps one item. The live
     * view starts one width to the side and slides to 0 while the snapshot slides off the other
     * way. For example, with width 1080 and offset 1 the live view starts at +1080 and the
     * snapshot moves to -1080.
     */
    private fun swipeAnimateToNextVideo(position: Int, offset: Int) {
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            val view = playerView2?.videoSurfaceView as? TextureView
            playerViewBg?.setImageBitmap(view?.getBitmap())
        } else {
            playerViewBg?.setBackgroundResource(R.color.white)
        }
        if (offset > 0) {
            exoPlayer?.next()
        } else {
            exoPlayer?.previous()
        }
        playerViewBg?.translationY = 0f
        playerViewBg?.translationX = 0f
        playerView2?.translationY = 0f
        playerView2?.translationX = (width * offset).toFloat()
        playerViewBg?.animate()
                ?.translationX((-1 * offset * width).toFloat())
                ?.setDuration(500)
                ?.start()
        playerView2?.animate()
                ?.translationX(0f)
                ?.setDuration(500)
                ?.withEndAction {
                    isInAnimatingMode = false
                }
                ?.start()
    }

    /**
     * Shows the current frame, or white below API 28, in the background view before seeking to the
     * playlist item at that index, so the old picture stays during the switch.
     */
    private fun setPlayer(position: Int) {
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            val view = playerView2?.videoSurfaceView as? TextureView
            playerViewBg?.setImageBitmap(view?.getBitmap())
            exoPlayer?.seekTo(position, C.TIME_UNSET)
        } else {
            playerViewBg?.setBackgroundResource(R.color.white)
            exoPlayer?.seekTo(position, C.TIME_UNSET)
        }
    }

    /**
     * Vertical version of the slide: the live view comes up from one height below while the
     * snapshot moves up by the same distance over 500 ms.
     */
    private fun animateToNextVideo(position: Int) {
        playerViewBg?.translationY = 0f
        playerViewBg?.translationX = 0f
        playerView2?.translationY = height.toFloat()
        playerView2?.translationX = 0f
        playerViewBg?.animate()
                ?.translationY((-1 * height).toFloat())
                ?.setDuration(500)
                ?.start()
        playerView2?.animate()
                ?.translationY(0f)
                ?.setDuration(500)
                ?.withEndAction {
                    isInAnimatingMode = false
                }
                ?.start()
    }

    /**
     * A tap on the row that is already playing does nothing; a tap on another row is subject to
     * the UI block and restarts that exercise with seekTime 0.
     */
    override fun onClick(position: Int) {
        if (position != viewModel.currentPosition) {
            if (isUIBlocked) return
            isUIBlocked = true
            stopPlayer()
            clearCurrentPlayingProgress(viewModel.currentPosition)
            viewModel.currentPosition = position
            viewModel.seekTime = 0
            setPlayer(position)
            animateToNextVideo(position)
            resumeExercises(null)
        }
    }

    /**
     * Resets only the given row's progress fields and redraws that row.
     */
    private fun clearCurrentPlayingProgress(pos: Int) {
        baseAdapter?.itemList?.get(pos)?.let {
            it.progress = 0
            it.progressMax = 0
        }
        baseAdapter?.notifyItemChanged(pos)
    }

    /**
     * Resets progress on every row and redraws the whole list, because after a swipe the
     * previously active row is not tracked.
     */
    private fun clearCurrentPlayingProgress() {
        baseAdapter?.itemList?.forEach {
            it.progress = 0
            it.progressMax = 0
        }
        baseAdapter?.notifyDataSetChanged()
    }
}
