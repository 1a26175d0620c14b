/*
 * Renders a training-result card onto a background image, then saves it on a worker thread and
 * hands the string returned by saveImage to the caller on the main thread. createShareImage sets
 * the shared canShareDialog flag, then runs writeDrawable and saveImage inside an Rx chain.
 * writeDrawable draws the photo, the completion line, the wrapped training name, three stat
 * columns, the date, a two-line label and the frame overlay. Every size and position is scaled by
 * canvasCoefficient.
 */
package com.syretra.ou7.utils.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable

import com.syretra.ou7.R
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.utils.getLanguageCode

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VideoTrainingCreator(private val sex: Int) : ShareImageCreator<TrainingItem>() {
  /**
   * Wraps words greedily: each word is added with a trailing space, and a new piece starts when
   * the current piece plus the next word would pass 28 characters. For "Full body power workout
   * for beginners", "Full body power workout for" reaches 27 and stays together, but adding
   * "beginners" would make 37. The result is ["Full body power workout for", "beginners "]. Only
   * pieces that were followed by a break are trimmed.
   */
  private fun splitTitleIntoPieces(word: String?): ArrayList<String> {
    val wordsList = (word?: "").split(" ")
    var currIndex = 0
    val titlePieces = ArrayList<String>()


    for ((index, name) in wordsList.withIndex()) {
      // A slot is created only right after currIndex advances. A single word longer than 28
      // characters is never cut; it fills its own piece.
      if (titlePieces.size == currIndex)
        titlePieces.add(currIndex, "")

      titlePieces[currIndex] += name + " "

      if (index < wordsList.size - 1) {
        if ((titlePieces[currIndex] + wordsList[index + 1]).length > 28) {
          titlePieces[currIndex] = titlePieces[currIndex].trim()
          currIndex += 1
        }
      }
    }

    return titlePieces
  }

  override fun createShareImage(
    context: Context,
    item: TrainingItem,
    image: Bitmap?,
    onSuccess: (String) -> Unit,
    onFailure: (Throwable) -> Unit,
  ) {
    // Stops a second share from starting while one is running; the flag is set back when it ends.
    if (!canShareDialog)
      return

    canShareDialog = false

    // The file name comes from levelTitle. Drawing and saving both run inside map on a new thread,
    // so a throw from either one reaches the error callback.
    Observable.just("OU7 ${item.levelTitle}.jpg")
      .subscribeOn(Schedulers.newThread())
      .map { fileName ->
        val drawable = writeDrawable(context, item, image)
        val imageBitmap = drawable.bitmap
        saveImage(imageBitmap, fileName)
      }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        // The flag is restored on both paths, so a failed render does not block later shares.
        canShareDialog = true
        onSuccess(it)
      }, {
        onFailure(it)
        canShareDialog = true
      })
  }

  @Suppress("NestedBlockDepth")
  override fun writeDrawable(context: Context, item: TrainingItem, image: Bitmap?): BitmapDrawable {
    val bitmap = decodeResource(context, R.drawable.bg_video_training)

    val canvas = createCanvas(bitmap)

    // Comes to 132 × coefficient. Each side column is centred midway between this offset and its
    // divider. With a coefficient of 1, time sits at (w/3 + 132)/2 and level at (5w/3 − 132)/2,
    // which is the midpoint of 2w/3 and w − 132.
    val dividerOffset = ((121 + 11) * canvasCoefficient).toInt()

    val roboto150Size = (76 * canvasCoefficient).toInt()
    val roboto125Size = (42 * canvasCoefficient).toInt()
    val roboto145Size = (36 * canvasCoefficient).toInt()
    val roboto120Size = (24 * canvasCoefficient).toInt()

    // This is the top square, with a side equal to the canvas width. Both the photo and the final
    // frame overlay are drawn into it.
    val backgroundRect = Rect(0, 0, canvas.width, canvas.width)

    val temp = image?.let { getResizedBitmap(it, canvas.width, canvas.width) }

    temp?.let {
      canvas.drawBitmap(it, null, backgroundRect, Paint())
    }

    // A sex value of 0 picks the first string; any other value picks the other.
    val loneName = if (sex == 0) {
      context.getString(R.string.i_completed_the_training)
    } else {
      context.getString(R.string.i_completed_the_training_woman)
    }

    val titleLone = createPaintBold(context, loneName, 0xFFA4FF00.toInt(), roboto145Size)

    canvas.drawText(
      loneName,
      canvas.width / 2f,
      canvas.width + 80f * canvasCoefficient,
      titleLone
    )

    val titleParts =
      splitTitleIntoPieces(item.name)

    // Baseline = width + 80c + (index+1) × titleSize + 30c on the first line or 10c on later ones.
    // With c = 1, the lines sit at w+186 and w+242, so later lines are 56 apart.
    titleParts.forEachIndexed { index, title ->
      val titlePart = createPaintBold(context, title, Color.WHITE, roboto150Size)
      canvas.drawText(
        title,
        canvas.width / 2f,
        canvas.width +
                80f * canvasCoefficient +
                (index + 1) * roboto150Size +
                (if (index == 0) 30 else 10) * canvasCoefficient,
        titlePart
      )
    }

    //Time
    val guidelinesHorizontal = canvas.height * 3 / 4f + (30f * 2) * canvasCoefficient

    // Keeps the first word and the first three letters of the second word, so "25 minutes" becomes
    // "25 min.". A null time gives "". A value with fewer than two words, or a second word shorter
    // than three letters, throws.
    val time = item.time?.let {
      it.split(" ")[0] +
              " " +
              it.split(" ")[1].substring(0, 3) +
              "."
    } ?: ""

    val timeText = createPaintBold(context, time, Color.WHITE, roboto125Size)
    // The row midline is 3/4 of the height plus 60c. Values sit 55c above it, shifted down by the
    // text size + 2, and labels sit 55c below it, shifted up by the label size + 2.
    canvas.drawText(
      time,
      (canvas.width / 3f + dividerOffset) / 2f,
      guidelinesHorizontal - (55f * canvasCoefficient) + roboto125Size + 2,
      timeText
    )

    val timeDescription = context.getString(R.string.time)
    val timePaint = createPaintBold(
      context,
      timeDescription,
      0xFF909196.toInt(),
      roboto120Size
    )
    canvas.drawText(
      timeDescription,
      (canvas.width / 3f + dividerOffset) / 2f,
      guidelinesHorizontal + (55f * canvasCoefficient) - (roboto120Size + 2),
      timePaint
    )

    // The divider's x is width/3, and its y arguments start it 60c above the row midline. The call
    // at 188 mirrors this at 2·width/3.
    drawVerticalDivider(
      canvas,
      canvas.width / 3f,
      guidelinesHorizontal - (30f * 2 * canvasCoefficient),
      60f * 2 * canvasCoefficient,
      0xFF4C4E57u.toInt()
    )

    //Activity
    val activity = createPaintBold(context, item.activity.toString(), Color.WHITE, roboto125Size)
    canvas.drawText(
      item.activity.toString(),
      canvas.width / 2f,
      guidelinesHorizontal - (55f * canvasCoefficient) + roboto125Size + 2,
      activity
    )

    val activityDescription = context.getString(R.string.activity)
    val activityDescriptionPaint =
      createPaintBold(context, activityDescription, 0xFF909196.toInt(), roboto120Size)
    canvas.drawText(
      activityDescription,
      canvas.width / 2f,
      guidelinesHorizontal + (55f * canvasCoefficient) - (roboto120Size + 2),
      activityDescriptionPaint
    )
    drawVerticalDivider(
      canvas,
      2 * canvas.width / 3f,
      guidelinesHorizontal - (30f * 2 * canvasCoefficient),
      60f * 2 * canvasCoefficient,
      0xFF4C4E57u.toInt(),
    )

    //Level
    val levelText = createPaintBold(context, item.levelText.toString(), Color.WHITE, roboto125Size)
    canvas.drawText(
      item.levelText.toString(),
      (5 * canvas.width / 3f - dividerOffset) / 2f,
      guidelinesHorizontal - (55f * canvasCoefficient) + roboto125Size + 2,
      levelText
    )

    val levelDescription = context.getString(R.string.level)
    val levelDescriptionPaint =
      createPaintBold(context, levelDescription, 0xFF909196.toInt(), roboto120Size)
    canvas.drawText(
      levelDescription,
      (5 * canvas.width / 3f - dividerOffset) / 2f,
      guidelinesHorizontal + (55f * canvasCoefficient) - (roboto120Size + 2),
      levelDescriptionPaint
    )

    // Uses the current time, with month names in the language from getLanguageCode.
    val date = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode())).format(Date())

    val datePaint =
      createPaintMedium(context, date, 0xFFFFCF13.toInt(), roboto120Size, Paint.Align.CENTER)
    canvas.drawText(
      date,
      canvas.width / 2f,
      7 * canvas.height / 8f,
      datePaint
    )

    val createdWithLabelLines = context.getString(R.string.created_with_support_by)
      .split("\n")

    val createdWithLabelPaint =
      createPaintMedium(context, context.getString(R.string.created_with_support_by), Color.WHITE, roboto120Size, Paint.Align.LEFT)
    canvas.drawText(
      createdWithLabelLines[0],
      504f * canvasCoefficient,
      canvas.height - (112f + 3f) * canvasCoefficient - roboto120Size,
      createdWithLabelPaint
    )
    // This line sits one text size below the first, and both start at x = 504c.
    canvas.drawText(
      createdWithLabelLines[1],
      504f * canvasCoefficient,
      canvas.height - (112f + 3f) * canvasCoefficient,
      createdWithLabelPaint
    )

    // The frame is drawn last so that it covers the photo in the top square.
    canvas.drawBitmap(
      decodeResource(context, R.drawable.frame_video_training),
      null,
      backgroundRect,
      Paint()
    )
    // Wraps the same bitmap the canvas drew into; createShareImage reads it back through .bitmap.
    return BitmapDrawable(context.resources, bitmap)
  }
}
