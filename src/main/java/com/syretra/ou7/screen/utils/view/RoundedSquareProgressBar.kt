/*
 * Draws a rounded-rectangle outline as a track and strokes part of it as progress, starting at the
 * top middle and running clockwise around the edge. setProgress stores a whole percent, and onDraw
 * multiplies it by onePercentLength, which onSizeChanged derives from the view size. onDraw then
 * walks the straight sides in order, drawing each finished side and corner in full and the current
 * side only partly. The constructors read stroke width, colors, padding and animation duration
 * from XML attributes and resources, then configure both paints. Separately, attaching to the
 * window or becoming visible builds and starts a chain of value animators that update sweep, start
 * angle and rotation fields and call invalidate, while detaching or hiding cancels and drops that
 * chain.
 */
package com.syretra.ou7.screen.utils.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat

import com.syretra.ou7.R

/**
 * Open for subclassing; all three constructors funnel into init, so the paints and rects exist
 * before the first measure or draw.
 */
open class RoundedSquareProgressBar : View {
    /**
     * Strokes the progress segments in onDraw, using mOuterCircleColor.
     */
    private var mOuterCirclePaint: Paint? =null

    /**
     * Strokes the full rounded-rectangle track drawn under the progress, using mInnerCircleColor.
     */
    private var mInnerCirclePaint: Paint? = null

    //The width of progressbar
    private var mThickness: Float = 0.toFloat()

    /**
     * Length in milliseconds of one pass of the indeterminate chain; each half of a step gets
     * mAnimDuration / mSteps / 2, in integer division.
     */
    private var mAnimDuration: Int = 0
    /**
     * Read from a resource at init and again on every resetAnimation; startingAngleExtend then
     * animates it, and once it passes RESETTING_ANGLE the chain restarts.
     */
    private var mStartAngle: Float = 0.toFloat()


    /**
     * Smaller of the content width and height, set in onMeasure and again in onSizeChanged; only
     * mInnerCircleRect is built from it.
     */
    private var mSize: Int = 0

    //The padding between inner circle and outer circle
    private var mInnerPadding: Float = 0.toFloat()

    /**
     * Inset by padding, stroke width and mInnerPadding inside the mSize square;
     * updateRectAngleBounds sets it in place.
     */
    private var mInnerCircleRect: RectF? = null
    /**
     * Bounds of the track outline, inset by mThickness from each edge of the mainWidth by
     * mainHeight area; replaced with a new RectF on every bounds update.
     */
    private var mOuterCircleRect: RectF? = null

    private var mOuterCircleColor: Int = 0
    private var mInnerCircleColor: Int = 0

    /**
     * Sweep in degrees set by the indeterminate chain, growing from INDETERMANT_MIN_SWEEP to
     * maxSweep and shrinking back within each step.
     */
    private var mIndeterminateSweep: Float = 0.toFloat()

    /**
     * Rotation in degrees set by the rotation animators; step k covers k * 720 / mSteps up to (k +
     * 1) * 720 / mSteps.
     */
    private var mIndeterminateRotateOffset: Float = 0.toFloat()

    /**
     * The current chain of per-step sets; null after stopAnimation and replaced on each
     * resetAnimation.
     */
    private var mIndeterminateAnimator: AnimatorSet? = null

    /**
     * Number of chained steps per pass, from a resource; it divides every duration and angle in
     * createIndeterminateAnimator, so it must not be zero.
     */
    private var mSteps: Int = 0







    /**
     * Code-only construction: with no attribute set, every value falls back to its resource
     * default.
     */
    constructor(context: Context?) : super(context) {

        init(null, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    /**
     * Must finish before any draw, since setPaint and onDraw dereference both paints with !!. The
     * raw numbers 0 to 4 are positions in the R.styleable.RoundedSquareProgressBar array, so
     * changing that array's attribute set changes which value each read returns.
     */
    protected fun init(attrs: AttributeSet?, defStyle: Int) {
        //setup

        mOuterCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)


        mInnerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        // Both rects start empty; real bounds come from updateRectAngleBounds once the view is
        // measured and sized.
        mOuterCircleRect = RectF()
        mInnerCircleRect = RectF()

        //read attrs


        val a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.RoundedSquareProgressBar, defStyle, 0
        )


        // Position 4: stroke width in whole pixels, used by both paints and as the inset of every
        // drawn edge.
        mThickness = a.getDimensionPixelSize(
                4,
                resources.getDimensionPixelSize(R.dimen.default_thickness)
        ).toFloat()

        // Position 2: the extra inset applied to mInnerCircleRect.
        mInnerPadding = a.getDimensionPixelSize(
                2,
                resources.getDimensionPixelSize(R.dimen.default_inner_padding)
        ).toFloat()


        // Position 1: the progress stroke color.
        mOuterCircleColor = a.getColor(
                1,
                ContextCompat.getColor(getContext(), R.color.deep_sky_blue)
        )


        // Position 3: the track color.
        mInnerCircleColor = a.getColor(
                3,
                ContextCompat.getColor(getContext(), R.color.white10)
        )


        // Position 0: duration of one indeterminate pass.
        mAnimDuration = a.getInteger(
                0,
                resources.getInteger(R.integer.default_anim_duration)
        )

        // The step count and start angle come only from resources, so XML attributes cannot change
        // them.
        mSteps = resources.getInteger(R.integer.default_anim_step)



        mStartAngle = resources.getInteger(R.integer.default_start_angle).toFloat()



        // The TypedArray must be recycled after the last read and not touched afterwards.
        a.recycle()

        //paint stuff
        setPaint()

    }

    /**
     * Both paints share one stroke width so the progress exactly covers the track. STROKE centers
     * the line on its path, and BUTT caps end each line exactly at its endpoint, so a straight
     * segment and the neighbouring corner arc meet without overlapping.
     */
    private fun setPaint() {
        mOuterCirclePaint!!.color = mOuterCircleColor
        mOuterCirclePaint!!.style = Paint.Style.STROKE
        mOuterCirclePaint!!.strokeWidth = mThickness
        mOuterCirclePaint!!.strokeCap = Paint.Cap.BUTT

        mInnerCirclePaint!!.color = mInnerCircleColor
        mInnerCirclePaint!!.style = Paint.Style.STROKE
        mInnerCirclePaint!!.strokeWidth = mThickness
        mInnerCirclePaint!!.strokeCap = Paint.Cap.BUTT
    }
    /**
     * Pixels of outline per percent; recomputed in onSizeChanged so it follows the current size
     * and mThickness.
     */
    private var onePercentLength = 0f
    /**
     * Whole percent from setProgress; 100 reaches the end of the outline back at the top middle,
     * and larger values also draw the whole outline.
     */
    private var percent:Int = 0
    /**
     * Only stores the value; the outline reflects it the next time onDraw runs.
     */
    fun setProgress(percent:Int){
        this.percent=percent
    }

    /**
     * Full view width and height in pixels, set only in onSizeChanged; both are 0 until then.
     */
    private var mainWidth:Int=0
    private var mainHeight:Int=0
    

    /**
     * Draws the track, then the progress over it. progressLength is compared against running
     * totals of straight lengths: top-right half W/2-t-20, right side H-2t-40, bottom W-2t-40,
     * left side H-2t-40, top-left half W/2-t-20. Each branch draws every earlier segment and
     * corner arc in full and the current segment only up to the leftover length; 20 is the corner
     * radius throughout.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Eight values are x and y radii for the four corners, so each corner is a 20 px quarter
        // circle.
        val radius = floatArrayOf(20F, 20F, 20F, 20F, 20F, 20F, 20F, 20F)


        val path = Path()
        // mOuterCircleRect is inset by mThickness, so the track's center line matches the y =
        // mThickness and x = mThickness lines used for progress.
        mOuterCircleRect?.let { path.addRoundRect(it, radius, Path.Direction.CCW) }
        canvas.drawPath(path, mInnerCirclePaint!!)

        // Example with onSizeChanged's sizes (W 200, H 100, t 10): percent 10 gives 36 px, under
        // the first limit of 70, so a line runs from x 100 to 136 at y 10.
        val progressLength = (percent*onePercentLength)
        if ((progressLength) < ((mainWidth/2)-mThickness-20)){
            canvas.drawLine((mainWidth/2).toFloat(),mThickness,(mainWidth/2) +progressLength.toFloat() ,mThickness,mOuterCirclePaint!!)
        }
        else if ((progressLength-((mainWidth/2)-mThickness-20)) < (mainHeight-2*mThickness-2*20)){
            // Second case: the top-right half and corner are full, and the right side runs down
            // from y t+20; its end y is t+20 plus what is left after the top-right half.
            canvas.drawLine((mainWidth/2).toFloat(),mThickness,mainWidth - mThickness - 20,mThickness,mOuterCirclePaint!!)
            canvas.drawArc(mainWidth - mThickness - 20 - 20, mThickness ,
                    mainWidth - mThickness,mThickness + 20 + 20,0F,-90F, false,mOuterCirclePaint!!)
            canvas.drawLine(mainWidth - mThickness ,mThickness+20,mainWidth-mThickness
                    , progressLength - (mainWidth / 2) + (2 * (mThickness + 20)),mOuterCirclePaint!!)

        } else if ((progressLength-((mainWidth/2)-mThickness-20) - (mainHeight-2*mThickness-2*20)) < (mainWidth-2*mThickness-2*20)){
            //for left to right
            canvas.drawLine((mainWidth/2).toFloat(),mThickness,mainWidth - mThickness - 20,mThickness,mOuterCirclePaint!!)
            // Third case: the bottom line starts at x W-t-20 and extends left by the leftover.
            // With W 200, H 100, t 10 and percent 50, 180 px minus 70 and 40 leaves 70, so the
            // line runs from x 170 to 100, ending at the bottom middle.
            canvas.drawArc(mainWidth - mThickness - 20 - 20, mThickness ,
                    mainWidth - mThickness,mThickness + 20 + 20,0F,-90F, false,mOuterCirclePaint!!)
            canvas.drawLine(mainWidth - mThickness ,mThickness+20,mainWidth-mThickness , (mainHeight - 20- mThickness),mOuterCirclePaint!!)
            //second
            canvas.drawArc(mainWidth - mThickness - 20 - 20, mainHeight- mThickness - 20 - 20 ,
                    mainWidth - mThickness,mainHeight- mThickness,0F,90F, false,mOuterCirclePaint!!)
            //from right to left
            canvas.drawLine(mainWidth -20 - mThickness- (progressLength - ((mainWidth/2) - mThickness  - 20) - (mainHeight - 2 * mThickness - 2 * 20))
                    ,mainHeight -  mThickness,
                    mainWidth-20-mThickness
                    , (mainHeight - mThickness),mOuterCirclePaint!!)

        } else if (progressLength - 1.5 * mainWidth - mainHeight + 5 * (mThickness + 20) < (mainHeight - 2 * (mThickness + 20))){
            //for left to right
            canvas.drawLine((mainWidth/2).toFloat(),mThickness,mainWidth - mThickness - 20,mThickness,mOuterCirclePaint!!)
            // Fourth case: the left side runs upward; its top y is H-t-20 minus what remains after
            // 1.5W+H-5(t+20) has gone to the earlier segments.
            canvas.drawArc(mainWidth - mThickness - 20 - 20, mThickness ,
                    mainWidth - mThickness,mThickness + 20 + 20,0F,-90F, false,mOuterCirclePaint!!)
            canvas.drawLine(mainWidth - mThickness ,mThickness+20,mainWidth-mThickness , (mainHeight - 20- mThickness),mOuterCirclePaint!!)
            //second
            canvas.drawArc(mainWidth - mThickness - 20 - 20, mainHeight- mThickness - 20 - 20 ,
                    mainWidth - mThickness,mainHeight- mThickness,0F,90F, false,mOuterCirclePaint!!)
            //from right to left
            canvas.drawLine(20 + mThickness, mainHeight -  mThickness, mainWidth-20-mThickness, (mainHeight - mThickness),mOuterCirclePaint!!)
            //third
            canvas.drawArc(mThickness, mainHeight- mThickness - 20 - 20 ,mThickness+20+20,mainHeight- mThickness,90F,90F, false,mOuterCirclePaint!!)
            //from bottom to top
            canvas.drawLine(mThickness, (2 * mainHeight + (1.5 * mainWidth) - progressLength - (6 * (mThickness + 20))).toFloat(), mThickness, (mainHeight - 20- mThickness), mOuterCirclePaint!!)

        } else if (progressLength - 1.5 * mainWidth - 2 * mainHeight + 7 * (mThickness + 20) < (mainWidth/2 - mThickness - 20)){
            //for left to right
            canvas.drawLine((mainWidth/2).toFloat(),mThickness,mainWidth - mThickness - 20,mThickness,mOuterCirclePaint!!)
            // Fifth case: the whole left side and upper-left corner, then the top line from x t+20
            // to t+20 plus the leftover, heading back toward the top middle.
            canvas.drawArc(mainWidth - mThickness - 20 - 20, mThickness ,
                    mainWidth - mThickness,mThickness + 20 + 20,0F,-90F, false,mOuterCirclePaint!!)
            canvas.drawLine(mainWidth - mThickness ,mThickness+20,mainWidth-mThickness , (mainHeight - 20- mThickness),mOuterCirclePaint!!)
            //second
            canvas.drawArc(mainWidth - mThickness - 20 - 20, mainHeight- mThickness - 20 - 20 ,
                    mainWidth - mThickness,mainHeight- mThickness,0F,90F, false,mOuterCirclePaint!!)
            //from right to left
            canvas.drawLine(20 + mThickness, mainHeight -  mThickness, mainWidth-20-mThickness, (mainHeight - mThickness),mOuterCirclePaint!!)
            //third
            canvas.drawArc(mThickness, mainHeight- mThickness - 20 - 20 ,mThickness+20+20,mainHeight- mThickness,90F,90F, false,mOuterCirclePaint!!)
            //from bottom to top
            canvas.drawLine(mThickness, mThickness + 20, mThickness, (mainHeight - 20- mThickness), mOuterCirclePaint!!)
            //fourth
            canvas.drawArc(mThickness,mThickness,(mThickness + 20 + 20),(mThickness + 20 + 20),180F,90F, false,mOuterCirclePaint!!)
            //from left to MID-up
            canvas.drawLine(mThickness + 20 ,mThickness, (progressLength - 1.5 * mainWidth - 2 * mainHeight + 8 * (mThickness + 20)).toFloat(),mThickness, mOuterCirclePaint!!)
        } else {
            //for MID up to right

            canvas.drawLine((mainWidth/2).toFloat(),mThickness,mainWidth - mThickness - 20,mThickness,mOuterCirclePaint!!)
            // Final case, reached at 100 percent or more: every segment and corner in full,
            // closing at the top middle.
            canvas.drawArc(mainWidth - mThickness - 20 - 20, mThickness ,
                    mainWidth - mThickness,mThickness + 20 + 20,0F,-90F, false,mOuterCirclePaint!!)
            canvas.drawLine(mainWidth - mThickness ,mThickness+20,mainWidth-mThickness , (mainHeight - 20- mThickness),mOuterCirclePaint!!)
            //second
            canvas.drawArc(mainWidth - mThickness - 20 - 20, mainHeight- mThickness - 20 - 20 ,
                    mainWidth - mThickness,mainHeight- mThickness,0F,90F, false,mOuterCirclePaint!!)
            //from right to left
            canvas.drawLine(20 + mThickness, mainHeight -  mThickness, mainWidth-20-mThickness, (mainHeight - mThickness),mOuterCirclePaint!!)
            //third
            canvas.drawArc(mThickness, mainHeight- mThickness - 20 - 20 ,mThickness+20+20,mainHeight- mThickness,90F,90F, false,mOuterCirclePaint!!)
            //from bottom to top
            canvas.drawLine(mThickness, mThickness + 20, mThickness, (mainHeight - 20- mThickness), mOuterCirclePaint!!)
            //from top left to top MID
            canvas.drawLine(20 + mThickness ,mThickness, (mainWidth/2).toFloat() ,mThickness, mOuterCirclePaint!!)
            //fourth
            canvas.drawArc(mThickness,mThickness,(mThickness + 20 + 20),(mThickness + 20 + 20),180F,90F, false,mOuterCirclePaint!!)
        }




    }

    /**
     * Requests a square whose side is the smaller content dimension, plus padding; 300 by 200 with
     * no padding becomes 200 by 200. The parent may still assign another size, and onSizeChanged
     * recomputes from the final one.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val xpad = paddingLeft + paddingRight
        val ypad = paddingTop + paddingBottom

        var w = measuredWidth - xpad
        val h = measuredHeight - ypad
        w = if (w >= h) h else w
        mSize = w

        setMeasuredDimension(w + xpad, w + ypad)

        // At this point mainWidth and mainHeight still hold the previous size, 0 on the first
        // pass; onSizeChanged calls this again with the new size.
        updateRectAngleBounds()
    }

    /**
     * Rebuilds both rects from the current fields, so call it after mThickness, mainWidth,
     * mainHeight or mSize change; only the inner rect includes padding.
     */
    private fun updateRectAngleBounds() {
        val xpad = paddingLeft
        val ypad = paddingTop

        mOuterCircleRect = RectF(
                (mThickness),
                (mThickness),
                (mainWidth - mThickness),
                (mainHeight - mThickness)
        )


        mInnerCircleRect!!.set(
                (xpad + mThickness + mInnerPadding),
                (ypad + mThickness + mInnerPadding),
                (mSize - xpad - mThickness - mInnerPadding),
                (mSize - ypad - mThickness - mInnerPadding)
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)




        // Example for onePercentLength with w = 200, h = 100, thickness 10: (300 - 80 - 40) / 50
        // = 3.6, so 100 percent gives a progress length of 360 px, the outline's straight lines.
        mainWidth = w
        mainHeight = h
        // Length of the outline covered by one percent of progress
        onePercentLength = (mainWidth+mainHeight-80-(4*mThickness))/50
        // Same minimum as onMeasure, taken from the final size.
        mSize = if (w >= h) h else w
        // Must come after the mainWidth and mainHeight assignments, since the outline rect is
        // built from them.
        updateRectAngleBounds()
    }


    /**
     * Builds one step as two back-to-back halves. First the sweep grows to maxSweep while rotation
     * covers half of the step's 720 / mSteps degrees. Then the start angle advances by maxSweep
     * minus the minimum while the sweep shrinks back and rotation2 covers the other half.
     */
    private fun createIndeterminateAnimator(step: Float): AnimatorSet {
        // With 3 steps, maxSweep is 360 * 2 / 3 + 15 = 255 and each start is 240 past the last:
        // step 0 starts at -90, step 1 at 150, step 2 at 390.
        val maxSweep = 360f * (mSteps - 1) / mSteps + INDETERMANT_MIN_SWEEP
        val start = -90f + step * (maxSweep - INDETERMANT_MIN_SWEEP)

        // Extending the front of the arc
        val frontEndExtend = ValueAnimator.ofFloat(INDETERMANT_MIN_SWEEP, maxSweep)
        frontEndExtend.duration = (mAnimDuration / mSteps / 2).toLong()
        frontEndExtend.interpolator = DecelerateInterpolator(1f)
        frontEndExtend.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                mIndeterminateSweep = animation.animatedValue as Float
                invalidate()
            }
        })
        frontEndExtend.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Each animator drops its listeners and cancels itself when it ends.
                frontEndExtend.removeAllListeners()
                frontEndExtend.cancel()
            }
        })

        // Overall rotation
        val rotation = ValueAnimator.ofFloat((step * 720f / mSteps), ((step + 0.5f) * 720f / mSteps))
        rotation.duration = (mAnimDuration / mSteps / 2).toLong()
        rotation.interpolator = LinearInterpolator()
        rotation.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                mIndeterminateRotateOffset = animation.animatedValue as Float
            }
        })
        rotation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                rotation.removeAllListeners()
                rotation.cancel()
            }
        })


        // Starting angle of the arc
        val startingAngleExtend = ValueAnimator.ofFloat(start, (start + maxSweep) - INDETERMANT_MIN_SWEEP)
        startingAngleExtend.duration = (mAnimDuration / mSteps / 2).toLong()
        startingAngleExtend.interpolator = DecelerateInterpolator(1f)
        startingAngleExtend.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                mStartAngle = animation.animatedValue as Float
                // The sweep falls as the start rises, so start plus sweep stays at start +
                // maxSweep for the whole animation.
                mIndeterminateSweep = maxSweep - mStartAngle + start
                invalidate()

                // With 3 steps, step 2 moves the start from 390 to 630 and crosses 620 near its
                // end, so resetAnimation cancels this chain from inside its own update and starts
                // a new one.
                if (mStartAngle > RESETTING_ANGLE)
                    resetAnimation()
            }
        })
        startingAngleExtend.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                startingAngleExtend.cancel()
                startingAngleExtend.removeAllListeners()
            }
        })

        // Overall rotation, second half
        val rotation2 = ValueAnimator.ofFloat(((step + 0.5f) * 720f / mSteps), ((step + 1) * 720f / mSteps))
        rotation2.duration = (mAnimDuration / mSteps / 2).toLong()
        rotation2.interpolator = LinearInterpolator()
        rotation2.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                mIndeterminateRotateOffset = animation.animatedValue as Float
            }
        })
        rotation2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                rotation2.removeAllListeners()
                rotation2.cancel()
            }
        })

        val set = AnimatorSet()
        set.play(frontEndExtend).with(rotation)
        // The second pair starts when rotation ends, and frontEndExtend has the same duration, so
        // the two halves run in sequence.
        set.play(startingAngleExtend).with(rotation2).after(rotation)
        return set
    }


    /**
     * Restores the start angle and minimum sweep and cancels any running chain. It then builds
     * mSteps step sets, each ordered after the previous one, and starts them as one set; with
     * mSteps 0 the loop adds nothing and an empty set is started.
     */
    private fun resetAnimation() {
        mStartAngle = resources.getInteger(R.integer.default_start_angle).toFloat()
        if (mIndeterminateAnimator != null && mIndeterminateAnimator!!.isRunning) {
            mIndeterminateAnimator!!.cancel()
        }
        mIndeterminateSweep = INDETERMANT_MIN_SWEEP
        mIndeterminateAnimator = AnimatorSet()
        // Holds the previous step so the next one can be chained after it.
        var prevAnimatorSet: AnimatorSet? = null
        var animatorSet: AnimatorSet
        for (k in 0 until mSteps) {
            animatorSet = createIndeterminateAnimator(k.toFloat())
            var builder: AnimatorSet.Builder? = null
            if (mIndeterminateAnimator != null) {
                builder = mIndeterminateAnimator!!.play(animatorSet)
            }

            if (prevAnimatorSet != null && builder != null) {
                builder.after(prevAnimatorSet)
            }
            prevAnimatorSet = animatorSet
        }
        mIndeterminateAnimator!!.start()
    }

    /**
     * Start the indeterminate progress animation.
     */
    private fun startAnimation() {
        resetAnimation()
    }

    /**
     * Stop the indeterminate progress animation.
     */
    private fun stopAnimation() {
        // Clearing the listeners and the reference means the next resetAnimation builds a fresh
        // chain.
        if (mIndeterminateAnimator != null) {
            mIndeterminateAnimator!!.cancel()
            mIndeterminateAnimator!!.removeAllListeners()
            mIndeterminateAnimator = null
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The chain runs only while the view is attached.
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    /**
     * Acts only on real changes; going from INVISIBLE to GONE reaches stopAnimation again, which
     * does nothing once the reference is null.
     */
    override fun setVisibility(visibility: Int) {
        val currentVisibility = getVisibility()
        super.setVisibility(visibility)
        if (visibility != currentVisibility) {
            if (visibility == View.VISIBLE) {
                resetAnimation()
            } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
                stopAnimation()
            }
        }
    }

    companion object {
        /**
         * Smallest sweep in degrees, where each step's sweep starts and ends.
         */
        private const val INDETERMANT_MIN_SWEEP = 15f
        /**
         * Start angle in degrees past which the running chain restarts.
         */
        const val RESETTING_ANGLE = 620
    }


}
