/*
 * Custom view that draws a single line of text centred in its bounds, set up from the TextNew
 * styleable attributes or from the setters. On attach it copies colour, font and size into the
 * paint and writes its width and height straight into its layout params. setText keeps the width
 * in step after that.
 */
package com.syretra.ou7.screen.utils.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.syretra.ou7.R
import kotlin.math.abs

class TextNew : View {

    private var offset = 0f
    /**
     * Default of 16 dp, converted to pixels with the screen density.
     */
    private var textSize = 16 * resources.displayMetrics.density
    private var text = ""
    private var textColor = Color.WHITE
    private val paintText = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TextNew)

        // Attribute indices in R.styleable.TextNew: 0 font, 1 text color, 3 text size, 4 text
        typedArray.apply {
            textSize = getDimensionPixelSize(3, textSize.toInt()).toFloat()
            getString(4)?.let { text = it }
            val color = getColor(1, Color.WHITE)
            // -1 is the int value of Color.WHITE, which is also the default, so skipping it leaves
            // the colour unchanged.
            if (color != -1) textColor = color
            val fontFamily = getResourceId(0, -1)
            if (fontFamily != -1) fontFamilyX = ResourcesCompat.getFont(context!!, fontFamily)
            recycle()
        }
    }

    /**
     * This null is set before any secondary constructor body runs, so it does not overwrite the
     * font read from attributes.
     */
    private var fontFamilyX: Typeface? = null
    private var addedHeight = 0

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Horizontal padding of three quarters of the text size: for example, 48 px text adds 36
        // px to the measured text width.
        offset = 0.75f * textSize
        // The paint is configured here and kept in step by the setters.
        paintText.apply {
            color = textColor
            typeface = fontFamilyX
            textSize = this@TextNew.textSize
        }
        layoutParams.apply {
            width = paintText.measureText(text).toInt() + offset.toInt()
            val bounds = Rect()
            paintText.getTextBounds(text, 0, text.length, bounds)
            // Only fixed heights are adjusted, because MATCH_PARENT and WRAP_CONTENT are negative.
            // The previous addition is subtracted first, so attaching again adds the text height
            // only once.
            if (height >= 0) {
                height += abs(bounds.height()) - addedHeight
                addedHeight = abs(bounds.height())
            }
        }
        requestLayout()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    }

    override fun onDraw(canvas: Canvas) {
        val measureText = paintText.measureText(text)
        // The y value is the baseline, so the text sits just above the vertical centre.
        canvas.drawText(text, (canvas.width - measureText) /2f, canvas.height/2f, paintText)
    }

    public fun setText(text:String){
        this.text = text
        if (isAttachedToWindow) {
            layoutParams?.let { it.width = paintText.measureText(text).toInt() + offset.toInt() }
            requestLayout()
        }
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

}
