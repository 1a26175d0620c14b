/*
 * Provides shared drawing and saving helpers for subclasses that render an item of type T into a
 * shareable bitmap. Subclasses implement writeDrawable and createShareImage and build on these
 * helpers. createCanvas must run before createPaintBoldResizable, because it sets
 * canvasCoefficient, which starts at zero and scales that helper's padding. The image helpers
 * decode resources into mutable ARGB_8888 copies, resize them and mask them to rounded or circular
 * shapes. saveImage writes the finished bitmap as a JPEG into the public Pictures collection and
 * returns its location, and checkPermission decides whether saving can go ahead.
 */
package com.syretra.ou7.utils.share

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextPaint

import androidx.core.content.ContextCompat

import com.syretra.ou7.base.App

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Date
import java.util.Objects

abstract class ShareImageCreator<T> {
    /**
     * Zero until createCanvas runs; a 540px-wide bitmap gives 0.5, so sizes designed for a 1080px
     * layout are multiplied by it.
     */
    var canvasCoefficient: Float = 0f

    abstract fun writeDrawable(context: Context, item: T, image: Bitmap?): BitmapDrawable

    /**
     * From Android Q on, saveImage writes through MediaStore without needing a storage permission,
     * so onSuccess runs at once; below Q, askPermission runs only when WRITE_EXTERNAL_STORAGE is
     * not yet granted.
     */
    fun checkPermission(ctx: Context, askPermission: (String) -> Unit, onSuccess: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            onSuccess()
        } else {
            if (ContextCompat.checkSelfPermission(
                    ctx,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                onSuccess()
            }
        }
    }

    /**
     * Besides wrapping the bitmap, this updates the shared canvasCoefficient, so later helpers
     * follow the width of the most recently created canvas.
     */
    protected fun createCanvas(bm: Bitmap): Canvas {
        return Canvas(bm).apply {
            // Scale factor relative to a 1080px-wide layout
            canvasCoefficient = this.width / 1080f
        }
    }

    /**
     * Both branches copy the decoded bitmap into a mutable ARGB_8888 bitmap so a Canvas can draw
     * on it; below P, inSampleSize 2 halves width and height, which cuts memory to a quarter.
     */
    protected fun decodeResource(context: Context, resId: Int): Bitmap {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            BitmapFactory.decodeResource(context.resources, resId).run {
                this.copy(Bitmap.Config.ARGB_8888, true)
            }
        } else {
            val opt = BitmapFactory.Options().apply {
                this.inSampleSize = 2
            }
            BitmapFactory.decodeResource(context.resources, resId, opt).run {
                this.copy(Bitmap.Config.ARGB_8888, true)
            }
        }
    }

    /**
     * The typeface is loaded from assets on every call; the text bounds measured into the
     * temporary Rect are not returned, so the result carries only fill style, color, centered
     * alignment and size.
     */
    protected fun createPaintHeavy(context: Context, text: String, color: Int, size: Int): Paint {
        val typeface = Typeface.createFromAsset(context.assets, "gilroy_heavy.ttf")
        return Paint().apply {
            this.style = Paint.Style.FILL
            this.color = color
            this.typeface = typeface
            this.textAlign = Paint.Align.CENTER
            this.textSize = size.toFloat()
            Rect().apply {
                getTextBounds(text, 0, text.length, this)
            }
        }
    }

    /**
     * Returns a TextPaint rather than a Paint, for text layout code that requires one; padding is
     * 200px at 1080 width, e.g. 100 on a 540px canvas.
     */
    fun createPaintBoldResizable(context: Context, text: String, color: Int, size: Int): TextPaint {
        val padding = (200 * canvasCoefficient).toInt()
        val typeface = Typeface.createFromAsset(context.assets, "gilroy_bold.ttf")
        return TextPaint().apply {
            this.style = Paint.Style.FILL
            this.color = color
            this.typeface = typeface
            this.textAlign = Paint.Align.CENTER
            this.textSize = size.toFloat()
            Rect().apply {
                this.left = padding
                getTextBounds(text, 0, text.length, this)
            }
        }
    }

    /**
     * Same setup as createPaintHeavy with the bold face, except that alignment defaults to CENTER
     * and can be overridden.
     */
    fun createPaintBold(
        context: Context,
        text: String,
        color: Int,
        size: Int,
        align: Paint.Align = Paint.Align.CENTER
    ): Paint {
        val typeface = Typeface.createFromAsset(context.assets, "gilroy_bold.ttf")
        return Paint().apply {
            this.style = Paint.Style.FILL
            this.color = color
            this.typeface = typeface
            this.textAlign = align
            this.textSize = size.toFloat()
            Rect().apply {
                getTextBounds(text, 0, text.length, this)
            }
        }
    }

    /**
     * Uses the semi-bold face, and the caller must always choose the alignment.
     */
    protected fun createPaintMedium(
        context: Context,
        text: String,
        color: Int,
        size: Int,
        align: Paint.Align
    ): Paint {
        val typeface = Typeface.createFromAsset(context.assets, "gilroy_semi_bold.ttf")
        return Paint().apply {
            this.style = Paint.Style.FILL
            this.color = color
            this.typeface = typeface
            this.textAlign = align
            this.textSize = size.toFloat()
            Rect().apply {
                getTextBounds(text, 0, text.length, this)
            }
        }
    }

    /**
     * Draws a 7px line inset by margine on both sides; with margine 50 on a 1080px canvas, it
     * spans x 50 to 1030.
     */
    protected fun drawDivider(
        canvas: Canvas,
        margine: Float,
        startY: Float,
        color: Int
    ) {
        Paint().apply {
            this.style = Paint.Style.STROKE
            this.strokeWidth = 7f
            this.color = color
            canvas.drawLine(margine, startY, canvas.width - margine, startY, this)
        }
    }

    /**
     * Draws a 7px line straight down from startY, ending at startY plus height.
     */
    protected fun drawVerticalDivider(
        canvas: Canvas,
        startX: Float,
        startY: Float,
        height: Float,
        color: Int
    ) {
        Paint().apply {
            this.style = Paint.Style.STROKE
            this.strokeWidth = 7f
            this.color = color
            canvas.drawLine(startX, startY, startX, startY + height, this)
        }
    }

    /**
     * Draws a filled circle with diameter strokeWidth in the start color as a rounded left cap. A
     * gradient stroke then runs from the circle's centre to the right margin. The gradient spans
     * margine to width minus margine with CLAMP, so its start color matches the cap.
     */
    protected fun drawGradientLine(
        canvas: Canvas,
        margine: Float,
        startY: Float,
        strokeWidth: Float
    ) {
        val startColor = 0xFF0080FF.toInt()
        Paint().apply {
            this.style = Paint.Style.FILL_AND_STROKE
            this.color = startColor
            // With strokeWidth 20 and margine 40, the centre is at x 50 with radius 10, so the
            // cap's left edge touches the margin.
            val radius = strokeWidth / 2
            val x = margine + radius
            canvas.drawCircle(x, startY, radius, this)

            Paint().apply {
                this.shader = LinearGradient(
                    margine,
                    startY,
                    canvas.width - margine,
                    startY,
                    startColor,
                    0xFF00DB59.toInt(),
                    Shader.TileMode.CLAMP
                )
                this.style = Paint.Style.STROKE
                this.strokeWidth = strokeWidth
                canvas.drawLine(x, startY, canvas.width - margine, startY, this)
            }
        }
    }

    /**
     * Scale factors are target over source size, so 500 to 250 gives 0.5; the input bitmap is
     * recycled, and callers must not touch it afterwards.
     */
    protected fun getResizedBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        val scaleWidth = newWidth.toFloat() / width.toFloat()
        val scaleHeight = newHeight.toFloat() / height.toFloat()

        val matrix = Matrix().apply {
            this.postScale(
                scaleWidth.toFloat(),
                scaleHeight.toFloat()
            )
        }

        val resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false)
        bm.recycle()
        return resizedBitmap
    }


    /**
     * Null input gives null. An opaque rounded rectangle is painted on a transparent bitmap, then
     * the source is drawn with SRC_IN, keeping its pixels only inside the shape; roundPxNew is the
     * corner radius in pixels.
     */
    protected fun getRoundedCornerBitmap(bitmap: Bitmap?, roundPxNew: Float = 70f): Bitmap? {
        if (bitmap == null) {
            return null
        }
        val output =
            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)

        paint.isAntiAlias = true
        // Clearing to fully transparent keeps the areas outside the mask empty, so they hold no
        // pixels after SRC_IN.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawRoundRect(rectF, roundPxNew, roundPxNew, paint)
        // SRC_IN keeps source pixels only where the mask already has alpha, so the mask's color
        // does not show in the output.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    /**
     * The output is a width-by-width square, and the source is copied from its top square region,
     * so a bitmap taller than it is wide loses its lower part.
     */
    protected fun getCircleBitmap(bitmap: Bitmap?, roundPxNew: Float = 70f): Bitmap? {
        if (bitmap == null) {
            return null
        }
        val output =
            Bitmap.createBitmap(bitmap.width, bitmap.width, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.width)

        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawCircle(
            output.width / 2f,
            output.height / 2f,
            output.width / 2f,
            paint
        )
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    @Throws(IOException::class)
    protected fun saveImage(bitmap: Bitmap, name: String): String {
        // Appending the current time in milliseconds gives each save its own display name.
        val newName = "${name}_${Date().time}"
        val path: String
        val tmpStream : OutputStream?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // On Q and above, a Pictures entry is inserted through MediaStore and the image is
            // written to its content URI; the returned path is that URI's string.
            val contentResolver =
                App.context.contentResolver

            val contentValues = ContentValues().apply {
                this.put(MediaStore.MediaColumns.DISPLAY_NAME, newName)
                this.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                this.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }

            val tmpUri =
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

            path = tmpUri?.toString() ?: ""
            // requireNonNull throws NullPointerException when insert returned null, so a failed
            // insert surfaces as an exception before any write.
            tmpStream = Objects.requireNonNull(tmpUri)?.run { contentResolver.openOutputStream(this) }

        } else {
            val imagesDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .toString()

            // Below Q, the file goes into the public Pictures directory under the given name, and
            // its absolute path is returned.
            val image = File(imagesDir, name)
            path = image.path

            tmpStream = FileOutputStream(image)
        }

        // Quality 100 is the JPEG maximum; compress reports failure as false, which becomes an
        // IOException once the stream is closed.
        val written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, tmpStream)

        Objects.requireNonNull(tmpStream)?.close()
        if (!written) throw IOException("Image could not be written")
        return path
    }

    abstract fun createShareImage(
        context: Context,
        item: T,
        image: Bitmap?,
        onSuccess: (resultPath: String) -> Unit,
        onFailure: (Throwable) -> Unit
    )
}
