/*
 * Renders the share card for one achievement on a background thread and saves it, then reports the
 * result on the main thread. createShareImage is guarded by the shared canShareDialog flag.
 * writeDrawable paints the card onto a 1080×1920 bitmap in this order: background, square picture,
 * upper-case name, description under it, and footer. The bitmap goes to saveImage with a file name
 * built from the achievement, and its String result reaches onSuccess.
 */
package com.syretra.ou7.utils.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.text.Layout
import com.syretra.ou7.R
import com.syretra.ou7.extension.drawMultilineText
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.utils.getBitmapFormFile
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Share card of one achievement: its picture, name and description on a dark background.
 */
class AchievementCreator : ShareImageCreator<UserProfileAchievement>() {

    override fun createShareImage(
        context: Context,
        item: UserProfileAchievement,
        image: Bitmap?,
        onSuccess: (String) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        // One share at a time; the flag comes back on failure (or when the share dialog opens).
        if (!canShareDialog) return
        // The flag is cleared before the work starts, so a second tap during rendering is ignored.
        // Only the error path here sets it back; on success that is left to whoever opens the
        // share dialog.
        canShareDialog = false
        // With a null name the id is used instead, e.g. "OU7 42.jpg".
        Observable.just("OU7 ${item.name ?: item.id}.jpg")
            .subscribeOn(Schedulers.newThread())
            .map { saveImage(writeDrawable(context, item, image).bitmap, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess(it)
            }, {
                // The flag is set back before onFailure runs, so the failure handler may start a
                // new share.
                canShareDialog = true
                onFailure(it)
            })
    }

    override fun writeDrawable(context: Context, item: UserProfileAchievement, image: Bitmap?): BitmapDrawable {
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = createCanvas(bitmap)
        canvas.drawColor(Color.parseColor("#ff1c1c1c"))
        // Sizes are written for a 1080-wide card and scaled by canvasCoefficient. With a
        // coefficient of 1 and a 1080-wide canvas, the padding is 100, the title is 70, the text
        // is 45 and the picture square is 880 (1080 − 2×100).
        val padding = (100 * canvasCoefficient).toInt()
        val titleSize = (70 * canvasCoefficient).toInt()
        val textSize = (45 * canvasCoefficient).toInt()

        // The achievement picture, a centred square; the given image wins over the downloaded one.
        val size = canvas.width - 2 * padding
        val top = (300 * canvasCoefficient).toInt()
        val picture = image ?: item.image?.let { getBitmapFormFile(context, it, size, size) }
        // The bitmap is loaded at exactly the square's size. With neither a given image nor a
        // stored one, the area stays background.
        picture?.let {
            canvas.drawBitmap(it, null, Rect(padding, top, padding + size, top + size), Paint())
        }

        val name = item.name?.toUpperCase() ?: ""
        val paintName = createPaintBoldResizable(context, name, Color.WHITE, titleSize).apply { textAlign = Paint.Align.LEFT }
        // The name starts one padding below the picture. Its return value is added to the
        // description's y below, so a longer name pushes the description down.
        val bottomName = canvas.drawMultilineText(
            name, paintName, canvas.width - 2 * padding, padding.toFloat(), top + size + padding.toFloat(),
            alignment = Layout.Alignment.ALIGN_CENTER
        )

        val description = item.description ?: ""
        val paintDescription = createPaintBoldResizable(context, description, Color.LTGRAY, textSize).apply { textAlign = Paint.Align.LEFT }
        // The description starts at top + size + padding + the name's return value + half a
        // padding, so it follows the name with a smaller gap.
        canvas.drawMultilineText(
            description, paintDescription, canvas.width - 2 * padding, padding.toFloat(),
            top + size + padding + bottomName + padding / 2f, alignment = Layout.Alignment.ALIGN_CENTER
        )

        // Two-line footer, as on the other share cards.
        val footer = context.getString(R.string.created_with_support_by).split("\n")
        // Footer lines are centred on the canvas, the first at 1760 scaled, and each later line
        // one text size lower.
        val paintFooter = createPaintMedium(context, "", Color.WHITE, (36 * canvasCoefficient).toInt(), Paint.Align.CENTER)
        footer.forEachIndexed { index, line ->
            canvas.drawText(line, canvas.width / 2f, 1760 * canvasCoefficient + index * paintFooter.textSize, paintFooter)
        }
        return BitmapDrawable(context.resources, bitmap)
    }
}
