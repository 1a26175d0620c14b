/*
 * A screen with two history tabs in a ViewPager: challenge history at index 0 and marathon history
 * at index 1, with tab titles from PagerAdapter. The refresh button reads the current page to pick
 * which ChallengeHistoryViewModel refresh to call. selectedItem mirrors the visible page: the page
 * listener updates it and onResume applies it again. onResume also opens the achievement
 * presentation whenever the stored userAchievement value is not empty.
 */
package com.syretra.ou7.screen.profile.history.challenge

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseActivity
import com.syretra.ou7.screen.challenge.main.MainChallengeFragment
import com.syretra.ou7.screen.main.MainViewModel
import com.syretra.ou7.screen.profile.achievement.presentation.UserAchievementPresentationActivity
import com.syretra.ou7.screen.profile.history.challenge.challenge.ChallengeHistoryFragment
import com.syretra.ou7.screen.profile.history.challenge.marathon.MarathonHistoryFragment
import com.syretra.ou7.screen.utils.PagerAdapter

class MainChallengeHistoryActivity : BaseActivity() {

    /**
     * Defaults to 1, so the first onResume opens the marathon tab. The setter moves the pager only
     * when it is on another page. Without this check, the write from onPageSelected would set the
     * page it was just told about.
     */
    var selectedItem = 1
        set(value) {
            field = value
            if (pager?.currentItem != value) {
                pager?.currentItem = value
            }
        }

    private var tabs: TabLayout? = null
    companion object {
        fun newInstance(): MainChallengeFragment {
            return MainChallengeFragment()
        }
    }

    private var viewModelMain: MainViewModel? = null
    private var viewModel: ChallengeHistoryViewModel? = null

    private var pager: ViewPager? = null
    private var pagerAdapter: PagerAdapter? = null
    private var refresh: ImageView? = null
    private var filterDialog: ConstraintLayout? = null
    private var sheetBehavior: BottomSheetBehavior<*>? = null
    private var close: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_challenge_history)
        display()
    }

    /**
     * initAdapter must run before the pager is found, because the pagerAdapter it builds is
     * assigned to the pager further down. The refresh listener reads pager only when clicked, by
     * which time the pager has been assigned.
     */
    private fun display() {
        viewModelMain = ViewModelProvider(this)[MainViewModel::class.java]
        viewModel = ViewModelProvider(this)[ChallengeHistoryViewModel::class.java]

        initAdapter()

        val sheet = findViewById<ConstraintLayout>(R.id.bottom_sheet)
        filterDialog = sheet
        sheetBehavior = filterDialog?.let { BottomSheetBehavior.from(it) }
        // The filter bottom sheet starts hidden; nothing on this screen shows it again.
        sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

        close = findViewById(R.id.close)
        close?.setOnClickListener {
            finish()
        }

        refresh = findViewById(R.id.refresh)
        refresh?.setOnClickListener {
            // These indexes follow the fragment order in initAdapter: 0 is the challenge fragment,
            // 1 the marathon fragment. Any other value does nothing.
            when (pager?.currentItem) {
                0 -> {
                    viewModel?.refreshChallengeHistory()
                }
                1 -> {
                    viewModel?.refreshMarathonHistory()
                }
            }
        }

        pager = findViewById(R.id.view_pager)
        pager?.adapter = pagerAdapter
        pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps selectedItem in step with swipes and tab taps, so onResume puts back the
                // page the user left.
                selectedItem = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        tabs = findViewById<TabLayout>(R.id.tab_view)
        tabs?.let {
            // setupWithViewPager builds the tab views from the adapter titles. changeTabsFont runs
            // after it because before that there are no tab TextViews to style.
            it.setupWithViewPager(pager)
            changeTabsFont()
        }
    }

    override fun onResume() {
        super.onResume()
        // Restores the remembered page, for example after returning from the achievement
        // presentation.
        pager?.currentItem = selectedItem
        if (App.prefs.userAchievement.isNotEmpty()) {
            startActivity(Intent(this, UserAchievementPresentationActivity::class.java))
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes the page listener so it does not keep running against this activity after it is
        // destroyed.
        pager?.clearOnPageChangeListeners()
    }

    /**
     * Both fragments are created when the activity is constructed, before onCreate. initAdapter
     * then passes them to the adapter.
     */
    private var userChallengeFragment = ChallengeHistoryFragment.newInstance()
    private var activityChallengeFragment = MarathonHistoryFragment.newInstance()

    private fun initAdapter() {

        // This list order fixes the tab indexes. The two addTitle calls must follow the same
        // order, so "custom" labels the challenge tab and "publicly_available" labels the marathon
        // tab.
        val fragments = mutableListOf<Fragment>(userChallengeFragment, activityChallengeFragment)
        pagerAdapter = PagerAdapter(supportFragmentManager, fragments)
        pagerAdapter?.addTitle(getString(R.string.custom))
        pagerAdapter?.addTitle(getString(R.string.publicly_available))
    }

    private fun changeTabsFont() {
        // Treats the TabLayout's first child as the strip holding one ViewGroup per tab. Every
        // TextView inside each tab is set to all caps, a pixel text size from dimens and a bold
        // font. An exception on one child is ignored and the loop goes on.
        val vg = tabs?.getChildAt(0) as ViewGroup
        for (j in 0 until vg.childCount) {
            val vgTab = vg.getChildAt(j) as ViewGroup
            for (i in 0 until vgTab.childCount) {
                try {
                    val tabViewChild = vgTab.getChildAt(i)
                    if (tabViewChild is TextView) {
                        tabViewChild.isAllCaps = true
                        tabViewChild.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.marathon_tab_view_text_size))
                        tabViewChild.typeface = ResourcesCompat.getFont(this, R.font.gilroy_bold)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * The exit animation is applied on every finish, both from the close button and from any other
     * path that ends the activity.
     */
    override fun finish() {
        super.finish()

        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }
}
