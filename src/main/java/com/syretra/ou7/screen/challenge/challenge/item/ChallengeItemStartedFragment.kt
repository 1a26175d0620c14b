/*
 * Shows a started challenge: a header with cover, name, description and either a countdown or a
 * completion date, above a vertical list of members. bind sets up the views, then the list
 * adapter, then reads the challenge from the activity-scoped ChallengeItemViewModel and subscribes
 * to member updates. Views must exist before initViewModel writes to them. The fragment is also
 * the adapter's listener: a row tap opens a profile and a share tap opens a contact picker whose
 * choice goes back to the view model. The more menu offers share, complain or leave.
 */
package com.syretra.ou7.screen.challenge.challenge.item

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.ChallengeDateType
import com.syretra.ou7.models.challenge.ChallengeStartedItemLadder
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.challenge.challenge.item.adapter.ChallengeStartedAdapter
import com.syretra.ou7.screen.challenge.challenge.item.adapter.view_holder.ChallengeButtonClickListener
import com.syretra.ou7.screen.challenge.challenge.item.complain.ChallengeComplainActivity
import com.syretra.ou7.screen.challenge.challenge.item.more.ChallengeMoreDialog
import com.syretra.ou7.screen.challenge.challenge.item.more.ChallengeMoreDialogListener
import com.syretra.ou7.screen.challenge.challenge.item.share.ChallengeItemShareDialog
import com.syretra.ou7.screen.challenge.challenge.item.share.ChallengeItemShareDialogListener
import com.syretra.ou7.screen.challenge.marathon.item.started.more.MoreButtonType
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.screen.profile.other.OtherUserProfileActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.createTimeHoursFromSecond
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import com.syretra.ou7.utils.getPluralsDays
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ChallengeItemStartedFragment : BaseFragment<ChallengeItemViewModel>(), OnItemClickListener,
    ChallengeButtonClickListener {

    /**
     * Used only for the completed case and shows the end as day, full month name and year, with
     * month names in the app's language.
     */
    private val formatter: SimpleDateFormat =
        SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))
    private var logo: ImageView? = null
    private var name: TextView? = null
    private var untilEnd: TextView? = null
    private var description: TextView? = null
    private var untilEndTitle: TextView? = null
    private var topList: RecyclerView? = null
    /**
     * Assigned only when the fragment has an activity during bind, so it must be attached then, or
     * the read that follows throws. Scoping to the activity shares the instance with anything else
     * in that activity that asks for it.
     */
    override lateinit var viewModel: ChallengeItemViewModel
    private var topListAdapter: ChallengeStartedAdapter? = null
    private var toolbar: Toolbar? = null
    private var toolbarTitle: TextView? = null
    private var appBarLayout: AppBarLayout? = null
    private var back: ImageView? = null
    private var more: ImageView? = null
    private var topGradient: View? = null

    override fun getLayoutId(): Int = R.layout.fragment_challenge_item_started

    companion object {
        fun newInstance(): ChallengeItemStartedFragment {
            return ChallengeItemStartedFragment()
        }
    }

    /**
     * Order matters: initViewModel writes into the views from initView, and member updates need
     * the adapter from initTopList.
     */
    override fun bind() {
        initView()
        initTopList()
        initViewModel()
    }

    private fun initViewModel() {
        activity?.let {
            viewModel = ViewModelProvider(it).get(ChallengeItemViewModel::class.java)
        }
        // The header is filled once from the current value and is not observed afterwards; if the
        // challenge is null the header keeps its layout defaults.
        val challenge = viewModel.challenge.value
        if (challenge != null) {
            logo?.let {
                addImageToView(
                    challenge.covers.firstOrNull()?.url,
                    it
                )
            }
            name?.text = challenge.name
            toolbarTitle?.text = challenge.name
            description?.text = challenge.description
            val calendar =
                Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps()))
            // end is in seconds and a Calendar needs milliseconds, so 90 becomes 90000; a null end
            // becomes 0.
            calendar.timeInMillis = (challenge.end ?: 0L) * 1000

            // Any other date type leaves the title and countdown texts unchanged.
            when (challenge.dateType) {
                ChallengeDateType.UNTIL_END -> {
                    untilEndTitle?.text = resources.getString(R.string.before_graduation)
                    context?.let {
                        untilEndTitle?.setTextColor(
                            ContextCompat.getColor(it, R.color.shamrock_green)
                        )
                    }
                    // timeUntil is a day count joined to a day word, and getPluralsDays picks the
                    // string resource that fits that number.
                    untilEnd?.text = "${challenge.timeUntil} ${
                        resources.getString(
                            getPluralsDays(challenge.timeUntil)
                        )
                    }"
                }
                ChallengeDateType.UNTIL_END_TIME -> {
                    untilEndTitle?.text = resources.getString(R.string.before_graduation)
                    context?.let {
                        untilEndTitle?.setTextColor(
                            ContextCompat.getColor(it, R.color.shamrock_green)
                        )
                    }
                    // Here timeUntil goes through createTimeHoursFromSecond instead of a day
                    // count.
                    untilEnd?.text = createTimeHoursFromSecond(challenge.timeUntil)
                }
                ChallengeDateType.COMPLETED -> {
                    untilEndTitle?.text = resources.getString(R.string.completed_semicolon)
                    context?.let {
                        untilEndTitle?.setTextColor(
                            ContextCompat.getColor(it, R.color.white)
                        )
                    }
                    untilEnd?.text = formatter.format(calendar.time)
                    // Completed challenges lose the more button, so share, complain and leave
                    // cannot be reached from the toolbar.
                    more?.visibility = View.GONE
                }
                else -> {
                }
            }
        }
        // Tied to the view lifecycle, so updates stop when the view is destroyed. Each non-null
        // list replaces the adapter's items with a mutable copy, and null emissions are ignored.
        viewModel.refreshMembers.observe(viewLifecycleOwner, Observer { memberList ->
            memberList?.let {
                topListAdapter?.itemList = it.toMutableList()
            }
        })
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
        // Cross-fade the header texts and the toolbar title as the app bar collapses
        appBarLayout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // verticalOffset goes from 0 down to negative as the bar collapses. At 0 the title
                // alpha is 0 and the header is 1; at -300 both are 0.5; at -600 the title is 1 and
                // the header is 0.
                toolbarTitle?.alpha = verticalOffset / -600f
                name?.alpha = 1 - verticalOffset / -600f
                untilEndTitle?.alpha = 1 - verticalOffset / -600f
                untilEnd?.alpha = 1 - verticalOffset / -600f
                description?.alpha = 1 - verticalOffset / -600f
            }

        })
        back = view?.findViewById(R.id.back)
        back?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Back closes the whole host activity, not just this fragment.
                activity?.finish()
            }
        })
        more = view?.findViewById(R.id.more)
        more?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The dialog receives the current challenge, which may be null, together with a
                // listener that acts on the chosen button type.
                val challengeMoreDialog =
                    ChallengeMoreDialog.getInstance(object : ChallengeMoreDialogListener {
                        override fun onApplyClick(type: MoreButtonType) {
                            when (type) {
                                MoreButtonType.SHARE -> {
                                    openShareDialog()
                                }
                                MoreButtonType.COMPLAIN -> {
                                    val intent =
                                        Intent(context, ChallengeComplainActivity::class.java)
                                    // The complaint screen receives the view model's id under
                                    // "extra_id".
                                    intent.putExtra("extra_id", viewModel.id)
                                    startActivity(intent)
                                    activity?.overridePendingTransition(
                                        R.anim.slide_in_left,
                                        R.anim.slide_out_for_previous
                                    )
                                }
                                MoreButtonType.LEAVE_CHALLENGE -> {
                                    // Leaving is handed to the view model; this fragment does not
                                    // change its own views here.
                                    viewModel.leaveChallenge()
                                }
                            }
                        }
                    }, viewModel.challenge.value)
                // Shown with childFragmentManager, so the dialog belongs to this fragment.
                challengeMoreDialog.show(childFragmentManager, challengeMoreDialog.tag)
            }
        })
    }

    /**
     * Shared by the more menu and by the list's share button. It does nothing while the challenge
     * is null.
     */
    fun openShareDialog() {
        viewModel.challenge.value?.let {
            val challengeItemShareDialog =
                ChallengeItemShareDialog.getInstance(object : ChallengeItemShareDialogListener {
                    override fun onApplyClick(selectedContacts: List<UserBasicInformation>) {
                        // The contacts picked in the dialog are passed to the view model to be
                        // added as members.
                        viewModel.addMember(selectedContacts)
                    }
                }, it)
            challengeItemShareDialog.show(childFragmentManager, challengeItemShareDialog.tag)
        }
    }

    private fun initTopList() {
        // The fragment is passed for both constructor arguments; it implements OnItemClickListener
        // and ChallengeButtonClickListener, which supply onClick and onShareClick below.
        topListAdapter =
            ChallengeStartedAdapter(
                this,
                this
            )
        topList = view?.findViewById(R.id.top_list)
        topList?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = topListAdapter
        }
        // Any scroll movement or scroll-state change sets isTopListRefreshable to false. Nothing
        // here sets it back to true.
        topList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                viewModel.isTopListRefreshable = false
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                viewModel.isTopListRefreshable = false
            }
        })
    }

    override fun onClick(position: Int) {
        // If the row is not a ChallengeStartedItemLadder or has no user, userId is null and the
        // else branch below is taken.
        val userId = (topListAdapter?.itemList?.get(position) as? ChallengeStartedItemLadder)?.user?.id
        val myId = App.prefs.userID
        // Your own row opens ProfileActivity with no extras; every other row, including one with a
        // null id, opens OtherUserProfileActivity with that id under "extra_id".
        if (userId != null && userId == myId) {
            startActivity(Intent(activity, ProfileActivity::class.java))
            activity?.overridePendingTransition(
                R.anim.slide_in_up,
                R.anim.slide_out_for_previous
            )
        } else {
            val intent = Intent(activity, OtherUserProfileActivity::class.java)
            intent?.putExtra("extra_id", userId)
            startActivity(intent)
            activity?.overridePendingTransition(
                R.anim.slide_in_up,
                R.anim.slide_out_for_previous
            )
        }
    }

    /**
     * The share button inside the list opens the same share dialog as the more menu.
     */
    override fun onShareClick() {
        openShareDialog()
    }

}
