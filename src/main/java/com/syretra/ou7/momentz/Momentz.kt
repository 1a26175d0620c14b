/*
 * Runs a stories-style slideshow. Each page's view is moved into a full-size content frame. A
 * ValueAnimator fills that page's progress bar over the page's duration, and when the animation
 * ends it calls next(). Taps call previous() or next(). The index, animator and finished flag are
 * shared by show, next and finish, and every page change goes through show, which first stops the
 * running animator. Creating the view attaches it to the container, and start() must be called to
 * show the first page.
 */
package com.syretra.ou7.momentz

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar

/**
 * Stories view: shows [pages] one after another inside [container], each for its duration, with
 * one progress bar per page along the top. A tap on the left third goes back a page, elsewhere
 * skips to the next one. After the last page [MomentzCallback.done] is called once.
 */
@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
class Momentz(
    context: Context,
    private val pages: List<MomentzView>,
    container: ViewGroup,
    private val callback: MomentzCallback
) : FrameLayout(context) {

    private val content = FrameLayout(context)
    /**
     * There is one bar per page, so the bar at i tracks pages[i], and each bar runs from 0 to
     * PROGRESS_MAX.
     */
    private val progressBars = pages.map {
        ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = PROGRESS_MAX }
    }
    private var index = 0
    private var animator: ValueAnimator? = null
    /**
     * Set only by finish; once it is true, taps are ignored and done is never called again.
     */
    private var finished = false

    init {
        val bars = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            val margin = (4 * resources.displayMetrics.density).toInt()
            progressBars.forEach {
                addView(it, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
                    setMargins(margin, margin, margin, margin)
                })
            }
        }
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The bars are added after the content so they are drawn on top of the page.
        addView(bars, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP && !finished) {
                // In a 900-pixel-wide view, a tap at x=250 is under 300 and goes back, while a tap
                // at x=300 or more moves forward.
                if (event.x < width / 3f) previous() else next()
            }
            // The listener consumes every event, including ACTION_DOWN, which is what lets the
            // matching ACTION_UP reach it.
            true
        }
        container.addView(this, ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun start() {
        // With no pages, done is called at once.
        if (pages.isNotEmpty()) show(0) else finish()
    }

    fun next() {
        // On the last page this finishes instead of wrapping around, and the end of the last
        // page's animation takes this same path.
        if (index + 1 < pages.size) show(index + 1) else finish()
    }

    fun previous() {
        // On the first page this shows page 0 again, restarting it from an empty bar.
        show(maxOf(index - 1, 0))
    }

    private fun show(position: Int) {
        stopAnimator()
        index = position
        // Pages before this one are full, this one and the later ones empty.
        progressBars.forEachIndexed { i, bar -> bar.progress = if (i < position) PROGRESS_MAX else 0 }
        val page = pages[position]
        content.removeAllViews()
        (page.view.parent as? ViewGroup)?.removeView(page.view)
        content.addView(page.view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The callback runs before the animator starts, so the page is filled before its time
        // begins to run.
        callback.onNextCalled(page.view, this, position)
        animator = ValueAnimator.ofInt(0, PROGRESS_MAX).apply {
            // A 5-second page animates for 5000 ms, moving its bar through 1000 units. A negative
            // duration makes setDuration throw.
            duration = page.durationInSeconds * 1000L
            interpolator = LinearInterpolator()
            // This uses the captured position, not index, so updates always go to the bar of the
            // page this animator belongs to.
            addUpdateListener { progressBars[position].progress = it.animatedValue as Int }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    next()
                }
            })
            start()
        }
    }

    private fun finish() {
        // This guard keeps a tap and an ending animation from both calling done.
        if (finished) return
        finished = true
        stopAnimator()
        callback.done()
    }

    // Listeners go first: cancel() would otherwise end the animation and turn the page.
    private fun stopAnimator() {
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null
    }

    /**
     * Stopping the animator here keeps it from turning pages after the view has left the window.
     */
    override fun onDetachedFromWindow() {
        stopAnimator()
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * This is the bar resolution; a finer scale than whole seconds lets the bar move smoothly.
         */
        private const val PROGRESS_MAX = 1000
    }
}
