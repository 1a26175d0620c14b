/*
 * Runs a two-page challenge screen: a pager holding the user's challenges and an activity page, a
 * refresh button and a create button that appear only on the first page, and a bottom sheet that
 * starts hidden. bind gets view models scoped to the host activity, observes them, then builds the
 * pager, tabs and listeners. While the fragment is resumed, a broadcast receiver merges pushed
 * challenges into the view model's list, and a result from the creator replaces one entry in that
 * list. Both paths change the list object in place and then redraw the user page's adapter.
 */
package com.syretra.ou7.screen.challenge

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.C
import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.marathon.MarathonItems
import com.syretra.ou7.models.push.UserMarathonPushBaseResponse
import com.syretra.ou7.screen.base.BaseFragmentWithoutViewModel
import com.syretra.ou7.screen.challenge.activity_marathone.ActivityChallengeFragment
import com.syretra.ou7.screen.challenge.add_new.AddChallengeActivity
import com.syretra.ou7.screen.challenge.add_phone.AddPhoneActivity
import com.syretra.ou7.screen.challenge.user_marathone.UserChallengeFragment
import com.syretra.ou7.screen.main.MainViewModel
import com.syretra.ou7.screen.profile.achievement.presentation.UserAchievementPresentationActivity
import com.syretra.ou7.screen.utils.PagerAdapter

class MainChallengeFragment : BaseFragmentWithoutViewModel() {

    companion object {
        fun newInstance() = MainChallengeFragment()
    }

    /**
     * Reads the "extra_chalenge" JSON as a push response and matches its marathon by id. For
     * example, with ids [5, 9], a push for 9 gives index 1 and is replaced there, while a push for
     * 7 gives index -1 and is inserted first, giving [7, 5, 9]. If the list is null, nothing is
     * merged, but the adapter is still notified and the badge cleared.
     */
    private val challengeReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, i: Intent) {
            val marathonStr = i.getStringExtra("extra_chalenge")
            val model = Gson().fromJson(marathonStr, UserMarathonPushBaseResponse::class.java)
            val marathon = model.data.marathon

            val items = viewModel?.userMarathon?.value
            val index = items?.indexOfFirst { it.id == marathon.id }
            // indexOfFirst returns -1 when there is no match, so the range check is what sends new
            // challenges to the insert branch.
            if (index != null && index in 0 until (items?.size ?: 0)) {
                items?.set(index, marathon)
            } else {
                items?.add(0, marathon)
            }
            userChallengeFragment.baseAdapter?.notifyDataSetChanged()
            viewModelMain?.clearNewChallengeBadge()
        }
    }

    /**
     * Both view models are taken from the activity's provider, so they are shared with other
     * screens of that activity. Both stay null until bind runs with an attached activity.
     */
    private var viewModel: MainChallengeViewModel? = null
    private var viewModelMain: MainViewModel? = null

    /**
     * The child fragments are created once with this fragment and reused by every adapter that
     * initAdapter builds, so their state outlives the view.
     */
    private var userChallengeFragment: UserChallengeFragment = UserChallengeFragment.newInstance()
    private var activityChallengeFragment: ActivityChallengeFragment =
        ActivityChallengeFragment.newInstance()

    private var pagerAdapter: PagerAdapter? = null
    private var sheetBehavior: BottomSheetBehavior<*>? = null

    private var pager: ViewPager? = null
    private var tabs: TabLayout? = null
    private var refresh: ImageView? = null
    private var filterDialog: ConstraintLayout? = null
    private var createChallengeContainer: FrameLayout? = null
    private var createChallenge: Button? = null

    override fun getLayoutId(): Int = R.layout.fragment_main_marathone
    /**
     * If there is no activity, no observers are registered. initAdapter has to run before the
     * pager gets its adapter below.
     */
    override fun bind() {
        activity?.let {
            viewModelMain = ViewModelProvider(it).get(MainViewModel::class.java)

            viewModel = ViewModelProvider(it).get(MainChallengeViewModel::class.java)
            viewModel?.createNewChallengeTap?.observe(viewLifecycleOwner, {
                if (it == true) {
                    openChallengeCreator()
                }
            })
            viewModel?.emptyUserMarathon?.observe(viewLifecycleOwner, {
                if (it == null) return@observe
                // A null value is skipped. The button shows only when the user has challenges and
                // the first page is current.
                createChallengeContainer?.isVisible = !it && pager?.currentItem == 0
            })
            // Any emission clears the badge, whatever value is loaded.
            viewModel?.userMarathonLoaded?.observe(viewLifecycleOwner, {
                viewModelMain?.clearNewChallengeBadge()
            })

        }
        initAdapter()

        createChallengeContainer = view?.findViewById(R.id.create_challenge_container)
        createChallenge = view?.findViewById(R.id.create_challenge)
        createChallenge?.setOnClickListener {
            openChallengeCreator()
        }

        filterDialog = view?.findViewById<ConstraintLayout>(R.id.bottom_sheet)
        // The sheet is attached to the bottom_sheet layout and hidden at start. Nothing in this
        // class opens it.
        sheetBehavior = filterDialog?.let { BottomSheetBehavior.from(it) }
        sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

        refresh = view?.findViewById(R.id.refresh)
        refresh?.setOnClickListener {
            viewModel?.getMarathonList()
        }

        pager = view?.findViewById(R.id.view_pager)
        pager?.adapter = pagerAdapter

        pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Page 0 is userChallengeFragment, the first entry in initAdapter. The create-button
            // rule matches the observer above, and a null emptiness value counts as hidden.
            override fun onPageSelected(position: Int) {
                refresh?.isVisible = position == 0
                createChallengeContainer?.isVisible =
                    viewModel?.emptyUserMarathon?.value == false && position == 0
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        pager?.setCurrentItem(0)

        tabs = view?.findViewById(R.id.tab_view)
        tabs?.let {
            // The tabs take their titles from the adapter. changeTabsFont has to run after this
            // because it restyles the text views that setup creates.
            it.setupWithViewPager(pager)
            changeTabsFont()
        }

        // A user with no phone, or no user at all, is sent to add one every time bind runs.
        if (prefs.user?.phone.isNullOrEmpty()) {
            val intent = Intent(activity, AddPhoneActivity::class.java)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }

    }

    /**
     * While a pending achievement is stored, the presentation screen opens on each resume.
     */
    override fun onResume() {
        super.onResume()

        if (prefs.userAchievement.isNotEmpty()) {
            val intent = Intent(
                activity,
                UserAchievementPresentationActivity::class.java
            )
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }
        activity?.let {
            // Only broadcasts from inside the app with the action "news_status_changed" reach
            // challengeReceiver. Registering here and unregistering in onPause keeps exactly one
            // registration per resumed period.
            ContextCompat.registerReceiver(
                it,
                challengeReceiver,
                IntentFilter("news_status_changed"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    override fun onPause() {
        super.onPause()
        activity?.unregisterReceiver(challengeReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        pager?.clearOnPageChangeListeners()
    }

    /**
     * Creating a challenge needs a phone number. Without one, the phone screen opens instead, and
     * no result comes back to onActivityResult.
     */
    private fun openChallengeCreator() {
        if (prefs.user?.phone.isNullOrEmpty()) {
            val intent = Intent(activity, AddPhoneActivity::class.java)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        } else {
            val intent = Intent(activity, AddChallengeActivity::class.java)
            // request code for a newly created challenge
            startActivityForResult(intent, C.REQUEST_CHALLENGE_CREATE)
            activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        }
    }

    /**
     * The order of the list sets the page index, and the titles must be added in the same order so
     * each tab matches its page.
     */
    private fun initAdapter() {
        pagerAdapter = PagerAdapter(childFragmentManager, mutableListOf<Fragment>(userChallengeFragment, activityChallengeFragment) )
        pagerAdapter?.addTitle(getString(R.string.challenge))
        pagerAdapter?.addTitle(getString(R.string.marathon))
    }

    /**
     * Goes through the tab strip (the TabLayout's first child) and each tab view inside it, and
     * sets caps, a pixel size from the dimension resource and the bold font on every TextView. An
     * exception on one child is swallowed, so the rest are still styled.
     */
    private fun changeTabsFont() {
        val vg = tabs?.getChildAt(0) as ViewGroup
        val tabsCount = vg.childCount
        for (j in 0 until tabsCount) {
            val vgTab = vg.getChildAt(j) as ViewGroup
            val tabChildCount = vgTab.childCount
            for (i in 0 until tabChildCount) {
                try {
                    val tabViewChild = vgTab.getChildAt(i)
                    if (tabViewChild is TextView) {
                        tabViewChild.isAllCaps = true
                        tabViewChild.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.tab_view_text_size))
                        tabViewChild.typeface =
                            activity?.let { ResourcesCompat.getFont(it, R.font.gilroy_bold) }
                    }
                } catch (ex: Exception) {
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // An update refreshes without a progress indicator; a creation is the creator's result.
        if (requestCode == C.REQUEST_CHALLENGE_UPDATE) {
            viewModel?.refreshListWithoutProgress()
        } else if (requestCode == C.REQUEST_CHALLENGE_CREATE) {
            if (resultCode == Activity.RESULT_OK) {
                val marathonStr = data?.getStringExtra("extra_chalenge")
                val marathon = Gson().fromJson(marathonStr, MarathonItems::class.java)
                val items = viewModel?.userMarathon?.value
                // Replaces the first challenge whose isInvaded is false. With [A invaded, B not,
                // C], B becomes the new marathon. If every item is invaded, or the list is null,
                // nothing changes and no redraw happens.
                val index = items?.indexOfFirst { !it.isInvaded }
                if (index != null && index >= 0 && index < (items?.size ?: 0)) {
                    items?.set(index, marathon)
                    userChallengeFragment.baseAdapter?.notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * Drops every view reference and the adapter, so nothing points to the destroyed view. The
     * next bind builds a new adapter around the same child fragments.
     */
    override fun onDestroyView() {
        pager?.clearOnPageChangeListeners()
        pager?.adapter = null
        pagerAdapter = null

        tabs = null
        pager = null
        refresh = null
        filterDialog = null
        createChallengeContainer = null
        createChallenge = null
        super.onDestroyView()
    }

}
