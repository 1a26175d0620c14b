/*
 * Shows a two-page pager, with page 0 holding UserChallengeFragment and page 1 holding
 * ActivityMarathonFragment, plus tabs, a refresh button, a create-challenge button and a bottom
 * sheet that starts hidden. bind() gets MainChallengeViewModel and MainViewModel from the host
 * activity, hooks up their LiveData observers, then finds the views and attaches the pager and
 * tabs. Results from the creation screen and EventBus challenge events edit the view model's
 * userChallenge list in place, then ask the user page's adapter to redraw. The fragment receives
 * events only between onResume and onPause, and onDestroyView drops its view references.
 */
package com.syretra.ou7.screen.challenge.main

import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.syretra.domain.device.isNotDeviceUpToDate
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.ChallengeEvent
import com.syretra.ou7.models.NewChallengeEvent
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.screen.base.BaseFragmentWithoutViewModel
import com.syretra.ou7.screen.challenge.add_phone.AddPhoneActivity
import com.syretra.ou7.screen.challenge.challenge.add_new.AddChallengeActivity
import com.syretra.ou7.screen.challenge.challenge.user_challenge.UserChallengeFragment
import com.syretra.ou7.screen.challenge.marathon.ActivityMarathonFragment
import com.syretra.ou7.screen.main.MainViewModel
import com.syretra.ou7.screen.profile.achievement.presentation.UserAchievementPresentationActivity
import com.syretra.ou7.screen.utils.PagerAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainChallengeFragment : BaseFragmentWithoutViewModel() {

    companion object {
        fun newInstance() = MainChallengeFragment()
    }

    private var pagerAdapter: PagerAdapter? = null
    private var tabs: TabLayout? = null
    private var pager: ViewPager? = null
    private var viewModel: MainChallengeViewModel? = null
    private var viewModelMain: MainViewModel? = null
    private var filterDialog: ConstraintLayout? = null
    private var sheetBehavior: BottomSheetBehavior<*>? = null
    private var refresh: ImageView? = null

    /**
     * Both child fragments are built once per instance of this fragment and survive view
     * recreation, so initAdapter hands the same instances to each new PagerAdapter.
     */
    private var userChallengeFragment = UserChallengeFragment.newInstance()

    private var activityChallengeFragment = ActivityMarathonFragment.newInstance()
    private var appBarLayout: AppBarLayout? = null
    private var createChallengeContainer: FrameLayout? = null
    private var createChallenge: Button? = null

    /**
     * Page index to show, starting at 1 (the marathon page). The setter stores the value first, so
     * the check compares the pager with the new value and moves it only when they differ. When
     * onPageSelected(0) writes back 0, the pager is already on 0 and is not set again.
     */
    var selectedItem = 1
        get() {
            return field
        }
        set(value) {
            field = value
            if (pager?.currentItem != selectedItem) {
                pager?.currentItem = value
            }
        }

    override fun getLayoutId(): Int = R.layout.fragment_main_challenge

    /**
     * Both view models come from ViewModelProvider(activity), so they belong to the host activity
     * and outlive this fragment's view, while each observer is tied to viewLifecycleOwner.
     */
    override fun bind() {
        activity?.let { activity ->
            viewModelMain = ViewModelProvider(activity).get(MainViewModel::class.java)
            viewModel = ViewModelProvider(activity).get(
                MainChallengeViewModel::class.java
            ).also {  vm ->
                vm.createNewChallengeTap.observe(viewLifecycleOwner, Observer {
                    // A null value counts as no tap, so only an explicit true opens the creator.
                    if (it == true) openChallengeCreator()
                })
                // There are three states here: true hides the create button, false shows it only
                // while page 0 is current, and null leaves it as it is.
                vm.emptyUserChallenge.observe(viewLifecycleOwner, Observer {
                    if (it == true) {
                        createChallengeContainer?.visibility = View.GONE
                    } else if (it == false) {
                        createChallengeContainer?.visibility =
                            if (pager?.currentItem == 0) View.VISIBLE else View.GONE
                    }
                })
                vm.userChallengeLoaded.observe(viewLifecycleOwner, Observer {
                    viewModelMain?.clearNewChallengeBadge()
                })
                // An empty marathon list switches to page 0 through the selectedItem setter, which
                // also moves the pager.
                vm.activeMarathon.observe(viewLifecycleOwner, Observer {
                    if (it.isEmpty()) {
                        selectedItem = 0
                    }
                    viewModelMain?.clearNewChallengeBadge()
                })
            }
        }

        initAdapter()

        appBarLayout = view?.findViewById(R.id.app_bar)
        createChallengeContainer = view?.findViewById(R.id.create_challenge_container)

        createChallenge = view?.findViewById(R.id.create_challenge)
        createChallenge?.setOnClickListener {
            openChallengeCreator()
        }

        filterDialog = view?.findViewById(R.id.bottom_sheet)
        sheetBehavior = filterDialog?.let { BottomSheetBehavior.from(it) }
        sheetBehavior?.let {
            it.state = BottomSheetBehavior.STATE_HIDDEN
        }

        refresh = view?.findViewById(R.id.refresh)
        refresh?.setOnClickListener {
            // Refresh reloads only the list of the current page. Any other index does nothing.
            when (pager?.currentItem) {
                0 -> viewModel?.getChallengeList()
                1 -> viewModel?.getMarathonList()
            }
        }
        pager = view?.findViewById(R.id.view_pager)
        pager?.adapter = pagerAdapter
        pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {


            }

            override fun onPageSelected(position: Int) {

                selectedItem = position

                // This applies the same rule as the emptyUserChallenge observer, except that null
                // is treated like false, so the button shows on page 0.
                if (viewModel?.emptyUserChallenge?.value == true) {
                    createChallengeContainer?.visibility = View.GONE
                } else {
                    createChallengeContainer?.visibility =
                        if (position == 0) View.VISIBLE else View.GONE
                }


            }
        })

        tabs = view?.findViewById(R.id.tab_view)
        tabs?.let {
            it.setupWithViewPager(pager)
            // This runs after setupWithViewPager, because that call creates the tab views from the
            // adapter titles that changeTabsFont then restyles.
            changeTabsFont()
        }
    }

    override fun onResume() {
        super.onResume()
        viewModelMain?.clearNewChallengeBadge()
        // Restores the last page that was selected, for example after the view has been rebuilt.
        pager?.currentItem = selectedItem
        // The presentation screen opens again on every resume while userAchievement is non-empty.
        if (App.prefs.userAchievement.isNotEmpty()) {
            val intent = Intent(activity, UserAchievementPresentationActivity::class.java)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }
        // Registering here is paired with unregistering in onPause, so challenge events arrive
        // only while the fragment is resumed.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Glide's memory cache is cleared only when isNotDeviceUpToDate() returns true.
        if (isNotDeviceUpToDate()) {
            Glide.get(requireContext()).clearMemory()
        }
        pager?.clearOnPageChangeListeners()
    }

    private fun openChallengeCreator() {
        val user = App.prefs.user
        // A null user or a user with an empty phone goes to AddPhoneActivity with no result
        // expected. Otherwise the creator is started for REQUEST_CHALLENGE_CREATE, which
        // onActivityResult handles.
        if (user?.phone.isNullOrEmpty()) {
            val intent = Intent(activity, AddPhoneActivity::class.java)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)

        } else {
            val intent = Intent(activity, AddChallengeActivity::class.java)
            startActivityForResult(intent, C.REQUEST_CHALLENGE_CREATE)
            activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        }
    }

    private fun initAdapter() {
        pagerAdapter = PagerAdapter(
            childFragmentManager, mutableListOf(
                userChallengeFragment, activityChallengeFragment
            )
        )
        // Titles are added in the same order as the fragments list, so title 0 labels the user
        // page and title 1 labels the marathon page.
        pagerAdapter?.addTitle(getString(R.string.custom))
        pagerAdapter?.addTitle(getString(R.string.publicly_available))
    }

    private fun changeTabsFont() {
        // Walks the TabLayout's first child, then every child of each tab, and styles each
        // TextView it finds. An exception while styling one child skips only that child.
        val vg = tabs?.getChildAt(0) as ViewGroup
        val tabsCount = vg.childCount
        for (j in 0 until tabsCount) {
            val vgTab = vg.getChildAt(j) as ViewGroup
            val tabChildsCount = vgTab.childCount
            for (i in 0 until tabChildsCount) {
                try {
                    val tabViewChild = vgTab.getChildAt(i)
                    if (tabViewChild is TextView) {
                        tabViewChild.apply {
                            isAllCaps = true
                            letterSpacing = 0.01f
                            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.marathon_tab_view_text_size))
                            typeface = activity?.let {
                                ResourcesCompat.getFont(
                                    it, R.font.gilroy_bold
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // challenge creation result
            C.REQUEST_CHALLENGE_CREATE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The new challenge arrives as JSON under this extra key, and Gson turns it
                    // back into ChallengeItems.
                    val stringExtra =
                        data?.getStringExtra("extra_chalenge")

                    val gson = Gson()
                    val challengeItem: ChallengeItems? = gson.fromJson(
                        stringExtra,
                        ChallengeItems::class.java
                    )

                    // The new challenge goes in front of the first item that is not invaded. For
                    // [invadedA, invadedB, C] the index is 2, giving [invadedA, invadedB, new, C].
                    // If every item is invaded or the list is empty, it goes at the end of the
                    // list.
                    val index = viewModel?.userChallenge?.value?.indexOfFirst {
                        !it.isInvaded
                    }?.let { if (it < 0) viewModel?.userChallenge?.value?.size ?: 0 else it }

                    // When no item is uninvaded, index equals size, which passes the <= size check
                    // and appends to the end. If userChallenge has no value, index is null and
                    // nothing is inserted.
                    if (index != null
                        && index >= 0
                        && index <= (viewModel?.userChallenge?.value?.size ?: 0)
                    ) {
                        viewModel?.userChallenge?.value?.add(index, challengeItem!!)
                        // Setting false makes the emptyUserChallenge observer show the create
                        // button when page 0 is current.
                        viewModel?.emptyUserChallenge?.value = false
                        userChallengeFragment.baseAdapter?.notifyDataSetChanged()
                    }
                }
            }
            // challenge item result
            C.REQUEST_CHALLENGE_UPDATE -> {
                // An update only refreshes the list, without a progress indicator.
                viewModel?.refreshListWithoutProgress()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only the view-bound references are cleared. selectedItem and the two child fragments stay,
     * so onResume can restore the page.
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

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the list edit and the adapter
     * refresh happen there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewChallengeEvent(event: NewChallengeEvent?) {
        event?.challenge?.let { showNewChallengeIfNeeded(it) }
    }

    private fun showNewChallengeIfNeeded(challenge: ChallengeItems) {
        // A challenge from NewChallengeEvent is marked invaded before going through the same
        // add-or-replace path as ChallengeEvent.
        challenge.isInvaded = true
        showChallengeIfNeeded(challenge)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChallengeEvent(event: ChallengeEvent?) {
        event?.challenge?.let { showChallengeIfNeeded(it) }
    }

    private fun showChallengeIfNeeded(challenge: ChallengeItems) {
        addToChallengeList(challenge)
    }

    /**
     * Replaces the item with the same id, or else inserts at the front. With ids [5, 7], a
     * challenge with id 7 replaces index 1. A challenge with id 9 gives -1 and is inserted to make
     * [9, 5, 7], which also clears the empty flag.
     */
    private fun addToChallengeList(challenge: ChallengeItems) {
        val index = viewModel?.userChallenge?.value?.indexOfFirst {
            it.id == challenge.id
        }

        if (index != null
            && index >= 0
            && index < (viewModel?.userChallenge?.value?.size ?: 0)
        ) {
            viewModel?.userChallenge?.value?.set(index, challenge)

        } else {
            viewModel?.userChallenge?.value?.add(0, challenge)
            viewModel?.emptyUserChallenge?.value = false
        }

        userChallengeFragment.baseAdapter?.notifyDataSetChanged()

    }

    /**
     * Expands the app bar and scrolls the user challenge page back to its start.
     */
    fun scrollToStart() {
        appBarLayout?.setExpanded(true)
        userChallengeFragment.scrollToStart()
    }

}
