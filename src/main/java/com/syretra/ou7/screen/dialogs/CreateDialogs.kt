/*
 * Builds styled AlertDialogs in four forms: one button, two buttons with an optional positive
 * action, two buttons with optional actions, and two buttons with click listeners. A further
 * helper pulls an error message out of an HTTP error body. Each form sets the message and buttons,
 * shows the dialog, and only then restyles it, because the buttons and the message view are looked
 * up on the shown dialog. Styling is shared: Gilroy regular font, black text, transparent button
 * backgrounds, no all-caps. The first two forms use 20 sp buttons with a 22 sp message, and the
 * others use 16 and 18. Every dialog is cancelable, and dismissing it by back press runs no
 * callback.
 */
package com.syretra.ou7.screen.dialogs

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.models.ErrorResponseData

/**
 * Parses errorJson as ErrorResponseData and shows error.message. A missing error or message yields
 * an empty message. Any exception, from malformed JSON or a null Gson result, falls back to
 * showing the raw text.
 */
fun httpErrorDialog(context: Context, errorJson: String, positiveButtonText: String) {

    var message: String = ""

    try {
        message = Gson().fromJson(errorJson, ErrorResponseData::class.java).error?.message ?: ""
    } catch (e:Exception) {
        message = errorJson

    }

    alertDialog(context, message = message, positiveButtonText = positiveButtonText, buttonAction = null)

}

/**
 * Shorthand for the one-button form with no callback.
 */
fun alertDialog(context: Context,
                message: String,
                positiveButtonText: String) {
     alertDialog(context = context, message = message, positiveButtonText = positiveButtonText, buttonAction = null)
}

fun alertDialog(context: Context,
                message: String,
                positiveButtonText: String,
                buttonAction: (() -> Unit)?) {

    val builder = AlertDialog.Builder(context, R.style.ThemeOverlay_MaterialComponents_Dialog_Alert)

    builder.setMessage(message)
    builder.setCancelable(true)
    // Here buttonAction runs before cancel, unlike the two-button forms, which cancel first.
    builder.setPositiveButton(positiveButtonText) { dialog, _ ->
        buttonAction?.invoke()
        dialog.cancel()
    }

    // Loaded once and shared by the title, buttons and message.
    val fontTextView = ResourcesCompat.getFont( context,R.font.gilroy_regular)

    val alert = builder.create()
    // Must come before getButton and findViewById, because the dialog's views are created when it
    // is first shown and these lookups return null before then.
    alert?.show()
    // Looked up by an app id; if the dialog layout lacks it, the result is null and the safe call
    // skips the styling.
    val t = alert?.findViewById<TextView>(R.id.titleText)
    t?.typeface = fontTextView

    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setBackgroundColor(Color.TRANSPARENT)
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(Color.BLACK)
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextSize(20f)
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.isAllCaps = false
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTypeface(fontTextView)

    // The framework's message TextView inside the AlertDialog layout.
    val messageView:TextView? = alert.findViewById(android.R.id.message)
    messageView?.setTextColor(Color.BLACK)
    messageView?.typeface = fontTextView
    messageView?.textSize = 22f

}

/**
 * The positive button cancels and then runs positiveButtonAction; the negative button only
 * cancels.
 */
fun alertDialog(context: Context,
                message: String,
                positiveButtonText: String,
                negativeButtonText: String,
                positiveButtonAction: (() -> Unit)?) {

    val builder = AlertDialog.Builder(context, R.style.ThemeOverlay_MaterialComponents_Dialog_Alert)

    builder.setMessage(message)
    builder.setCancelable(true)
    builder.setPositiveButton(positiveButtonText) { dialog, _ ->
        dialog.cancel()
        positiveButtonAction?.invoke() }
    builder.setNegativeButton(negativeButtonText) { dialog, _ ->
        dialog.cancel() }
    val fontTextView = ResourcesCompat.getFont( context,R.font.gilroy_regular)
    val alert = builder.create()
    alert?.show()

    val t = alert?.findViewById<TextView>(R.id.titleText)
    t?.typeface = fontTextView

    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setBackgroundColor(Color.TRANSPARENT)
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(Color.BLACK)
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextSize(20f)
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.isAllCaps = false
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTypeface(fontTextView)

    alert?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setBackgroundColor(Color.TRANSPARENT)
    alert?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(Color.BLACK)
    alert?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextSize(20f)
    alert?.getButton(AlertDialog.BUTTON_NEGATIVE)?.isAllCaps = false
    alert?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTypeface(fontTextView)


    val messageView:TextView? = alert.findViewById(android.R.id.message)
    messageView?.setTextColor(Color.BLACK)
    messageView?.typeface = fontTextView
    messageView?.textSize = 22f

}

/**
 * Both buttons cancel first and then run their own optional action. This form and the listener
 * form use the smaller 16 sp button text and 18 sp message.
 */
fun alertDialog(context: Context,
                message: String,
                positiveButtonText: String,
                negativButtonText: String,
                positiveButtonAction: (() -> Unit)?,
                negativButtonAction: (()-> Unit)?) {

    val builder = AlertDialog.Builder(context, R.style.ThemeOverlay_MaterialComponents_Dialog_Alert)

    builder.setMessage(message)
    builder.setCancelable(true)
    builder.setPositiveButton(positiveButtonText) { dialog, _ ->
        dialog.cancel()
        positiveButtonAction?.invoke()
    }
    builder.setNegativeButton(negativButtonText) { dialog, _ ->
        dialog.cancel()
        negativButtonAction?.invoke()
    }

    val fontTextView = ResourcesCompat.getFont( context,R.font.gilroy_regular)
    val alert = builder.create()
    alert?.show()

    val t = alert?.findViewById<TextView>(R.id.titleText)
    t?.typeface = fontTextView

    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setBackgroundColor(Color.TRANSPARENT)
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(Color.BLACK)
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextSize(16f)
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.isAllCaps = false
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTypeface(fontTextView)

    alert?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setBackgroundColor(Color.TRANSPARENT)
    alert?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor( Color.BLACK)
    alert?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextSize(16f)
    alert?.getButton(AlertDialog.BUTTON_NEGATIVE)?.isAllCaps = false
    alert?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTypeface(fontTextView)

    val messageView:TextView? = alert.findViewById(android.R.id.message)
    messageView?.setTextColor(Color.BLACK)
    messageView?.typeface = fontTextView
    messageView?.textSize = 18f

}

/**
 * Wraps the supplied listeners: the dialog is cancelled first, then the listener receives the same
 * dialog and the which value, BUTTON_POSITIVE or BUTTON_NEGATIVE. cancelListener may be null, in
 * which case the negative button only cancels.
 */
fun alertDialog(context: Context,
                message: String,
                positiveButtonText: String,
                negativButtonText: String,
                okListener: DialogInterface.OnClickListener,
                cancelListener: DialogInterface.OnClickListener?) {

    val builder = AlertDialog.Builder(context, R.style.ThemeOverlay_MaterialComponents_Dialog_Alert)

    builder.setMessage(message)
    builder.setCancelable(true)
    builder.setPositiveButton(positiveButtonText) { dialog, x ->
        dialog.cancel()
        okListener.onClick(dialog,x)
    }
    builder.setNegativeButton(negativButtonText) { dialog, x ->
        dialog.cancel()
        if (cancelListener != null) {
            cancelListener.onClick(dialog, x)
        }
    }

    val fontTextView = ResourcesCompat.getFont( context,R.font.gilroy_regular)
    val alert = builder.create()
    alert?.show()

    val t = alert?.findViewById<TextView>(R.id.titleText)
    t?.typeface = fontTextView

    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setBackgroundColor(Color.TRANSPARENT)
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor( Color.BLACK)
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextSize(16f)
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.isAllCaps = false
    alert?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTypeface(fontTextView)

    alert?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setBackgroundColor(Color.TRANSPARENT)
    alert?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor( Color.BLACK)
    alert?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextSize(16f)
    alert?.getButton(AlertDialog.BUTTON_NEGATIVE)?.isAllCaps = false
    alert?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTypeface(fontTextView)

    val messageView:TextView? = alert.findViewById(android.R.id.message)
    messageView?.setTextColor(Color.BLACK)
    messageView?.typeface = fontTextView
    messageView?.textSize = 18f

}
