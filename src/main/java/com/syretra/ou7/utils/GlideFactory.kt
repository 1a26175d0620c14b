/*
 * Loads images with Glide into ImageViews, with optional resizing and placeholders, and into
 * Bitmaps in three ways: blocking, through a future, or through a callback. Two more helpers
 * capture a view as a bitmap and convert dp to pixels. The ImageView loaders use dipToPx for their
 * width handling.
 */
package com.syretra.ou7.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.syretra.domain.device.isDeviceUpToDate
import com.syretra.ou7.R

import java.util.concurrent.ExecutionException

fun addImageToView(
    image: Any?,
    view: ImageView,
    width: Int? = null,
    context: Context? = null
) {
    // Clears the previous image so it is not shown while the new one loads.
    view.setImageDrawable(null)
    // When a width is given and the context is an Activity, the value itself is ignored and the
    // full real display width, system bars included, is used. Otherwise the width is read as dp,
    // so 100 dp at density 3.0 gives 300 px.
    val widthPixels = if (width != null && view.context is Activity) {
        val metrics = DisplayMetrics()
        (view.context as Activity).windowManager.defaultDisplay.getRealMetrics(metrics)
        metrics.widthPixels.toFloat()
    } else {
        width?.let { view.context.dipToPx(it).toFloat() }
    }
    if (widthPixels != null) {
        // A context passed in sets the request lifecycle in place of the view's own.
        Glide.with(context ?: view.context)
            .load(image)
            .transition(DrawableTransitionOptions.withCrossFade())
            .error(R.drawable.ic_logo_bg_white_rectangle)
            .apply(
                RequestOptions()
                    .override(widthPixels.toInt(), 0)
            )
            .into(view)
    } else {
        Glide.with(context ?: view.context)
            .load(image)
            .transition(DrawableTransitionOptions.withCrossFade())
            .error(R.drawable.ic_logo_bg_white_rectangle)
            .into(view)
    }
}

fun addImageToView(
    image: Any?,
    view: ImageView,
    placeholder: Int,
    context: Context? = null,
    width: Int? = null
) {
    view.setImageDrawable(null)
    val widthPixels = if (width != null && view.context is Activity) {
        val metrics = DisplayMetrics()
        (view.context as Activity).windowManager.defaultDisplay.getRealMetrics(metrics)
        metrics.widthPixels.toFloat()
    } else {
        width?.let { view.context.dipToPx(it).toFloat() }
    }
    if (widthPixels != null) {
        Glide.with(context ?: view.context)
            .load(image)
            .transition(DrawableTransitionOptions.withCrossFade())
            .placeholder(placeholder)
            .error(placeholder)
            .apply(
                RequestOptions()
                    .override(widthPixels.toInt(), 0)
            )
            .into(view)
    } else {
        Glide.with(context ?: view.context)
            .load(image)
            .placeholder(placeholder)
            .transition(DrawableTransitionOptions.withCrossFade())
            .error(placeholder)
            .into(view)
    }
    // This runs right after into(), so it starts whatever drawable the view holds at that moment,
    // such as an animated placeholder.
    if (isDeviceUpToDate()) {
        (view.drawable as? AnimatedVectorDrawable)?.start()
    }
}

fun addImageToView(
    image: Any?,
    view: ImageView,
    placeholder: Int = R.drawable.ic_logo_bg_white_rectangle,
    apply: Int,
    width: Int? = null
) {
    view.setImageDrawable(null)
    val widthPixels = if (width != null && view.context is Activity) {
        val metrics = DisplayMetrics()
        (view.context as Activity).windowManager.defaultDisplay.getRealMetrics(metrics)
        metrics.widthPixels.toFloat()
    } else {
        width?.let { view.context.dipToPx(it).toFloat() }
    }
    if (widthPixels != null) {
        Glide.with(view.context)
            .load(image)
            .placeholder(placeholder)
            .transition(DrawableTransitionOptions.withCrossFade())
            .error(placeholder)
            .apply(RequestOptions.overrideOf(apply))
            .into(view)
    } else {
        Glide.with(view.context)
            .load(image)
            .placeholder(placeholder)
            .transition(DrawableTransitionOptions.withCrossFade())
            .error(placeholder)
            .apply(RequestOptions.overrideOf(apply))
            .into(view)
    }
}

fun addImageToView(
    image: String?,
    view: ImageView,
    onSuccess: (Drawable) -> Unit,
    onFailed: () -> Unit
) {
    Glide.with(view.context)
        .load(image)
        .transition(DrawableTransitionOptions.withCrossFade())
        .addListener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                onFailed()
                // Returning true tells Glide the event is handled, so it puts neither the image
                // nor an error drawable into the view; onSuccess must show the drawable itself.
                return true
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                onSuccess(resource)
                return true
            }

        })
        .into(view)
}

fun getBitmapFormFile(
    context: Context,
    filePath: String?,
    width: Int,
    height: Int
): Bitmap? {
    // get() blocks until the load ends. Glide rejects it on the main thread. A load that fails,
    // such as an empty path, surfaces as ExecutionException and gives null.
    return try {
        Glide.with(context).asBitmap().load(filePath).into(width, height).get()
    } catch (e: ExecutionException) {
        null
    }
}

@Throws(InterruptedException::class, ExecutionException::class)
fun getBitmapFormFile(
    context: Context,
    filePath: String?,
    placeholder: Int
): Bitmap {
    // submit() with no size loads the original dimensions, and get() blocks the calling thread; a
    // failed load throws ExecutionException, as declared.
    return Glide.with(context)
        .asBitmap()
        .placeholder(placeholder)
        .error(placeholder)
        .load(filePath).submit().get()
}

fun getBitmapFormFile(
    context: Context,
    filePath: Uri?,
    onSuccess: (bitmap: Bitmap) -> Unit
) {
    Glide.with(context)
        .asBitmap()
        .load(filePath).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                onSuccess(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {

            }
        })
}

fun getBitmapFormFile(
    context: Context,
    path: String?,
    onSuccess: (bitmap: Bitmap) -> Unit
) {
    // Kotlin picks this or the Uri variant by the static type of the path argument, so a bare null
    // literal is ambiguous and needs a cast.
    Glide.with(context)
        .asBitmap()
        .load(path)
        .into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                onSuccess(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {

            }
        })
}


fun takeScreenshot(view: View): Bitmap {
    // The view must already be laid out, because a zero width or height makes createBitmap throw.
    // ARGB_8888 uses 4 bytes per pixel, about 8.3 MB for 1080 by 1920.
    val screenshot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(screenshot)
    view.draw(canvas)
    return screenshot
}

fun Context.dipToPx(dip: Int): Int {
    val r = this.resources
    val px = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dip.toFloat(),
        r.displayMetrics
    )
    // toInt truncates, so 10 dp at density 2.625 gives 26.25 and becomes 26.
    return px.toInt()
}
