/*
 * Robolectric tests open the profile from the hub's avatar and check its settings, account links,
 * achievements, history and statistics, plus another user's profile. Each check is made against
 * the AppHost backend's user record and the app's stored preferences. fresh() grants permissions,
 * fixes the device id, signs in and seeds achievements, body settings and one training dated
 * today. It then copies that user into preferences as the sign-in reply would. Text checks go
 * through text(), which adds every adapter row, bound off-screen, to what is laid out, because the
 * host lays out only the first screen. Socket events are sent with emit on channels built from the
 * user's id by createSocetIdFrom.
 */
package com.syretra.ou7

import android.Manifest
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.syretra.ou7.models.challenge.ChallengeStartedItemLadder
import com.syretra.ou7.screen.challenge.challenge.item.ChallengeItemActivityV2
import com.syretra.ou7.screen.challenge.challenge.item.ChallengeItemStartedFragment
import com.syretra.ou7.screen.challenge.challenge.item.adapter.ChallengeStartedAdapter
import com.syretra.ou7.screen.challenge.challenge.user_challenge.UserChallengeFragment
import com.syretra.ou7.screen.profile.other.OtherUserProfileActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.syretra.ou7.models.user.User
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleActivity
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.profile.achievement.item.UserAchievementActivity
import com.syretra.ou7.screen.profile.achievement.list.UserAchievementListActivity
import com.syretra.ou7.screen.profile.delete.ProfileDeleteActivity
import com.syretra.ou7.screen.profile.edit_auth.email.EditEmailActivity
import com.syretra.ou7.screen.profile.main.ProfileEditFragment
import com.syretra.ou7.screen.statistic.StatisticActivity
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.provider.Settings
import android.widget.SeekBar
import com.syretra.backend.State
import com.syretra.domain.models.Language
import com.syretra.ou7.base.App
import com.syretra.ou7.models.music.TrainingSoundSettings
import com.syretra.ou7.screen.launch.LaunchActivity
import com.syretra.ou7.screen.profile.achievement.presentation.UserAchievementPresentationActivity
import com.syretra.ou7.utils.createSocetIdFrom
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.screen.profile.history.training.TrainingHistoryActivity
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.screen.profile.main.ProfileMainFragment
import com.syretra.ou7.screen.profile.terms.TermsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/** The profile, its settings, achievements, history and statistics. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    private lateinit var user: State.User
    /**
     * Today's date is formatted in GMT+5, the same zone the statistics test uses, so the seeded
     * entry falls on the current day, month and year there.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd").apply { timeZone = TimeZone.getTimeZone("GMT+5") }.format(Date())

    /**
     * One test changes the default time zone; resetting it after every test returns later tests to
     * the device zone.
     */
    @After fun deviceZone() { TimeZone.setDefault(null) }

    @Before fun fresh() {
        AppHost.freshInstall()
        // Location and storage permissions are granted before any screen opens, so screens that
        // check them find them granted.
        shadowOf(App.context as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION)
        // This device id is the value the logout test expects the server to record.
        Settings.Secure.putString(App.context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        user = AppHost.signIn()
        // Achievements 1 and 3 are seeded; the profile test expects the first one's name in
        // preferences.
        user.fields["achievements"] = listOf(1, 3)
        user.fields["settings"] = mapOf("sex" to 0, "height" to 175, "weight" to 70, "activity" to 1, "birthday" to 631152000)
        // One finished training today: 120 kcal, 1200 seconds and 1500 steps, which the profile
        // and statistics tests read back as totals.
        user.fields["training_history"] = listOf(mapOf("date" to today, "system" to listOf(mapOf("id" to 7, "category_id" to 2,
            "name" to "Morning stretch", "time" to "20 min", "image" to "", "level" to "Easy", "level_to_int" to 1,
            "activity" to "120 kcal", "description" to "", "kcal" to 120, "seconds" to 1200, "step" to 1500))))
        // As the sign-in reply left it: the stored user carries the settings.
        App.prefs.user = AppHost.backend.gson.fromJson(AppHost.backend.gson.toJson(AppHost.backend.state.userJson(user)), User::class.java)
        App.prefs.userPhone = user.phone   // as the phone sign-in leaves it
        AppHost.bindMediaServices()
    }

    /** The hub (launcher -> MainActivity, its Activity tab). */
    private fun hub(): MainActivity {
        // The hub is reached by following the launcher to MainActivity. The avatar container
        // appearing marks its Activity tab as laid out.
        val main = AppHost.followTo(AppHost.launch(), MainActivity::class.java)
        assertTrue(AppHost.waitFor { main.findViewById<View>(R.id.user_avatar_container) != null })
        return main
    }

    /** The profile as the user opens it: the avatar on the hub's Activity tab. */
    private fun openProfile(): ProfileActivity {
        val main = hub()
        main.click(R.id.user_avatar_container)
        val profile = AppHost.opened(main, ProfileActivity::class.java)
        // The wait for the first name is not asserted, so a slow load shows up in the caller's own
        // checks.
        AppHost.waitFor { "Aziz" in AppHost.visibleText(profile) }
        return profile
    }

    /** Taps row [position] of [list] laid out on a tall screen, as a finger does. */
    private fun tap(list: RecyclerView, position: Int) {
        // Measuring and laying out at exactly 4000 by 4000, scrolling, then measuring and laying
        // out again gives the target row a view holder where a phone-sized layout would not reach
        // it.
        val spec = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        list.measure(spec, spec); list.layout(0, 0, 4000, 4000); list.scrollToPosition(position)
        list.measure(spec, spec); list.layout(0, 0, 4000, 4000)
        // performClick must return true, so a row without a click listener fails with the position
        // and item count in the message.
        assertTrue("row $position of ${list.adapter?.itemCount}", list.findViewHolderForAdapterPosition(position)?.itemView?.performClick() == true); AppHost.settle()
    }

    /**
     * Media URLs for socket payloads are built on the backend's base URL.
     */
    private val media get() = AppHost.backend.url + "/aru.fitness-app.example/api/client/v13/media"
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); AppHost.settle() }
    /**
     * Taps the positive button of the most recently shown AlertDialog, then settles.
     */
    private fun confirm() { ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); AppHost.settle() }
    private fun settings(profile: ProfileActivity) = profile.click(R.id.settings)
    /**
     * Joins the laid-out visible text with every row of each list, so entries can repeat.
     */
    private fun text(a: Activity) = AppHost.visibleText(a) + all(a.window.decorView)

    /** Rows of a list bound as its adapter binds them (the host lays out only the first screen). */
    private fun row(list: View, position: Int): View = (list as RecyclerView).adapter!!.let { a ->
        a.createViewHolder(list, a.getItemViewType(position)).also { a.bindViewHolder(it, position) }.itemView }
    /**
     * Gone or invisible views contribute nothing, and neither do their children.
     */
    private fun all(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        // A RecyclerView contributes all of its adapter rows through row(), not only its laid-out
        // children.
        v is RecyclerView -> (0 until (v.adapter?.itemCount ?: 0)).flatMap { all(row(v, it)) }
        // Blank texts are dropped.
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
        else -> emptyList()
    }
    /**
     * Reads a row of the profile's main fragment list by adapter position, bound directly rather
     * than laid out.
     */
    private fun ProfileActivity.rows(position: Int) =
        row(supportFragmentManager.fragments.first { it is ProfileMainFragment }.requireView().findViewById(R.id.root), position)

    @Test
    fun ownProfileShowsTotalsAchievementsAndHistoryLinks() {
        val profile = openProfile()
        val seen = text(profile)
        // Worked: the seeded training's 120 kcal gives "120" and its 1200 seconds give "00:20",
        // twenty minutes.
        assertTrue(seen.toString(), seen.containsAll(listOf("Aziz", "Karimov", "Achievements", "1k", "120", "00:20")))
        assertEquals("First workout", App.prefs.user?.achievements?.first()?.name)
        // Preferences must hold the signed-in backend user, checked by id.
        assertEquals(user.id, App.prefs.user?.id)
    }

    @Test
    fun languageChangeTellsTheServerAndRestartsTheLaunch() {
        val profile = openProfile()
        settings(profile)
        // The Russian language button asks for confirmation before anything changes.
        profile.click(R.id.language_ru_button)
        confirm()
        assertEquals(Language.RU, App.prefs.language)
        // The locale reaches the server asynchronously, so the test waits for the field before
        // comparing it with "ru".
        AppHost.waitFor { user.fields["locale"] != null }
        assertEquals("ru", user.fields["locale"])
        // After the change the app starts its launch screen again.
        assertTrue(shadowOf(profile).nextStartedActivity.component!!.className == LaunchActivity::class.java.name)
    }

    @Test
    fun termsOpenInTheWebView() {
        val profile = openProfile()
        settings(profile)
        profile.click(R.id.terms_use_button)
        val terms = AppHost.opened(profile, TermsActivity::class.java)
        // The terms button loads the English terms-of-use page into the screen's web view.
        assertEquals("https://exampleapp.example/en/terms_of_use.html", shadowOf(terms.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun trainingHistoryListsFinishedTrainings() {
        val profile = openProfile()
        // Row 3 of the profile list holds the training history button.
        profile.rows(3).findViewById<View>(R.id.training_history).performClick()
        val history = AppHost.opened(profile, TrainingHistoryActivity::class.java)
        // The seeded training's name must appear before the date texts are checked.
        assertTrue(AppHost.waitFor { "Morning stretch" in text(history) })
        // Only the day's title row has a date: an entry row's own one showed 1970.
        assertTrue(text(history).none { "1970" in it })
    }

    @Test
    fun soundsAreStoredAndActivityLevelIsSentOnBack() {
        val profile = openProfile()
        settings(profile)
        profile.click(R.id.workout_sounds_basic_button)
        assertEquals(TrainingSoundSettings.BASE_SOUND, App.prefs.trainingSoundSettings)
        val seek = profile.findViewById<SeekBar>(R.id.training_level_seek_bar)
        // Progress 90, sent on stop tracking, becomes activity level 2 once back is pressed. The
        // reopened bar then shows 100, the saved level's own position, not the 90 that was dragged
        // to.
        seek.progress = 90
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        profile.click(R.id.back)
        assertTrue(AppHost.waitFor { (user.fields["settings"] as? Map<*, *>)?.get("activity")?.toString() == "2" })
        // The saved level (2 of 0..2) is what reopened settings show.
        AppHost.waitFor { App.prefs.user?.settings?.activity == 2 }
        settings(profile)
        assertEquals(100, profile.findViewById<SeekBar>(R.id.training_level_seek_bar).progress)
    }

    @Test
    fun phoneIsChangedWithTheSmsCode() {
        val profile = openProfile()
        settings(profile)
        // Changing the phone first asks for confirmation, then starts the edit screen for a
        // result; the test starts that screen itself from the recorded intent.
        profile.click(R.id.change_phone_button)
        confirm()
        val request = shadowOf(profile).nextStartedActivityForResult
        val edit = AppHost.start(request.intent)
        edit.findViewById<EditText>(R.id.phone).setText("90 555 66 77")
        AppHost.settle()
        edit.click(R.id.next)
        // The server keys the sent code by the digits alone, without the spaces that were typed.
        assertTrue(AppHost.waitFor { AppHost.backend.state.codes["905556677"] != null })
        // Typing the code is enough to finish the screen; no further button is pressed.
        edit.findViewById<EditText>(R.id.code).setText(AppHost.backend.state.codes["905556677"])
        assertTrue(AppHost.waitFor { edit.isFinishing })
        assertEquals("905556677", user.phone)
        // The profile sees the change only after RESULT_OK is handed back; then it must show the
        // new number.
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(AppHost.waitFor { "905556677" in text(profile).joinToString() })
    }

    @Test
    fun emailIsChangedWithTheEmailedCode() {
        val profile = openProfile()
        settings(profile)
        profile.click(R.id.change_email_button)
        val edit = AppHost.opened(profile, EditEmailActivity::class.java)
        edit.findViewById<EditText>(R.id.email).setText("aziz@mail.example")
        AppHost.settle()
        edit.click(R.id.next)
        // The code is keyed by the email address. Typing it finishes the screen and updates both
        // the server record and the preferences.
        assertTrue(AppHost.waitFor { AppHost.backend.state.codes["aziz@mail.example"] != null })
        edit.findViewById<EditText>(R.id.code).setText(AppHost.backend.state.codes["aziz@mail.example"])
        assertTrue(AppHost.waitFor { edit.isFinishing })
        assertEquals("aziz@mail.example", user.email)
        assertEquals("aziz@mail.example", App.prefs.user?.email)
    }

    @Test
    fun newAchievementFromTheSocketIsCelebrated() {
        val main = hub()
        // The emit comes only after the hub has been open for 3000 ms. The channel name is a fixed
        // prefix plus createSocetIdFrom of the user's id.
        AppHost.waitFor(3000)
        AppHost.backend.emit("achievement-new-prod-" + createSocetIdFrom(user.id.toString()),
            mapOf("data" to listOf(mapOf("id" to 2, "name" to "Ten workouts", "description" to "Finish ten workouts",
                "image" to "$media/achievement-2.png", "file" to "$media/achievement-2.mp4"))))
        // The event is first stored in preferences; then the presentation screen must open over
        // the hub.
        assertTrue(AppHost.waitFor { App.prefs.userAchievement.isNotEmpty() })
        val party = AppHost.opened(main, UserAchievementPresentationActivity::class.java)
        assertTrue(AppHost.waitFor { "Ten workouts" in text(party) })
    }

    @Test
    fun profileEditSavesTheNameAndThePickedPhoto() {
        // West of UTC the form still shows the stored birthday, 1 January 1990.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        // A resolvable gallery entry for ACTION_PICK on external images lets the picker intent be
        // started.
        shadowOf(App.context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.gallery"; name = "Pick" } })
        val profile = openProfile()
        settings(profile)
        profile.click(R.id.profile_settings_card)
        profile.click(R.id.user_avatar_container)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 1, 1)
        // Item 1 of the avatar dialog's list is the choice that starts the gallery pick checked
        // below.
        AppHost.settle()
        // The gallery app hands back a content Uri of the photo.
        val photo = Uri.parse("content://media/external/images/media/42")
        // The picked Uri is backed by the bytes of a real 8x8 JPEG, so the app can decode what it
        // reads from it.
        shadowOf(App.context.contentResolver).registerInputStream(photo,
            java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray().inputStream())
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        // Both conditions must hold: the avatar is set from the result, and the edit fragment is
        // back on screen before its fields are read.
        assertTrue(AppHost.waitFor { profile.viewModel.editUser.avatar != null && profile.supportFragmentManager.findFragmentById(R.id.root) is ProfileEditFragment })
        assertEquals("01 Jan, 1990", profile.supportFragmentManager.findFragmentById(R.id.root)!!.requireView().findViewById<Button>(R.id.birthday).text.toString())
        profile.supportFragmentManager.findFragmentById(R.id.root)!!.requireView().findViewById<EditText>(R.id.name).setText("Bobur")
        AppHost.settle()
        profile.click(R.id.save)
        // Saving uploads the photo, and the stored avatar path contains the user's id.
        assertTrue(AppHost.waitFor { user.fields["avatar"] != null })
        assertEquals("Bobur", user.name)
        assertTrue((user.fields["avatar"] as String).contains("/media/avatar-${user.id}-"))
        // Saved: back on the settings, then the profile shows the new name.
        assertTrue(AppHost.waitFor { profile.supportFragmentManager.findFragmentById(R.id.root) is com.syretra.ou7.screen.profile.main.ProfileInfoFragment })
        profile.click(R.id.back)
        // Back leaves the info fragment for the main one, which must then show the new name.
        assertTrue(AppHost.waitFor { profile.supportFragmentManager.findFragmentById(R.id.root) is ProfileMainFragment && "Bobur" in text(profile) })
    }

    @Test
    fun googleAndAppleAccountsAreLinked() {
        val profile = openProfile()
        settings(profile)
        profile.click(R.id.google_sign_in_button)
        val google = shadowOf(profile).nextStartedActivityForResult
        // The account is built through a static factory on GoogleSignInAccount that takes a JSON
        // string, and is handed back under the googleSignInAccount extra.
        val account = GoogleSignInAccount::class.java.getMethod("zaa", String::class.java).invoke(null, """{"id":"g-5","email":"aziz@gmail.example",
            "expirationTime":"4102444800","grantedScopes":[],"obfuscatedIdentifier":"g-5"}""") as GoogleSignInAccount
        shadowOf(profile).receiveResult(google.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        // Linking shows the selected mark and puts the account's email on the button.
        assertTrue(AppHost.waitFor { profile.findViewById<View>(R.id.google_sign_in_selected).isShown })
        assertEquals("aziz@gmail.example", profile.findViewById<TextView>(R.id.google_sign_in_button).text.toString())
        assertTrue(App.prefs.user!!.haveGoogleAccount())

        profile.click(R.id.apple_sign_in_button)
        val request = shadowOf(profile).nextStartedActivityForResult
        val apple = AppHost.start(request.intent)
        val web = apple.findViewById<WebView>(R.id.web_view)
        // Calling onPageStarted with the sign-in success address and a user id makes the web
        // screen finish with RESULT_OK.
        shadowOf(web).webViewClient.onPageStarted(web, "https://auth.example/sign-success?user_id=apple-77", null)
        assertTrue(AppHost.waitFor { apple.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(apple).resultCode)
        // The profile is then given that result, as returning to it would, and must show the
        // second account as linked.
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, null)
        AppHost.settle()
        assertTrue(profile.findViewById<View>(R.id.apple_sign_in_selected).isShown)
        assertTrue(App.prefs.user!!.haveAppleAccount())
    }

    @Test
    fun logoutTellsTheServerClearsTheUserAndTellsTheWidgets() {
        val profile = openProfile()
        settings(profile)
        profile.click(R.id.exit)
        confirm()
        assertTrue(AppHost.waitFor { profile.isFinishing })
        // The server must record the device id set in fresh() as the logged-out device.
        assertEquals("a1b2c3d4", user.fields["logged_out_device"])
        assertFalse(App.prefs.isLogged)
        assertEquals(AuthGoogleActivity::class.java.name, AppHost.opened(profile, AuthGoogleActivity::class.java).javaClass.name)
        // At least four broadcasts must carry the widgets' logout action.
        assertTrue(shadowOf(App.context as android.app.Application).broadcastIntents.count { it.action == "action_logout_appwidget" } >= 4)
    }

    @Test
    fun deletionCodeFromTheSocketShowsTheDeleteRow() {
        val profile = openProfile()
        settings(profile)
        // The delete row stays hidden until the server sends a deletion code.
        assertFalse(profile.findViewById<View>(R.id.delete_button).isShown)
        AppHost.waitFor(3000)
        // The code arrives on the user's delete channel, which is built the same way as the
        // achievement channel.
        AppHost.backend.emit("user-delete-prod-" + createSocetIdFrom(user.id.toString()), mapOf("data" to mapOf("code" to 4821)))
        assertTrue(AppHost.waitFor { profile.findViewById<View>(R.id.delete_button).isShown })
        profile.click(R.id.delete_button)
        val delete = AppHost.opened(profile, ProfileDeleteActivity::class.java)
        // The delete screen shows the code as text, next to the phone number stored in fresh().
        assertEquals("4821", delete.findViewById<TextView>(R.id.code_text).text.toString())
        assertEquals("998901234567", delete.findViewById<TextView>(R.id.phone).text.toString())
    }

    @Test
    fun achievementsListAllAndOpenOne() {
        // Six achievements are seeded, and the preferences user must hold all six before the more
        // button is tapped.
        user.fields["achievements"] = (1..6).toList()
        val profile = openProfile()
        assertTrue(AppHost.waitFor { App.prefs.user?.achievements?.size == 6 })
        profile.rows(1).findViewById<View>(R.id.more).performClick()
        val list = AppHost.opened(profile, UserAchievementListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.root)
        assertTrue(AppHost.waitFor { "Calories" in text(list) })
        // Tapping row 1 of the list opens the first achievement's screen.
        tap(rows, 1)
        val one = AppHost.opened(list, UserAchievementActivity::class.java)
        assertTrue(text(one).containsAll(listOf("First workout", "Finish your first workout")))
        // Share: the card (with the achievement's picture) is saved through MediaStore and offered in the share dialog.
        one.click(R.id.share)
        assertTrue(AppHost.waitFor { one.supportFragmentManager.fragments.any {
            (it as? com.syretra.ou7.screen.dialogs.share.ShareImageDialog)?.videoLink?.startsWith("content://media/") == true } })
    }

    @Test
    fun statisticsShowTheMonthThenTheYearThenTheWeekAndTheDaysTrainings() {
        // One more training this year, in another month: only the year counts its 300 kcal.
        val now = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+5"))
        // Copies today's entry; the second copy keeps today's training but sets 300 kcal and moves
        // to the first day of another month.
        @Suppress("UNCHECKED_CAST") val today = (user.fields["training_history"] as List<Map<String, Any?>>)[0]
        @Suppress("UNCHECKED_CAST") val stretch = (today["system"] as List<Map<String, Any?>>)[0]
        // Worked: Calendar.MONTH is zero-based, so outside January the extra entry is dated month
        // 01, and in January (MONTH 0) it is month 02. Either way the year matches now and the
        // month differs.
        user.fields["training_history"] = listOf(today, today + mapOf("system" to listOf(stretch + ("kcal" to 300)),
            "date" to "%d-%02d-01".format(now[java.util.Calendar.YEAR], if (now[java.util.Calendar.MONTH] == 0) 2 else 1)))
        val main = hub()
        val list = main.findViewById<RecyclerView>(R.id.list_root)
        // The statistics button is in row 7 of the hub list, bound directly because it lies below
        // the first screen.
        row(list, 7).findViewById<View>(R.id.statistic).performClick()
        val stats = AppHost.opened(main, StatisticActivity::class.java)
        assertTrue(AppHost.waitFor { "Morning stretch" in text(stats) })
        assertTrue(text(stats).none { "1970" in it })
        assertTrue(text(stats).containsAll(listOf("1k", "120", "00:20")))
        val rows = stats.findViewById<RecyclerView>(R.id.list_root)
        // Selects a tab in the header row at position 0, after waiting for that row's view holder.
        fun period(tab: Int) {
            assertTrue(AppHost.waitFor { rows.findViewHolderForAdapterPosition(0) != null })
            rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_view).getTabAt(tab)!!.select()
            AppHost.settle()
        }
        period(2)
        // Worked: tab 2 counts the whole year, 120 + 300 = 420 kcal; tab 0 counts only this
        // month's 120.
        assertTrue(AppHost.waitFor { "420" in text(stats) })
        period(0)
        assertTrue(AppHost.waitFor { "120" in text(stats) && "420" !in text(stats) })
    }

    /** A friend's challenge, started yesterday, that the user joined (as the friend's app and the server leave it). */
    private fun joinedChallenge(friend: State.User): Int {
        val b = AppHost.backend
        // Calls the backend over HTTP as the given user, with a bearer token from the backend
        // state, and returns the reply's data object; a reply without one throws.
        fun api(u: State.User, method: String, path: String, body: Any? = null) = OkHttpClient().newCall(Request.Builder()
            .url("${b.url}/tmt.fitness-app.example/api/client/v13/$path").header("Authorization", "Bearer ${b.state.tokenFor(u)}")
            .method(method, body?.let { b.gson.toJson(it).toRequestBody("application/json".toMediaType()) }).build())
            .execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject["data"].asJsonObject }
        // Worked: start is one day (86400 s) before now and end is seven days after start. With
        // now at 1,000,000 s, start is 913,600 and end is 1,518,400, so the challenge is already
        // running.
        val start = System.currentTimeMillis() / 1000 - 86400
        // The friend creates the challenge with a freshly generated short link and invites the
        // user by phone; the user then accepts it.
        val id = api(friend, "POST", "marathon/add", mapOf("name" to "Steps", "description" to "Walk", "type" to 1,
            "type_details" to mapOf("data" to 10000), "cover_id" to 1, "start" to start, "end" to start + 7 * 86400,
            "is_public" to true, "short_link" to api(friend, "GET", "marathon/link/generate")["link"].asString,
            "invited_users" to listOf(user.phone)))["id"].asInt
        api(user, "POST", "user/marathon/action", mapOf("marathon_id" to id, "accept" to true))
        return id
    }

    @Test
    fun anotherUsersProfileOpensFromAChallengesTopList() {
        // The friend is a second backend user with one achievement, whose profile is opened at the
        // end.
        val friend = AppHost.backend.state.newUser(phone = "998901110077").apply { name = "Sardor"; surname = "Aliev"; fields["achievements"] = listOf(3) }
        val id = joinedChallenge(friend)
        val main = hub()
        // The contest tab is selected, and page 0 of its pager holds the user's challenges
        // fragment.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_contest
        AppHost.settle()
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        val mine = AppHost.fragments(main.supportFragmentManager.fragments).filterIsInstance<UserChallengeFragment>().first()
        // Waits for the joined challenge in that fragment's adapter, then taps its row by index.
        assertTrue(AppHost.waitFor { mine.baseAdapter?.itemList?.any { it.id == id } == true })
        tap(mine.requireView().findViewById(R.id.root), mine.baseAdapter!!.itemList.indexOfFirst { it.id == id })
        val item = AppHost.opened(main, ChallengeItemActivityV2::class.java)
        var top: RecyclerView? = null
        // Two ladder entries in the started challenge's top list mark it as loaded; the list is
        // kept in top for the tap.
        assertTrue(AppHost.waitFor { AppHost.fragments(item.supportFragmentManager.fragments).filterIsInstance<ChallengeItemStartedFragment>().firstOrNull()
            ?.view?.findViewById<RecyclerView>(R.id.top_list)?.also { top = it }
            ?.let { (it.adapter as ChallengeStartedAdapter).itemList.filterIsInstance<ChallengeStartedItemLadder>().size == 2 } == true })
        // Tapping the friend's ladder row opens the other user's profile, which must show the name
        // and surname on two lines, plus the achievements title.
        tap(top!!, (top!!.adapter as ChallengeStartedAdapter).itemList.indexOfFirst { (it as? ChallengeStartedItemLadder)?.user?.id == friend.id })
        val other = AppHost.opened(item, OtherUserProfileActivity::class.java)
        assertTrue(AppHost.waitFor { text(other).containsAll(listOf("Sardor\nAliev", "Achievements")) })
    }
}
