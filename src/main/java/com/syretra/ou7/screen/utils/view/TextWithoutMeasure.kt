/*
 * Custom view that draws one line of text along its bottom edge and places itself horizontally
 * inside its parent according to a gravity. Attributes come from the TextNew styleable, and the
 * paint is filled on attach and by the setters. onMeasure sizes the width to the text plus
 * padding, onLayout records the left edge, and onDraw sets the view's x to match the gravity
 * before drawing.
 */
package com.syretra.ou7.screen.utils.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.syretra.ou7.R
import kotlin.math.max
import kotlin.math.min

class TextWithoutMeasure : View {

    private var offset = 0f
    /**
     * Left edge in parent coordinates from the last layout, used as the x position for LEFT
     * gravity.
     */
    private var offsetStart = 0f
    private var textSize = 16 * resources.displayMetrics.density
    private var text = ""
    private var textColor = Color.WHITE
    private var textGravity = TextGravity.CENTRE
    private val paintLine = Paint()
    private val paintText = TextPaint(Paint.ANTI_ALIAS_FLAG)
    val bounds = Rect()
    private var fontFamilyX: Typeface? = null


    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TextNew)

        // Attribute indices in R.styleable.TextNew: 0 font, 1 text color, 2 gravity, 3 text size, 4 text
        typedArray.apply {
            textSize = getDimensionPixelSize(3, textSize.toInt()).toFloat()
            getString(4)?.let { text = it }
            val color = getColor(1, Color.WHITE)
            if (color != -1) textColor = color

            val fontFamily = getResourceId(0, -1)
            // The attribute string must match a constant name exactly, or valueOf throws; when the
            // attribute is absent, CENTRE is used.
            textGravity = TextGravity.valueOf(getString(2) ?: "CENTRE")

            if (fontFamily != -1) fontFamilyX = ResourcesCompat.getFont(context!!, fontFamily)

            recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        paintLine.apply {
            // Transparent, so the line drawn in onDraw leaves no visible mark.
            color = Color.TRANSPARENT
        }

        // The paint is set up on attach; the setters below update it too.
        paintText.apply {
            color = textColor
            typeface = fontFamilyX
            textSize = this@TextWithoutMeasure.textSize
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Recomputed on each measure so a size set through setTextSize is picked up: for example,
        // 40 px text gives 30 px of padding.
        offset = 0.75f * textSize

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val width = if (widthMode == MeasureSpec.EXACTLY) {
            widthSize
        } else if (widthMode == MeasureSpec.AT_MOST) {
            max(100, widthSize)
        } else {
            100
        }

        // Height falls back to 100 px unless given exactly; with AT_MOST it is capped, so
        // wrap_content in a 400 px parent gives 100.
        val height = if (heightMode == MeasureSpec.EXACTLY) {
            heightSize
        } else if (heightMode == MeasureSpec.AT_MOST) {
            min(100, heightSize)
        } else {
            100
        }

        // Width always follows the measured text, not the computed width
        val measureText = paintText.measureText(text)
        // Example: text measuring 200 px at a 40 px text size gives a width of 230.
        val w = measureText.toInt() + offset.toInt()

        setMeasuredDimension(w, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        this.offsetStart = left.toFloat()
        super.onLayout(false, left, top, right, bottom)
    }


    override fun onDraw(canvas: Canvas) {
        val measureText = paintText.measureText(text)

        // Setting x moves the whole view by adjusting its translation, not the text inside it.
        // With LEFT the view stays at its laid-out position; RIGHT and CENTRE place the text in
        // the parent's width.
        x = when (textGravity) {
            TextGravity.LEFT ->  offsetStart
            // Example: in a 1080 px parent, a 200 px text gets an x of 880 for RIGHT and 440 for
            // CENTRE; the cast needs the parent to be a View.
            TextGravity.RIGHT -> (parent as View).width - measureText
            TextGravity.CENTRE ->  ((parent as View).width - measureText)/2f
        }

        canvas.drawLine(offsetStart, canvas.height.toFloat(), canvas.width.toFloat(), canvas.height -1f, paintLine)
        // Text starts at the view's left edge with its baseline two pixels above the bottom; the
        // gravity is carried by the view's x, not by this position.
        canvas.drawText(text,
            0f, canvas.height.toFloat() - 2, paintText)
    }

    public fun setText(text:String){
        this.text = text
        // Only redraws; the measured width catches up on the next measure pass, which this call
        // does not request.
        invalidate()
    }

    public fun setTextColor(textColor: Int){
        this.textColor = textColor
        paintText.color = textColor
        invalidate()
    }
    public fun setTextSize(textSize: Int){
        this.textSize = textSize.toFloat()
        paintText.textSize = this.textSize
        invalidate()
    }

    public fun setFontFamily(fontFamily: Typeface?){
        fontFamilyX = fontFamily
        paintText.typeface = fontFamily
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    }

}
