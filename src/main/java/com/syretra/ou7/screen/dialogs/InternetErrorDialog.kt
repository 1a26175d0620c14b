/*
 * Shows a cancelable error dialog with an optional repeat button, and keeps at most one instance
 * on screen through the companion's `dialog` record. `displayInternetErrorDialog` creates,
 * configures and shows a dialog only when no instance is recorded; otherwise it returns the
 * recorded one. Every dismissal clears that record. The repeat button calls the `RetryListener`
 * and then dismisses, while the close icon only dismisses. `needButton` and `listener` can be set
 * before the view exists. Their setters change the button only once it has been inflated, and
 * `onCreateView` applies the stored `needButton` when it builds the view.
 */
package com.syretra.ou7.screen.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.syretra.ou7.R

class InternetErrorDialog : DialogFragment() {

    private var imgClose: ImageView? = null
    private var repeatButton: Button? = null

    /**
     * Before `onCreateView` runs, `repeatButton` is null, so only the field is stored and the view
     * picks it up later. `INVISIBLE` hides the button but keeps its space in the layout.
     */
    var needButton: Boolean = true
        set(value) {
            if (value)
                repeatButton?.visibility = View.VISIBLE
            else
                repeatButton?.visibility = View.INVISIBLE

            field = value
        }

    /**
     * A new listener makes the button visible even when `needButton` is false. Because
     * `displayInternetErrorDialog` sets `listener` before `needButton`, a false `needButton` still
     * hides the button.
     */
    var listener: RetryListener? = null
        set(value) {
            field = value
            repeatButton?.visibility = View.VISIBLE
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses no frame and the app theme, so the inflated layout supplies all of the dialog's
        // look.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The record is cleared only if it still points to this instance, so a late dismissal of
        // an older dialog cannot erase a newer one.
        if (InternetErrorDialog.dialog === this)
            InternetErrorDialog.dialog = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = layoutInflater.inflate(R.layout.dialog_internet_error, null)
        // Alpha 100 of 255 gives a translucent black backdrop behind the layout.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.argb(100, 0, 0, 0)))
        isCancelable = true
        repeatButton = view.findViewById<View>(R.id.repeat_button) as? Button
        repeatButton?.setOnClickListener {
            listener?.onRetry()
            // Allowing state loss avoids an exception if the tap arrives after the host has saved
            // its state.
            dismissAllowingStateLoss()
        }
        imgClose = view.findViewById<View>(R.id.close) as? ImageView
        imgClose?.setOnClickListener {
            dismiss()
            InternetErrorDialog.dialog = null
        }

        // Applies the `needButton` value stored before inflation, now that the button exists.
        if (needButton)
            repeatButton?.visibility = View.VISIBLE
        else /**need only text info*/
            repeatButton?.visibility = View.INVISIBLE

        return view
    }

    companion object {
        /**
         * Holds the one shown instance; dismissing it by any path sets it back to null, which
         * lets a later call show a fresh dialog.
         */
        var dialog: InternetErrorDialog? = null

        /**
         * If a dialog is already recorded, the new `listener` and `needButton` are ignored. For
         * example, a second call with `needButton = false` returns the first dialog, and its
         * button stays as it was.
         */
        fun displayInternetErrorDialog(
            fragmentManager: FragmentManager,
            listener: RetryListener?,
            needButton: Boolean = true
        ): InternetErrorDialog {
            if (dialog == null) {
                dialog = InternetErrorDialog()
                dialog!!.listener = listener
                dialog!!.needButton = needButton
                dialog!!.show(fragmentManager, "InternetErrorDialog")
            }
            return dialog!!
        }
    }
}
