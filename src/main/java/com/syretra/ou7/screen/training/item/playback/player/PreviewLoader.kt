/*
 * Loads the preview image from a URL inside an Anko async block, away from the UI thread. It
 * decodes the stream into a bitmap and always posts PreviewUpdateCallback back to the UI thread,
 * with a null bitmap when loading failed.
 */
package com.syretra.ou7.screen.training.item.playback.player

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class PreviewLoader(private val pause: TrainingPlayerFragmentPause, private val image: String) : Lambda<Unit>(1), (AnkoAsyncContext<TrainingPlayerFragmentPause>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<TrainingPlayerFragmentPause>) {
        // A holder object carries the result from the worker block to the UI callback.
        val bitmap = Ref.ObjectRef<Bitmap?>().apply {
            element = null
        }
        // Opening the connection sits outside the try, so a malformed URL or a failed cast throws
        // before any UI callback is posted.
        val urlConnection = URL(image).openConnection() as HttpURLConnection
        try {
            // When decoding returns null, reading its width throws, the catch handles it, and the
            // bitmap stays null.
            val decodedBitmap = BitmapFactory.decodeStream(urlConnection.inputStream)
            // Scaling to the decoded width and height keeps the image at its original size.
            bitmap.element = Bitmap.createScaledBitmap(decodedBitmap, decodedBitmap.width, decodedBitmap.height, false)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            urlConnection.disconnect()
            // Posted from finally, so the UI callback runs on success and on a caught failure
            // alike.
            context.uiThread(PreviewUpdateCallback(pause, bitmap))
        }
    }
}
