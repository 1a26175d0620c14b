/*
 * Animates a TextView's text size between two values over 500 ms, writing each frame's value
 * through the view's text size setter.
 */
package com.syretra.ou7.screen.utils

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView

fun animateTextFontSize(view:TextView, currentTextSize:Float, newTextSize:Float){
    val customFontAnimator = ValueAnimator.ofFloat(currentTextSize, newTextSize).setDuration(500)
    customFontAnimator.addUpdateListener { animation ->
        val animatedValue = animation.animatedValue as Float
        view.textSize = animatedValue
    }
    val animatorSet = AnimatorSet()
    // The AnimatorSet applies its interpolator to its child animator, so the size change eases in
    // and out.
    animatorSet.interpolator = AccelerateDecelerateInterpolator()
    animatorSet.play(customFontAnimator)
    animatorSet.start()
}
