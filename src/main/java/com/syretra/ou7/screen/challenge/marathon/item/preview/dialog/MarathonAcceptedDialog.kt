/*
 * Shows a centered, cancelable confirmation that the user joined a marathon, with a logo, the name
 * and an optional start date. Callers set name, logo, date and listener before the dialog is
 * shown, because onCreate reads them only once to fill the views. The share button calls
 * MarathonAcceptedListener.onShareClick and then dismisses, while the close icon only dismisses.
 */
package com.syretra.ou7.screen.challenge.marathon.item.preview.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getLanguageCode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MarathonAcceptedDialog : Dialog {
    /**
     * Formats the day and full month name in the language from getLanguageCode.
     */
    private val formater = SimpleDateFormat("dd MMMM", Locale(getLanguageCode()))
    private var dateText: TextView? = null
    private var nameText: TextView? = null
    private var repeatButton: Button? = null
    private var imgLogo: ImageView? = null
    private var imgClose: ImageView? = null
    var listener: MarathonAcceptedListener? = null
    var name = ""
    var logo = ""
    /**
     * Takes seconds and stores milliseconds, so 1_700_000_000 becomes 1_700_000_000_000; assigning
     * null stores 0, so the field stays null only if it is never set.
     */
    var date: Long? = null
        set(value) {
            // seconds to milliseconds
            field = (value ?: 0L) * 1000
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    protected constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?,
    ) : super(context, cancelable, cancelListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(
            R.layout.dialog_marathon_accepted,
            null
        )
        setContentView(view)
        setCancelable(true)
        window?.setGravity(Gravity.CENTER)
        dateText = view.findViewById(R.id.date)
        nameText = view.findViewById(R.id.name)
        imgLogo = view.findViewById(R.id.img_logo)
        imgLogo?.let {
            addImageToView(logo, it)
        }
        // Skipped only when date was never assigned; otherwise the start text and the formatted
        // date are shown in capitals.
        date?.let {
            dateText?.text = "${context.getString(R.string.start_on)} ${formater.format(Date(it))}"
            dateText?.setAllCaps(true)
        }
        nameText?.text = context.getString(R.string.you_have_joined, name)
        nameText?.setAllCaps(true)
        repeatButton = view.findViewById(R.id.repeat_button)
        // Notifies the listener before dismissing; with a null listener the button only dismisses.
        repeatButton?.setOnClickListener {
            listener?.onShareClick()
            dismiss()
        }
        imgClose = view.findViewById(R.id.close)
        imgClose?.setOnClickListener { dismiss() }
    }
}
