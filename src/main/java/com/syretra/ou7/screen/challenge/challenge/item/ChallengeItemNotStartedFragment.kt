/*
 * Shows a challenge the user has not started yet: its header, goal, duration, start countdown, up
 * to four member avatars, and accept, reject and share actions. bind looks up the views and wires
 * their listeners, then calls initViewModel. initViewModel gets the activity-scoped
 * ChallengeItemViewModel and fills the views once from its current challenge value. Button and
 * menu actions go back to that shared view model (accept, leave, add members) or open the share
 * and more dialogs, and the complain action starts a separate activity. View references are set in
 * bind and cleared in onDestroyView.
 */
package com.syretra.ou7.screen.challenge.challenge.item

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ChallengeDateType
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.challenge.challenge.item.complain.ChallengeComplainActivity
import com.syretra.ou7.screen.challenge.challenge.item.more.ChallengeMoreDialog
import com.syretra.ou7.screen.challenge.challenge.item.more.ChallengeMoreDialogListener
import com.syretra.ou7.screen.challenge.challenge.item.share.ChallengeItemShareDialog
import com.syretra.ou7.screen.challenge.challenge.item.share.ChallengeItemShareDialogListener
import com.syretra.ou7.screen.challenge.marathon.item.started.more.MoreButtonType
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.createTimeHoursFromSecond
import com.syretra.ou7.utils.getPluralsDays
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ChallengeItemNotStartedFragment: BaseFragment<ChallengeItemViewModel>() {

    override fun getLayoutId() = R.layout.fragment_challenge_item_not_started

    /**
     * Assigned only in initViewModel, which skips the assignment when the fragment has no
     * activity. Any click handler that reads it depends on that assignment having happened.
     */
    override lateinit var viewModel: ChallengeItemViewModel

    //views
    private var back: ImageView? = null
    private var more: ImageView? = null
    private var logo: ImageView? = null
    private var name: TextView? = null
    private var toolbarTitle: TextView? = null
    private var goal: TextView? = null
    private var description: TextView? = null
    private var duration: TextView? = null
    private var startThroughTitle: TextView? = null
    private var startThrough: TextView? = null
    private var startDate: TextView? = null
    private var share: Button? = null
    private var accept: Button? = null
    private var reject: Button? = null
    private var topGradient: View? = null
    private var toolbar: Toolbar? = null
    private var appBarLayout: AppBarLayout? = null
    private var member1CardView: CardView? = null
    private var member2CardView: CardView? = null
    private var member3CardView: CardView? = null
    private var member4CardView: CardView? = null
    private var membersTitle: TextView? = null
    private var member1Name: TextView? = null
    private var member2Name: TextView? = null
    private var member3Name: TextView? = null
    private var member1: ImageView? = null
    private var member2: ImageView? = null
    private var member3: ImageView? = null
    private var member4: TextView? = null


    /**
     * Lookups run in order, but the listeners only read the fields when they fire. So name, goal
     * and duration are used by the offset listener even though they are found further down.
     */
    override fun bind() {
        member1CardView = view?.findViewById(R.id.member1_cardView)
        member2CardView = view?.findViewById(R.id.member2_cardView)
        member3CardView = view?.findViewById(R.id.member3_cardView)
        member4CardView = view?.findViewById(R.id.member4_cardView)
        member4 = view?.findViewById(R.id.member4)
        member3Name = view?.findViewById(R.id.member3_name)
        member2Name = view?.findViewById(R.id.member2_name)
        member1Name = view?.findViewById(R.id.member1_name)
        member3 = view?.findViewById(R.id.member3)
        member2 = view?.findViewById(R.id.member2)
        member1 = view?.findViewById(R.id.member1)
        topGradient = view?.findViewById(R.id.top_gradient)
        toolbar = view?.findViewById(R.id.toolbar)
        toolbarTitle = view?.findViewById(R.id.toolbar_title)
        appBarLayout = view?.findViewById(R.id.app_bar)
        // Fade the toolbar title in and the header texts out as the app bar collapses
        appBarLayout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, i: Int) {
                // The app bar offset is 0 when fully expanded and grows more negative as it
                // collapses, so i / -600f is a collapse fraction. For example, i = -300 gives 0.5:
                // the toolbar title and gradient are half shown and the header texts are half
                // faded.
                toolbarTitle?.alpha = i / -600f
                topGradient?.alpha = i / -600f
                name?.alpha = 1 - i / -600f
                goal?.alpha = 1 - i / -600f
                duration?.alpha = 1 - i / -600f
            }
        })
        back = view?.findViewById(R.id.back)
        back?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Back closes the whole host activity rather than popping this fragment.
                activity?.finish()
            }
        })


        more = view?.findViewById(R.id.more)
        more?.setOnClickListener {
            // The dialog gets the current challenge value, which can be null if nothing has loaded
            // yet.
            val dialog = ChallengeMoreDialog.getInstance(
                object : ChallengeMoreDialogListener {
                    override fun onApplyClick(type: MoreButtonType) {
                        when(type) {
                            MoreButtonType.SHARE -> { openShareDialog() }
                            MoreButtonType.COMPLAIN -> {
                                val intent = Intent(context, ChallengeComplainActivity::class.java)
                                intent.putExtra(
                                    "extra_id", viewModel.id)
                                startActivity(intent)
                                activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                            }
                            // Leaving from the menu does the same as the reject button. The result
                            // is handled inside the view model.
                            MoreButtonType.LEAVE_CHALLENGE -> viewModel.leaveChallenge()
                            else -> {}
                        }
                    }
                },
                viewModel.challenge.value
            )
            dialog.show(childFragmentManager, dialog.tag)
        }

        share = view?.findViewById(R.id.share)
        share?.setOnClickListener {
            openShareDialog()
        }

        accept = view?.findViewById(R.id.accept)
        accept?.setOnClickListener {
            // Acceptance is delegated entirely to the shared view model, and this fragment does
            // not change its own views afterwards.
            viewModel.challengeAccepted()
        }

        reject = view?.findViewById(R.id.reject)
        reject?.setOnClickListener {
            viewModel.leaveChallenge()
        }

        name = view?.findViewById(R.id.name)
        logo = view?.findViewById(R.id.logo)
        goal = view?.findViewById(R.id.goal)
        duration = view?.findViewById(R.id.duration)
        description = view?.findViewById(R.id.description)
        startThroughTitle = view?.findViewById(R.id.start_through_title)
        startThrough = view?.findViewById(R.id.start_through)
        startDate = view?.findViewById(R.id.start_date)
        initViewModel()
    }

    /**
     * Does nothing when no challenge is loaded. Otherwise the contacts picked in the dialog are
     * passed as one list to viewModel.addMember.
     */
    fun openShareDialog(){
        viewModel.challenge.value?.let { data ->
            val dialog = ChallengeItemShareDialog.getInstance(
                object : ChallengeItemShareDialogListener {
                    override fun onApplyClick(selectedContacts: List<UserBasicInformation>) {
                        viewModel.addMember(selectedContacts)
                    }
                },
                data
            )
            dialog.show(childFragmentManager, dialog.tag)
        }
    }

    private fun initViewModel(){
        val activity = this.activity ?: return
        // Scoping to the activity rather than the fragment makes this the same ViewModel instance
        // that the host activity and its other fragments use. That is how the challenge data
        // reaches this fragment without arguments.
        viewModel = ViewModelProvider(
            activity
        ).get(ChallengeItemViewModel::class.java)

        //Init data
        viewModel.challenge.value?.let { data ->
            name?.text = data.name
            toolbarTitle?.text = data.name
            description?.text = data.description
            goal?.let {
                // Builds text such as "Goal: 10 km". It joins the goal label, typeDetails.data and
                // the string resource chosen by getGoalTypeDescString. A null typeDetails prints
                // as "null".
                it.text = resources.getString(R.string.goal) + ": " + data.typeDetails?.data + " " + resources.getString(data.getGoalTypeDescString())
            }
            duration?.text = resources.getString(R.string.duration) + ": " + data.duration
            logo?.let{
                addImageToView(data.covers.firstOrNull()?.url, it)
            }
            data.users?.activeUsers?.let{
                // Members are drawn only when activeUsers is non-null. The total count is passed
                // separately because it can exceed the list size.
                displayMembers(it, data.users?.count)
            }

            val cal = Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps()))
            // data.start is in seconds, so it is scaled to milliseconds. A missing start falls
            // back to 0, the epoch.
            cal.timeInMillis = (data.start ?: 0L) * 1000

            when(data.dateType){
                ChallengeDateType.UNTIL_START ->{
                    // timeUntil is a day count here, followed by the plural form of "day" chosen
                    // for that number.
                    startThrough?.text = "${data.timeUntil} " + getString(getPluralsDays(data.timeUntil))

                    val sdf = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))
                    startDate?.text = sdf.format(cal.time)
                }
                ChallengeDateType.UNTIL_START_TIME ->{
                    // In this case timeUntil is a number of seconds, formatted as hours instead of
                    // days.
                    startThrough?.text = createTimeHoursFromSecond(data.timeUntil)
                }
                ChallengeDateType.UNTIL_END ,
                ChallengeDateType.UNTIL_END_TIME -> {
                    // Once the challenge is counting to its end, the whole "starts in" block is
                    // removed from the layout.
                    startThroughTitle?.setVisibility(View.GONE)
                    startThrough?.setVisibility(View.GONE)
                    startDate?.setVisibility(View.GONE)
                }
                else -> {}
            }
            // A null flag counts as not active. Active members see only share, and accept/reject
            // become INVISIBLE so they keep their space. Others see accept and reject, and share
            // is GONE.
            if(data.users?.currentIsActive == true){
                share?.setVisibility(View.VISIBLE)
                reject?.setVisibility(View.INVISIBLE)
                accept?.setVisibility(View.INVISIBLE)
            }else{
                share?.setVisibility(View.GONE)
                reject?.setVisibility(View.VISIBLE)
                accept?.setVisibility(View.VISIBLE)
            }
        }

    }

    private fun displayMembers(activeUsers: List<UserBasicInformation>, count: Int?){
        // A null count is treated as 0. Below 4 the loop covers every active user. From 4 up it
        // covers exactly four slots: three avatars and a "+N" badge.
        var size = if ((count ?: 0) < 4) activeUsers.size else 4
        membersTitle?.visibility = if (size == 0 ) View.INVISIBLE else View.VISIBLE
        for(i in 0 until size){
            // Skips avatar slots that have no user behind them, such as count = 5 with only two
            // active users. Slot 3 is never skipped because it needs no list entry.
            if (i < 3 && i >= activeUsers.size) continue
            if(i == 0){
                member1CardView?.visibility = View.VISIBLE
                // With an avatar URL the image is shown over the slot. Without one the image is
                // made INVISIBLE, leaving the initials text in the card visible.
                if(activeUsers[i].avatar != null) {
                    member1?.visibility = View.VISIBLE
                    addImageToView(activeUsers[i].avatar, member1!!)
                }else{
                    member1?.visibility = View.INVISIBLE
                    member1Name?.text = activeUsers[i].getInitials()
                }
            }else if(i == 1) {
                member2CardView?.visibility = View.VISIBLE
                if(activeUsers[i].avatar != null) {
                    member2?.visibility = View.VISIBLE
                    addImageToView(activeUsers[i].avatar, member2!!)
                }else{
                    member2?.visibility = View.INVISIBLE
                    member2Name?.text = activeUsers[i].getInitials()
                }
            }else if(i == 2) {
                member3CardView?.visibility = View.VISIBLE
                if(activeUsers[i].avatar != null) {
                    member3?.visibility = View.VISIBLE
                    addImageToView(activeUsers[i].avatar, member3!!)
                }else{
                    member3?.visibility = View.INVISIBLE
                    member3Name?.text = activeUsers[i].getInitials()
                }
            }else if(i == 3) {
                member4CardView?.visibility = View.VISIBLE
                // The badge counts members not drawn as avatars. For example, count = 10 gives
                // "+7". A null count cannot reach here because the loop then stops before slot 3.
                member4?.text = "+" + (count?.minus(3) ?: 0)
            }
        }
    }

    /**
     * Every view reference is dropped before super so the fragment does not hold the destroyed
     * view hierarchy. bind repopulates them the next time a view is created.
     */
    override fun onDestroyView() {
        back = null
        more = null
        logo = null
        name = null
        goal = null
        description = null
        duration = null
        startThroughTitle = null
        startThrough = null
        startDate = null
        share = null
        accept = null
        reject = null
        topGradient = null
        toolbar = null
        toolbarTitle = null
        appBarLayout = null
        member1CardView = null
        member2CardView = null
        member3CardView = null
        member4CardView = null
        membersTitle = null
        member3Name = null
        member2Name = null
        member1Name = null
        member1 = null
        member2 = null
        member3 = null
        member4 = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments because all displayed data comes from the activity-scoped view model.
         */
        fun newInstance() = ChallengeItemNotStartedFragment()
    }
}
