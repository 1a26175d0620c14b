/*
 * Shows a bottom sheet for one marathon with its name, cover image and share, complain and leave
 * actions. getInstance stores the listener and marathon in plain fields, and bind reads that
 * marathon while onCreateView builds the view, so both must be set before the fragment is shown.
 * Each action button reports a MoreButtonType to the listener, and only the leave action also
 * closes the sheet. onStart first stretches the sheet to full height, then after layout sets its
 * peek height and its parent's height to one fixed sum and makes both backgrounds transparent.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.more

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonDateType
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.utils.addImageToView

class MarathonMoreDialog : BottomSheetDialogFragment() {

    private var marathon: MarathonV2? = null

    private var name : TextView? = null
    private var type : TextView? = null
    private var logo : ImageView? = null

    private var shareButton : RelativeLayout? = null
    private var complainButton : RelativeLayout? = null
    private var leaveChallengeButton : RelativeLayout? = null

    private var divider1 : View? = null
    private var divider2 : View? = null

    private var back: ImageView? = null
    var listener: MarathonMoreDialogListener? = null

    /**
     * Commits with state loss allowed so the sheet can still be added after the host has saved its
     * state; if the transaction still throws IllegalStateException, the sheet is simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val transaction = manager.beginTransaction()
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
        } catch (ex: IllegalStateException) {
        }
    }

    override fun onStart() {
        super.onStart()

        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)

        // -1 is MATCH_PARENT, so the sheet container fills the dialog's height.
        bottomSheet?.layoutParams?.height = -1

        // The top margin in pixels, or 0 when the fragment has no view yet; the inner let only
        // checks that the view exists.
        val dialogHeight = view?.resources?.let {
            view?.let { _ ->
                it.getDimension(R.dimen.margin_top_40).toInt()
            }
        } ?: 0

        // The sheet's parent is only laid out after the view is attached, so size it afterwards
        view?.post {
            (((view?.parent as? View)?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? BottomSheetBehavior)?.let {
                // Peek height equals the fixed height below, so the sheet opens straight to its
                // full size instead of a partial peek.
                it.peekHeight = resources.getDimension(R.dimen.dialog_challenge_more_height).toInt() + dialogHeight
            }
            (((view?.parent as? View)?.layoutParams as? CoordinatorLayout.LayoutParams))?.let {
                it.height = resources.getDimension(R.dimen.dialog_challenge_more_height).toInt() + dialogHeight
            }

            // Clearing the container and its parent leaves only the inflated layout's own
            // background visible.
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    companion object {
        fun getInstance(listener: MarathonMoreDialogListener,  marathon: MarathonV2?): MarathonMoreDialog {
            return MarathonMoreDialog().apply {
                this.listener = listener
                this.marathon = marathon
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = layoutInflater.inflate(R.layout.dialog_chellenge_more, null)
        bind(v)
        return v
    }

    private fun bind(v : View) {
        name = v.findViewById(R.id.name)
        type = v.findViewById(R.id.type)
        logo = v.findViewById(R.id.logo)

        divider1 = v.findViewById(R.id.divider1)
        divider2 = v.findViewById(R.id.divider2)

        // A missing marathon or name shows an empty title rather than the text "null".
        name?.text = marathon?.name ?: ""
        logo?.let {
            // A missing cover is passed on as an empty string.
            addImageToView(marathon?.cover ?: "", it)
        }

        back = v.findViewById(R.id.back)
        back?.setOnClickListener {
            dismiss()
        }

        shareButton = v.findViewById(R.id.share_button)
        shareButton?.setOnClickListener {
            listener?.onApplyClick(MoreButtonType.SHARE)
        }

        complainButton = v.findViewById(R.id.complain_button)
        complainButton?.setOnClickListener {
            listener?.onApplyClick(MoreButtonType.COMPLAIN)
        }

        leaveChallengeButton = v.findViewById(R.id.leave_challenge_button)
        leaveChallengeButton?.setOnClickListener {
            listener?.onApplyClick(MoreButtonType.LEAVE_CHALLENGE)
            // Leaving closes the sheet once the listener has been told, while share and complain
            // leave it open.
            dismiss()
        }

        // Share and its divider are always shown; the leave button is only ever made visible here,
        // so otherwise its visibility is whatever the layout sets.
        shareButton?.visibility = View.VISIBLE
        divider1?.visibility = View.VISIBLE

        // Leave is offered only for a joined, unfinished marathon; a null marathon or null users
        // fails the == true check and keeps it hidden.
        if (marathon?.getDateType() != MarathonDateType.COMPLETED &&
            marathon?.users?.isActive == true) {
            leaveChallengeButton?.visibility = View.VISIBLE
        }
    }
}
