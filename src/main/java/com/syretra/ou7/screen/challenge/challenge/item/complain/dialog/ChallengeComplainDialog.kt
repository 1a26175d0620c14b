/*
 * Shows a centered, cancelable dialog with a complaint reason's warning text. On send it passes
 * that reason to the listener, then closes. Set complain before the dialog is created, because
 * onCreate reads the text only once.
 */
package com.syretra.ou7.screen.challenge.challenge.item.complain.dialog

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
import com.syretra.ou7.models.challenge.ChallengeComplainReason

open class ChallengeComplainDialog :Dialog {

    constructor(context: Context): super(context)

    constructor(context: Context, themeResId:Int): super(context, themeResId)

    protected constructor(context: Context, cancelable: Boolean,
                          cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener)

    private var target: TextView?=null
    private var sendButton: Button?=null
    private var imgClose: ImageView?=null

    /**
     * Setting this shows the send button only if onCreate has already found it. If set earlier,
     * the button keeps the visibility given in the layout.
     */
    var listener: ChallengeComplainListener?=null
        set(value){
            field=value
            sendButton?.visibility= View.VISIBLE
        }

    var complain:ChallengeComplainReason?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view=layoutInflater.inflate(R.layout.dialog_challenge_complain, null)
        setContentView(view)
        this.setCancelable(true)
        window?.setGravity(Gravity.CENTER)
        sendButton=view.findViewById<View>(R.id.send_button) as? Button
        sendButton?.setOnClickListener {
            // With no reason set, the listener is not called, but the dialog still closes.
            complain?.let { reason-> listener?.send(reason) }
            dismiss()
        }

        imgClose=view.findViewById<View>(R.id.close) as? ImageView
        imgClose?.setOnClickListener {
            dismiss()
        }

        target=view.findViewById(R.id.target)
        target?.text=complain?.textWarning
    }
    
}
