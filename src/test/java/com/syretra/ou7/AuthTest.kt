/*
 * Robolectric tests that drive the real activities from launch through sign-in, registration, the
 * hub and its dialogs, against the backend that AppHost starts. Each test starts from a fresh
 * install with location granted and media services bound. It seeds users, codes or banners through
 * AppHost.backend.state or prefs, then launches and walks the started intents with toHub, open or
 * AppHost.follow; Robolectric only records started activities, so each one is started by hand.
 * Assertions check the visible screens, the values the app wrote to prefs and what reached the
 * backend's user records. They poll with AppHost.waitFor because replies arrive on other threads.
 */
package com.syretra.ou7

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.ComponentName
import android.net.Uri
import android.provider.Settings
import androidx.media.MediaBrowserServiceCompat
import com.syretra.ou7.player.media2.MusicService
import com.syretra.ou7.player.media_apple_mussic.MediaPlaybackService
import com.syretra.ou7.screen.launch.auth.phone.AuthState
import org.robolectric.Robolectric
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syretra.domain.models.Language
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.banner.BannerActivity
import com.syretra.ou7.screen.challenge.marathon.banner.MarathonBannerDialog
import com.syretra.ou7.screen.dialogs.BannerDialog
import com.syretra.ou7.screen.launch.LaunchActivity
import com.syretra.ou7.screen.launch.auth.apple.AuthAppleIdActivity
import com.syretra.ou7.screen.launch.auth.email.AuthEmailActivity
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleActivity
import com.syretra.ou7.screen.launch.auth.phone.AuthActivity
import com.syretra.ou7.screen.launch.auth.register.RegisterActivity
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.news.item.NewsItemActivity
import com.syretra.ou7.screen.pasword_code.PasswordCodeActivity
import com.syretra.ou7.screen.permissions.PermissionsActivity
import com.syretra.ou7.models.OpenPasswordCode
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.screen.profile.main.ProfileInfoFragment
import com.syretra.ou7.screen.profile.main.dialog.PasswordTimeDialog
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.syretra.backend.State
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.screen.main.restored_training_dialog.RestoredCustomTrainingDialog
import com.syretra.ou7.screen.main.restored_training_dialog.RestoredSystemTrainingDialog
import com.syretra.ou7.screen.training.custom.training.CustomTrainingActivity
import com.syretra.ou7.screen.training.item.playback.prepare.TrainingPreparingActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.shadows.ShadowAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Sign-in, registration, the hub, passcode, permissions, banners, logout. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * Touching the lazy backend starts it and sets ou7.backend before any test creates the app,
     * which reads that property when it builds its network.
     */
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    /**
     * Shorthand for the backend's store of users, sent codes and banners: tests seed it and read
     * back what the app sent.
     */
    private val state get() = AppHost.backend.state
    /**
     * Granted in fresh() so the hub does not stop at the permissions screen.
     * hubAsksForMissingPermissions denies the same pair and expects exactly this request.
     */
    private val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Runs before each test. freshInstall clears prefs and initialises WorkManager. This method
     * then grants location, overwrites the ANDROID_ID that freshInstall set, and registers the
     * media browser services the hub binds to.
     */
    @Before fun fresh() {
        AppHost.freshInstall()
        val app = App.context as android.app.Application
        shadowOf(app).grantPermissions(*location)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-1")
        AppHost.bindMediaServices()
    }

    /** Follows what [a] starts (waiting for replies) up to the hub. */
    private fun toHub(a: Activity): Activity {
        var current = a
        while (current !is MainActivity) {
            // peek only looks at the queue, so the intent stays for the next line to take.
            AppHost.waitFor { shadowOf(current).peekNextStartedActivity() != null }
            // When nothing was started within the wait, the elvis return hands back the current
            // screen; the caller's `is MainActivity` check then decides, and the loop does not
            // spin.
            current = AppHost.start(shadowOf(current).nextStartedActivity ?: return current)
        }
        return current
    }

    /** Past the first start, signed out: the launch opens the sign-in choice. */
    private fun signInChoice(): Activity {
        // Language set and first start passed, so the launch skips onboarding; with no token,
        // follow ends on AuthGoogleActivity.
        App.prefs.language = Language.EN
        App.prefs.isFirstStart = false
        return AppHost.follow(AppHost.launch()).also { assertTrue(it is AuthGoogleActivity) }
    }

    /** Waits for [a] to start a screen of [cls], then starts it. */
    private fun open(a: Activity, cls: Class<*>): Activity {
        var found: Intent? = null
        // This drains started intents in order and keeps the first one of cls; the others are
        // consumed. If none arrives before waitFor times out, found stays null and the `!!` below
        // throws.
        AppHost.waitFor { generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }?.also { found = it } != null }
        return AppHost.start(found!!)
    }

    /**
     * settle runs the main looper for 300 ms, so the work triggered by the new text runs before
     * the next step.
     */
    private fun Activity.type(id: Int, text: String) { findViewById<EditText>(id).setText(text); AppHost.settle() }
    /**
     * performClick runs the handler at once; callers settle or wait themselves when the click
     * starts background work.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun hubOpensEachTabAndRegistersTheDevice() {
        // Set before launch so the hub's device registration has a token to send; the final wait
        // checks that the backend stored it as the user's firebase_token.
        App.prefs.fireBaseToken = "fcm-1"
        val user = AppHost.signIn()
        val main = toHub(AppHost.launch())
        assertTrue(main is MainActivity)
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        for (tab in listOf(R.id.navigation_training, R.id.navigation_contest, R.id.navigation_news, R.id.navigation_activity)) {
            // Setting selectedItemId goes through the same selection listener as a tap, so each
            // tab's fragment is really shown.
            nav.selectedItemId = tab
            AppHost.settle()
            assertEquals(tab, nav.selectedItemId)
            assertTrue((main as MainActivity).supportFragmentManager.fragments.any { it.isVisible })
        }
        // Polled for up to 10 s, because the registration is a network call that may finish after
        // the tab checks.
        assertTrue(AppHost.waitFor { user.fields["firebase_token"] == "fcm-1" })
    }

    /** The start an earlier run of the app sent before it was killed mid-training. */
    private fun startedEarlier(user: State.User, path: String = "system/1/child/101/start", json: String = "{}"): Int {
        // Calls the training start endpoint on the backend directly, with the user's token, so
        // that the next launch finds a running training on the server.
        val req = Request.Builder().url("${AppHost.backend.url}/ntp.fitness-app.example/api/client/v13/training/$path")
            .header("Authorization", "Bearer ${state.tokenFor(user)}")
            .post(json.toRequestBody("application/json".toMediaType())).build()
        // Returns data.user_training_id from the reply, which the tests compare with what the
        // restore flow passes on; use closes the response.
        return OkHttpClient().newCall(req).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject["data"].asJsonObject["user_training_id"].asInt }
    }

    private fun restoreSheet(main: Activity): View {
        // Waits only for the sheet to be present; the next line finds it again and returns its
        // root view for clicks.
        assertTrue(AppHost.waitFor { (main as MainActivity).supportFragmentManager.fragments.any { it is RestoredSystemTrainingDialog } })
        return (main as MainActivity).supportFragmentManager.fragments.first { it is RestoredSystemTrainingDialog }.requireView()
    }

    @Test
    fun interruptedTrainingIsOfferedOnTheNextStartAndResumes() {
        // A system training is started with the default path, so the hub must offer it at launch.
        val id = startedEarlier(AppHost.signIn())
        val main = toHub(AppHost.launch())
        val sheet = restoreSheet(main)
        sheet.findViewById<View>(R.id.open).performClick()
        // Its media are not on this phone: download them, then start.
        assertTrue(AppHost.waitFor { sheet.findViewById<View>(R.id.main_container).visibility == View.GONE })
        // The sheet itself switches to its download state; start becomes visible only once the
        // download has finished.
        sheet.findViewById<View>(R.id.download).performClick()
        assertTrue(AppHost.waitFor { sheet.findViewById<View>(R.id.start).visibility == View.VISIBLE })
        sheet.findViewById<View>(R.id.start).performClick()
        // The hub, not the sheet, starts the preparing screen, so open watches main.
        val prepare = open(main, TrainingPreparingActivity::class.java)
        assertTrue("Wake up jog" in AppHost.visibleText(prepare))
        // The resumed training must carry the same user_training_id, read from the JSON in
        // extra_training.
        assertEquals(id, Gson().fromJson(prepare.intent.getStringExtra("extra_training"), TrainingItem::class.java).userTrainingId)
    }

    @Test
    fun anInterruptedRunContinuesInTheRunScreen() {
        // A custom run: the start body holds type, start time in epoch seconds and platform, and
        // custom/start returns its own user_training_id.
        val id = startedEarlier(AppHost.signIn(), "custom/start", """{"type":1,"start_time":${System.currentTimeMillis() / 1000},"platform":1}""")
        val main = toHub(AppHost.launch()) as MainActivity
        assertTrue(AppHost.waitFor { main.supportFragmentManager.fragments.any { it is RestoredCustomTrainingDialog } })
        main.supportFragmentManager.fragments.first { it is RestoredCustomTrainingDialog }.requireView().findViewById<View>(R.id.open).performClick()
        // peek, so the intent stays queued for the next line to read its extra_id.
        assertTrue(AppHost.waitFor { shadowOf(main).peekNextStartedActivity()?.component?.className == CustomTrainingActivity::class.java.name })
        assertEquals(id, shadowOf(main).nextStartedActivity.getIntExtra("extra_id", 0))
    }

    @Test
    fun notNowDropsTheInterruptedTraining() {
        val user = AppHost.signIn()
        startedEarlier(user)
        // Close on the sheet asks for confirmation first; the positive button confirms dropping
        // the training.
        restoreSheet(toHub(AppHost.launch())).findViewById<View>(R.id.close).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Dropping it must reach the server, which clears running_system on the user.
        assertTrue(AppHost.waitFor { user.fields["running_system"] == null })
        val again = toHub(AppHost.launch()) as MainActivity
        // waitFor without a condition just runs the looper for the full 1.5 s, giving the sheet
        // time to appear if it were going to.
        AppHost.waitFor(1500)
        assertFalse(again.supportFragmentManager.fragments.any { it is RestoredSystemTrainingDialog })
    }

    /** The launch screen started with [intent], then the hub it opens: what the hub starts. */
    private fun routed(intent: Intent): List<Intent> {
        // setClass keeps the intent's action, data and extras but targets LaunchActivity, as a
        // push or a link tap would reach it.
        val launch = AppHost.start(intent.setClass(App.context, LaunchActivity::class.java))
        // Assumes that the first screen the launch screen starts is the hub; the assert below
        // checks this.
        val main = AppHost.start(shadowOf(launch).nextStartedActivity)
        assertTrue(main is MainActivity)
        // Drains every intent the hub started. Tests pick theirs by component, because the hub may
        // also start others such as PermissionsActivity.
        return generateSequence { shadowOf(main).nextStartedActivity }.toList()
    }

    @Test
    fun pushAndDeepLinksReachTheirScreens() {
        // A link that reaches the onboarding, still open, is routed by that link.
        App.prefs.language = Language.EN
        // First start is still set and no one is signed in, so follow stops on the onboarding
        // LaunchActivity.
        val onboarding = AppHost.follow(AppHost.launch()) as LaunchActivity
        // newIntent delivers the link to the running activity, which must start a screen tagged
        // deep_link_news.
        AppHost.newIntent(onboarding, Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/n?news_id=5")))
        assertEquals("deep_link_news", shadowOf(onboarding).nextStartedActivity?.getStringExtra("type"))

        AppHost.signIn()
        // A push payload carries the news id as a string. The hub must open the news item with the
        // int extra_id 3, and also the banner with its image and link.
        val push = routed(Intent().putExtra("id", "3").putExtra("type", "news")
            .putExtra("banner", "https://cdn.example/b.png").putExtra("link", "https://example.com/promo"))
        val news = push.first { it.component?.className == NewsItemActivity::class.java.name }
        assertEquals(3, news.getIntExtra("extra_id", 0))
        val banner = push.first { it.component?.className == BannerActivity::class.java.name }
        assertEquals("https://cdn.example/b.png", banner.getStringExtra("extra_image"))
        assertEquals("https://example.com/promo", banner.getStringExtra("extra_url"))

        // On a cold start, the same link goes through launch and hub to the news item with the id
        // 5 from its query.
        val link = routed(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/n?news_id=5")))
            .first { it.component?.className != PermissionsActivity::class.java.name }
        assertEquals(NewsItemActivity::class.java.name, link.component?.className)
        assertEquals(5, link.getIntExtra("extra_id", 0))
    }

    @Test
    fun phoneSignInWithTheSmsCodeOpensTheHub() {
        // Seeded before sign-in, so the number belongs to a known user and the code signs in
        // instead of starting registration.
        val user = state.newUser(phone = "998901112233")
        val auth = signInChoice()
        auth.click(R.id.to_phone)
        val phone = AppHost.follow(auth)
        assertTrue(phone is AuthActivity)
        phone.type(R.id.phone, "998901112233")
        phone.click(R.id.next)
        // The backend keys sent codes by contact; matching the trailing digits accepts whatever
        // prefix format the app sends.
        assertTrue(AppHost.waitFor { state.codes.keys.any { "901112233" in it } })
        // SHOW_TIMER follows a successful code request; typing a code earlier would race the
        // request.
        assertTrue(AppHost.waitFor { (phone as AuthActivity).viewModel.state.value == AuthState.SHOW_TIMER })
        val code = state.codes.entries.single { "901112233" in it.key }.value
        // A six-digit code sure to differ from the real one: if the real one is 000000, 111111 is
        // typed.
        phone.type(R.id.code, if (code == "000000") "111111" else "000000")
        // After the wrong code, the test expects the repeat button to be enabled and the user
        // still signed out.
        assertTrue(AppHost.waitFor { phone.findViewById<View>(R.id.repeat).isEnabled })
        assertFalse(App.prefs.isLogged)
        // Typing the right code alone completes sign-in; there is no submit click.
        phone.type(R.id.code, code)
        val main = toHub(phone)
        assertTrue(main is MainActivity)
        assertEquals(user.id, App.prefs.user?.id)
        assertTrue(App.prefs.isLogged)
    }

    /** Sign-in choice -> email screen: the address, the code it was sent; what the screen then opens. */
    private fun emailCode(address: String): Activity {
        val auth = signInChoice()
        auth.click(R.id.email_sign_in_button)
        val email = open(auth, AuthEmailActivity::class.java)
        email.type(R.id.email, address)
        email.click(R.id.next)
        assertTrue(AppHost.waitFor { (email as AuthEmailActivity).viewModel.state.value == AuthState.SHOW_TIMER })
        // The code the backend generated for this address; the `!!` throws if the app never asked
        // for one.
        email.type(R.id.code, state.codes[address]!!)
        // Returns the email screen, from which callers follow on to the hub or to registration.
        return email
    }

    @Test
    fun emailSignInWithTheCodeOpensTheHub() {
        // A known address, so the code signs in directly.
        val user = state.newUser(email = "ali@mail.example")
        assertTrue(toHub(emailCode("ali@mail.example")) is MainActivity)
        assertEquals(user.id, App.prefs.user?.id)
        assertTrue(App.prefs.isLogged)
    }

    @Test
    fun unknownEmailRegistersThroughTheThreePagesAndOpensTheHub() {
        // An address with no user makes the email screen start RegisterActivity.
        val reg = open(emailCode("new@mail.example"), RegisterActivity::class.java)
        reg.type(R.id.name, "Dilnoza"); reg.type(R.id.surname_2, "Rashidova")
        reg.click(R.id.birthday)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePicker months are 0-based, so 4 is May; the positive button then confirms the
            // date.
            updateDate(1995, 4, 12); getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        AppHost.settle()
        // Page one is done, and next moves on to the page with sex, height and weight.
        reg.click(R.id.next); AppHost.settle()
        reg.click(R.id.women_button); reg.type(R.id.user_height, "165"); reg.type(R.id.user_weight, "58")
        // A cleared field turns the button off; the weight typed before it is not kept.
        reg.type(R.id.user_weight, "")
        assertFalse(reg.findViewById<View>(R.id.next).isEnabled)
        reg.type(R.id.user_weight, "58")
        reg.click(R.id.next)
        // The third page is recognised by its terms text.
        assertTrue(AppHost.waitFor { AppHost.visibleText(reg).any { "you agree to these terms" in it } })
        // Accepting without the terms ticked registers no one.
        reg.click(R.id.next); AppHost.waitFor(1000)
        assertNull(state.userBy(email = "new@mail.example"))
        // Clicking temp_button ticks the terms, so this time next registers.
        reg.click(R.id.temp_button)
        reg.click(R.id.next)
        assertTrue(toHub(reg) is MainActivity)
        val user = state.userBy(email = "new@mail.example")!!
        assertEquals("Dilnoza", user.name)
        // Only these three settings are compared. Each value is turned into an Int, so any number
        // type the backend stored compares, e.g. 165.0 equals 165.
        assertEquals(mapOf("sex" to 1, "height" to 165, "weight" to 58), (user.fields["settings"] as Map<*, *>)
            .filterKeys { it in setOf("sex", "height", "weight") }.mapValues { (it.value as Number).toInt() })
        assertEquals(user.id, App.prefs.user?.id)
    }

    /**
     * Builds a GoogleSignInAccount from JSON through its static zaa(String), reached by
     * reflection; givenName Ali is what registration should prefill.
     */
    private fun googleAccount(id: String, email: String) = GoogleSignInAccount::class.java
        .getMethod("zaa", String::class.java).invoke(null, """{"id":"$id","email":"$email","givenName":"Ali","familyName":"Valiev",
            "expirationTime":"4102444800","grantedScopes":[],"obfuscatedIdentifier":"$id"}""") as GoogleSignInAccount

    private fun googleSignIn(auth: Activity, id: String, email: String) {
        auth.click(R.id.google_sign_in_button)
        // Instead of Play services, the recorded sign-in request is answered with RESULT_OK and
        // the account under googleSignInAccount, so the screen's own result handling runs.
        val request = shadowOf(auth).nextStartedActivityForResult
        shadowOf(auth).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", googleAccount(id, email)))
    }

    @Test
    fun googleSignInOfAKnownAccountOpensTheHub() {
        val user = state.newUser().apply {
            // linked_accounts ties this user to the Google id g-42, so signing in with that id
            // finds them.
            fields["linked_accounts"] = listOf(mapOf("provider_type" to 2, "provider_user_id" to "g-42", "provider_email" to "ali@gmail.example"))
        }
        val auth = signInChoice()
        googleSignIn(auth, "g-42", "ali@gmail.example")
        assertTrue(toHub(auth) is MainActivity)
        assertEquals(user.id, App.prefs.user?.id)
    }

    @Test
    fun googleSignInOfAnUnknownAccountRegistersItWithItsName() {
        val auth = signInChoice()
        // An unlinked id, so sign-in leads to registration with the account's given name filled
        // in.
        googleSignIn(auth, "g-77", "new@gmail.example")
        val reg = open(auth, RegisterActivity::class.java)
        assertTrue(reg is RegisterActivity)
        assertEquals("Ali", reg.findViewById<EditText>(R.id.name).text.toString())
    }

    @Test
    fun appleSignSuccessWithATokenLoadsTheUser() {
        val user = state.newUser(email = "a@icloud.example").apply { name = "Anvar" }
        val auth = signInChoice()
        auth.click(R.id.apple_sign_in_button)
        val apple = AppHost.follow(auth)
        assertTrue(apple is AuthAppleIdActivity)
        val web = apple.findViewById<WebView>(R.id.web_view)
        // Only the WebView client is driven: a page start at a sign-success URL carrying
        // auth_token makes the screen take that token and load the user.
        shadowOf(web).webViewClient.onPageStarted(web, "https://auth.example/sign-success?auth_token=${state.tokenFor(user)}", null)
        assertTrue(toHub(apple) is MainActivity)
        // The name comes from the user the app loaded, which shows that the token from the URL was
        // used.
        assertEquals("Anvar", App.prefs.user?.name)
    }

    @Test
    fun revokedTokenLogsOutToTheSignInChoice() {
        AppHost.signIn()
        // The token is revoked on the backend only; the app keeps it until a request is rejected.
        state.logout(App.prefs.token!!)
        val main = toHub(AppHost.launch())
        // Polls until the app has dropped its login after a rejected call.
        assertTrue(AppHost.waitFor { !App.prefs.isLogged })
        AppHost.settle()
        // Drains the hub's started intents, looking for the sign-in choice.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.any { it.component?.className == AuthGoogleActivity::class.java.name })
        assertNull(App.prefs.user)
    }

    @Test
    fun accountDeletionConfirmedOnTheSocketLogsOut() {
        // Signs in by email, so the session is real; the deletion is then confirmed over the
        // socket.
        val user = state.newUser(email = "gone@mail.example")
        val main = toHub(emailCode("gone@mail.example"))
        // The server confirms the deletion in the user's room once the app has joined it.
        var sent = 0L
        assertTrue(AppHost.waitFor(15_000) {
            // Emitted at most once a second for up to 15 s, because emits sent before the app has
            // joined the room do not reach it.
            if (System.currentTimeMillis() - sent > 1000) { sent = System.currentTimeMillis(); AppHost.backend.emitTo("user-del-confirm-prod-", user.id.toString(), mapOf("id" to user.id)) }
            !App.prefs.isLogged
        })
        // peek, so the intent is not consumed; the sign-in choice must be next.
        assertTrue(AppHost.waitFor { shadowOf(main).peekNextStartedActivity()?.component?.className == AuthGoogleActivity::class.java.name })
        assertNull(App.prefs.user)
    }

    @Test
    fun killSwitchShowsTheBlockingBanner() {
        // An app-wide banner with content, image and link on the backend; the finally removes it
        // so that later tests in the same JVM don't get it.
        state.banner = mapOf("id" to 9, "type" to 1, "content" to mapOf("title" to "Update"), "banner" to "https://cdn.example/k.png", "link" to "https://example.com/update")
        try {
            App.prefs.language = Language.EN
            val launch = AppHost.follow(AppHost.launch()) as LaunchActivity
            assertTrue(AppHost.waitFor { launch.supportFragmentManager.fragments.any { it is BannerDialog } })
            // Not cancelable, so the user cannot dismiss the dialog.
            assertFalse((launch.supportFragmentManager.fragments.first { it is BannerDialog } as BannerDialog).isCancelable)
        } finally { state.banner = null }
    }

    @Test
    fun aUserBannerShowsOnceInTheHub() {
        val user = AppHost.signIn()
        // A banner attached to this user; the hub shows it as MarathonBannerDialog and must clear
        // it on the server.
        user.fields["banner"] = mapOf("id" to 4, "target_id" to 2, "type" to 1, "banner" to "https://cdn.example/m.png", "link" to "https://example.com/m")
        val main = toHub(AppHost.launch()) as MainActivity
        assertTrue(AppHost.waitFor { main.supportFragmentManager.fragments.any { it is MarathonBannerDialog } })
        assertTrue(AppHost.waitFor { user.fields["banner"] == null })
        // Turned, the banner comes back and a tap still opens its link.
        val turned = AppHost.recreate(main)
        (turned.supportFragmentManager.fragments.first { it is MarathonBannerDialog }).requireView().findViewById<View>(R.id.image).performClick()
        // The tap opens the banner's link as the started intent's data.
        assertEquals(Uri.parse("https://example.com/m"), shadowOf(turned).nextStartedActivity?.data)
        val again = toHub(AppHost.launch()) as MainActivity
        // With the server banner cleared, a later launch must not show the dialog within 1.5 s.
        AppHost.waitFor(1500)
        assertFalse(again.supportFragmentManager.fragments.any { it is MarathonBannerDialog })
    }

    @Test
    fun feedbackOpensAnEmailChooser() {
        val auth = signInChoice()
        auth.click(R.id.feedback)
        // Read right after the click: the chooser is expected to be started at once.
        val chooser = shadowOf(auth).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The wrapped send intent must address exactly one recipient.
        assertEquals("feedback@company.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }

    private fun Activity.enterCode(code: String) {
        val keys = listOf(R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine)
        // Subtracting '0' gives the key index, e.g. '7' - '0' = 7 clicks R.id.seven; the code is
        // entered and settled as a whole.
        code.forEach { click(keys[it - '0']) }
        AppHost.settle()
    }

    /** The screen [parent] started for a result, run until it finishes and its result delivered. */
    private fun forResult(parent: Activity, code: String, codeTwice: Boolean = false) {
        // The request is taken so that the child can be started by hand; codeTwice enters the code
        // again on screens that ask to confirm it.
        val request = shadowOf(parent).nextStartedActivityForResult
        val child = AppHost.start(request.intent)
        child.enterCode(code)
        if (codeTwice) child.enterCode(code)
        assertTrue(child.isFinishing)
        // The child must have finished; its result code and intent are then delivered to the
        // parent as Android would deliver them.
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        AppHost.settle()
    }

    @Test
    fun startingTheAppWithAPasscodeAsksForIt() {
        AppHost.signIn()
        // A passcode in PASSWORD mode makes a return to the foreground start the lock screen.
        App.prefs.passwordCode = "2580"
        App.prefs.openPasswordCode = OpenPasswordCode.PASSWORD
        toHub(AppHost.launch())
        // The process comes to the foreground (Robolectric doesn't run ProcessLifecycleOwner's events).
        (App.context as App).onMoveToForeground()
        // The lock is started from the application context, so the application's shadow is
        // drained, not the hub's.
        val lock = AppHost.start(generateSequence { shadowOf(App.context as android.app.Application).nextStartedActivity }
            .first { it.component?.className == PasswordCodeActivity::class.java.name })
        assertTrue(lock is PasswordCodeActivity)
        // A wrong code leaves the lock open; the right one finishes it with RESULT_OK.
        lock.enterCode("1111")
        assertFalse(lock.isFinishing)
        lock.enterCode("2580")
        assertTrue(lock.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(lock).resultCode)
    }

    @Test
    fun settingsTurnOnThePasscodeAndSetTheAutoLockDelay() {
        AppHost.signIn()
        val main = toHub(AppHost.launch())
        main.click(R.id.user_avatar_container)
        val profile = open(main, ProfileActivity::class.java) as ProfileActivity
        // The settings view exists only once the profile screen has loaded.
        assertTrue(AppHost.waitFor { profile.findViewById<View>(R.id.settings) != null })
        profile.click(R.id.settings)
        AppHost.settle()
        profile.click(R.id.password_button)
        // Turning the passcode on asks for it twice; afterwards prefs hold the mode and the code.
        forResult(profile, "1234", codeTwice = true)
        assertEquals(OpenPasswordCode.PASSWORD, App.prefs.openPasswordCode)
        assertEquals("1234", App.prefs.passwordCode)

        // A nonzero starting value, so the last check sees the dialog change it.
        App.prefs.timerTime = 5
        profile.click(R.id.autolock_button)
        // Changing the delay asks for the passcode once; ProfileInfoFragment then shows
        // PasswordTimeDialog as its child.
        forResult(profile, "1234")
        val info = profile.supportFragmentManager.fragments.first { it is ProfileInfoFragment }
        val dialog = info.childFragmentManager.fragments.first { it is PasswordTimeDialog } as PasswordTimeDialog
        // The all_time choice must store a delay of 0.
        dialog.requireView().findViewById<View>(R.id.all_time).performClick()
        assertEquals(0, App.prefs.timerTime)
    }

    @Test
    fun hubAsksForMissingPermissions() {
        // Denying location undoes fresh()'s grant, so the signed-in launch stops at the
        // permissions screen.
        shadowOf(App.context as android.app.Application).denyPermissions(*location)
        AppHost.signIn()
        val perms = AppHost.follow(AppHost.launch())
        assertTrue(perms is PermissionsActivity)
        // An unchecked box and a disabled give_access button show that location is still missing.
        assertFalse(perms.findViewById<CheckBox>(R.id.check_box_permission_location).isChecked)
        assertFalse(perms.findViewById<View>(R.id.give_access).isEnabled)
        perms.click(R.id.image_permission_location)
        // Tapping the location row must request exactly fine, then coarse location.
        assertEquals(location.toList(), shadowOf(perms).lastRequestedPermission.requestedPermissions.toList())
    }
}
