/*
 * Presents queued achievements as swipeable pages and then removes them from the queue kept in
 * App.prefs. onCreate reads the queue, asks the view model to fetch each achievement's files, and
 * builds one fragment per achievement in the same order, so a page position is also an index into
 * both lists. The view model's progress flag drives the overlay's alpha. The queue is cleared once
 * the pages are built and is written back only when the activity is torn down for a configuration
 * change.
 */
package com.syretra.ou7.screen.profile.achievement.presentation

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.utils.PagerAdapter
import com.syretra.ou7.utils.addImageToView

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

class UserAchievementPresentationActivity :
    BaseActivityWithViewModel<UserAchievementPresentationViewModel>() {

    override lateinit var viewModel: UserAchievementPresentationViewModel
    private var close: ImageView? = null
    /**
     * Holds one fragment per entry of achievements, at the same index; onPageScrolled reads it by
     * page position.
     */
    private var fragmentsAchievement: MutableList<Fragment> = mutableListOf()
    private var viewPager: ViewPager? = null
    private var achievements: MutableList<UserProfileAchievement> = mutableListOf()
    private var indicator: ScrollingPagerIndicator? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.apply {
            // Removes the notification posted under C.ACHIEVEMENT_PUSH_ID, if any; the safe cast
            // skips this when the service isn't a NotificationManager.
            cancel(C.ACHIEVEMENT_PUSH_ID)
        }
        achievements = App.prefs.userAchievement.toMutableList()
        viewModel = ViewModelProvider(this).get(UserAchievementPresentationViewModel::class.java)
            .apply {

                // The observer is registered before progressContainer is looked up below, but
                // LiveData delivers only once the activity is started, by which time that view is
                // assigned; a null value changes nothing.
                getProgress().observe(this@UserAchievementPresentationActivity) {
                    if (it != null) {
                        if (it)
                            progressContainer?.alpha = 1f
                        else
                            progressContainer?.alpha = 0f
                    }
                }
            }
        viewModel.loadAllFiles(achievements)
        setContentView(R.layout.activity_user_achievement_presentation)
        super.onCreate(savedInstanceState)
        fragmentsAchievement =
            achievements.map {
                // A missing name falls back to "OU7" and other missing fields to empty strings, so
                // every achievement still gets a page.
                UserAchievementPresentationFragment.newInstance(
                    it.name ?: "OU7",
                    it.description.orEmpty(),
                    it.file.orEmpty(),
                    it.image.orEmpty()
                )
            }.toMutableList()
        indicator = findViewById(R.id.indicator)
        close = findViewById(R.id.close)
        close?.setOnClickListener {
            finish()
        }
        progressContainer = findViewById(R.id.progress_bar_container)
        progressView = findViewById(R.id.progress_bar)
        progressView?.let { addImageToView(R.drawable.ic_logo_loding_gif, it) }
        viewPager = findViewById(R.id.viewPager)
        viewPager?.let { vp ->
            vp.adapter = PagerAdapter(supportFragmentManager, fragmentsAchievement)
            vp.currentItem = 0
            vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // Both offsets are zero only when the pager rests exactly on position, so the
                    // fragment there is told its page has settled.
                    if (positionOffset == 0f && positionOffsetPixels == 0)
                        (fragmentsAchievement[position] as? UserAchievementPresentationFragment)?.pageScrolled()
                }

                override fun onPageSelected(position: Int) {
                    (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.apply {
                        cancel(C.ACHIEVEMENT_PUSH_ID)
                    }
                }

            })
            indicator?.attachToPager(vp)
        }
        // Empties the queue right after reading it so the same achievements are not presented
        // again; onDestroy restores them for a recreated activity.
        App.prefs.userAchievement = listOf()

    }


    override fun onDestroy() {
        if (isChangingConfigurations)
            // A configuration change recreates the activity, which reads the queue again in
            // onCreate, so the shown list goes back ahead of anything queued since: shown [A, B]
            // and queued [C] become [A, B, C].
            App.prefs.userAchievement = achievements + App.prefs.userAchievement
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        activate()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun activate() {
        (App.context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.apply {
            // VibrationEffect exists from API 26; the one-shot lasts 100 ms at amplitude 100 of
            // 255, while older versions take only a duration.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                vibrate(
                    VibrationEffect.createOneShot(
                        100,
                        100
                    )
                )
            } else {
                vibrate(100)
            }
        }
    }

    override fun onInternetError() {
        InternetErrorDialog.displayInternetErrorDialog(supportFragmentManager, null, false)
    }

    /**
     * Repeats the file load for the same list after an internet error.
     */
    override fun onRetry() {
        super.onRetry()
        viewModel.loadAllFiles(achievements)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_up, R.anim.slide_out_for_previous)
    }
}
