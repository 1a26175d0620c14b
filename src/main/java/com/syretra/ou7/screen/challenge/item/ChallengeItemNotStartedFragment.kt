/*
 * Shows a challenge that has not started yet and lets the user accept, reject, share, complain
 * about or leave it. bind() looks up every view, wires the click and collapse listeners, and calls
 * initViewModel() last, which takes the activity-scoped ChallengeItemViewModel and fills the
 * screen from the marathon's current value in one pass. User actions go back to that view model:
 * accepting, leaving, and adding the members picked in the share dialog. The view references only
 * hold views between bind() and onDestroyView(), which sets them back to null.
 */
package com.syretra.ou7.screen.challenge.item

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.syretra.ou7.R
import com.syretra.ou7.base.getConst
import com.syretra.ou7.models.marathon.MarathonDateType
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.challenge.item.complain.ChallengeComplainActivity
import com.syretra.ou7.screen.challenge.item.more.ChallengeMoreDialog
import com.syretra.ou7.screen.challenge.item.more.ChallengeMoreDialogListener
import com.syretra.ou7.screen.challenge.item.more.MoreButtonType
import com.syretra.ou7.screen.challenge.item.share.ChallengeItemShareDialog
import com.syretra.ou7.screen.challenge.item.share.ChallengeItemShareDialogListener
import com.syretra.ou7.utils.createTimeHoursFromSecond
import com.syretra.ou7.utils.getPluralsDays
import com.syretra.ou7.utils.languageCode
import com.syretra.ou7.utils.languageCodeAllCaps
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ChallengeItemNotStartedFragment : BaseFragment<ChallengeItemViewModel>() {

    companion object {
        fun newInstance() = ChallengeItemNotStartedFragment()
    }

    /**
     * View references are assigned in bind() and cleared in onDestroyView(), so they are null
     * outside the view's lifetime and are used through safe calls.
     */
    private var back: ImageView? = null
    private var more: ImageView? = null
    private var logo: ImageView? = null
    private var name: TextView? = null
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
    private var toolbarTitle: TextView? = null
    private var appBarLayout: AppBarLayout? = null
    private var membersTitle: TextView? = null
    private var member1CardView: CardView? = null
    private var member2CardView: CardView? = null
    private var member3CardView: CardView? = null
    private var member4CardView: CardView? = null
    private var member1: ImageView? = null
    private var member2: ImageView? = null
    private var member3: ImageView? = null
    private var member4: TextView? = null
    private var member1Name: TextView? = null
    private var member2Name: TextView? = null
    private var member3Name: TextView? = null

    /**
     * Assigned only in initViewModel(), and only when the fragment has an activity; as a lateinit,
     * reading it before that throws UninitializedPropertyAccessException.
     */
    override lateinit var viewModel: ChallengeItemViewModel

    /**
     * Layout whose views bind() looks up by id.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_challenge_item_not_started
    }

    /**
     * The lookups need the view to exist. initViewModel() runs last because it writes text and
     * visibility into the fields found here, and safe calls on a field that is still null would
     * skip those writes.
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
        // The offset is 0 when the app bar is fully expanded and grows more negative as it
        // collapses, so the fade is driven by scrolling.
        appBarLayout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Over a 600 pixel range the gradient fades in while the title texts fade out. For
                // example, at offset -300 the gradient and the texts are all at 0.5. At -600 the
                // gradient is at 1 and the texts are at 0.
                topGradient?.alpha = verticalOffset / -600f
                name?.alpha = 1 - (verticalOffset / -600f)
                goal?.alpha = 1 - (verticalOffset / -600f)
                duration?.alpha = 1 - (verticalOffset / -600f)
            }

        })
        back = view?.findViewById(R.id.back)
        // Finishes the whole host activity rather than popping the fragment.
        back?.setOnClickListener {
            activity?.finish()
        }
        more = view?.findViewById(R.id.more)
        more?.setOnClickListener {
            // The dialog gets the marathon's current value, which may be null, and reports back
            // which entry the user chose.
            val moreButtonsDialog = ChallengeMoreDialog.getInstance(object :
                ChallengeMoreDialogListener {
                override fun onApplyClick(type: MoreButtonType) {
                    when (type) {
                        MoreButtonType.SHARE -> {
                            openShareDialog()
                        }
                        MoreButtonType.COMPLAIN -> {
                            val intent =
                                Intent(context, ChallengeComplainActivity::class.java)
                            // Passes the view model's id under the extraId key, so the complaint
                            // screen knows which challenge it is about.
                            intent.putExtra(getConst().extraId, viewModel.id)
                            startActivity(intent)
                            // The custom transition is applied right after startActivity so that
                            // it affects this launch.
                            activity?.overridePendingTransition(
                                R.anim.slide_in_left,
                                R.anim.slide_out_for_previous
                            )
                        }
                        MoreButtonType.LEAVE_CHALLENGE -> {
                            // Leaving from the menu calls the same view model method as the reject
                            // button.
                            viewModel.leaveMarathon()
                        }
                    }
                }
            }, viewModel.marathon.value)
            // childFragmentManager ties the dialog to this fragment's lifecycle.
            moreButtonsDialog.show(childFragmentManager, moreButtonsDialog.tag)
        }
        share = view?.findViewById(R.id.share)
        share?.setOnClickListener {
            openShareDialog()
        }
        accept = view?.findViewById(R.id.accept)
        accept?.setOnClickListener {
            // Accepting is handled entirely by the view model. This method only reads the
            // marathon's value once, so it does not redraw the screen afterwards.
            viewModel.marathonAccepted()
        }
        reject = view?.findViewById(R.id.reject)
        reject?.setOnClickListener {
            // Rejecting an unstarted challenge is treated as leaving it.
            viewModel.leaveMarathon()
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
     * Does nothing while the marathon has no value, so the share button and the menu entry have no
     * effect until data is loaded. The contacts chosen in the dialog go to addMember as one list.
     */
    fun openShareDialog() {
        viewModel.marathon.value?.let {
            val shareButtonDialog =
                ChallengeItemShareDialog.getInstance(object : ChallengeItemShareDialogListener {
                    override fun onApplyClick(selectedContacts: List<UserBasicInformation>) {
                        viewModel.addMember(selectedContacts)
                    }
                }, it)
            shareButtonDialog.show(childFragmentManager, shareButtonDialog.tag)
        }
    }

    private fun initViewModel() {
        activity?.let {
            // Scoping the view model to the activity means it is shared with the host activity and
            // its other fragments, which is how the marathon data arrives here.
            viewModel = ViewModelProvider(it).get(ChallengeItemViewModel::class.java)
            // Reads the current value once. Nothing here observes it, so later changes are not
            // drawn by this method.
            viewModel.marathon.value?.let { marathon ->
                name?.text = marathon.name
                toolbarTitle?.text = marathon.name
                description?.text = marathon.description
                goal?.let {
                    it.text = "${resources.getString(R.string.goal)}: ${marathon.typeDetails?.data} ${
                        resources.getString(
                            marathon.goalTypeDescString
                        )
                    }"
                }
                duration?.text = "${resources.getString(R.string.duration)}: ${marathon.duration}"

                // Only the first cover is shown. With no covers, Glide is given a null url.
                logo?.let { currentLogo ->
                    val cover = marathon.covers.firstOrNull()
                    Glide.with(this).load(cover?.url).into(currentLogo)
                }
                // Member slots are filled only when both users and activeUsers are non-null.
                // Otherwise they keep their layout defaults.
                marathon.users?.activeUsers?.let { activeUsers ->
                    displayMembers(activeUsers)
                }
                // start holds seconds, and it is multiplied by 1000 to get milliseconds. A null
                // start becomes 0, which is the epoch.
                val dateTime = Calendar.getInstance(Locale(languageCode, languageCodeAllCaps))
                dateTime.timeInMillis = (marathon.start ?: 0L) * 1000
                // The date type picks how the start block is shown. Types not listed leave it as
                // laid out.
                when (marathon.dateType) {
                    MarathonDateType.UNTIL_START -> {
                        // For example, a timeUntil of 3 shows "3 " followed by the plural word
                        // that getPluralsDays picks for 3.
                        startThrough?.text =
                            "${marathon.timeUntil} ${getString(getPluralsDays(marathon.timeUntil))}"
                        startDate?.text =
                            SimpleDateFormat("dd MMMM, yyyy", Locale(languageCode)).format(dateTime.time)
                    }
                    MarathonDateType.UNTIL_START_TIME -> {
                        // Here timeUntil is formatted as a time of day rather than as days, and
                        // the calendar date is not shown.
                        startThrough?.text = createTimeHoursFromSecond(marathon.timeUntil)
                        // INVISIBLE keeps the view's space, so the surrounding layout does not
                        // shift.
                        startDate?.visibility = View.INVISIBLE
                    }
                    MarathonDateType.UNTIL_END -> {
                        // GONE removes the whole start block from the layout.
                        startThroughTitle?.visibility = View.GONE
                        startThrough?.visibility = View.GONE
                        startDate?.visibility = View.GONE
                    }
                    else -> {
                        // do nothing
                    }
                }

                // The comparison with true is needed because the field is nullable. Unknown
                // membership is treated like not being a member, so the accept and reject buttons
                // are shown.
                if (marathon.users?.currentIsActive == true) {
                    reject?.visibility = View.INVISIBLE
                    accept?.visibility = View.INVISIBLE
                    share?.visibility = View.VISIBLE
                } else {
                    share?.visibility = View.GONE
                    reject?.visibility = View.VISIBLE
                    accept?.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun displayMembers(activeUsers: List<UserBasicInformation>) {
        // At most four slots exist. For example, 7 active users give a count of 4, and 2 give a
        // count of 2.
        var count: Int = if (activeUsers.size > 4) 4 else activeUsers.size
        membersTitle?.visibility = if (count==0) View.INVISIBLE else View.VISIBLE
        // Slots at or past count are not touched, so they keep whatever visibility the layout
        // gives them.
        for (position in 0 until count) {
            when (position) {
                0 -> {
                    member1CardView?.visibility = View.VISIBLE
                    // With an avatar, the image is loaded into the card. Without one, the image is
                    // hidden and the user's initials are written in its place.
                    if (activeUsers[position].avatar != null) {
                        member1?.visibility = View.VISIBLE
                        Glide.with(this)
                            .load(activeUsers[position].avatar)
                            .into(member1!!)
                    } else {
                        member1?.visibility = View.INVISIBLE
                        member1Name?.text = activeUsers[position].initials
                    }
                }
                1 -> {
                    member2CardView?.visibility = View.VISIBLE
                    if (activeUsers[position].avatar != null) {
                        member2?.visibility = View.VISIBLE
                        Glide.with(this)
                            .load(activeUsers[position].avatar)
                            .into(member2!!)
                    } else {
                        member2?.visibility = View.INVISIBLE
                        member2Name?.text = activeUsers[position].initials
                    }
                }
                2 -> {
                    member3CardView?.visibility = View.VISIBLE
                    if (activeUsers[position].avatar != null) {
                        member3?.visibility = View.VISIBLE
                        Glide.with(this)
                            .load(activeUsers[position].avatar)
                            .into(member3!!)
                    } else {
                        member3?.visibility = View.INVISIBLE
                        member3Name?.text = activeUsers[position].initials
                    }
                }
                3 -> {
                    member4CardView?.visibility = View.VISIBLE
                    // Slots 0 to 2 show three members, and this slot shows a count built from size
                    // - 3. For example, 5 active users show "+2".
                    member4?.text = "+${(activeUsers.size - 3).toString()}"
                }
            }
        }
    }

    /**
     * Drops every view reference so the fragment holds no views once its view is destroyed. super
     * is called after the references are cleared.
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
        member4 = null
        member3 = null
        member2 = null
        member1 = null
        super.onDestroyView()
    }


}
