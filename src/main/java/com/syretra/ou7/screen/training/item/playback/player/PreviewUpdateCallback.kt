/*
 * Shows a loaded preview bitmap on the fragment's preview view, on the UI thread.
 */
package com.syretra.ou7.screen.training.item.playback.player

import android.graphics.Bitmap
import android.view.View
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class PreviewUpdateCallback(private val pause: TrainingPlayerFragmentPause, private val bitmap: Ref.ObjectRef<Bitmap?>) : Lambda<Unit>(1), (TrainingPlayerFragmentPause) -> Unit {
    override fun invoke(it: TrainingPlayerFragmentPause) {
        // With a null bitmap the preview's image and visibility stay as they were; the argument
        // passed to invoke is unused, and the constructor's fragment is used instead.
        bitmap.element?.let { element ->
            pause.preview?.setImageBitmap(element)
            pause.preview?.visibility = View.VISIBLE
        }
    }
}
