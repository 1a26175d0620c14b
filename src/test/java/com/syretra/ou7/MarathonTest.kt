package com.syretra.ou7

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.syretra.ou7.screen.challenge.marathon.calendar.MarathonCalendarActivity
import com.syretra.ou7.screen.challenge.marathon.calendar.MarathonCalendarItemActivity
import com.syretra.ou7.screen.challenge.marathon.item.MarathonItemActivity
import com.syretra.ou7.screen.challenge.marathon.item.MarathonItemViewModel
import com.syretra.ou7.screen.challenge.marathon.item.congratulation.MarathonItemCongratulationActivity
import com.syretra.ou7.screen.challenge.marathon.item.preview.MarathonPreviewFragment
import com.syretra.ou7.screen.challenge.marathon.item.started.MarathonStartedFragment
import com.syretra.ou7.screen.challenge.marathon.item.started.more.MarathonMoreDialog
import com.syretra.ou7.screen.challenge.marathon.item.started.share.MarathonItemShareDialog
import com.syretra.ou7.screen.challenge.marathon.prize.MarathonPrizeActivity
import com.syretra.ou7.screen.challenge.marathon.sponsor.MarathonSponsorActivity
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.profile.history.challenge.MainChallengeHistoryActivity
import com.syretra.ou7.screen.profile.history.challenge.marathon.item.MarathonHistoryItemActivity
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs F1 to F8: marathons (the server's tournaments). Seed: 1 upcoming, 2 running, 3 ended. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class MarathonTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    private fun shows(a: Activity, text: String) = AppHost.waitFor { AppHost.visibleText(a).any { text in it } }
    private fun sent(line: String) = AppHost.backend.log.any { line in it }
    private fun marathon(id: Int, type: String? = null) = AppHost.start(
        Intent(app, MarathonItemActivity::class.java).putExtra("extra_id", id).putExtra("extra_type", type))
    private fun vm(a: Activity) = ViewModelProvider(a as FragmentActivity)[MarathonItemViewModel::class.java]
    /** Taps the shown view with [id] (rows of lists reuse ids). */
    private fun click(a: Activity, id: Int) {
        fun find(v: android.view.View): android.view.View? = if (v.id == id && v.isShown) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        assertTrue(AppHost.waitFor { find(a.window.decorView) != null })
        find(a.window.decorView)!!.performClick(); AppHost.settle()
    }

    /** Taps [id] in the preview's participate row (other rows' generated layouts carry the same ids). */
    private fun tapInParticipateRow(a: Activity, id: Int) {
        val list = (a as FragmentActivity).supportFragmentManager.fragments.first { it is MarathonPreviewFragment }
            .requireView().findViewById<RecyclerView>(R.id.list)
        list.scrollToPosition(3) // generated row layouts fill the list: one row at a time
        fun row() = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .firstOrNull { it is com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewParticipateViewHolder }
        assertTrue(AppHost.waitFor { row()?.itemView?.findViewById<android.view.View>(id)?.isShown == true })
        row()!!.itemView.findViewById<android.view.View>(id).performClick(); AppHost.settle()
    }

    @Before fun fresh() {
        AppHost.freshInstall(); AppHost.signIn()
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4")
        AppHost.bindMediaServices()
    }

    @Test
    fun f1_publicMarathonsAreListedAndOpen() {
        var main = AppHost.launch()
        while (main !is MainActivity) main = AppHost.start(shadowOf(main).nextStartedActivity)
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation)
            .selectedItemId = R.id.navigation_contest
        AppHost.settle()
        main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem = 1
        val tab = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .first { it is com.syretra.ou7.screen.challenge.marathon.ActivityMarathonFragment } as com.syretra.ou7.screen.challenge.marathon.ActivityMarathonFragment
        assertTrue(AppHost.waitFor { tab.baseAdapter?.itemList?.isNotEmpty() == true })
        assertEquals(listOf("Spring Steps", "Summer Run"), tab.baseAdapter!!.itemList.map { it.name })
        while (shadowOf(main).nextStartedActivity != null) continue
        val list = tab.requireView().findViewById<RecyclerView>(R.id.list)
        list.findViewHolderForAdapterPosition(0)?.itemView?.performClick() ?: tab.onClick(0)
        val item = AppHost.start(shadowOf(main).nextStartedActivity)
        assertTrue(item is MarathonItemActivity)
        assertTrue(shows(item, "Spring Steps"))
    }

    @Test
    fun f2_pushOpensAnUpcomingMarathonAndTheUserJoins() {
        val main = AppHost.start(Intent(app, MainActivity::class.java).putExtra("type", "tournament").putExtra("id", "1"))
        val item = AppHost.follow(main)
        assertTrue(item is MarathonItemActivity)
        assertTrue(shows(item, "Spring Steps"))
        assertTrue(AppHost.waitFor { sent("device/approve/push") })
        assertTrue((item as FragmentActivity).supportFragmentManager.fragments.any { it is MarathonPreviewFragment })
        tapInParticipateRow(item, R.id.participate)
        assertTrue(AppHost.waitFor { vm(item).isActive.value == true })
        assertTrue(sent("PUT tmt.fitness-app.example/api/client/v13/tournament/1/action -> 200"))
    }

    @Test
    fun f3_leaveARunningMarathonFromMore() {
        val item = marathon(2) as FragmentActivity
        assertTrue(AppHost.waitFor { vm(item).marathon.value != null })
        vm(item).applyMarathon()
        assertTrue(AppHost.waitFor { vm(item).isActive.value == true })
        assertTrue(item.supportFragmentManager.fragments.any { it is MarathonStartedFragment })
        click(item, R.id.more)
        val more = item.supportFragmentManager.fragments.firstNotNullOf { f -> f.childFragmentManager.fragments.filterIsInstance<MarathonMoreDialog>().firstOrNull() }
        more.requireView().findViewById<android.view.View>(R.id.leave_challenge_button).performClick()
        assertTrue(AppHost.waitFor { vm(item).isActive.value == false })
    }

    @Test
    fun f4_shareAMarathonLinkAndInviteFriends() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        val item = marathon(1) as FragmentActivity
        assertTrue(shows(item, "Spring Steps"))
        vm(item).isActive.value = true
        tapInParticipateRow(item, R.id.share)
        val preview = item.supportFragmentManager.fragments.first { it is MarathonPreviewFragment }
        assertTrue(AppHost.waitFor { preview.childFragmentManager.fragments.any { it is MarathonItemShareDialog } })
        val friend = AppHost.backend.state.newUser(phone = "998907654321")
        vm(item).addMember(listOf(com.syretra.ou7.models.user.UserBasicInformation(friend.id, "Ali", null, "998907654321", null, null, null, null, null)))
        assertTrue(AppHost.waitFor { sent("tournament 1 invites [${friend.id}]") })
    }

    @Test
    fun f5_calendarShowsEveryDayAndADayOpens() {
        val calendar = AppHost.start(Intent(app, MarathonCalendarActivity::class.java).putExtra("extra_id", 2))
        val list = calendar.findViewById<RecyclerView>(R.id.root)
        assertTrue(AppHost.waitFor { (list.adapter?.itemCount ?: 0) >= 7 })
        list.scrollToPosition(1)
        assertTrue(AppHost.waitFor { list.findViewHolderForAdapterPosition(1) != null })
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val day = AppHost.follow(calendar)
        assertTrue(day is MarathonCalendarItemActivity)
        assertTrue(shows(day, "Do today's training"))
    }

    @Test
    fun f6_prizeSponsorAndWhyNotText() {
        val prize = AppHost.start(Intent(app, MarathonPrizeActivity::class.java)
            .putExtra("extra_category_id", 1).putExtra("extra_id", 11).putExtra("extra_type", false).putExtra("extra_reward_type", 1))
        assertTrue(shows(prize, "Smart watch"))
        val sponsor = AppHost.start(Intent(app, MarathonSponsorActivity::class.java).putExtra("extra_id", 1))
        assertTrue(shows(sponsor, "FitFood"))
        val running = marathon(2) as FragmentActivity
        assertTrue(AppHost.waitFor { vm(running).marathon.value != null })
        assertEquals("The marathon has started", vm(running).marathon.value!!.users!!.sorryText!!.title)
        val upcoming = marathon(1) as FragmentActivity
        assertTrue(shows(upcoming, "Spring Steps"))
        (upcoming.supportFragmentManager.fragments.first { it is MarathonPreviewFragment } as MarathonPreviewFragment).onTelegramHelpClick()
        assertEquals("http://t.me/sample_assist_agent", shadowOf(upcoming).nextStartedActivity.dataString)
    }

    @Test
    fun f7_finalResultIsCongratulatedOnce() {
        val item = marathon(3)
        val congratulation = AppHost.follow(item)
        assertTrue(congratulation is MarathonItemCongratulationActivity)
        assertTrue(shows(congratulation, "Congratulations!"))
        assertTrue(AppHost.waitFor { sent("PUT tmt.fitness-app.example/api/client/v13/user/tournament/result/view -> 200") })
        val again = marathon(3)
        AppHost.waitFor { vm(again).marathon.value != null }
        assertTrue(AppHost.follow(again) === again)
    }

    @Test
    fun f8_historyListsEndedMarathonsAndOpensOne() {
        val history = AppHost.start(Intent(app, MainChallengeHistoryActivity::class.java))
        history.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem = 1
        assertTrue(shows(history, "Winter Cup"))
        val list = (history as FragmentActivity).supportFragmentManager.fragments
            .first { it is com.syretra.ou7.screen.profile.history.challenge.marathon.MarathonHistoryFragment }
            .requireView().findViewById<RecyclerView>(R.id.list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val item = AppHost.follow(history)
        assertTrue(item is MarathonHistoryItemActivity)
        assertTrue(shows(item, "Winter Cup"))
    }

    @Test
    fun joiningAnEndedMarathonIsRefusedAndUnknownOnesAreNotFound() {
        val ended = marathon(3) as FragmentActivity
        AppHost.waitFor { vm(ended).marathon.value != null }
        vm(ended).applyMarathon()
        assertTrue(AppHost.waitFor { sent("tournament/3/action -> 422") })
        val unknown = marathon(99) as FragmentActivity
        assertTrue(AppHost.waitFor { sent("tournament/99 -> 404") })
        assertEquals(null, vm(unknown).marathon.value)
    }
}
