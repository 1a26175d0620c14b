/*
 * Presents a challenge's actions as a bottom sheet. getInstance stores the listener and the
 * MarathonItems, bind fills the header and decides which action rows to show, and onStart sizes
 * the sheet once it is laid out. Each row tap only reports a MoreButtonType to listener; only the
 * back arrow dismisses the sheet. Which rows appear depends on whether the challenge is public,
 * whether prefs.userID matches its author and whether the user is active in it.
 */
package com.syretra.ou7.screen.challenge.item.more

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
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syretra.ou7.R
import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.marathon.MarathonDateType
import com.syretra.ou7.models.marathon.MarathonItems

class ChallengeMoreDialog : BottomSheetDialogFragment() {

    private var marathon: MarathonItems? = null

    private var name: TextView? = null
    private var type: TextView? = null
    private var logo: ImageView? = null

    private var back: ImageView? = null
    private var shareButton: RelativeLayout? = null
    private var complainButton: RelativeLayout? = null
    private var leaveChallengeButton: RelativeLayout? = null

    private var divider1: View? = null
    private var divider2: View? = null

    var listener: ChallengeMoreDialogListener? = null

    companion object {
        /**
         * Sets listener and marathon as plain fields, not fragment arguments, so bind sees them
         * only on instances created here.
         */
        fun getInstance(listener: ChallengeMoreDialogListener, marathon: MarathonItems?): ChallengeMoreDialog {
            val fragment = ChallengeMoreDialog()
            fragment.listener = listener
            fragment.marathon = marathon

            return fragment
        }
    }

    /**
     * Commits with state loss allowed and swallows IllegalStateException, so a late call either
     * adds the sheet or silently does nothing.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (ignored: IllegalStateException) {
        }
    }

    override fun onStart() {
        super.onStart()
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)

        bottomSheet?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT

        // Falls back to 0 when the view or its resources are not available.
        val marginTop =
            (if (view?.resources == null) 0 else view?.resources?.getDimension(R.dimen.margin_top_40)?.toInt()) ?: 0
        // Once laid out, size the sheet and clear the default backgrounds
        view?.post {
            val parent = view?.parent as? View
            val params = parent?.layoutParams as? CoordinatorLayout.LayoutParams

            val behavior = params?.behavior as? BottomSheetBehavior<*>
            // Peek height and the parent's height both become marginTop plus the
            // dialog_challenge_more_height dimension; for example, 120 px plus 600 px gives 720 px
            // for each.
            behavior?.peekHeight = marginTop + resources.getDimension(R.dimen.dialog_challenge_more_height).toInt()
            params?.height = marginTop + resources.getDimension(R.dimen.dialog_challenge_more_height).toInt()

            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = layoutInflater.inflate(R.layout.dialog_chellenge_more, null)
        bind(v)
        return v
    }

    private fun bind(v: View) {
        name = v.findViewById(R.id.name)
        type = v.findViewById(R.id.type)
        logo = v.findViewById(R.id.logo)

        divider1 = v.findViewById(R.id.divider1)
        divider2 = v.findViewById(R.id.divider2)

        name?.text = marathon?.name ?: ""
        // typeDescString is resolved as a string resource id; a null marathon or field leaves the
        // text empty.
        type?.text = marathon?.typeDescString?.let { resources?.getString(it) } ?: ""

        logo?.let { image -> Glide.with(this).load(marathon?.covers?.firstOrNull()?.url ?: "").into(image) }

        back = v.findViewById(R.id.back)
        back?.setOnClickListener {
            dismiss()
        }

        shareButton = v.findViewById(R.id.share_button)
        // Row taps do not dismiss the sheet; with no listener a tap does nothing.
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
        }

        // Share appears for a public challenge only if the current user is active, and for a
        // non-public one only to its author. A null marathon or isPublic takes the non-public
        // branch, where a null author keeps share hidden.
        if (marathon?.isPublic ?: false) {
            if ((marathon?.users?.currentIsActive) == true) {
                shareButton?.visibility = View.VISIBLE
                divider1?.visibility = View.VISIBLE
            }
        } else if (marathon?.author != null && marathon?.author?.id == prefs.userID) {
            shareButton?.visibility = View.VISIBLE
            divider1?.visibility = View.VISIBLE
        }

        // Anyone other than the author may complain, including when the author is null.
        if (marathon?.author == null || marathon?.author?.id != prefs.userID) {
            complainButton?.visibility = View.VISIBLE
            divider2?.visibility = View.VISIBLE
        }

        // Leave appears only for UNTIL_END challenges the user is active in. This method only ever
        // sets rows to VISIBLE, so their hidden state comes from the layout.
        if (marathon?.dateType == MarathonDateType.UNTIL_END && marathon?.users?.currentIsActive == true) {
            leaveChallengeButton?.visibility = View.VISIBLE
        }
    }

}
