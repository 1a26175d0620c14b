/*
 * Shows a marathon challenge the user has joined: a header with cover, name and time left, and a
 * list fed by a MarathonItemViewModel shared with the host activity. bind() finds the views and
 * sets up the RecyclerView with a MarathonStartedAdapter that calls back into this fragment
 * through seven listener interfaces. It also subscribes to the view model's LiveData, so marathon
 * updates redraw the header and member updates replace the list. Clicks from the list open detail
 * activities, or set a result on the host activity and finish it. Sharing first asks for the
 * contacts permission, and the grant callback then shows the share dialog and briefly shows the
 * invite bar.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started

import android.Manifest
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonCalendarItem
import com.syretra.ou7.models.challenge.MarathonCalendarItemType
import com.syretra.ou7.models.challenge.MarathonDateType
import com.syretra.ou7.models.challenge.MarathonSorryText
import com.syretra.ou7.models.challenge.MarathonStartedItemLadder
import com.syretra.ou7.models.challenge.MarathonUserPrize
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.screen.base.BaseFragmentWithPermission
import com.syretra.ou7.screen.challenge.marathon.calendar.MarathonCalendarActivity
import com.syretra.ou7.screen.challenge.marathon.calendar.MarathonCalendarItemActivity
import com.syretra.ou7.screen.challenge.marathon.item.MarathonItemViewModel
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonCalendarClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonCurrentDayClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonInfoClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonLadderClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonNotParticipateClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonPrizeShareClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonUsersListClickListener
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.MarathonStartedAdapter
import com.syretra.ou7.screen.challenge.marathon.item.started.info.MarathonInfoActivity
import com.syretra.ou7.screen.challenge.marathon.item.started.more.MarathonMoreDialog
import com.syretra.ou7.screen.challenge.marathon.item.started.more.MarathonMoreDialogListener
import com.syretra.ou7.screen.challenge.marathon.item.started.more.MoreButtonType
import com.syretra.ou7.screen.challenge.marathon.item.started.participate_info.MarathonParticipateInfoActivity
import com.syretra.ou7.screen.challenge.marathon.item.started.share.MarathonItemShareDialog
import com.syretra.ou7.screen.challenge.marathon.item.started.share.MarathonItemShareDialogListener
import com.syretra.ou7.screen.challenge.marathon.item.started.users.MarathonUsersListActivity
import com.syretra.ou7.screen.challenge.marathon.prize.MarathonPrizeActivity
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.dialogs.share.ShareImageDialog
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.screen.profile.other.OtherUserProfileActivity
import com.syretra.ou7.screen.training.for_you.TrainingForYouActivity
import com.syretra.ou7.screen.training.main.MainTrainingFragment
import com.syretra.ou7.screen.utils.enforceSingleScrollDirection
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.createTimeHoursFromSecond
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import com.syretra.ou7.utils.getPluralsDays

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The fragment itself is every click listener the adapter needs, so each list callback lands in
 * one of the overrides below.
 */
class MarathonStartedFragment : BaseFragmentWithPermission<MarathonItemViewModel>(),
        MarathonCalendarClickListener,
        MarathonInfoClickListener,
        MarathonNotParticipateClickListener,
        MarathonCurrentDayClickListener,
        MarathonLadderClickListener,
        MarathonUsersListClickListener,
        MarathonPrizeShareClickListener {


    companion object {
        fun newInstance(): MarathonStartedFragment = MarathonStartedFragment()
    }

    /**
     * Assigned at the end of bind() only when an activity is attached; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var viewModel: MarathonItemViewModel
    private val mainTrainingFragment = MainTrainingFragment.newInstance()

    // views
    private var list: RecyclerView? = null
    /**
     * Its itemList is replaced whenever refreshMembers emits, so adapter positions match indices
     * in that LiveData's current list.
     */
    private var rootAdapter: MarathonStartedAdapter? = null
    private var name: TextView? = null
    private var logo: ImageView? = null
    private var untilEndTitle: TextView? = null
    private var untilEnd: TextView? = null
    private var back: ImageView? = null
    private var more: ImageView? = null
    /**
     * Built once when the fragment is constructed, so it keeps the language code read at that
     * moment.
     */
    private var formatter = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))
    private var bottomSheetFragment: ShareImageDialog? = null
    /**
     * Internal rather than private, so other code in the module can reach the bar that
     * onPermissionsGranted shows and hides.
     */
    internal var inviteBar: FrameLayout? = null

    override fun getLayoutId(): Int = R.layout.fragment_marathon_started

    override fun bind() {
        logo = view?.findViewById(R.id.logo)
        back = view?.findViewById(R.id.back)
        more = view?.findViewById(R.id.more)
        name = view?.findViewById(R.id.name)
        list = view?.findViewById(R.id.list)
        inviteBar = view?.findViewById(R.id.invite_bar_container)
        untilEndTitle = view?.findViewById(R.id.until_end_title)
        untilEnd = view?.findViewById(R.id.until_end)

        // The same fragment instance is passed for all seven listener parameters.
        rootAdapter = MarathonStartedAdapter(
                this,
                this,
                this,
                this,
                this,
                this,
                this
        )



        list?.let {
            // itemAnimator may be null; the type check skips null as well as other animator types,
            // and turning off change animations makes rebinding changed rows skip the default
            // cross-fade.
            it.itemAnimator.apply {
                if (this is SimpleItemAnimator) {
                    supportsChangeAnimations = false
                }
            }
            it.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            it.adapter = rootAdapter
            it.enforceSingleScrollDirection()
        }

        back?.setOnClickListener {
            activity?.finish()
        }

        // The dialog receives the current marathon value, which may be null, and reports the
        // chosen action back; any type other than SHARE or LEAVE_CHALLENGE is ignored.
        more?.setOnClickListener {
            MarathonMoreDialog.getInstance(
                    object : MarathonMoreDialogListener {
                        override fun onApplyClick(type: MoreButtonType) {
                            when (type) {
                                MoreButtonType.SHARE -> {
                                    openShareDialog()
                                }
                                MoreButtonType.LEAVE_CHALLENGE -> {
                                    viewModel.leaveChallenge()
                                }
                                else -> Unit
                            }
                        }
                    },
                    viewModel.marathon.value
            ).let { dialog -> dialog.show(childFragmentManager, dialog.tag) }
        }

        activity?.let {
            // Scoping the provider to the activity returns the view model instance already held by
            // that activity, so this fragment sees the same state as the activity and its other
            // fragments.
            ViewModelProvider(it).get(MarathonItemViewModel::class.java).apply {
                // Observers use viewLifecycleOwner so they stop when the fragment's view is
                // destroyed, and every observer ignores null emissions.
                marathon.observe(viewLifecycleOwner, {
                    if (it != null) {
                        displayMarathon(it)
                    }
                })
                openShareDialog.observe(viewLifecycleOwner, {
                    if (it != null) {
                        openShareDialog(it)
                    }
                })
                refreshMembers.observe(viewLifecycleOwner, {
                    if (it != null) {
                        rootAdapter?.itemList = it
                    }
                })
                progressToActive.observe(viewLifecycleOwner, {
                    if (it != null) {
                        if (it) {
                            progressView?.visibility = View.VISIBLE
                        } else {
                            progressView?.visibility = View.GONE
                        }
                    }
                })
                // Set last, after the observers are attached; the click handlers that read
                // viewModel can only run once bind() has finished.
                viewModel = this
            }
        }
    }

    /**
     * Does not open a dialog directly: the base class requests READ_CONTACTS, and the share dialog
     * appears only from onPermissionsGranted.
     */
    fun openShareDialog() {
        askForPermission(
                Manifest.permission.READ_CONTACTS,
                getString(R.string.get_contact_permission)
        )
    }

    /**
     * Driven by the openShareDialog LiveData; the dialog's callback is empty, and it is shown on
     * the activity's fragment manager, not childFragmentManager.
     */
    private fun openShareDialog(videoLink: String) {
        bottomSheetFragment = ShareImageDialog.getInstance(
                videoLink
        ) {
        }
        bottomSheetFragment?.show(requireActivity().supportFragmentManager, bottomSheetFragment?.tag)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The share sheet is attached to the activity's fragment manager, so it is dismissed here;
        // allowing state loss avoids an exception if state was already saved.
        bottomSheetFragment?.dismissAllowingStateLoss()
    }

    /**
     * Which permissions were granted is not checked; if the marathon has no value yet, nothing is
     * shown.
     */
    override fun onPermissionsGranted(name: List<String>) {
        viewModel.marathon.value?.let {
            MarathonItemShareDialog.getInstance(object : MarathonItemShareDialogListener {
                override fun onApplyClick() {
                    inviteBar?.let { it1 -> show(it1) }
                    // The invite bar stays shown for 2000 ms; the posted hide is not cancelled,
                    // and the null check on inviteBar skips it if the view is gone.
                    Handler(Looper.getMainLooper()).postDelayed({
                        inviteBar?.let { it1 -> hide(it1) }
                    }, 2000)
                }
            }, it)
                    .let { dialog ->
                        dialog.show(
                                childFragmentManager,
                                dialog.tag
                        )
                    }
        }
    }

    /**
     * Sets visibility before fading to full alpha, so a bar left at alpha 0 by hide() fades back
     * in.
     */
    fun show(view: View) {
        view.visibility = View.VISIBLE
        view.animate().alpha(1f)
    }

    fun hide(view: View) {
        // Fades over 400 ms and sets GONE only when the animation ends, so the view keeps its
        // space while fading.
        view.animate()
                .alpha(0f)
                .setDuration(400)
                .withEndAction {
                    view.visibility = View.GONE
                }
    }


    /**
     * A refusal is ignored, so the share flow simply stops.
     */
    override fun onPermissionsRejected(name: List<String>) {}

    private fun displayMarathon(marathon: MarathonV2) {
        logo?.let { addImageToView(marathon.cover, it) }
        name?.text = marathon.name

        val calendar = Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        // end is in seconds; multiplying by 1000 gives the milliseconds Calendar expects, so end =
        // 1000 becomes 1,000,000 ms, and a null end becomes 0 ms.
        calendar.timeInMillis = (marathon.end ?: 0L) * 1000

        // Any date type not named below leaves the header text as it was.
        when (marathon.getDateType()) {
            MarathonDateType.UNTIL_END -> {
                untilEndTitle?.text = resources.getString(R.string.before_graduation)
                activity?.let { it1 ->
                    untilEndTitle?.setTextColor(ContextCompat.getColor(
                            it1,
                            R.color.shamrock_green
                    ))
                }
                // getTimeUntil() is shown with a day word chosen by getPluralsDays for that count,
                // so a value of 3 shows "3" followed by that plural string.
                untilEnd?.text = "${marathon.getTimeUntil()} ${resources.getString(getPluralsDays(marathon.getTimeUntil()))}"
            }
            MarathonDateType.UNTIL_END_TIME -> {
                untilEndTitle?.text = resources.getString(R.string.before_graduation)
                activity?.let { it1 ->
                    untilEndTitle?.setTextColor(ContextCompat.getColor(
                            it1,
                            R.color.shamrock_green
                    ))
                }
                // Here the same getTimeUntil() value is formatted by createTimeHoursFromSecond
                // instead of being shown as a day count.
                untilEnd?.text = createTimeHoursFromSecond(marathon.getTimeUntil())
            }
            MarathonDateType.COMPLETED -> {
                untilEndTitle?.text = resources.getString(R.string.completed_semicolon)
                activity?.let { it1 ->
                    untilEndTitle?.setTextColor(ContextCompat.getColor(
                            it1,
                            R.color.shamrock_green
                    ))
                }
                untilEnd?.text = formatter.format(calendar.time)
                // This is the only branch that changes the menu button's visibility; once hidden,
                // the share and leave options cannot be reached.
                more?.visibility = View.GONE
            }
            else -> {

            }
        }
    }

    override fun onInfoClick() {
        val intent = Intent(activity, MarathonInfoActivity::class.java)
        // Gson serializes a null marathon as the text "null", so the extra is always present.
        intent.putExtra("extra_chalenge", Gson().toJson(viewModel.marathon.value))
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    override fun onCalendarClick() {
        val intent = Intent(activity, MarathonCalendarActivity::class.java)
        intent.putExtra("extra_id", viewModel.marathon.value?.id)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun onCurrentDayTitleClick(name: String, description: String) {
        val intent = Intent(activity, MarathonCalendarItemActivity::class.java)
        intent.putExtra("extra_title", name)
        intent.putExtra("extra_text", description)
        startActivity(intent)
    }

    override fun onCurrentDayItemClick(item: MarathonCalendarItem) {
        // Inside this let, activity is the lambda parameter, so the dialog handlers use
        // this.activity to read the fragment's activity again when the user taps yes.
        activity?.let { activity ->
            when (item.getCalendarItemType()) {
                // ACTIVITY and FREE both set result 23456 and finish, while CUSTOM and a VIDEO
                // with condition 0 set 23457.
                MarathonCalendarItemType.ACTIVITY,
                MarathonCalendarItemType.FREE -> {
                    alertDialog(
                            activity,
                            getString(R.string.do_you_want_go_to_activity),
                            getString(R.string.yes),
                            getString(R.string.no)
                    ) {
                        this.activity?.setResult(23456)
                        this.activity?.finish()
                    }
                }
                MarathonCalendarItemType.VIDEO -> {
                    alertDialog(
                            activity,
                            getString(R.string.do_you_want_go_to_training),
                            getString(R.string.yes),
                            getString(R.string.no)
                    ) {
                        // For VIDEO items condition is used as an id: 0 returns to the caller, any
                        // other value opens TrainingForYouActivity with it and keeps this screen
                        // open.
                        if (item.condition == 0) {
                            this.activity?.setResult(23457)
                            this.activity?.finish()
                        }
                        else {
                            val intent = Intent(this.activity, TrainingForYouActivity::class.java)
                            intent.putExtra("extra_id", item.condition)
                            startActivity(intent)
                            this.activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                        }
                    }
                }
                MarathonCalendarItemType.CUSTOM -> {
                    alertDialog(
                            activity,
                            getString(R.string.do_you_want_go_to_training),
                            getString(R.string.yes),
                            getString(R.string.no)
                    ) {
                        this.activity?.setResult(23457)
                        this.activity?.finish()
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onLadderClick(position: Int) {
        // The position indexes the same list the adapter holds; rows that are not
        // MarathonStartedItemLadder, or that have no user, give a null id and nothing opens.
        val userID = viewModel.refreshMembers.value
                ?.get(position)
                ?.let {
                    it as? MarathonStartedItemLadder
                }
                ?.user?.id

        // Tapping your own row opens your profile with no extra; any other user id opens
        // OtherUserProfileActivity with that id.
        if (userID != null && userID == App.prefs.userID) {
            val intent = Intent(activity, ProfileActivity::class.java)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        } else if (userID != null) {
            val intent = Intent(activity, OtherUserProfileActivity::class.java)
            intent.putExtra("extra_id", userID)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }
    }

    override fun onParticipateInfoClick(sorryText: MarathonSorryText?) {
        val intent = Intent(activity, MarathonParticipateInfoActivity::class.java)
        // sorryText may be null, and it is serialized the same way as in onInfoClick.
        intent.putExtra("extra_sorry_text", Gson().toJson(sorryText))
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    override fun onMarathonUserClick() {
        val intent = Intent(activity, MarathonUsersListActivity::class.java)
        intent.putExtra("extra_marathon_id", viewModel.id)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun onPrizeItemShareClick(prize: MarathonUserPrize) {
        // The completion lambda is empty, so this method does nothing further once
        // createShareImage has been started.
        viewModel.createShareImage(requireContext(), prize) {
        }
    }

    override fun onPrizeItemClick(prize: MarathonUserPrize) {
        val intent = Intent(activity, MarathonPrizeActivity::class.java)
        intent.putExtra("extra_category_id", viewModel.marathon.value?.id)
        // When the prize has no reward, -1 is sent as extra_id.
        intent.putExtra("extra_id", prize.reward?.id ?: -1)
        // isActive may not have a value yet, so this extra can be null.
        intent.putExtra("extra_type", viewModel.isActive.value)
        // rewardType is read from the current marathon and is null when the marathon has no value.
        intent.putExtra("extra_reward_type", viewModel.marathon.value?.rewardType)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }
}
