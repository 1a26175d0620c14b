/*
 * Shows a bottom sheet of actions for one challenge, with its name, type and first cover image.
 * Clicks on share, complain and leave are passed to the listener as a button type. Create it
 * through getInstance so that listener and challenge are set before onCreateView, where bind reads
 * them. They are plain fields, not fragment arguments, so a recreated fragment has them null.
 * Which buttons appear depends on whether the challenge is public, who wrote it, its date type and
 * whether the current user is active.
 */
package com.syretra.ou7.screen.challenge.challenge.item.more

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
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.ChallengeDateType
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.utils.addImageToView

class ChallengeMoreDialog : BottomSheetDialogFragment() {

    companion object{

        fun getInstance(listener:ChallengeMoreDialogListener, challenge: ChallengeItems?): ChallengeMoreDialog {
            val dialog = ChallengeMoreDialog()
            dialog.listener=listener
            dialog.challenge=challenge
            return dialog
        }

    }

    var listener:ChallengeMoreDialogListener?=null

    private var name: TextView?=null
    private var type: TextView?=null
    private var logo:ImageView?=null
    private var back:ImageView?=null
    private var divider1:View?=null
    private var divider2:View?=null

    private var shareButton:RelativeLayout?=null
    private var complainButton:RelativeLayout?=null
    private var leaveChallengeButton:RelativeLayout?=null

    private var challenge: ChallengeItems?=null

    /**
     * Commits with state loss allowed, so showing after state is saved does not throw. Any
     * IllegalStateException is swallowed and the sheet is simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {

        }
    }

    override fun onStart() {
        super.onStart()
        // The Material container for the sheet is stretched to full height before its size is set
        // below.
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.layoutParams?.height=ViewGroup.LayoutParams.MATCH_PARENT
        // Falls back to 0 when the view is not created yet.
        val marginTop=view?.resources?.getDimension(R.dimen.margin_top_40)?.toInt()?:0
        // Posting waits until the view is attached, so its parent's layout params and behavior
        // exist. Peek height and height are both the dialog height plus the top margin, for
        // example 300 + 40 = 340 px. The cleared backgrounds let the layout's own background show.
        view?.post {
            val parent = view?.parent as? View
            val params = parent?.layoutParams as? CoordinatorLayout.LayoutParams
            val behavior = params?.behavior
            val bottomSheetBehavior = behavior as? BottomSheetBehavior<*>
            bottomSheetBehavior?.peekHeight = resources.getDimension(R.dimen.dialog_challenge_more_height).toInt()+marginTop;
            params?.height = resources.getDimension(R.dimen.dialog_challenge_more_height).toInt()+marginTop
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            (bottomSheet?.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = layoutInflater.inflate(R.layout.dialog_chellenge_more, null)
        bind(view)
        return view
    }

    private fun bind(v: View) {
        name=v.findViewById(R.id.name)
        type=v.findViewById(R.id.type)
        logo=v.findViewById(R.id.logo)
        divider1=v.findViewById(R.id.divider1)
        divider2=v.findViewById(R.id.divider2)

        name?.text= challenge?.name?:""
        // typeDescString is used as a string resource id; if it is null, the text is empty.
        type?.text= challenge?.typeDescString?.let { resources.getString(it) }?:""
        logo?.let {
            // Only the first cover is shown.
            addImageToView(challenge?.covers?.firstOrNull()?.url?: "", it)
        }
        back=v.findViewById(R.id.back)
        back?.setOnClickListener {
            this.dismiss()
        }
        shareButton=v.findViewById(R.id.share_button)
        shareButton?.setOnClickListener {
            listener?.onApplyClick(com.syretra.ou7.screen.challenge.marathon.item.started.more.MoreButtonType.SHARE)
        }
        complainButton=v.findViewById(R.id.complain_button)
        complainButton?.setOnClickListener {
            listener?.onApplyClick(com.syretra.ou7.screen.challenge.marathon.item.started.more.MoreButtonType.COMPLAIN)
        }
        leaveChallengeButton=v.findViewById(R.id.leave_challenge_button)
        leaveChallengeButton?.setOnClickListener {
            listener?.onApplyClick(com.syretra.ou7.screen.challenge.marathon.item.started.more.MoreButtonType.LEAVE_CHALLENGE)
        }
        // For a public challenge, share appears only if the current user is active; for a private
        // one, only to the author. This code only ever makes buttons visible, so otherwise the
        // layout's own visibility stays.
        if(challenge?.isPublic==true){
            if(challenge?.users?.currentIsActive==true) {
                shareButton?.visibility = View.VISIBLE
                divider1?.visibility = View.VISIBLE
            }
        }else{
            if(challenge?.author?.id==App.prefs.userID){
                shareButton?.visibility = View.VISIBLE
                divider1?.visibility = View.VISIBLE
            }
        }
        // Complain appears to everyone except the author.
        if(challenge?.author?.id!=App.prefs.userID) {
            complainButton?.visibility= View.VISIBLE
            divider2?.visibility= View.VISIBLE
        }
        // Leave appears only for the two until-end date types, and only if the current user is
        // active.
        if(challenge?.dateType== ChallengeDateType.UNTIL_END || challenge?.dateType== ChallengeDateType.UNTIL_END_TIME){
            if(challenge?.users?.currentIsActive==true) {
                leaveChallengeButton?.visibility = View.VISIBLE
            }
        }
    }
}
