/*
 * Renders a share image for a finished step-tracking workout and saves it as a JPEG, handing the
 * saved result back as a string. createShareImage is the entry point: it locks the inherited
 * canShareDialog flag, runs writeDrawable on a new thread, passes the bitmap to saveImage, and
 * reports the result on the Android main thread. writeDrawable draws onto the track-workout
 * background from top to bottom. The order is: date, steps caption and count, the colored circle
 * frame with its gradient line, a divider and the workout type name, then a row of time, kcal and
 * distance columns, and finally a two-line footer.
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

class TrackWorkoutCreator : ShareImageCreator<HistoryCustomTrainingItem>() {

    override fun createShareImage(
        context: Context,
        item: HistoryCustomTrainingItem,
        image: Bitmap?,
        onSuccess: (String) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        // A second request is ignored while the flag is false. Only the error branch below sets it
        // back to true.
        if (!canShareDialog) return
        canShareDialog = false
        // The file name has the form "OU7 <short type name>.jpg". It reaches saveImage as the
        // mapped value it.
        val imageTitle = "OU7 ${context.getString(item.getShortNameByType())}.jpg"
        Observable.just(imageTitle)
            .subscribeOn(Schedulers.newThread())
            .map {
                val drawable = writeDrawable(context, item, image)
                return@map saveImage(drawable.bitmap, it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess.invoke(it)
            }, {
                // The flag is re-enabled before onFailure runs. This lets a failed render or save
                // be retried.
                canShareDialog = true
                onFailure.invoke(it)
            })
    }

    override fun writeDrawable(
        context: Context,
        item: HistoryCustomTrainingItem,
        image: Bitmap?
    ): BitmapDrawable {

        // Text sizes below are scaled by canvasCoefficient. frameMatrix and the fixed offsets such
        // as 640, 800, 320 and 115 are raw pixels and are not scaled.
        var bg = decodeResource(context, R.drawable.bg_track_workout)

        var canvas = createCanvas(bg)

        val secondsTextSize = (51 * canvasCoefficient).toInt()
        val typeTextSize = (72 * canvasCoefficient).toInt()
        val stepsTextSize = (300 * canvasCoefficient).toInt()
        val dividerType = (45 * canvasCoefficient).toInt()
        val textSize = (36 * canvasCoefficient).toInt()
        val numberTextSize = (90 * canvasCoefficient).toInt()
        // This is the left and right margin in pixels, reused as a spacing unit for vertical
        // offsets.
        val frameMatrix = 160

        val dateFormat = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))
        // endTime is in seconds and is converted to milliseconds. A null endTime gives 0, which is
        // formatted as the epoch date.
        val date = Date((item.endTime ?: 0) * 1000)
        val finishDate = dateFormat.format(date)

        val dateText = createPaintBold(context, finishDate, Color.WHITE, secondsTextSize)
        canvas.drawText(finishDate, canvas.width / 2f, canvas.height / 9f, dateText)

        val startImageCircle = dateText.descent().toInt() + canvas.height / 10 + frameMatrix
        // This uses integer arithmetic. For a canvas width of 1080, 693 * 920 / 960 truncates to
        // 664.
        val heightImageCircle = 693 * (canvas.width - frameMatrix) / 960

        //text steps
        val textSteps = context.getString(R.string.steps_count).capitalize()
        // The paint gets the steps caption's size and color. The step count below gets its own
        // larger paint.
        val stepsText = createPaintBold(context, finishDate, Color.WHITE, typeTextSize)
        canvas.drawText(
            textSteps,
            canvas.width / 2f,
            canvas.height / 9f + 640,
            stepsText
        )

        val textStepCounts = item.getStep().toString()
        val stepCountsText = createPaintBold(context, finishDate, Color.WHITE, stepsTextSize)
        canvas.drawText(
            textStepCounts,
            canvas.width / 2f,
            canvas.height / 9f + 640 + 800,
            stepCountsText
        )

        //image circle
        val frame = decodeResource(context, item.getImageCircleShareColorType())
        // The frame is drawn into a square whose side is half the bitmap width. The square sits
        // flush against the right margin.
        val radius = frame.width / 2
        val circleStartY = (canvas.height / 9f + 640 + 800 + 320).toInt()
        val circleFrame = Rect(
            canvas.width - frameMatrix - radius,
            circleStartY,
            canvas.width - frameMatrix,
            circleStartY + radius
        )
        canvas.drawBitmap(frame, null, circleFrame, Paint())
        // The line starts at the left margin and runs at the vertical middle of the frame square.
        drawGradientLine(
            canvas,
            frameMatrix.toFloat(),
            circleStartY + radius / 2f,
            60f
        )
        // Drawing the frame again paints it over the part of the gradient line that crosses it.
        canvas.drawBitmap(frame, null, circleFrame, Paint())

        // For a width of 1080 this is startImageCircle + 664 + 160.
        val dividerSeconds = startImageCircle + heightImageCircle +
                frameMatrix.toFloat()
        drawDivider(canvas, frameMatrix.toFloat(), dividerSeconds, 0x22FFFFFF)

        // A type with no name resource draws an empty string.
        val typeText = item.getTrainingPlusMinNameByType()?.let { context.getString(it) } ?: ""
        val paintType = createPaintMedium(
            context,
            typeText,
            Color.WHITE,
            dividerType,
            Paint.Align.CENTER
        )
        // This is the baseline of the type name, 1.7 × 160 = 272 pixels below the first divider.
        val kcalTextY = dividerSeconds + frameMatrix * 1.7f
        canvas.drawText(
            typeText,
            canvas.width / 2f,
            kcalTextY,
            paintType
        )

        // This is three quarters down the canvas plus the margin. For a height of 1920 it is 160 +
        // 1440 = 1600.
        val dividerSpeed = frameMatrix + canvas.height * 6 / 8f
        drawDivider(canvas, frameMatrix.toFloat(), dividerSpeed, 0x22FFFFFF)

        //time
        val sideTextPadding = (kcalTextY + frameMatrix * 1.5).toInt()
        val timeIcon = decodeResource(context, R.drawable.ic_share_time)
        val imageWidth = timeIcon.width
        // Each of the three icons gets a square box whose side is the time icon's width.
        val sideTextY = sideTextPadding + imageWidth
        // baseline of the captions next to the icons
        val iconTextY = sideTextPadding + imageWidth.toFloat() - 7

        canvas.drawBitmap(
            timeIcon,
            null,
            Rect(
                frameMatrix,
                sideTextPadding,
                frameMatrix + imageWidth,
                sideTextY
            ),
            Paint()
        )
        val timeText = context.getString(R.string.time_with_catital)
        val textTime = createPaintMedium(context, timeText, Color.WHITE, textSize, Paint.Align.LEFT)
        // The caption starts half a margin (80 px) to the right of the icon.
        canvas.drawText(
            timeText,
            1.5f * frameMatrix + imageWidth,
            iconTextY,
            textTime
        )

        val hoursText = item.getTimeHourOfTraining()
        val minutesText = item.getTimeMinutesOfTraining()

        val textHour =
            createPaintMedium(context, hoursText, Color.WHITE, numberTextSize, Paint.Align.LEFT)
        // Hours, unit letter, minutes and unit letter share one baseline one margin above the
        // lower divider. Each piece starts at the x where measureText says the previous one ends.
        canvas.drawText(
            hoursText,
            frameMatrix.toFloat(),
            dividerSpeed - frameMatrix,
            textHour
        )

        // The unit letter depends on the app language: English, Uzbek, or the Cyrillic letter for
        // every other language.
        val hour = when (App.prefs.language) {
            Language.EN -> "h"
            Language.UZ -> "s"
            else -> "ч"
        }
        // The unit letters use the smaller dividerType size, so they appear smaller than the
        // 90-scaled numbers.
        val textHr =
            createPaintMedium(context, hour, Color.WHITE, dividerType, Paint.Align.LEFT)
        canvas.drawText(
            hour,
            frameMatrix + textHour.measureText(hoursText),
            dividerSpeed - frameMatrix,
            textHr
        )
        val textMin =
            createPaintMedium(context, minutesText, Color.WHITE, numberTextSize, Paint.Align.LEFT)
        canvas.drawText(
            minutesText,
            frameMatrix + textHour.measureText(hoursText) + textHr.measureText(hour),
            dividerSpeed - frameMatrix,
            textMin
        )
        val minutes = when (App.prefs.language) {
            Language.EN -> "m"
            Language.UZ -> "d"
            else -> "м"
        }
        canvas.drawText(
            minutes,
            frameMatrix + textHour.measureText(hoursText) + textHr.measureText(hour) + textMin.measureText(
                minutesText
            ),
            dividerSpeed - frameMatrix,
            createPaintMedium(context, minutes, Color.WHITE, dividerType, Paint.Align.LEFT)
        )

        //kcal
        val kcalX = (canvas.width + 3 * frameMatrix).toFloat() / 3
        val xEn = kcalX + imageWidth
        canvas.drawBitmap(
            decodeResource(context, R.drawable.ic_share_kkal),
            null,
            Rect(kcalX.toInt(), sideTextPadding, xEn.toInt(), sideTextY),
            Paint()
        )
        val textKcals = context.getString(R.string.kcal)
        val textKcal1 =
            createPaintMedium(context, textKcals, Color.WHITE, textSize, Paint.Align.LEFT)
        // The caption sits 80 px to the right of the icon box, matching the time caption spacing.
        canvas.drawText(textKcals, xEn + 0.5f * frameMatrix, iconTextY, textKcal1)
        val textKcal2 = item.getKcalInt().toString()
        canvas.drawText(
            textKcal2,
            kcalX,
            dividerSpeed - frameMatrix,
            createPaintMedium(context, textKcal2, Color.WHITE, numberTextSize, Paint.Align.LEFT)
        )

        //distances
        val kmX = canvas.width * 2f / 3f
        val xEn2 = kmX + imageWidth
        canvas.drawBitmap(
            decodeResource(context, R.drawable.ic_share_km),
            null,
            Rect(kmX.toInt(), sideTextPadding, xEn2.toInt(), sideTextY),
            Paint()
        )

        val textDistances = context.getString(R.string.distances_type_name)
        val textDistances2 =
            createPaintMedium(context, textDistances, Color.WHITE, textSize, Paint.Align.LEFT)
        canvas.drawText(textDistances, xEn2 + 0.5f * frameMatrix, iconTextY, textDistances2)
        // The value is the distance followed by the lower-cased kilometre unit string.
        val distances = "${item.getDistanceInKM()} ${context.getString(R.string.km)?.toLowerCase()}"
        canvas.drawText(
            distances,
            kmX,
            dividerSpeed - frameMatrix,
            createPaintMedium(context, distances, Color.WHITE, numberTextSize, Paint.Align.LEFT)
        )

        // The footer string must contain a line break. Without one, texts[1] throws, and
        // createShareImage reports the error through onFailure.
        val texts = context.getString(R.string.created_with_support_by).split("\n")
        val aboutText = context.getString(R.string.created_with_support_by)
        // The paint is built from the whole unsplit string and is shared by both footer lines.
        val textGood =
            createPaintMedium(context, aboutText, Color.WHITE, textSize, Paint.Align.LEFT)
        canvas.drawText(texts[0], 250 * canvasCoefficient, 1660 * canvasCoefficient, textGood)
        // The second line's x and y start are scaled, but its 115-pixel gap below the first line
        // is not.
        canvas.drawText(
            texts[1],
            250 * canvasCoefficient,
            1660 * canvasCoefficient + 115,
            textGood
        )
        // The returned drawable wraps the decoded background bitmap. createShareImage passes its
        // bitmap on to saveImage.
        return BitmapDrawable(context.resources, bg)
    }
}
