/*
 * Drives the challenge screens end to end under Robolectric, seeding a backend from AppHost
 * through its HTTP API and then tapping through the app's activities, fragments and dialogs.
 * Before each test, signedIn resets the install, signs a user in, grants location and contacts
 * permissions, and registers a contacts provider that serves the test's own phone book. The
 * helpers build on each other: api sends authenticated JSON requests, create uses it to make a
 * challenge, contest walks from launch to the Contest tab's first list, open taps a row there, and
 * picker and pickWeek drive the member and period sheets. The assertions then check what the UI
 * shows and also what the server returns for each user involved.
 */
package com.syretra.ou7

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.syretra.backend.State
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.ChallengeStartedItemLadder
import com.syretra.ou7.screen.challenge.add_phone.AddPhoneActivity
import com.syretra.ou7.screen.challenge.challenge.add_contact.AddContactDialog
import com.syretra.ou7.screen.challenge.challenge.add_new.AddChallengeActivity
import com.syretra.ou7.screen.challenge.challenge.date_period_selector.DatePeriodDialog
import com.syretra.ou7.screen.challenge.challenge.item.ChallengeItemActivityV2
import com.syretra.ou7.screen.challenge.challenge.item.ChallengeItemNotStartedFragment
import com.syretra.ou7.screen.challenge.challenge.item.ChallengeItemStartedFragment
import com.syretra.ou7.screen.challenge.challenge.item.adapter.ChallengeStartedAdapter
import com.syretra.ou7.screen.challenge.challenge.item.complain.ChallengeComplainActivity
import com.syretra.ou7.screen.challenge.challenge.item.more.ChallengeMoreDialog
import com.syretra.ou7.screen.challenge.challenge.item.share.ChallengeItemShareDialog
import com.syretra.ou7.screen.challenge.challenge.rating.RatingDialog
import com.syretra.ou7.screen.challenge.challenge.user_challenge.UserChallengeFragment
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.profile.history.challenge.MainChallengeHistoryActivity
import com.syretra.ou7.screen.profile.history.challenge.challenge.item.ChallengeHistoryItemActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Challenges (the server's marathon/... resource) from the Contest tab. */
@RunWith(RobolectricTestRunner::class)
class ChallengeTest {
    companion object {
        /**
         * Reads AppHost.backend once, before any test of the class runs, and discards the result.
         */
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
        /**
         * Seconds in a day: create adds multiples of it to a Unix time kept in seconds.
         */
        const val DAY = 86400L
    }

    /** The phone book the contacts provider serves: name to phone. */
    class Contacts : ContentProvider() {
        /**
         * The map lives in the companion, so the provider instance that Robolectric builds reads
         * whatever map the current test assigned. Because signedIn hands over the test's own
         * LinkedHashMap, entries the test adds later still reach queries, in insertion order.
         */
        companion object { var book = mapOf<String, String>() }
        override fun onCreate() = true
        /**
         * Answers two shapes of query, chosen by the URI prefix. The projection, the selection and
         * the sort order are ignored.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, args: Array<out String>?, o: String?): Cursor =
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString()))
                /**
                 * For a phone lookup, the first selection argument is read as the 1-based contact
                 * id that the contacts cursor handed out, so id "2" yields the second phone in the
                 * book. A null args array, a non-numeric id or an id past the end throws.
                 */
                MatrixCursor(arrayOf("data1")).apply { addRow(arrayOf(book.values.elementAt(args!![0].toInt() - 1))) }
            else MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI)).apply {
                // Each name gets one row with id i+1 in book order, a phone flag of 1 and no
                // photo. A book with two names gives ids "1" and "2", which the phone branch maps
                // back to values.
                book.keys.forEachIndexed { i, name -> addRow(arrayOf("${i + 1}", 1, name, null)) }
            }
        /**
         * The provider supports no other operation: it reports no type, inserts nothing and
         * changes zero rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }
    /**
     * This is the test's phone book, from name to phone. Insertion order fixes the contact ids the
     * provider hands out.
     */
    private val book = linkedMapOf<String, String>()
    /**
     * Holds the signed-in user, set anew in signedIn. Tests invite it by its phone and read its
     * challenges from the server.
     */
    private lateinit var me: State.User
    /**
     * The last six digits of the nanosecond clock are appended to challenge names, so this run's
     * rows can be told apart from any others the server holds.
     */
    private val tag = System.nanoTime().toString().takeLast(6)

    /**
     * Runs before each test. The fresh install and sign-in come first. The provider is registered
     * last, under the contacts authority, so the app's contact queries reach Contacts and read
     * this test's empty book.
     */
    @Before fun signedIn() {
        AppHost.freshInstall()
        me = AppHost.signIn()
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS)
        // A device has an Android ID (the app's error log reads it).
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "a1b2c3")
        AppHost.bindMediaServices()
        // Later writes to book in a test show up in the provider, because the same map object is
        // shared.
        Contacts.book = book
        Robolectric.buildContentProvider(Contacts::class.java).create(ContactsContract.AUTHORITY)
    }

    /**
     * Creates another server user with the given phone and sets the display name on the returned
     * object.
     */
    private fun other(name: String, phone: String) = AppHost.backend.state.newUser(phone = phone).apply { this.name = name }

    /** Another app (or this one's user) talking to the server: feeds the stand-in through its API. */
    private fun api(u: State.User, method: String, path: String, body: Any? = null): JsonObject {
        // Each request carries the user's bearer token, so the server acts for that user. A body
        // is serialised with the backend's Gson as JSON; with none, the request is sent without a
        // payload, as GET requires.
        val b = AppHost.backend
        val req = Request.Builder().url("${b.url}/tmt.fitness-app.example/api/client/v13/$path")
            .header("Authorization", "Bearer ${b.state.tokenFor(u)}")
            .method(method, body?.let { b.gson.toJson(it).toRequestBody("application/json".toMediaType()) }).build()
        // The response is closed once its body has been read, and that body is parsed as a JSON
        // object. A missing body or a non-object body throws.
        return OkHttpClient().newCall(req).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    private fun create(author: State.User, name: String, invite: List<String> = emptyList(), startDays: Long = 2,
                       days: Long = 7, public: Boolean = true): Int {
        // The add request takes a short link, so one is fetched from the generator endpoint first.
        val link = api(author, "GET", "marathon/link/generate")["data"].asJsonObject["link"].asString
        // Start is now plus startDays days, in Unix seconds, and end is start plus days days minus
        // one second. With the defaults (2, 7) the challenge starts in two days and lasts a week.
        // With startDays = -9 it ended about two days ago.
        val start = System.currentTimeMillis() / 1000 + startDays * DAY
        return api(author, "POST", "marathon/add", mapOf("name" to name, "description" to "About $name", "type" to 1,
            "type_details" to mapOf("data" to 10000), "cover_id" to 1, "start" to start, "end" to start + days * DAY - 1,
            "is_public" to public, "short_link" to link, "invited_users" to invite))["data"].asJsonObject["id"].asInt
    }

    /**
     * Returns the user's challenges grouped by key. The tests read the "invited" and "active"
     * arrays.
     */
    private fun mine(u: State.User) = api(u, "GET", "user/marathon")["data"].asJsonObject["challenges"].asJsonObject

    /**
     * Maps a JSON array of challenge objects to their ids. Any other element type throws.
     */
    private fun ids(list: com.google.gson.JsonElement) = list.asJsonArray.map { it.asJsonObject["id"].asInt }

    /** Launch -> MainActivity -> the Contest tab -> its first sub-tab (the user's challenges). */
    private fun contest(): Pair<MainActivity, UserChallengeFragment> {
        // Follows each started activity from launch until MainActivity is reached, so any screens
        // shown before it are passed through.
        var at: Activity = AppHost.launch()
        while (at !is MainActivity) at = AppHost.start(shadowOf(at).nextStartedActivity)
        val main = at
        // Selecting the bottom item switches to the Contest tab. settle runs before the pager is
        // set, so the tab's fragments exist by then.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_contest
        AppHost.settle()
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        val list = find<UserChallengeFragment>(main)!!
        // Waits until the list has rows or the view model reports no user challenges, so callers
        // get a loaded list either way. A timeout fails the assert.
        assertTrue(AppHost.waitFor { list.baseAdapter?.itemList?.isNotEmpty() == true || list.viewModel.emptyUserChallenge.value == true })
        return main to list
    }

    /**
     * Returns the first fragment of type T among those AppHost.fragments lists for the activity,
     * or null if there is none.
     */
    private inline fun <reified T : Fragment> find(a: FragmentActivity): T? = AppHost.fragments(a.supportFragmentManager.fragments).firstNotNullOfOrNull { it as? T }

    /** Lays a list out as a (tall) screen would, so its rows exist to be seen and tapped. */
    private fun RecyclerView.lay() {
        // An exact 4000 by 4000 measure and layout gives the list room to bind rows. Without it,
        // findViewHolderForAdapterPosition has nothing to return.
        val spec = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        measure(spec, spec); layout(0, 0, 4000, 4000)
    }

    private fun RecyclerView.tap(position: Int) {
        // The list is laid out, scrolled, then laid out again, because a scroll only takes effect
        // on the next layout pass. The !! fails the test if the row still has no view holder.
        lay(); scrollToPosition(position); lay()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick(); AppHost.settle()
    }

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /** The screen's own text field (list rows reuse some ids for labels). */
    private fun Activity.edit(id: Int): EditText {
        // Searches depth first from the window root for the first EditText with the id.
        // Non-EditText views that share the id, such as labels in list rows, are skipped.
        fun walk(v: View): EditText? = if (v is EditText && v.id == id) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
        return walk(window.decorView)!!
    }
    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)
    /**
     * Uses the standard message view when the dialog has one, and otherwise the view with id
     * target. This reads both alert dialogs and the app's own dialog layouts.
     */
    private fun Dialog.text() = (window!!.decorView.findViewById<TextView>(android.R.id.message) ?: window!!.decorView.findViewById(R.id.target)).text.toString()

    /** Opens a challenge of the list as the user taps it. */
    private fun open(id: Int): ChallengeItemActivityV2 {
        val (main, list) = contest()
        // If the id is not in the list, indexOfFirst gives -1, and the tap then fails on a missing
        // view holder.
        val position = list.baseAdapter!!.itemList.indexOfFirst { it.id == id }
        list.requireView().findViewById<RecyclerView>(R.id.root).tap(position)
        val item = AppHost.opened(main, ChallengeItemActivityV2::class.java)
        // The screen shows one of two fragments depending on the challenge's state, so either one
        // being resumed ends the wait. The result is not asserted; callers find the fragment they
        // expect.
        AppHost.waitFor { find<ChallengeItemNotStartedFragment>(item)?.isResumed == true || find<ChallengeItemStartedFragment>(item)?.isResumed == true }
        return item
    }

    /** The contact picker of [host], filled from the phone book and ARU friends/available. */
    private fun picker(host: FragmentActivity): Pair<AddContactDialog, List<String>> {
        lateinit var dialog: AddContactDialog
        // The dialog is captured inside the wait, because it only exists once shown. The wait ends
        // when its adapter holds at least one contact.
        assertTrue(AppHost.waitFor { find<AddContactDialog>(host)?.also { dialog = it }?.contactAdapter?.itemList?.isNotEmpty() == true })
        // Labels are built as the name plus " (in app)" for app users, so tests can compare the
        // offer list and its order with a single list.
        return dialog to dialog.contactAdapter!!.itemList.map { "${it.name}${if (it.isInApp) " (in app)" else ""}" }
    }

    /** The period sheet: tap tomorrow and the 7th day from it, then apply. */
    private fun pickWeek(add: AddChallengeActivity) {
        add.v<View>(R.id.time_period).performClick(); AppHost.settle()
        val days = mutableListOf<View>()
        // Collects clickable TextViews that are not Buttons, in layout order, as the calendar's
        // day cells. Index 1 is then tomorrow and index 7 the seventh day from it.
        fun walk(v: View) { if (v is TextView && v !is android.widget.Button && v.hasOnClickListeners()) days += v; if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(find<DatePeriodDialog>(add)!!.requireView())
        days[1].performClick(); days[7].performClick()   // days[0] is today, which can't start a challenge
        // Applying the selection closes the sheet, and settle lets the form take the period in.
        find<DatePeriodDialog>(add)!!.v<View>(R.id.get_selected_dates).performClick(); AppHost.settle()
    }

    /**
     * Checks that an invitation sorts above the user's own challenge, that only the invitation is
     * flagged isInvaded, and that the new-challenge label shows once the list is laid out.
     */
    @Test
    fun listsInvitationsFirstThenMyChallenges() {
        val friend = other("Dilnoza", "998901110001")
        val own = create(me, "Own $tag")
        val invite = create(friend, "Invite $tag", listOf("+998 90 123-45-67"))
        val (main, list) = contest()
        val names = list.baseAdapter!!.itemList.map { it.name }
        // Passes only if the invitation's index lies in 0 until the own challenge's index. If the
        // own challenge were missing, indexOf would give -1, leaving an empty range that fails.
        assertTrue(names.indexOf("Invite $tag") in 0 until names.indexOf("Own $tag"))
        assertTrue(list.baseAdapter!!.itemList.first { it.id == invite }.isInvaded)
        assertFalse(list.baseAdapter!!.itemList.first { it.id == own }.isInvaded)
        list.requireView().findViewById<RecyclerView>(R.id.root).lay()
        assertTrue(main.getString(R.string.new_marathon) in AppHost.visibleText(main))
    }

    /**
     * Walks the whole create form: name, cover, period and one picked contact. It then checks the
     * result handed back and the server's invitation list.
     */
    @Test
    fun createsAChallengeWithAPickedContact() {
        val friend = other("Bobur", "998901110002")
        // One entry matches the friend's server phone in a formatted style; the other person is
        // not on the server. The expected offer puts the app user first.
        book["Bobur"] = "+998 90 111-00-02"; book["Aunt Lola"] = "+998 93 000-00-00"
        // The friend invites this user, so the Contest list already holds one invitation before
        // anything is created.
        create(friend, "Invite $tag", listOf(me.phone!!))
        val (main, list) = contest()
        main.v<View>(R.id.create_challenge).performClick()
        val add = AppHost.opened(main, AddChallengeActivity::class.java)
        val covers = add.v<RecyclerView>(R.id.cover_list)
        assertTrue(AppHost.waitFor { (covers.adapter?.itemCount ?: 0) > 0 })
        add.edit(R.id.name).setText("Walk $tag")
        covers.tap(0)
        pickWeek(add)

        // Members: the placeholder opens the picker; both contacts are offered, the app user first.
        add.v<RecyclerView>(R.id.members_list).tap(0)
        val (picker, offered) = picker(add)
        assertEquals(listOf("Bobur (in app)", "Aunt Lola"), offered)
        picker.requireView().findViewById<RecyclerView>(R.id.root).tap(0)
        picker.v<View>(R.id.add).performClick(); AppHost.settle()
        add.v<View>(R.id.apply).performClick()
        assertTrue(AppHost.waitFor { add.isFinishing })

        // The created challenge comes back as JSON in the "extra_chalenge" result extra. The last
        // check confirms the server recorded the friend as invited.
        val created = JsonParser.parseString(shadowOf(add).resultIntent.getStringExtra("extra_chalenge")).asJsonObject
        assertEquals("Walk $tag", created["name"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        assertTrue(created["id"].asInt in ids(mine(friend)["invited"]))
        // Back in a list that held only an invitation, the new challenge follows it.
        shadowOf(main).receiveResult(add.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        assertTrue(AppHost.waitFor { list.baseAdapter!!.itemList.map { it.name } == listOf("Invite $tag", "Walk $tag") })
    }

    /**
     * Confirming the private-group dialog ticks the checkbox. After that, the picker leaves out
     * the book contact that has no account.
     */
    @Test
    fun aPrivateChallengeOffersOnlyAppUsers() {
        other("Bobur", "998901110003")
        book["Bobur"] = "+998901110003"; book["Aunt Lola"] = "+998930000001"
        val (main, _) = contest()
        main.v<View>(R.id.create_challenge).performClick()
        val add = AppHost.opened(main, AddChallengeActivity::class.java)
        add.v<View>(R.id.private_group_title).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        assertTrue(add.v<android.widget.CheckBox>(R.id.private_group).isChecked)
        add.v<RecyclerView>(R.id.members_list).tap(0)
        assertEquals(listOf("Bobur (in app)"), picker(add).second)
    }

    @Test
    fun addsAPhoneBeforeCreating() {
        // The phone is cleared in the stored prefs and in the local user, so create_challenge
        // routes to AddPhoneActivity instead of the form.
        App.prefs.user = App.prefs.user!!.apply { phone = null }
        me.phone = null
        val (main, _) = contest()
        main.v<View>(R.id.create_challenge).performClick()
        val phone = AppHost.opened(main, AddPhoneActivity::class.java)
        phone.v<EditText>(R.id.phone).setText("901112233"); AppHost.settle()
        phone.v<View>(R.id.next).performClick()
        // Looks up the code the backend recorded for any number ending in the typed digits. Its
        // key is the full number as the server stored it.
        val sms = { AppHost.backend.state.codes.entries.firstOrNull { it.key.endsWith("901112233") } }
        assertTrue(AppHost.waitFor { sms() != null })
        val number = sms()!!.key
        // The next button's label changing to the verify text marks the code step.
        assertTrue(AppHost.waitFor { phone.v<TextView>(R.id.next).text == phone.getString(R.string.verify_phone_number) })
        // Entering the code is enough to finish the screen; no button is pressed.
        phone.v<EditText>(R.id.code).setText(AppHost.backend.state.codes[number])
        assertTrue(AppHost.waitFor { phone.isFinishing })
        // The saved user's phone must equal the server's full number, not the digits as typed.
        assertEquals(number, App.prefs.user?.phone)
        // With a phone set, the same button now opens the create form directly.
        main.v<View>(R.id.create_challenge).performClick()
        AppHost.opened(main, AddChallengeActivity::class.java)
    }

    @Test
    fun acceptsAnInvitationThenSeesTheTopList() {
        val friend = other("Sardor", "998901110004")
        val id = create(friend, "Soon $tag", listOf(me.phone!!))
        // The invited challenge starts in two days, so the not-started fragment is shown, with
        // accept and reject.
        val item = open(id)
        val notStarted = find<ChallengeItemNotStartedFragment>(item)!!
        assertTrue("Soon $tag" in AppHost.visibleText(item))
        assertTrue(notStarted.v<View>(R.id.accept).isShown && notStarted.v<View>(R.id.reject).isShown)
        notStarted.v<View>(R.id.accept).performClick()
        assertTrue(AppHost.waitFor { item.isFinishing })
        // After accepting, the server lists the challenge under the user's active challenges.
        assertTrue(id in ids(mine(me)["active"]))

        // A started steps challenge shows the top list of its members by the steps their apps reported:
        // the phone's 512 steps, which the hub syncs, put the user above the author, who has none.
        val started = create(friend, "Now $tag", listOf(me.phone!!), startDays = -1)
        // The user accepts this one through the API, not the UI.
        api(me, "POST", "user/marathon/action", mapOf("marathon_id" to started, "accept" to true))
        AppHost.googleFit()
        AppHost.fit(com.google.android.gms.fitness.data.DataType.TYPE_STEP_COUNT_DELTA, com.google.android.gms.fitness.data.Field.FIELD_STEPS, 512f)
        val live = open(started)
        val top = find<ChallengeItemStartedFragment>(live)!!.v<RecyclerView>(R.id.top_list)
        // For each ladder item, lays the list out, scrolls to it and reads its name, place and
        // result texts. A row without a view holder yields null, which makes the comparison fail
        // and the wait retry.
        fun rows() = (top.adapter as ChallengeStartedAdapter).itemList.withIndex().filter { it.value is ChallengeStartedItemLadder }.map { (i, _) ->
            top.lay(); top.scrollToPosition(i); top.lay()
            top.findViewHolderForAdapterPosition(i)?.itemView?.let { r -> listOf(R.id.name, R.id.place, R.id.result).map { r.findViewById<TextView>(it).text.toString() } }
        }
        val place = live.getString(R.string.place)
        // Waits up to 15_000 for both conditions: the activity update request appears in the
        // backend log, and the ladder shows 512 above 0.
        assertTrue(AppHost.waitFor(15_000) { AppHost.backend.log.any { "user/activity/update" in it } &&
            rows() == listOf(listOf("Aziz Karimov", "1 $place", "512 ${live.getString(R.string.wagov)}"), listOf("Sardor ", "2 $place", "0 ${live.getString(R.string.wagov)}")) })
    }

    @Test
    fun declinesAnInvitationAndLeavesAStartedChallenge() {
        val friend = other("Madina", "998901110005")
        val invite = create(friend, "Decline $tag", listOf(me.phone!!))
        val item = open(invite)
        // Rejecting finishes the screen and removes the challenge from the server's invited list.
        find<ChallengeItemNotStartedFragment>(item)!!.v<View>(R.id.reject).performClick()
        assertTrue(AppHost.waitFor { item.isFinishing })
        assertFalse(invite in ids(mine(me)["invited"]))

        // The user's own challenge, already running, is left through the started screen's more
        // dialog.
        val started = create(me, "Leave $tag", startDays = -1)
        val live = open(started)
        find<ChallengeItemStartedFragment>(live)!!.v<View>(R.id.more).performClick(); AppHost.settle()
        find<ChallengeMoreDialog>(live)!!.v<View>(R.id.leave_challenge_button).performClick()
        assertTrue(AppHost.waitFor { live.isFinishing })
        assertFalse(started in ids(mine(me)["active"]))
    }

    @Test
    fun invitesMoreMembersFromTheShareSheet() {
        val friend = other("Kamola", "998901110006")
        book["Kamola"] = "+998901110006"; book["Aunt Lola"] = "+998930000001"
        val id = create(me, "Share $tag", public = false)
        val item = open(id)
        // Records the back stack depth, so the check at the end can show that the update adds no
        // page.
        val pages = item.supportFragmentManager.backStackEntryCount
        find<ChallengeItemNotStartedFragment>(item)!!.v<View>(R.id.share).performClick(); AppHost.settle()
        val share = find<ChallengeItemShareDialog>(item)!!
        assertFalse(share.v<View>(R.id.share).isShown)   // a private challenge has no link to share
        share.v<View>(R.id.contacts).performClick()
        val (picker, offered) = picker(item)
        assertEquals(listOf("Kamola (in app)"), offered)
        picker.requireView().findViewById<RecyclerView>(R.id.root).tap(0)
        picker.v<View>(R.id.add).performClick()
        // Waits until the view model's challenge lists the picked phone as invited. The server
        // check follows from the friend's side.
        assertTrue(AppHost.waitFor { item.viewModel.challenge.value?.users?.invitedUsers == listOf("998901110006") })
        assertTrue(id in ids(mine(friend)["invited"]))
        // The updated challenge replaces the page; no old one piles up behind it.
        AppHost.settle()
        assertEquals(pages, item.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun theShareSheetCountsTheMembersPastTheThreeShown() {
        // Creates three users whose phones differ only in the last digit, 1 to 3.
        val friends = (1..3).map { other("F$it", "99890111002$it") }
        val id = create(me, "Four $tag", friends.map { it.phone!! })
        // Every friend accepts, so the challenge has four members with the author. Three are
        // shown, and the fourth slot counts the one left: 4 - 3 = 1, shown as "+1".
        friends.forEach { api(it, "POST", "user/marathon/action", mapOf("marathon_id" to id, "accept" to true)) }
        val item = open(id)
        find<ChallengeItemNotStartedFragment>(item)!!.v<View>(R.id.share).performClick(); AppHost.settle()
        assertEquals("+1", find<ChallengeItemShareDialog>(item)!!.v<TextView>(R.id.member4).text.toString())
    }

    @Test
    fun complainsAboutAChallenge() {
        val friend = other("Jasur", "998901110007")
        val id = create(friend, "Spam $tag", listOf(me.phone!!))
        val item = open(id)
        find<ChallengeItemNotStartedFragment>(item)!!.v<View>(R.id.more).performClick(); AppHost.settle()
        find<ChallengeMoreDialog>(item)!!.v<View>(R.id.complain_button).performClick()
        val complain = AppHost.opened(item, ChallengeComplainActivity::class.java)
        val reasons = complain.v<RecyclerView>(R.id.root)
        // Expects exactly two complaint reasons; the one at index 1 leads to the spam
        // confirmation.
        assertTrue(AppHost.waitFor { (reasons.adapter?.itemCount ?: 0) == 2 })
        reasons.tap(1)
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("Report this challenge as spam?", confirm.text())
        confirm.findViewById<View>(R.id.send_button).performClick()
        // Waits for a new dialog to replace the confirmation, then reads its thank-you text.
        assertTrue(AppHost.waitFor { ShadowDialog.getLatestDialog() !== confirm })
        assertEquals("Thank you, your complaint about \"Spam $tag\" has been sent", ShadowDialog.getLatestDialog().text())
    }

    @Test
    fun theAuthorIsNotOfferedComplain() {
        // The user is the author here, and the more dialog hides the complain button.
        val item = open(create(me, "Mine $tag"))
        find<ChallengeItemNotStartedFragment>(item)!!.v<View>(R.id.more).performClick(); AppHost.settle()
        assertFalse(find<ChallengeMoreDialog>(item)!!.v<View>(R.id.complain_button).isShown)
    }

    @Test
    fun historyShowsTheFinalPlaceOnce() {
        // Start is nine days ago and length seven days, so the challenge ended two days ago and
        // belongs in history.
        val id = create(me, "Done $tag", startDays = -9)
        val history = AppHost.start(Intent(App.context, MainChallengeHistoryActivity::class.java)) as MainChallengeHistoryActivity
        history.v<ViewPager>(R.id.view_pager).currentItem = 0
        val list = history.supportFragmentManager.fragments.first { it is com.syretra.ou7.screen.profile.history.challenge.challenge.ChallengeHistoryFragment }
        val rows = list.v<RecyclerView>(R.id.list)
        assertTrue(AppHost.waitFor { (rows.adapter?.itemCount ?: 0) > 0 })
        rows.tap(0)
        val item = AppHost.opened(history, ChallengeHistoryItemActivity::class.java)
        // Opening a finished challenge pops up the rating dialog with the user's place.
        assertTrue(AppHost.waitFor { ShadowDialog.getLatestDialog() is RatingDialog })
        assertEquals("Place 1", ShadowDialog.getLatestDialog().text())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share).performClick()
        val link = api(me, "GET", "marathon/$id")["data"].asJsonObject["share_link"].asString
        // The share button sends the server's share_link as the text of the started share intent.
        assertEquals(link, shadowOf(item).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue("Done $tag" in AppHost.visibleText(item))
        // Waits until the server stops reporting the user's position for this challenge. This is
        // the state the test's name ties to showing the place once.
        assertTrue(AppHost.waitFor { api(me, "GET", "marathon/$id")["data"].asJsonObject["users"].asJsonObject["current_user_position"] == null })
    }

    @Test
    fun theFormAsksForWhatIsMissingOneThingAtATime() {
        val (main, _) = contest()
        main.v<View>(R.id.create_challenge).performClick()
        val add = AppHost.opened(main, AddChallengeActivity::class.java)
        val covers = add.v<RecyclerView>(R.id.cover_list)
        assertTrue(AppHost.waitFor { (covers.adapter?.itemCount ?: 0) > 0 })
        // Taps apply and returns the latest dialog's text. The form names one missing thing per
        // tap.
        fun warning(): String { add.v<View>(R.id.apply).performClick(); AppHost.settle(); return ShadowDialog.getLatestDialog().text() }
        // The order of checks is name, then cover, then period, then invited users. Each step
        // fills the one before, so only the next warning shows.
        assertEquals(add.getString(R.string.fill_name), warning())
        add.edit(R.id.name).setText("Half $tag")
        assertEquals(add.getString(R.string.fill_cover), warning())
        covers.tap(0)
        assertEquals(add.getString(R.string.fill_period), warning())
        pickWeek(add)
        assertEquals(add.getString(R.string.fill_invited_users), warning())
        assertFalse(add.isFinishing)
        // No warning leads to a save, so the server lists no active challenge for the user.
        assertEquals(0, mine(me)["active"].asJsonArray.size())
    }

    @Test
    fun historyLoadsTheNextPageOnScroll() {
        // The sixteen challenges start 30 down to 15 days ago and each lasts seven days, so all
        // have ended and go to history.
        repeat(16) { create(me, "Old $it $tag", startDays = -30L + it) }
        val history = AppHost.start(Intent(App.context, MainChallengeHistoryActivity::class.java)) as MainChallengeHistoryActivity
        history.v<ViewPager>(R.id.view_pager).currentItem = 0
        val rows = history.supportFragmentManager.fragments.first { it is com.syretra.ou7.screen.profile.history.challenge.challenge.ChallengeHistoryFragment }.v<RecyclerView>(R.id.list)
        // The first page holds 15 rows. Scrolling to the last of them loads the sixteenth.
        assertTrue(AppHost.waitFor { rows.adapter?.itemCount == 15 })
        rows.scrollToPosition(14)
        assertTrue(AppHost.waitFor { rows.adapter?.itemCount == 16 })
    }
}
