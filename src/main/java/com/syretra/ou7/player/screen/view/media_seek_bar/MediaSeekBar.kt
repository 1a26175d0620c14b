/*
 * A seek bar that follows a MediaControllerCompat session's position. On each playback state
 * change, a linear ValueAnimator runs from the current position to max over the remaining time and
 * writes each frame into progress, and metadata changes reset max to the track duration. Touch
 * tracking cancels the running animation on its next frame, and releasing the thumb seeks the
 * controller to the dragged value. setMediaController must register the callback first, because
 * that callback is both the media listener and the animator's update listener.
 */
package com.syretra.ou7.player.screen.view.media_seek_bar

import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatSeekBar

import com.syretra.ou7.R

class MediaSeekBar : AppCompatSeekBar {
    private var mProgressAnimator: ValueAnimator? = null
    private var mMediaController: MediaControllerCompat? = null
    /**
     * Non-null only while registered with mMediaController. It is also the listener that copies
     * animated values into progress.
     */
    private var mControllerCallback: ControllerCallback? = null
    var mOnProgressChanged: ((seekBar: SeekBar?, progress: Int, fromUser: Boolean) -> Unit)? = null
    var mOnStartTrackingTouch: (() -> Unit)? = null

    /**
     * Length in milliseconds of the most recently started animation.
     */
    private var timeToEnd = 0

    constructor(context: Context) : super(context) {
        // SeekBar's own setter is called here once at construction. The public two-lambda overload
        // below only swaps the forwarded callbacks.
        super.setOnSeekBarChangeListener(getMOnSeekBarChangeListener())
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        super.setOnSeekBarChangeListener(getMOnSeekBarChangeListener())
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs , defStyleAttr) {
        super.setOnSeekBarChangeListener(getMOnSeekBarChangeListener())
    }
    private var mOnSeekBarChangeListener: OnSeekBarChangeListener? = null

    fun setOnSeekBarChangeListener(progress: (seekBar: SeekBar?, progress: Int, fromUser: Boolean) -> Unit, tracking: () -> Unit) {
        mOnProgressChanged = progress
        mOnStartTrackingTouch = tracking
    }

    /**
     * A SeekBar is not a ViewGroup, so findViewById matches only this view's own id. The
     * forwarding listener is returned unless that id is R.id.filter.
     */
    private fun getMOnSeekBarChangeListener(): OnSeekBarChangeListener? {
        var playImage: ImageView? = null
        playImage = findViewById(R.id.filter)
        return if (playImage == null) object : OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                mOnProgressChanged?.invoke(seekBar, progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mIsTracking = true
                mOnStartTrackingTouch?.invoke()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (mMediaController != null)
                    // progress is this seek bar's current value, so the controller seeks once on
                    // release rather than during the drag.
                    mMediaController?.transportControls?.seekTo(progress.toLong())
                mIsTracking = false
            }

        } else {
            mOnSeekBarChangeListener
        }
    }

    private var mIsTracking = false

    /**
     * Stops animating and drops the forwarded lambdas, but leaves the controller callback
     * registered.
     */
    fun clearSeekBarChangeListener(){
        clearAnimation()
        mOnProgressChanged = null
        mOnStartTrackingTouch = null
        mProgressAnimator?.cancel()
        mProgressAnimator = null
        mOnSeekBarChangeListener = null
    }

    /**
     * A non-null controller is adopted only when no callback exists yet, so a second one is
     * ignored until null is passed. Passing null unregisters the current controller.
     */
    fun setMediaController(mediaController: MediaControllerCompat?) {

        if (mediaController != null) {
            if (mControllerCallback == null) {
                mControllerCallback = ControllerCallback()
                mMediaController = mediaController
                if (mediaController != null)
                mediaController.registerCallback(mControllerCallback!!)
            }
        } else if (mMediaController != null) {
            if (mMediaController != null)
            mMediaController!!.unregisterCallback(mControllerCallback!!)
            mControllerCallback = null
            mMediaController = mediaController
        } else {
            mMediaController = mediaController
        }
    }

    fun disconnectController() {
        mProgressAnimator?.cancel()
        mProgressAnimator = null
        if (mMediaController != null) {
            if (mMediaController != null) mMediaController!!.unregisterCallback(mControllerCallback!!)
            mControllerCallback = null
            mMediaController = null
        }
    }

    fun startProgressAnimation(songDuration: Int) {
        // songDuration is used only while max is still zero or negative, for example before any
        // metadata has arrived.
        if (max <= 0)
            max = songDuration
        if (mMediaController != null) {
            val state: PlaybackStateCompat? = mMediaController?.playbackState

            if (state != null)
                createProgressAnimation(state)

        }
    }

    private fun createProgressAnimation(state: PlaybackStateCompat) {

        // Only one animator may drive progress at a time.
        if (mProgressAnimator != null) {
            mProgressAnimator?.cancel()
            mProgressAnimator = null
        }

        val position = state.position.toInt()

        // animated progress update is only available from Android N
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setProgress(position, true)
        } else {
            progress = position
        }


        when(state.state){
            PlaybackStateCompat.STATE_PLAYING -> {

                // Example: max 180000 and position 60000 at speed 1.0 animate 60000→180000 over
                // 120000 ms. At speed 2.0 the same range takes 60000 ms.
                val theTimeLeft = max - position
                var theHopStart = position

                val calculatedSec: Int

                // close to the end: restart from zero over the full track length
                if (theTimeLeft < 200) {
                    theHopStart = 0
                    calculatedSec = max
                } else {
                    // A speed of 0 makes the float quotient infinite, which toInt clamps to
                    // Int.MAX_VALUE.
                    calculatedSec = ((theTimeLeft) / state.playbackSpeed).toInt()
                }

                timeToEnd = calculatedSec

                mProgressAnimator = ValueAnimator.ofInt(theHopStart, max).setDuration(timeToEnd.toLong())
                mProgressAnimator?.interpolator = LinearInterpolator()

                if (mControllerCallback != null)
                mProgressAnimator?.addUpdateListener(mControllerCallback!!)

                mProgressAnimator?.start()
            }

            // The previous animator was nulled above, so here progress just stays at the position
            // already set. States other than playing and paused also only set the position.
            PlaybackStateCompat.STATE_PAUSED -> mProgressAnimator?.pause()
        }
    }

    /**
     * Left empty, so the pressed drawable state is never applied.
     */
    override fun setPressed(pressed: Boolean) {}

    private inner class ControllerCallback : MediaControllerCompat.Callback(), ValueAnimator.AnimatorUpdateListener {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            super.onPlaybackStateChanged(state)
            if (state != null) createProgressAnimation(state)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            super.onMetadataChanged(metadata)
            // The duration is in milliseconds, matching the positions used for seeking and
            // animation. Null metadata yields a max of 0.
            max = if (metadata != null) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION).toInt() else 0
            progress = 0
        }

        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            // Cancelling stops animated values from overwriting the drag. No animation restarts
            // until the next playback state change.
            if (mIsTracking) {
                valueAnimator.cancel()
            } else {
                val animatedIntValue = valueAnimator.animatedValue as Int
                progress = animatedIntValue
            }
        }
    }
}
