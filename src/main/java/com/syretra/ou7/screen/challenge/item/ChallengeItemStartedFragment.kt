/*
 * Shows a challenge the user has already started. It fills a collapsing header, goal, duration and
 * completion fields, and a list of active users from the marathon held by an activity-scoped
 * ChallengeItemViewModel. bind runs initView, initTopList and then initViewModel, so the views and
 * adapter exist before the marathon data is written into them, and the lateinit viewModel is set
 * before any click handler reads it. The more menu and the share button open dialogs whose
 * callbacks call back into the view model to leave or add members. Tapping a list row opens either
 * the current user's profile or another user's.
 */
package com.syretra.ou7.screen.challenge.item

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.syretra.ou7.R
import com.syretra.ou7.base.getPrefs
import com.syretra.ou7.models.marathon.MarathonDateType
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.challenge.item.complain.ChallengeComplainActivity
import com.syretra.ou7.screen.challenge.item.more.ChallengeMoreDialog
import com.syretra.ou7.screen.challenge.item.more.ChallengeMoreDialogListener
import com.syretra.ou7.screen.challenge.item.more.MoreButtonType
import com.syretra.ou7.screen.challenge.item.share.ChallengeItemShareDialog
import com.syretra.ou7.screen.challenge.item.share.ChallengeItemShareDialogListener
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.screen.profile.other.OtherUserProfileActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import com.syretra.ou7.utils.getPluralsDays
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Implements OnItemClickListener so the adapter built in initTopList reports row taps to onClick.
 */
class ChallengeItemStartedFragment : BaseFragment<ChallengeItemViewModel>(), OnItemClickListener{
    companion object{
        /**
         * Takes no arguments because every value shown is read from the shared view model rather
         * than from fragment arguments.
         */
        fun newInstance(): ChallengeItemStartedFragment {
            return ChallengeItemStartedFragment()
        }
    }

    private var logo: ImageView? = null
    private var name: TextView? = null
    private var untilEndTitle: TextView? = null
    private var untilEnd: TextView? = null
    private var description: TextView? = null
    private var share: Button? = null
    private var toolbarTitle: TextView? = null
    private var toolbar: Toolbar? = null
    private var topGradient: View? = null
    private var appBarLayout: AppBarLayout? = null
    private var back: ImageView? = null
    private var more: ImageView? = null
    private var goal: TextView? = null
    private var goalTitle: TextView? = null
    private var duration: TextView? = null
    private var durationTitle: TextView? = null
    private var completion: TextView? = null
    private var completionTitle: TextView? = null
    private var topList: RecyclerView? = null
    /**
     * Its itemList is replaced as a whole in initViewModel, and onClick reads rows back from that
     * same list by position.
     */
    private var topListAdapter: BaseAdapter<UserBasicInformation, ChallengeTopListViewHolderV2>? = null
    /**
     * Assigned only in initViewModel while the fragment has an activity; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var viewModel: ChallengeItemViewModel
    /**
     * Day, full month name and year in the app's language, used for both the completion field and
     * the completed date in the header.
     */
    private var formatter: SimpleDateFormat = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))
    override val layoutId: Int
        get() = R.layout.fragment_challenge_item_started

    override fun bind() {
        initView()
        initTopList()
        initViewModel()
    }

    private fun initViewModel() {
        activity?.let {
            // Scoped to the host activity, so this returns the instance that already holds the
            // marathon. If activity is null, the lateinit stays unset and the next line throws.
            viewModel = ViewModelProvider(it).get(ChallengeItemViewModel::class.java)
        }
        // Reads the current value once; later changes to marathon are not observed here, so the
        // screen does not redraw from this method.
        viewModel.marathon.value?.let { marathon ->
            logo?.run {
                Glide.with(this@ChallengeItemStartedFragment).load(marathon.covers.firstOrNull()?.url).into(this)
            }
            name?.text = marathon.name
            toolbarTitle?.text = marathon.name
            description?.text = marathon.description
            val calendar = Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps()))
            // end is in seconds and is converted to milliseconds, for example 1,700,000,000
            // becomes 1,700,000,000,000. A null end becomes 0, the start of epoch time.
            calendar.timeInMillis = (marathon.end ?: 0L) * 1000
            goal?.text = "${marathon.typeDetails?.data} ${resources.getString(marathon.goalTypeDescString)}"
            duration?.text = "${marathon.duration} ${resources.getString(marathon.duration.getPluralsDays())}"
            completion?.text = formatter.format(calendar.time)
            // If activeUsers is null or is not a MutableList, the safe cast fails and the adapter
            // receives a new empty list instead.
            topListAdapter?.itemList = marathon.users?.activeUsers as? MutableList<UserBasicInformation> ?: mutableListOf()
            // UNTIL_END shows days remaining in green. COMPLETED greys out and disables share and
            // shows the end date. Any other type leaves the header as the layout defines it.
            when (marathon.dateType) {
                MarathonDateType.UNTIL_END -> {
                    untilEndTitle?.text = resources.getString(R.string.before_graduation)
                    context?.let {
                        untilEndTitle?.setTextColor(ContextCompat.getColor(it, R.color.shamrock_green))
                    }
                    // With timeUntil 3, this shows "3 " followed by the day-plural string that
                    // getPluralsDays picks for 3.
                    untilEnd?.text = "${marathon.timeUntil} ${resources.getString(marathon.timeUntil.getPluralsDays())}"
                }
                MarathonDateType.COMPLETED -> {
                    share?.isEnabled = false
                    share?.background = context?.let { ContextCompat.getDrawable(it, R.drawable.button_dark_grey) }
                    untilEndTitle?.text = resources.getString(R.string.completed_semicolon)
                    context?.let {
                        untilEndTitle?.setTextColor(ContextCompat.getColor(it, R.color.white))
                    }
                    untilEnd?.text = formatter.format(calendar.time)
                }
                else -> {}
            }
            // Share is visible only when the current user is active and the marathon is public.
            // This runs after the dateType branch, so a completed public challenge still shows the
            // button, but disabled.
            if(marathon.users?.currentIsActive == true) {
                if (marathon.isPublic) share?.visibility = View.VISIBLE
                else share?.visibility = View.GONE
            }

            else share?.visibility = View.GONE

        }
    }

    private fun initView() {
        logo = view?.findViewById(R.id.logo)
        name = view?.findViewById(R.id.name)
        untilEndTitle = view?.findViewById(R.id.until_end_title)
        untilEnd = view?.findViewById(R.id.until_end)
        description = view?.findViewById(R.id.description)
        topGradient = view?.findViewById(R.id.top_gradient)
        toolbar = view?.findViewById(R.id.toolbar)
        toolbarTitle = view?.findViewById(R.id.toolbar_title)
        appBarLayout = view?.findViewById(R.id.app_bar)

        // Fade the gradient in and the header texts out as the app bar collapses
        appBarLayout?.addOnOffsetChangedListener { appBarLayout, i ->
            topGradient?.alpha = i / -600f
            // i is the app bar's vertical offset: 0 when fully expanded and negative while
            // collapsing. At i = -300 the gradient alpha and each text alpha are both 0.5.
            name?.alpha = 1 - i / -600f
            untilEndTitle?.alpha = 1 - i / -600f
            untilEnd?.alpha = 1 - i / -600f
            description?.alpha = 1 - i / -600f
        }

        back = view?.findViewById(R.id.back)
        back?.setOnClickListener {
            activity?.finish()
        }

        more = view?.findViewById(R.id.more)
        // The dialog receives the current marathon value, which may be null, and reports the
        // chosen action back through onApplyClick.
        more?.setOnClickListener {
            val dialog =
                    ChallengeMoreDialog.getInstance(object : ChallengeMoreDialogListener {
                        override fun onApplyClick(type: MoreButtonType) {
                            when (type) {
                                MoreButtonType.SHARE -> openShareDialog()
                                MoreButtonType.COMPLAIN -> {
                                    val intent = Intent(context, ChallengeComplainActivity::class.java)
                                    // The complaint screen receives the view model's id under
                                    // "extra_id".
                                    intent.putExtra("extra_id", viewModel.id)
                                    startActivity(intent)
                                    activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                                }
                                MoreButtonType.LEAVE_CHALLENGE -> {
                                    // Any result of leaving is not handled in this fragment.
                                    viewModel.leaveMarathon()
                                }
                                else -> {}
                            }
                        }
                    }, viewModel.marathon.value)
            dialog.show(childFragmentManager, dialog.tag)
        }

        share = view?.findViewById(R.id.share)
        share?.setOnClickListener {
            openShareDialog()
        }

        goalTitle = view?.findViewById(R.id.goal_title)
        goal = view?.findViewById(R.id.goal)
        durationTitle = view?.findViewById(R.id.duration_title)
        duration = view?.findViewById(R.id.duration)
        completionTitle = view?.findViewById(R.id.completion_title)
        completion = view?.findViewById(R.id.completion)
    }

    /**
     * Does nothing when no marathon is loaded. Contacts picked in the dialog are passed to
     * addMember.
     */
    fun openShareDialog(){
        viewModel.marathon.value?.let { marathon ->
            val dialog = ChallengeItemShareDialog.getInstance(object : ChallengeItemShareDialogListener{
                override fun onApplyClick(selectedContacts: List<UserBasicInformation>) {
                    viewModel.addMember(selectedContacts)
                }

            }, marathon)
            dialog.show(childFragmentManager, dialog.tag)
        }
    }

    private fun initTopList(){
        // The lambda builds one ChallengeTopListViewHolderV2 per row view, and passing this routes
        // row taps to onClick.
        topListAdapter  = BaseAdapter<UserBasicInformation, ChallengeTopListViewHolderV2>(R.layout.item_challenge_top_list_v2, {
            ChallengeTopListViewHolderV2(it)
        }, this)
        topList = view?.findViewById(R.id.top_list)
        topList?.run {
            this.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            this.adapter = topListAdapter
        }
    }

    override fun onClick(position: Int) {
        // Compares the tapped row's user id with the id stored in prefs. A match opens the user's
        // own profile; otherwise the other-user screen gets the row's id under "extra_id", which
        // is null if the row item is null.
        if(topListAdapter?.itemList?.get(position) != null && topListAdapter?.itemList?.get(position)?.id == getPrefs().getUserID()){
            startActivity(Intent(activity, ProfileActivity::class.java))
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }
        else {
            val intent = Intent(activity, OtherUserProfileActivity::class.java)
            intent.putExtra("extra_id", topListAdapter?.itemList?.get(position)?.id)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }
    }
}
