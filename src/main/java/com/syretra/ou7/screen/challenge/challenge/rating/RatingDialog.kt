/*
 * Builds a centered, cancelable dialog that shows a title, a message and a cup image chosen by
 * rating, with a share button and a close image. Values come in through initView, which only
 * stores them; onCreate inflates the layout, wires the buttons and then calls display to copy the
 * stored values into the views. So initView has to run before the dialog is first shown, because
 * later calls do not refresh views that are already built.
 */
package com.syretra.ou7.screen.challenge.challenge.rating

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syretra.ou7.R

open class RatingDialog : Dialog {

    private var name: String? = null
    private var imgClose: ImageView? = null
    private var tvDialogTittle: TextView? = null
    private var tvDialogDescription: TextView? = null
    private var imgCup: ImageView? = null
    private var imgBg: ImageView? = null
    private var share: Button? = null
    private var title: String? = null
    private var message: String? = null
    private var shareLink: String? = null
    private var rating: Int? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val v = layoutInflater.inflate(R.layout.dialog_rating, null)
        setContentView(v)
        // The safe casts leave a field null if the view is missing or has another type, and every
        // later use goes through ?. so it quietly does nothing.
        tvDialogTittle = v.findViewById<View>(R.id.target) as? TextView
        tvDialogDescription = v.findViewById<View>(R.id.bonus_message) as? TextView
        setCancelable(true)
        window?.setGravity(Gravity.CENTER)

        share = v.findViewById<View>(R.id.share) as? Button
        share?.setOnClickListener {
            val sendIntent = Intent()
            // The dialog's context need not be an Activity, and starting an activity from a
            // non-Activity context without this flag throws.
            sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            sendIntent.action = Intent.ACTION_SEND
            // The link of the challenge shown, as passed to initView.
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink)
            sendIntent.type = "text/plain"
            context.startActivity(sendIntent)
        }

        imgBg = v.findViewById<View>(R.id.img_cover) as? ImageView
        imgCup = v.findViewById<View>(R.id.img_cup) as? ImageView

        imgClose = v.findViewById<View>(R.id.img_close) as? ImageView

        imgClose?.setOnClickListener { dismiss() }
        display(v)
    }

    private fun display(v: View) {
        tvDialogDescription?.text = message
        tvDialogTittle?.text = title
        // A null rating or any value other than 1, 2 or 3 leaves imgCup with whatever the layout
        // gives it.
        when (rating) {
            1 -> imgCup?.setImageDrawable(ContextCompat.getDrawable(v.context, R.drawable.ic_cup_1_big))
            2 -> imgCup?.setImageDrawable(ContextCompat.getDrawable(v.context, R.drawable.ic_cup_2_big))
            3 -> imgCup?.setImageDrawable(ContextCompat.getDrawable(v.context, R.drawable.ic_cup_3_big))
        }
    }

    /**
     * For example, rating 2 makes display show ic_cup_2_big.
     */
    fun initView(title: String?, message: String?, rating: Int, shareLink: String) {
        this.title = title
        this.message = message
        this.shareLink = shareLink
        this.rating = rating
    }
}
