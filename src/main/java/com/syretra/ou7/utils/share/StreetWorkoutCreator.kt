/*
 * Draws a street-workout result onto a background bitmap and saves it as a JPEG for sharing.
 * createShareImage blocks repeat calls with canShareDialog, builds a file name, then calls
 * writeDrawable and saveImage on a new thread and sends saveImage's string to onSuccess on the
 * main thread. writeDrawable paints from top to bottom: a step-count title, the optional photo, a
 * divider at 55% of the height, the training name and date, three icon columns for time, kcal and
 * distance, a second divider, and a two-line footer. Every size is scaled by canvasCoefficient.
 */
package com.syretra.ou7.utils.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import com.syretra.domain.models.Language
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.utils.getLanguageCode
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StreetWorkoutCreator : ShareImageCreator<HistoryCustomTrainingItem>() {

    override fun createShareImage(context: Context, item: HistoryCustomTrainingItem, image: Bitmap?, onSuccess: (String) -> Unit, onFailure: (throwable: Throwable) -> Unit) {
        // A call made while canShareDialog is false returns at once. Only the error branch sets
        // the flag back to true, so a failed attempt can be tried again.
        if (!canShareDialog) return
        canShareDialog = false
        // The file name is built from the localized short name of the item's type.
        Observable.just("OU7 ${context.getString(item.getShortNameByType())}.jpg")
            .subscribeOn(Schedulers.newThread())
            .map {
                // Drawing and saving both run on the new thread chosen by subscribeOn, not on the
                // main thread.
                return@map saveImage(writeDrawable(context, item, image).bitmap, it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess(it)
            }, {
                canShareDialog = true
                onFailure(it)
            })
    }

    override fun writeDrawable(context: Context, item: HistoryCustomTrainingItem, image: Bitmap?): BitmapDrawable {
        val drawable = decodeResource(context, R.drawable.bg_street_workout)
        val canvas = createCanvas(drawable)
        val paddingDp = 60
        // With canvasCoefficient 0.5, padding and forth are 30, itemSize is 22 (22.5 truncated),
        // third is 18 and second is 45.
        val padding = (paddingDp * canvasCoefficient).toInt()
        val forth = (paddingDp * canvasCoefficient).toInt()
        val itemSize = (45 * canvasCoefficient).toInt()
        val third = (36 * canvasCoefficient).toInt()
        val second = (90 * canvasCoefficient).toInt()

        val stepItem = "${context.getString(R.string.steps_count).capitalize()}: ${item.getStep()}"
        val paintTitle = createPaintBold(context, stepItem, Color.WHITE, forth)
        canvas.drawText(stepItem, canvas.width / 2f, canvas.height / 9f, paintTitle)

        // The photo box lies between the side paddings and runs from below the title to padding
        // above the 55% line. At height 1920 and coefficient 1, its bottom is 1056 - 60 = 996.
        val snapTop = padding + paintTitle.descent().toInt() + canvas.height / 10
        val snapRight = canvas.width - padding
        val snapHeight = (canvas.height * 0.55f).toInt() - snapTop - padding
        val snapDest = Rect(padding, snapTop, snapRight, snapTop + snapHeight)

        // The image is resized to exactly the box size before rounding. A null image gives a null
        // snap, so nothing is drawn and the box stays empty.
        val snap = getRoundedCornerBitmap(image?.let { getResizedBitmap(it, snapRight - padding, snapHeight) })
        snap?.let {
            val paintSnap = Paint()
            canvas.drawBitmap(it, null, snapDest, paintSnap)
        }


        val yLine = (canvas.height * 0.55f)
        // translucent white divider
        drawDivider(canvas, padding.toFloat(), yLine, 0x22FFFFFF)

        val textVerticalPadding = itemSize / 2
        val yItem = yLine + padding + textVerticalPadding

        // If the item has no name resource, an empty string is drawn.
        val item1 = item.getTrainingPlusMinNameByType()?.let { context.getString(it) } ?: ""
        val paintItem1 = createPaintMedium(context, item1, Color.WHITE, itemSize, Paint.Align.LEFT)
        canvas.drawText(item1, padding.toFloat(), yItem, paintItem1)


        // endTime holds seconds, so it is multiplied by 1000 to get milliseconds. A null endTime
        // gives 0, the epoch date. The month name uses the app's language code.
        val item3 = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode())).format(Date((item.endTime ?: 0L) * 1000))
        val paintItem2 = createPaintMedium(context, item3, Color.WHITE, itemSize, Paint.Align.RIGHT)
        canvas.drawText(item3, canvas.width - padding.toFloat(), yItem, paintItem2)

        val yIcon = (yItem + padding).toInt()
        val iconTime = decodeResource(context, R.drawable.ic_share_time)
        // The time icon's width sets the square size for all three icons in this row.
        val iconSize = iconTime.width
        val iconSnapTop = yIcon + iconSize
        val iconSnapRight = padding + iconSize
        val srcTime = Rect(padding, yIcon, iconSnapRight, iconSnapTop)

        val paintIcon = Paint()
        canvas.drawBitmap(iconTime, null, srcTime, paintIcon)


        val textBekTitle = context.getString(R.string.time_with_catital)
        val paintBek = createPaintMedium(context, textBekTitle, Color.WHITE, third, Paint.Align.LEFT)
        // The label sits 18 scaled pixels right of the icon. Its baseline is the icon's middle
        // plus half the text size, which roughly centres it on the icon.
        canvas.drawText(textBekTitle, iconSnapRight + 18 * canvasCoefficient, yIcon + iconSize / 2f + third / 2, paintBek)
        // yText is the shared baseline for the large time, kcal and distance values under the icon
        // row.
        val yText = yIcon + iconSize + canvasCoefficient * 48 + second / 2

        val timeHours = item.getTimeHourOfTraining()
        val itemTime = createPaintMedium(context, timeHours, Color.WHITE, second, Paint.Align.LEFT)
        canvas.drawText(timeHours, padding.toFloat(), yText.toFloat(), itemTime)

        // The unit letter depends on the app language, with one fallback for every other language.
        val h = when (App.prefs.language) {
            Language.UZ -> "s"
            Language.EN -> "h"
            else -> "ч"
        }
        val itemTimeH = createPaintMedium(context, h, Color.WHITE, itemSize, Paint.Align.LEFT)
        // Each piece starts where the previous one ends, found with measureText. For hours "1",
        // the "h" begins at padding plus the width of "1".
        val xItem = padding + itemTime.measureText(timeHours)
        canvas.drawText(h, xItem, yText.toFloat(), itemTimeH)

        val xTimeM = xItem + itemTimeH.measureText(h)
        val timeMinutes = item.getTimeMinutesOfTraining()
        val itemTimeM = createPaintMedium(context, timeMinutes, Color.WHITE, second, Paint.Align.LEFT)
        canvas.drawText(timeMinutes, xTimeM, yText.toFloat(), itemTimeM)

        val m = when (App.prefs.language) {
            Language.UZ -> "d"
            Language.EN -> "m"
            else -> "м"
        }
        val paintItemM = createPaintMedium(context, m, Color.WHITE, itemSize, Paint.Align.LEFT)
        val xItemM = xTimeM + itemTimeM.measureText(timeMinutes)
        canvas.drawText(m, xItemM, yText.toFloat(), paintItemM)

        // The columns sit at (width + 2*padding)/3 and 2*width/3. For width 1080 and padding 60,
        // that is 400 and 720.
        val xIcon = (canvas.width + (2 * padding)) / 3f
        val iconKcalLeft = (xIcon + iconSize)
        val srcIconKcalDest = Rect(xIcon.toInt(), yIcon, iconKcalLeft.toInt(), iconSnapTop)
        val iconKcal = decodeResource(context, R.drawable.ic_share_kkal)
        canvas.drawBitmap(iconKcal, null, srcIconKcalDest, paintIcon)

        val kcalTitle = context.getString(R.string.kcal)
        val paintKcalTitle = createPaintMedium(context, kcalTitle, Color.WHITE, third, Paint.Align.LEFT)
        // The title baseline is 7 unscaled pixels above the icon's bottom edge.
        canvas.drawText(kcalTitle, iconKcalLeft + 18 * canvasCoefficient, yIcon + iconSize - 7f, paintKcalTitle)

        val kcal = item.getKcalInt().toString()
        val paintKcal = createPaintMedium(context, kcal, Color.WHITE, second, Paint.Align.LEFT)
        canvas.drawText(kcal, xIcon, yText.toFloat(), paintKcal)


        val xIconDistance = (2 * canvas.width) / 3f
        val iconDistanceRight = (xIconDistance + iconSize)
        val iconDistanceDest = Rect(xIconDistance.toInt(), yIcon, iconDistanceRight.toInt(), iconSnapTop)
        val iconDistance = decodeResource(context, R.drawable.ic_share_kkal)
        canvas.drawBitmap(iconDistance, null, iconDistanceDest, paintIcon)

        val iconDistanceTitle = context.getString(R.string.distances_type_name)
        val paintDistance = createPaintMedium(context, iconDistanceTitle, Color.WHITE, third, Paint.Align.LEFT)
        canvas.drawText(iconDistanceTitle, iconDistanceRight + 18 * canvasCoefficient, (yIcon + iconSize - 7).toFloat(), paintDistance)
        val distance = "${item.getDistanceInKM()} ${context.getString(R.string.km)?.toLowerCase()}"
        val paintDistanceValue = createPaintMedium(context, distance, Color.WHITE, second, Paint.Align.LEFT)
        canvas.drawText(distance, xIconDistance, yText.toFloat(), paintDistanceValue)

        // The second divider goes one padding below the lowest point of the distance value.
        val yDivider = yText + paintDistanceValue.descent() + padding
        drawDivider(canvas, padding.toFloat(), yDivider, 0x22FFFFFF)
        val textCreated = context.getString(R.string.created_with_support_by)
        // The footer string must contain a line break, or splitC[1] throws an
        // IndexOutOfBoundsException.
        val splitC = textCreated.split("\n")
        val paintPoweredBy = createPaintMedium(context, context.getString(R.string.created_with_support_by), Color.WHITE, third, Paint.Align.LEFT)

        // The footer position is fixed in scaled pixels and does not depend on yDivider.
        val xSplit = 250 * canvasCoefficient
        val ySplit = (1660f * canvasCoefficient)
        canvas.drawText(splitC[0], xSplit, ySplit, paintPoweredBy)
        canvas.drawText(splitC[1], xSplit, ySplit + third, paintPoweredBy)

        // Returns the same bitmap that was passed to createCanvas, wrapped in a BitmapDrawable.
        return BitmapDrawable(context.resources, drawable)
    }
}
