/*
 * Shows a centered, cancelable dialog that confirms one ChallengeComplainReason. onCreate inflates
 * the layout, fills the warning text from complain and wires the buttons. Assign complain before
 * the first show, because onCreate reads it only once. Pressing send hands the reason to listener
 * and then closes the dialog.
 */
package com.syretra.ou7.screen.challenge.item.complain.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.marathon.ChallengeComplainReason

open class ChallengeComplainDialog : Dialog {
    private var sendButton: Button? = null
    private var imgClose: ImageView? = null
    private var target: TextView? = null
    var complain: ChallengeComplainReason? = null
    var listener: ChallengeComplainListener? = null
        set(value) {
            field = value
            sendButton?.visibility = View.VISIBLE
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(
        context,
        cancelable,
        cancelListener
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.dialog_challenge_complain, null)
        setContentView(view)

        setCancelable(true)

        window?.setGravity(Gravity.CENTER)

        sendButton = view.findViewById<View>(R.id.send_button) as? Button
        sendButton?.setOnClickListener {
            // With no complain set, nothing is sent, but the dialog still dismisses.
            complain?.let { complain ->
                listener?.send(complain)
            }
            dismiss()
        }
        imgClose = view.findViewById<View>(R.id.close) as? ImageView

        imgClose?.setOnClickListener {
            dismiss()
        }

        target = view.findViewById(R.id.target)
        target?.text = complain?.textWarning ?: ""

    }
}
