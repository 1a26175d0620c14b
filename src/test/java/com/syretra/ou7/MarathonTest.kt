/*
 * Drives the marathon screens end to end under Robolectric. Each test starts from a fresh install
 * with a signed-in user and reaches a marathon through one of four routes: the hub's Contest tab,
 * a tray push, a device link or the profile history. It then taps real views and checks three
 * things: what the screens show, what the view model holds and which requests the backend logged.
 * The helpers chain in order: main() walks the launcher to the hub, contest() opens tab 1, open()
 * taps a card, and row, tap and openNested find rows by their holder type. Started activities are
 * popped from the shadow's queue, which the helpers drain so that later checks see only new
 * intents.
 */
package com.syretra.ou7

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syretra.ou7.screen.challenge.challenge.add_contact.AddContactDialog
import com.syretra.ou7.screen.challenge.marathon.ActivityMarathonFragment
import com.syretra.ou7.screen.challenge.marathon.calendar.MarathonCalendarActivity
import com.syretra.ou7.screen.challenge.marathon.calendar.MarathonCalendarItemActivity
import com.syretra.ou7.screen.challenge.marathon.calendar.adapter.view_holder.MarathonCalendarHistoryViewHolder
import com.syretra.ou7.screen.challenge.marathon.calendar.adapter.view_holder.MarathonCalendarStartedViewHolder
import com.syretra.ou7.screen.challenge.marathon.calendar.adapter.view_holder.MarathonCalendarTitleViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.MarathonItemActivity
import com.syretra.ou7.screen.challenge.marathon.item.MarathonItemViewModel
import com.syretra.ou7.screen.challenge.marathon.item.congratulation.MarathonItemCongratulationActivity
import com.syretra.ou7.screen.challenge.marathon.item.preview.MarathonPreviewFragment
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewParticipateViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewPrizeListViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.holder.MarathonPreviewSponsorListViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.MarathonStartedFragment
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedCalendarViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedLadderViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedInfoViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedParticipateViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.info.MarathonInfoActivity
import com.syretra.ou7.screen.challenge.marathon.item.started.more.MarathonMoreDialog
import com.syretra.ou7.screen.challenge.marathon.item.started.participate_info.MarathonParticipateInfoActivity
import com.syretra.ou7.screen.challenge.marathon.item.started.share.MarathonItemShareDialog
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder.MarathonStartedUsersViewHolder
import com.syretra.ou7.screen.challenge.marathon.item.started.users.MarathonUsersListActivity
import com.syretra.ou7.screen.dialogs.share.ShareImageDialog
import com.syretra.ou7.screen.challenge.marathon.prize.MarathonPrizeActivity
import com.syretra.ou7.screen.challenge.marathon.sponsor.MarathonSponsorActivity
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.profile.history.challenge.MainChallengeHistoryActivity
import com.syretra.ou7.screen.profile.history.challenge.marathon.MarathonHistoryFragment
import com.syretra.ou7.screen.profile.history.challenge.marathon.item.MarathonHistoryItemActivity
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.screen.profile.main.ProfileMainFragment
import com.syretra.ou7.screen.training.item.TrainingItemActivity
import com.syretra.ou7.screen.training.item.playback.done.TrainingDoneActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Marathons (the server's tournaments) from the hub's Contest tab, a push or a link.
 * Seed: 1 upcoming, 2 running (the user is in it), 3 ended (the user won it), 4 running gift (reward type 2).
 */
@RunWith(RobolectricTestRunner::class)
class MarathonTest {
    /**
     * Reads AppHost.backend once before the first test of the class; the value is dropped, so only
     * what that read sets up counts.
     */
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    /** The phone book: the contacts provider serves these (name, phone) rows. */
    class Contacts : ContentProvider() {
        /**
         * Held in the companion, so it is shared by every instance and outlives a test; fresh()
         * empties it, and a test that needs contacts assigns it before the screen queries.
         */
        companion object { var book = listOf<Pair<String, String>>() }
        override fun onCreate() = true
        /**
         * There are two shapes of query. With selection args, args[0] is taken as a 1-based
         * contact id and one data1 column holds that contact's phone, so id "2" gives
         * book[1].second. Without them, every contact is listed with id i + 1, has-phone 1, its
         * name and no photo. An id outside the book, or one that is not a number, throws instead
         * of returning an empty cursor.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, args: Array<out String>?, o: String?) =
            if (args != null) MatrixCursor(arrayOf("data1")).apply { addRow(arrayOf(book[args[0].toInt() - 1].second)) }
            else MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI))
                .apply { book.forEachIndexed { i, (name, _) -> addRow(arrayOf("${i + 1}", 1, name, null)) } }
        /**
         * Everything but query is inert: there is no MIME type, inserts return no Uri, and delete
         * and update report zero rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Waits until any visible text of the activity contains text as a substring, and returns
     * whether that happened in time.
     */
    private fun shows(a: Activity, text: String) = AppHost.waitFor { AppHost.visibleText(a).any { text in it } }
    /**
     * This is a substring match over the backend's log lines, so a short fragment such as a path
     * with its status matches the full logged line.
     */
    private fun sent(line: String) = AppHost.backend.log.any { line in it }
    /**
     * Keyed on the activity's own store, so it returns the instance that anything scoped to this
     * activity shares, or creates it.
     */
    private fun vm(a: Activity) = ViewModelProvider(a as FragmentActivity)[MarathonItemViewModel::class.java]
    /**
     * Waits for a fragment of type T whose view exists among what AppHost.fragments returns for
     * the activity, and fails the test if none appears. It returns the last match, so a newer
     * instance, such as a dialog or a reloaded part, wins over an earlier one.
     */
    private inline fun <reified T : Fragment> fragment(a: Activity): T {
        assertTrue(AppHost.waitFor { AppHost.fragments((a as FragmentActivity).supportFragmentManager.fragments).any { it is T && it.view != null } })
        return AppHost.fragments((a as FragmentActivity).supportFragmentManager.fragments).last { it is T && it.view != null } as T
    }
    /**
     * Returns the RecyclerView with the given id in a fragment's view, R.id.list by default;
     * requireView throws if the fragment has no view yet.
     */
    private fun list(f: Fragment, id: Int = R.id.list) = f.requireView().findViewById<RecyclerView>(id)

    /** Scrolls [list] to its first row held by a [T] (the row is bound as the user sees it). */
    private inline fun <reified T : RecyclerView.ViewHolder> row(list: RecyclerView): T {
        // With an empty adapter the loop would never run and the call would end in the
        // AssertionError below, so at least one item is awaited first.
        assertTrue(AppHost.waitFor { (list.adapter?.itemCount ?: 0) > 0 })
        for (p in 0 until list.adapter!!.itemCount) {
            // Scrolling makes the list bind position p. If the holder is still missing after the 2
            // s wait, the safe cast yields null and the loop moves on, just as for a holder of the
            // wrong type.
            list.scrollToPosition(p)
            AppHost.waitFor(2000) { list.findViewHolderForAdapterPosition(p) != null }
            return list.findViewHolderForAdapterPosition(p) as? T ?: continue
        }
        throw AssertionError("no ${T::class.simpleName} row")
    }

    /** Taps the first row held by a [T], or its view [id]. */
    private inline fun <reified T : RecyclerView.ViewHolder> tap(list: RecyclerView, id: Int? = null): T = row<T>(list).also { h ->
        (if (id == null) h.itemView else h.itemView.findViewById<View>(id)).performClick(); AppHost.settle()
    }

    /** Taps the first row of the list nested in the [T] row of [rows] and starts what it started. */
    private inline fun <reified T : RecyclerView.ViewHolder> openNested(from: Activity, rows: RecyclerView): Activity {
        // The nested list in the T row has id list_data; its first holder is clicked, and the
        // intent that click queued on from is popped and started.
        val nested = tap<T>(rows).itemView.findViewById<RecyclerView>(R.id.list_data)
        assertTrue(AppHost.waitFor { nested.findViewHolderForAdapterPosition(0) != null })
        nested.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return AppHost.start(shadowOf(from).nextStartedActivity)
    }

    /** The hub from the launcher (signed in), with what it opened on its own put aside. */
    private fun main(): MainActivity {
        // Each launcher step may start the next screen, so the loop follows started intents until
        // the hub is running.
        var a = AppHost.launch()
        while (a !is MainActivity) a = AppHost.start(shadowOf(a).nextStartedActivity)
        // The empty loop pops and drops every intent the hub queued on its own, so a later
        // nextStartedActivity returns only what the test's taps started.
        while (shadowOf(a).nextStartedActivity != null) continue
        return a
    }

    /** The hub's Contest tab, tab 1 "publicly available". */
    private fun contest(): Pair<MainActivity, ActivityMarathonFragment> {
        val main = main()
        // The bottom tab is selected and settled before the pager's page is set; page 1 is the
        // publicly available list.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_contest
        AppHost.settle()
        main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem = 1
        val tab = fragment<ActivityMarathonFragment>(main)
        // The cards arrive from the backend, so the adapter's list is awaited before any caller
        // indexes into it.
        assertTrue(AppHost.waitFor { tab.baseAdapter?.itemList?.isNotEmpty() == true })
        while (shadowOf(main).nextStartedActivity != null) continue
        return main to tab
    }

    /** The tab's cards, laid out as a (tall) screen shows them (the pager's page isn't laid out here). */
    private fun cards(tab: ActivityMarathonFragment, at: Int = 0) = list(tab).apply {
        // Lays the list out at an exact 4000 × 4000 px, then again after scrollToPosition, because
        // a scroll only takes effect on the next layout; after the second pass the holder at
        // position at is bound.
        val spec = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        measure(spec, spec); layout(0, 0, 4000, 4000); scrollToPosition(at); measure(spec, spec); layout(0, 0, 4000, 4000)
    }

    /** Taps the marathon card named [name] on the Contest tab and opens it. */
    private fun open(name: String): MarathonItemActivity {
        val (main, tab) = contest()
        // indexOfFirst yields -1 for a name that is not on the tab; the holder lookup then returns
        // null and the !! fails the test.
        val p = tab.baseAdapter!!.itemList.indexOfFirst { it.name == name }
        cards(tab, p).findViewHolderForAdapterPosition(p)!!.itemView.performClick()
        // The card click queues an intent on the hub; starting it must give the item screen, or
        // the cast throws.
        val item = AppHost.start(shadowOf(main).nextStartedActivity) as MarathonItemActivity
        assertTrue(shows(item, name))
        return item
    }

    /** A marathon link opened on the device: the launcher activity gets it, then the hub. */
    private fun link(id: Int) = AppHost.follow(AppHost.start(Intent(Intent.ACTION_VIEW,
        Uri.parse("https://app.example/t/cup?tournament_id=$id")).setClassName(app, "com.syretra.ou7.screen.launch.LaunchActivity")))

    @Before fun fresh() {
        // The steps run in order: fresh install, sign-in and media services first. Then the phone
        // book is emptied and the provider is registered under the contacts authority, so the
        // app's contact queries reach Contacts.
        AppHost.freshInstall(); AppHost.signIn()
        AppHost.bindMediaServices()
        Contacts.book = listOf()
        Robolectric.buildContentProvider(Contacts::class.java).create(ContactsContract.AUTHORITY)
    }

    @Test
    fun publicMarathonsAreListedAndOpen() {
        val (_, tab) = contest()
        // The list is checked exactly and in order: the ended marathon is not among the public
        // cards, only the upcoming, running and gift ones.
        assertEquals(listOf("Spring Steps", "Summer Run", "Autumn Gift"), tab.baseAdapter!!.itemList.map { it.name })
        // The card shows its members: Dilnoza's avatar (an image; members without one show initials).
        val card = cards(tab).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.member1).visibility)
        val item = open("Spring Steps")
        assertTrue(fragment<MarathonPreviewFragment>(item).isAdded)
    }

    @Test
    fun pushOpensAnUpcomingMarathonAndTheUserJoins() {
        // A push tapped in the tray: Android starts the launcher activity with the push's data.
        val tray = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("type", "tournament").putExtra("id", "1")
        val item = AppHost.follow(AppHost.start(tray))
        assertTrue(item is MarathonItemActivity)
        assertTrue(shows(item, "Spring Steps"))
        // Opening from a push also logs the device's push approval request.
        assertTrue(AppHost.waitFor { sent("device/approve/push") })
        tap<MarathonPreviewParticipateViewHolder>(list(fragment<MarathonPreviewFragment>(item)), R.id.participate)
        assertTrue(AppHost.waitFor { vm(item).isActive.value == true })
        // Joining is a PUT to marathon 1's action endpoint, answered with 200.
        assertTrue(sent("PUT tmt.fitness-app.example/api/client/v13/tournament/1/action -> 200"))
    }

    @Test
    fun leaveARunningMarathonFromMoreThenSeeWhyNot() {
        val item = open("Summer Run")
        val started = fragment<MarathonStartedFragment>(item)
        assertTrue(AppHost.waitFor { vm(item).isActive.value == true })
        // The ladder rows bind the rivals' avatars and initials.
        val leader = row<MarathonStartedLadderViewHolder>(list(started)).itemView
        // The expected name keeps its trailing space, exactly as the row renders it.
        assertEquals("Bekzod ", leader.findViewById<android.widget.TextView>(R.id.name).text.toString())
        assertEquals(View.VISIBLE, leader.findViewById<View>(R.id.user_avatar).visibility)
        // The more button opens a dialog fragment, and its leave button sends the leave request.
        started.requireView().findViewById<View>(R.id.more).performClick(); AppHost.settle()
        fragment<MarathonMoreDialog>(item).requireView().findViewById<View>(R.id.leave_challenge_button).performClick()
        assertTrue(AppHost.waitFor { vm(item).isActive.value == false })
        // Leaving uses the same action endpoint as joining, here for marathon 2.
        assertTrue(sent("PUT tmt.fitness-app.example/api/client/v13/tournament/2/action -> 200"))
        // No longer in it, and it has started: the sticker tells why the user can't take part.
        while (shadowOf(item).nextStartedActivity != null) continue
        // The reload shows the marathon anew (a new screen part on top).
        tap<MarathonStartedParticipateViewHolder>(list(fragment<MarathonStartedFragment>(item)), R.id.challenge_creation_rules_button)
        val why = AppHost.follow(item)
        assertTrue(why is MarathonParticipateInfoActivity)
        assertTrue(shows(why, "The marathon has started"))
    }

    @Test
    fun joinThenInviteAFriendFromThePhoneBook() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        // The account stores the phone as bare digits, while the phone book writes the same number
        // with a plus, spaces and dashes; the picker is expected to match them anyway.
        val friend = AppHost.backend.state.newUser(phone = "998907654321").apply { name = "Ali" }
        Contacts.book = listOf("Ali" to "+998 90 765-43-21", "Aunt Lola" to "+998930000001")
        val item = open("Spring Steps")
        tap<MarathonPreviewParticipateViewHolder>(list(fragment<MarathonPreviewFragment>(item)), R.id.participate)
        // Joined: the dialog says so and offers to invite friends.
        assertTrue(AppHost.waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true })
        // repeat_button in the joined dialog opens the share dialog fragment.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.repeat_button).performClick()
        val share = fragment<MarathonItemShareDialog>(item)
        share.requireView().findViewById<View>(R.id.contacts).performClick(); AppHost.settle()
        val picker = fragment<AddContactDialog>(item)
        // A marathon invites app users only: the aunt, who has no account, is not offered.
        assertTrue(AppHost.waitFor { picker.contactAdapter?.itemList?.map { it.name } == listOf("Ali") })
        // In the picker, the contacts list has id root rather than list.
        val contacts = list(picker, R.id.root)
        assertTrue(AppHost.rowShown(contacts, 0))
        contacts.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); AppHost.settle()
        picker.requireView().findViewById<View>(R.id.add).performClick()
        // The invite is logged with marathon 1 and the new account's id, and after it the share
        // dialog goes away.
        assertTrue(AppHost.waitFor { sent("tournament 1 invites [${friend.id}]") })
        assertTrue(AppHost.waitFor { !share.isAdded })
    }

    @Test
    fun calendarDaysAndTodaysTrainingTask() {
        val item = open("Summer Run")
        // Tapping the calendar row starts the calendar screen of this running marathon.
        tap<MarathonStartedCalendarViewHolder>(list(fragment<MarathonStartedFragment>(item)))
        val calendar = AppHost.follow(item) as MarathonCalendarActivity
        val days = calendar.findViewById<RecyclerView>(R.id.root)
        assertTrue(AppHost.waitFor { days.adapter?.itemCount == 8 }) // the summary and 7 days
        // A past day shows its task's text.
        tap<MarathonCalendarHistoryViewHolder>(days)
        // Each row tap queues an intent on the calendar, and popping it at once keeps the next
        // tap's intent first in line.
        val day = AppHost.start(shadowOf(calendar).nextStartedActivity)
        assertTrue(day is MarathonCalendarItemActivity)
        assertTrue(shows(day, "Do today's training"))
        // Today (day 3) asks for a video workout, worth 20 points: its task opens that training, which the user plays to its end.
        tap<MarathonCalendarStartedViewHolder>(days)
        val training = AppHost.start(shadowOf(calendar).nextStartedActivity)
        assertTrue(training is TrainingItemActivity)
        assertTrue(shows(training, "Wake up jog"))
        // The training is downloaded and started, then its prepare screen is skipped and playback
        // runs.
        val prepare = AppHost.next(AppHost.downloadedAndStarted(training as TrainingItemActivity))
        AppHost.tapId(prepare, R.id.skip)
        val playback = AppHost.next(prepare)
        // Peeks without popping, so the done screen's intent stays queued for AppHost.next below;
        // the 20 s limit gives playback time to reach its end.
        assertTrue(AppHost.until(20_000) { shadowOf(playback).peekNextStartedActivity()?.component?.className == TrainingDoneActivity::class.java.name })
        AppHost.tapId(AppHost.next(playback), R.id.done_button)
        // Back in the marathon: the ladder adds the points to the 50 the user had: 70, first, above Bekzod's 60.
        val again = open("Summer Run")
        val leader = row<MarathonStartedLadderViewHolder>(list(fragment<MarathonStartedFragment>(again))).itemView
        assertEquals("Aziz ", leader.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("70", leader.findViewById<TextView>(R.id.result).text.toString())
        tap<MarathonStartedCalendarViewHolder>(list(fragment<MarathonStartedFragment>(again)))
        val after = (AppHost.follow(again) as MarathonCalendarActivity).findViewById<RecyclerView>(R.id.root)
        assertTrue(AppHost.waitFor { after.adapter?.itemCount == 8 })
        // The calendar summary row's performed total matches the ladder's 70.
        assertEquals("70", row<MarathonCalendarTitleViewHolder>(after).itemView.findViewById<TextView>(R.id.performed).text.toString())
        // Today's task is met (ticked); day 1's training task was not (no tick, no points).
        assertEquals(View.VISIBLE, row<MarathonCalendarStartedViewHolder>(after).itemView.findViewById<View>(R.id.select).visibility)
        val past = row<MarathonCalendarHistoryViewHolder>(after).itemView
        assertEquals(View.GONE, past.findViewById<View>(R.id.select).visibility)
        // A missed task shows zero followed by the points unit string.
        assertEquals("0 ${calendar.getString(R.string.balov)}", past.findViewById<TextView>(R.id.second).text.toString())
    }

    @Test
    fun prizeSponsorAndInfo() {
        val item = open("Spring Steps")
        val rows = list(fragment<MarathonPreviewFragment>(item))
        // Prize and sponsor each sit in a nested list inside the preview rows; each openNested
        // pops its own intent from item, so the two calls do not mix.
        val prize = openNested<MarathonPreviewPrizeListViewHolder>(item, rows)
        assertTrue(prize is MarathonPrizeActivity)
        assertTrue(shows(prize, "Smart watch"))
        val sponsor = openNested<MarathonPreviewSponsorListViewHolder>(item, rows)
        assertTrue(sponsor is MarathonSponsorActivity)
        assertTrue(shows(sponsor, "FitFood"))
        // A running one's info page (its full ladder is on the screen itself: reward type 1).
        val running = open("Summer Run")
        val started = list(fragment<MarathonStartedFragment>(running))
        tap<MarathonStartedInfoViewHolder>(started)
        // This intent is taken from the running marathon's screen, not from the first one opened.
        val info = AppHost.start(shadowOf(running).nextStartedActivity)
        assertTrue(info is MarathonInfoActivity)
        assertTrue(shows(info, "Run and train all week"))
    }

    @Test
    fun aGiftMarathonListsItsParticipants() {
        // Reward type 2 has no ladder on the screen: its participants row opens the full list.
        val item = open("Autumn Gift")
        tap<MarathonStartedUsersViewHolder>(list(fragment<MarathonStartedFragment>(item)))
        // +4 is expected on the marathon screen itself, and the list screen then holds four
        // participants.
        assertTrue(shows(item, "+4"))
        val users = AppHost.start(shadowOf(item).nextStartedActivity)
        assertTrue(users is MarathonUsersListActivity)
        // Waits until the list screen's view model posts members with exactly these four names, in
        // this order.
        assertTrue(AppHost.waitFor { (users as MarathonUsersListActivity).viewModel.refreshMembers.value
            ?.map { it.user.name } == listOf("Kamola", "Rustam", "Zarina", "Olim") })
        assertTrue(shows(users, "Kamola"))
    }

    @Test
    fun aRunningLadderRefreshesInPlace() {
        // While the user is in a running marathon its ladder is fetched again every 15 s; the rows keep their order.
        val item = open("Summer Run")
        // The first ladder must arrive before a later one can be compared with it.
        assertTrue(AppHost.waitFor { vm(item).refreshMembers.value != null })
        val shown = vm(item).refreshMembers.value!!
        // The check is on identity, not equality: any newly posted list counts even if its content
        // is unchanged. The 20 s wait covers one 15 s refresh.
        assertTrue(AppHost.waitFor(20_000) { vm(item).refreshMembers.value !== shown })
        // The row types match position by position, so the refresh kept the ladder's layout.
        assertEquals(shown.map { it.type }, vm(item).refreshMembers.value!!.map { it.type })
    }

    @Test
    fun aLinkToAnEndedMarathonCongratulatesOnce() {
        val congratulation = link(3)
        assertTrue(congratulation is MarathonItemCongratulationActivity)
        assertTrue(shows(congratulation, "Congratulations!"))
        // Share: the card is drawn, saved through MediaStore and offered in the share dialog.
        congratulation.findViewById<View>(R.id.share).performClick()
        assertTrue(AppHost.waitFor { (congratulation as FragmentActivity).supportFragmentManager.fragments.any {
            (it as? ShareImageDialog)?.videoLink?.startsWith("content://media/") == true } })
        // Viewing the result is reported to the backend; after that, the same link lands on the
        // plain item screen.
        assertTrue(AppHost.waitFor { sent("PUT tmt.fitness-app.example/api/client/v13/user/tournament/result/view -> 200") })
        val again = link(3)
        assertTrue(again is MarathonItemActivity)
        assertTrue(AppHost.waitFor { vm(again).marathon.value != null })
        // follow hands back the same screen, so no second congratulation was started.
        assertTrue(AppHost.follow(again) === again)
    }

    @Test
    fun historyFromTheProfileListsEndedMarathonsAndOpensOne() {
        val main = main()
        main.findViewById<View>(R.id.user_avatar_container).performClick()
        val profile = AppHost.followTo(main, ProfileActivity::class.java)
        val rows = list(fragment<ProfileMainFragment>(profile), R.id.root)
        rows.scrollToPosition(3) // the history links
        // Row 3 must be bound before its history link is clicked.
        assertTrue(AppHost.waitFor { rows.findViewHolderForAdapterPosition(3) != null })
        rows.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.challenge_history).performClick()
        val history = AppHost.followTo(profile, MainChallengeHistoryActivity::class.java)
        assertTrue(shows(history, "Winter Cup"))
        // The history list's first row is the ended marathon, and it opens the history item
        // screen, not the live one.
        list(fragment<MarathonHistoryFragment>(history)).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val item = AppHost.follow(history)
        assertTrue(item is MarathonHistoryItemActivity)
        assertTrue(shows(item, "Winter Cup"))
    }

    @Test
    fun aLinkToAnUnknownMarathonSaysNotFound() {
        val item = link(99)
        assertTrue(item is MarathonItemActivity)
        // Id 99 is not in the seed, so the item request is answered with 404.
        assertTrue(AppHost.waitFor { sent("tournament/99 -> 404") })
        assertTrue(AppHost.waitFor { dialogText().contains("Not found") })
        // No marathon was loaded, so the view model's value stays null while the dialog says Not
        // found.
        assertEquals(null, vm(item).marathon.value)
    }

    /**
     * Collects the text of every TextView in the latest dialog's window, buttons included, depth
     * first; returns an empty list when there is no dialog or window.
     */
    private fun dialogText(): List<String> {
        fun walk(v: View): List<String> = if (v is android.widget.TextView) listOf(v.text.toString())
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } }.orEmpty()
        return org.robolectric.shadows.ShadowDialog.getLatestDialog()?.window?.decorView?.let(::walk).orEmpty()
    }
}
