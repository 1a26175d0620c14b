/*
 * Shows a borderless, cancelable dialog with a caller-supplied target text and closes it when the
 * continue button is pressed. Set targetText before the dialog view is created, because
 * onCreateView copies it into the TextView only once.
 */
package com.syretra.ou7.screen.training.custom.done

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.syretra.ou7.R

class CustomDoneDialog :

    DialogFragment() {

    private var continueButton: Button? = null
    private var target: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME removes the default dialog frame, so the inflated layout and the dimmed
        // window background are all that show.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme)
    }

    var targetText: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = layoutInflater.inflate(R.layout.dialog_custom_training_done, null, false)
        // Alpha 100 out of 255 gives a partly transparent black scrim behind the layout.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.argb(100, 0, 0, 0)))
        isCancelable = true
        continueButton = rootView.findViewById(R.id.continue_button)
        target = rootView.findViewById(R.id.target)
        // Changes to targetText after this point do not reach the shown text.
        target?.text = targetText
        continueButton?.setOnClickListener {
            dismiss()
        }

        return rootView
    }
}
