/*
 * Builds a shareable marathon result picture and saves it as a JPEG. createShareImage checks the
 * shared canShareDialog flag and then moves to a new thread. There it calls writeDrawable to draw
 * an avatar, prize image, title, marathon name and score onto a background resource. It then
 * passes the bitmap to saveImage and delivers the String that saveImage returns to onSuccess on
 * the main thread. Every position is a base number multiplied by canvasCoefficient.
 */
package com.syretra.ou7.utils.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import com.syretra.ou7.R
import com.syretra.ou7.extension.drawMultilineText
import com.syretra.ou7.models.challenge.MarathonUserPrize
import com.syretra.ou7.utils.getBitmapFormFile
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MarathonBeFitCreator: ShareImageCreator<MarathonUserPrize>() {

    override fun createShareImage(
        context: Context,
        item: MarathonUserPrize,
        image: Bitmap?,
        onSuccess: (String) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        // The flag blocks a second share from starting while one is already in progress.
        if(canShareDialog) {
            canShareDialog = false

            // A null marathonName becomes the text "null" in this Kotlin template, giving "OU7
            // null.jpg".
            Observable.just("OU7 ${item.marathonName}.jpg")
                .subscribeOn(Schedulers.newThread())
                .map { fileName ->
                    val bitmap = writeDrawable(context, item, image).bitmap
                    // Drawing and saving both run on the new thread, so only the resulting String
                    // reaches the main thread.
                    saveImage(bitmap, fileName)
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess(it)
                }, {
                    // On error the flag is set back to true so that the user can try again.
                    canShareDialog = true
                    onFailure(it)
                })
        }
    }

    override fun writeDrawable(context: Context, item: MarathonUserPrize, image: Bitmap?): BitmapDrawable {
        // The background bitmap is also the bitmap returned at the end, since the canvas draws
        // straight into it.
        val bitmap = decodeResource(context, R.drawable.bg_marathon_befit)
        val canvas = createCanvas(bitmap)

        // height is the avatar diameter. With a coefficient of 2 it is 310 px, placed 392 px from
        // the top and centred at canvas.width / 2.
        var height = 155* canvasCoefficient
        var topMargin = 196*canvasCoefficient
        var security = 20.toFloat()* canvasCoefficient
        var signature = 50* canvasCoefficient
        var textSize = 70* canvasCoefficient
        var horizontalMarge = 200* canvasCoefficient

        //Avatar
        if (item.userAvatar != null) {
            val imageRect = Rect(
                canvas.width / 2 - (height / 2).toInt(),
                topMargin.toInt(),
                canvas.width / 2 + (height / 2).toInt(),
                height.toInt() + topMargin.toInt()
            )
            // The avatar is loaded at height × height and cropped to a circle of radius height /
            // 2. If it fails to load, nothing is drawn.
            getBitmapFormFile(context, item.userAvatar ?: "", height.toInt(), height.toInt())?.let { icon ->
                val avatar = getCircleBitmap(icon, height/2);
                val paint = Paint()
                if (avatar != null)
                    canvas.drawBitmap(avatar, null, imageRect, paint)
            }
        } else {
            val drawCircle = RectF(
                (canvas.width - height) / 2,
                topMargin.toFloat(),
                (canvas.width - height) / 2 + height,
                topMargin.toFloat() + height
            )

            // Placeholder circle with the user's initial
            val paintCircle = Paint()
            paintCircle.color = Color.parseColor("#ff363636")
            paintCircle.style = Paint.Style.FILL
            canvas.drawOval(drawCircle, paintCircle)

            // A null initial draws empty text inside the grey circle.
            val userInitial = item.userInitial?.toUpperCase() ?: ""
            val paintInitial =
                createPaintMedium(context, userInitial, Color.WHITE, textSize.toInt(), Paint.Align.CENTER)
            // The baseline sits two thirds of the way down the circle. With height 155 and
            // topMargin 196 that is about 299, which puts the letter near the vertical centre.
            canvas.drawText(
                userInitial,
                canvas.width/2f,
                topMargin + height /3 * 2,
                paintInitial
            )
        }

        // The resource must contain a line break, or strings[1] throws an
        // IndexOutOfBoundsException.
        val strings = context.getString(R.string.created_with_support_by).split("\n")
        val paintBefit = createPaintMedium(context, "", Color.WHITE, security.toInt(), Paint.Align.LEFT)
        canvas.drawText(strings[0], horizontalMarge, canvasCoefficient*1700f, paintBefit)
        canvas.drawText(strings[1], horizontalMarge, canvasCoefficient*1700f + security, paintBefit)


        // User Prize image
        var title = "";
        var imageSize = 0
        var topImage = 0
        var leftImage = 0
        var prizeImage = ""

        // A null isWinner takes the participant branch.
        if (item.isWinner == true) {
            title = context.getString(R.string.winner)
            // For a winner the width is the canvas width minus horizontalMarge, and leftImage =
            // margin / 2 centres the image. A participant keeps leftImage at 0 with an almost
            // full-width image.
            imageSize = (canvas.width - horizontalMarge).toInt()
            leftImage = (canvas.width - imageSize)/2
            prizeImage = item.reward?.prizeImage ?:""
            topImage = 650
        } else {
            title = context.getString(R.string.participant)
            imageSize = (canvas.width - canvasCoefficient).toInt()
            prizeImage = item.shareImg ?:""
            topImage = 500
        }
        // An image that cannot be loaded, such as an empty path, is left out.
        val icon = getBitmapFormFile(context, prizeImage, imageSize, imageSize)
        val paint = Paint()
        // The rect's height comes from the loaded icon, not from imageSize. topImage is scaled
        // here, so the branches store unscaled values.
        if (icon != null) canvas.drawBitmap(
            icon,
            null,
            Rect(leftImage,(topImage*canvasCoefficient).toInt(), imageSize + leftImage, (topImage*canvasCoefficient).toInt() + icon.height),
            paint
        )

        val paintTakePart = createPaintBold(context, title, Color.WHITE, signature.toInt())
        canvas.drawText(
            title,
            canvas.width/2f,
            canvasCoefficient*460,
            paintTakePart
        )

        // Name
        val challengeName = item.marathonName?.toUpperCase() ?: ""
        val paintNameMarathon = createPaintBoldResizable(context,  challengeName, Color.WHITE, signature.toInt())
        // drawMultilineText wraps the name within canvas width minus 100 × coefficient and returns
        // the bottom y. The score line is placed from that value.
        val bottomTitle = canvas.drawMultilineText(
            challengeName,
            paintNameMarathon,
            (canvas.width -100*canvasCoefficient).toInt(),
            canvas.width/ 2f,
            480*canvasCoefficient
        )

        // A rewardType of 1 shows the finishing position. Any other value shows points.
        var points = if (item.rewardType == 1) {
            "${item.position} ${context.getString(R.string.place)}"
        } else {
            "${item.points} ${context.getString(R.string.balov)}"
        }
        val paintCoins = createPaintBold(context, points, Color.parseColor("#ffc800"), signature.toInt())
        canvas.drawText(
            points,
            canvas.width/2f - 2,
            bottomTitle + canvasCoefficient*525,
            paintCoins
        )

        return BitmapDrawable(context.resources, bitmap)
    }

}
