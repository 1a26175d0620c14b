/*
 * Draws wrapped text at a canvas offset and returns the height it took, so callers can stack text
 * blocks.
 */
package com.syretra.ou7.extension

import android.graphics.Canvas
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint

fun Canvas.drawMultilineText(
    text: CharSequence,
    textPaint: TextPaint,
    width: Int,
    x: Float,
    y: Float,
    start: Int = 0,
    end: Int = text.length,
    alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
    textDir: TextDirectionHeuristic = TextDirectionHeuristics.LTR,
    spacingMult: Float = 1.0f,
    spacingAdd: Float = 0.0f,
    hyphenationFrequency: Int = 0,
    justificationMode: Int = 0
): Int {
    // setLineSpacing takes the additive amount first and the multiplier second.
    val staticLayout = StaticLayout.Builder
        .obtain(text, start, end, textPaint, width)
        .setAlignment(alignment)
        .setTextDirection(textDir)
        .setLineSpacing(spacingAdd, spacingMult)
        .build()

    // Save and restore keep the translation local, so the layout draws from its own origin at (x,
    // y) without shifting later drawing.
    save()
    translate(x, y)

    staticLayout.draw(this)

    restore()
    // Total pixel height of all wrapped lines. For example, the next block can start at y plus
    // this value.
    return staticLayout.height
}
