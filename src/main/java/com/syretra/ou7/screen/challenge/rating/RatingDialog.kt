/*
 * Shows a dialog with a title, a message, a cup image picked by rating and a button that sends a
 * text link to other apps with ACTION_SEND. Values come in through initView but reach the views
 * only once, when onCreate calls display. So initView has to run before the dialog is first shown;
 * later calls change the stored fields but not what is on screen.
 */
package com.syretra.ou7.screen.challenge.rating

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
    private var tvDialogTittle: TextView? = null
    private var tvDialogDescription: TextView? = null
    private var message: String? = null
    private var title: String? = null
    private var share: Button? = null
    private var shareLink: String? = null
    private var imgCup: ImageView? = null
    private var imgBg: ImageView? = null
    private var imgClose: ImageView? = null
    private var rating: Int? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    protected constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent, so layout params on the root of dialog_rating are not applied
        // by the inflater.
        val mainView = layoutInflater.inflate(R.layout.dialog_rating, null)

        setContentView(mainView)
        tvDialogTittle = mainView.findViewById(R.id.target) as? TextView
        tvDialogDescription = mainView.findViewById(R.id.bonus_message) as? TextView
        setCancelable(true)
        window?.setGravity(Gravity.CENTER)

        share = mainView.findViewById(R.id.share) as? Button
        share?.setOnClickListener {
            val intent = Intent()
            // The dialog's context may not be an Activity, and starting an activity from such a
            // context requires this flag.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = Intent.ACTION_SEND
            // shareLink is non-null once initView has run; before that the extra is sent as null.
            intent.putExtra(Intent.EXTRA_TEXT, shareLink)
            intent.type = "text/plain"
            context.startActivity(intent)
        }
        imgBg = mainView.findViewById(R.id.img_cover) as? ImageView
        imgCup = mainView.findViewById(R.id.img_cup) as? ImageView
        imgClose = mainView.findViewById(R.id.img_close) as? ImageView
        imgClose?.setOnClickListener { dismiss() }
        display(mainView)

    }

    private fun display(v: View) {
        tvDialogDescription?.text = this.message
        tvDialogTittle?.text = this.title
        // A rating outside 1 to 3, or no initView call at all, leaves whatever image the layout
        // already sets on img_cup.
        when (rating) {
            1 -> imgCup?.setImageDrawable(
                ContextCompat.getDrawable(
                    v.context,
                    R.drawable.ic_cup_1_big
                )
            )
            2 -> imgCup?.setImageDrawable(
                ContextCompat.getDrawable(
                    v.context,
                    R.drawable.ic_cup_2_big
                )
            )
            3 -> imgCup?.setImageDrawable(
                ContextCompat.getDrawable(
                    v.context,
                    R.drawable.ic_cup_3_big
                )
            )
        }


    }

    fun initView(
        title: String?,
        message: String?,
        rating: Int,
        shareLink: String
    ) {
        this.title = title
        this.message = message
        this.shareLink = shareLink
        this.rating = rating
    }

}
