/*
 * Shows a frameless, cancelable error dialog whose text and icon depend on internetError, with
 * retry and cancel buttons. Each button reports to a NutritionErrorListener and then dismisses. An
 * unset listener is looked up from the parent fragment, then the activity. The flag is written to
 * saved state and read back in onCreate, so a recreated dialog shows the same kind of error.
 */
package com.syretra.ou7.screen.nutrition.create.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.syretra.ou7.R

open class NutritionErrorDialog : DialogFragment() {

    var internetError = false
    var listener: NutritionErrorListener? = null

    private var target: TextView? = null
    private var imgClose: Button? = null
    private var repeatButton: Button? = null
    private var imageType: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The current field value is the default, so a missing key keeps whatever was set
            // before.
            internetError = savedInstanceState.getBoolean(KEY_INTERNET_ERROR, internetError)
        }
        if (listener == null) {
            // Resolving in onCreate lets a recreated dialog, whose field starts null, find its
            // host again.
            listener = (parentFragment as? NutritionErrorListener) ?: (activity as? NutritionErrorListener)
        }
        setStyle(STYLE_NO_FRAME, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var view: View? = null
        view = layoutInflater.inflate(R.layout.dialog_nutrition_error, null)
        // Black at alpha 100 of 255 dims the screen behind the dialog.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.argb(100, 0, 0, 0)))
        isCancelable = true

        repeatButton = view.findViewById<View>(R.id.repeat_button) as? Button
        repeatButton?.setOnClickListener {
            // With no listener the button only dismisses.
            listener?.onRetryCreation()
            dismiss()
        }
        imgClose = view.findViewById(R.id.cancel)
        imgClose?.setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
        target = view.findViewById(R.id.target)
        imageType = view.findViewById(R.id.img_logo)
        if (internetError) {
            target?.text = getString(R.string.internet_needed)
            imageType?.setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_wifi) })
        }else{
            target?.text = getString(R.string.nutrition_create_error)
            imageType?.setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_nutrition_error) })
        }
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_INTERNET_ERROR, internetError)
    }

    private companion object {
        const val KEY_INTERNET_ERROR = "internet_error"
    }

}
