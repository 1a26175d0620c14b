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

/** Jobs A3 to A15: sign-in, registration, the hub, passcode, permissions, banners, logout. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    private val state get() = AppHost.backend.state
    private val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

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
            AppHost.waitFor { shadowOf(current).peekNextStartedActivity() != null }
            current = AppHost.start(shadowOf(current).nextStartedActivity ?: return current)
        }
        return current
    }

    /** Past the first start, signed out: the launch opens the sign-in choice. */
    private fun signInChoice(): Activity {
        App.prefs.language = Language.EN
        App.prefs.isFirstStart = false
        return AppHost.follow(AppHost.launch()).also { assertTrue(it is AuthGoogleActivity) }
    }

    /** Waits for [a] to start a screen of [cls], then starts it. */
    private fun open(a: Activity, cls: Class<*>): Activity {
        var found: Intent? = null
        AppHost.waitFor { generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }?.also { found = it } != null }
        return AppHost.start(found!!)
    }

    private fun Activity.type(id: Int, text: String) { findViewById<EditText>(id).setText(text); AppHost.settle() }
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun hubOpensEachTabAndRegistersTheDevice() {
        App.prefs.fireBaseToken = "fcm-1"
        val user = AppHost.signIn()
        val main = toHub(AppHost.launch())
        assertTrue(main is MainActivity)
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        for (tab in listOf(R.id.navigation_training, R.id.navigation_contest, R.id.navigation_news, R.id.navigation_activity)) {
            nav.selectedItemId = tab
            AppHost.settle()
            assertEquals(tab, nav.selectedItemId)
            assertTrue((main as MainActivity).supportFragmentManager.fragments.any { it.isVisible })
        }
        assertTrue(AppHost.waitFor { user.fields["firebase_token"] == "fcm-1" })
    }

    /** The launch screen started with [intent], then the hub it opens: what the hub starts. */
    private fun routed(intent: Intent): List<Intent> {
        val launch = AppHost.start(intent.setClass(App.context, LaunchActivity::class.java))
        val main = AppHost.start(shadowOf(launch).nextStartedActivity)
        assertTrue(main is MainActivity)
        return generateSequence { shadowOf(main).nextStartedActivity }.toList()
    }

    @Test
    fun pushAndDeepLinksReachTheirScreens() {
        AppHost.signIn()
        val push = routed(Intent().putExtra("id", "3").putExtra("type", "news")
            .putExtra("banner", "https://cdn.example/b.png").putExtra("link", "https://example.com/promo"))
        val news = push.first { it.component?.className == NewsItemActivity::class.java.name }
        assertEquals(3, news.getIntExtra("extra_id", 0))
        val banner = push.first { it.component?.className == BannerActivity::class.java.name }
        assertEquals("https://cdn.example/b.png", banner.getStringExtra("extra_image"))
        assertEquals("https://example.com/promo", banner.getStringExtra("extra_url"))

        val link = routed(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/n?news_id=5")))
            .first { it.component?.className != PermissionsActivity::class.java.name }
        assertEquals(NewsItemActivity::class.java.name, link.component?.className)
        assertEquals(5, link.getIntExtra("extra_id", 0))
    }

    @Test
    fun phoneSignInWithTheSmsCodeOpensTheHub() {
        val user = state.newUser(phone = "998901112233")
        val auth = signInChoice()
        auth.click(R.id.to_phone)
        val phone = AppHost.follow(auth)
        assertTrue(phone is AuthActivity)
        phone.type(R.id.phone, "998901112233")
        phone.click(R.id.next)
        assertTrue(AppHost.waitFor { state.codes.keys.any { "901112233" in it } })
        assertTrue(AppHost.waitFor { (phone as AuthActivity).viewModel.state.value == AuthState.SHOW_TIMER })
        val code = state.codes.entries.single { "901112233" in it.key }.value
        phone.type(R.id.code, if (code == "000000") "111111" else "000000")
        assertTrue(AppHost.waitFor { phone.findViewById<View>(R.id.repeat).isEnabled })
        assertFalse(App.prefs.isLogged)
        phone.type(R.id.code, code)
        val main = toHub(phone)
        assertTrue(main is MainActivity)
        assertEquals(user.id, App.prefs.user?.id)
        assertTrue(App.prefs.isLogged)
    }

    private fun googleAccount(id: String, email: String) = GoogleSignInAccount::class.java
        .getMethod("zaa", String::class.java).invoke(null, """{"id":"$id","email":"$email","givenName":"Ali","familyName":"Valiev",
            "expirationTime":"4102444800","grantedScopes":[],"obfuscatedIdentifier":"$id"}""") as GoogleSignInAccount

    private fun googleSignIn(auth: Activity, id: String, email: String) {
        auth.click(R.id.google_sign_in_button)
        val request = shadowOf(auth).nextStartedActivityForResult
        shadowOf(auth).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", googleAccount(id, email)))
    }

    @Test
    fun googleSignInOfAKnownAccountOpensTheHub() {
        val user = state.newUser().apply {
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
        shadowOf(web).webViewClient.onPageStarted(web, "https://auth.example/sign-success?auth_token=${state.tokenFor(user)}", null)
        assertTrue(toHub(apple) is MainActivity)
        assertEquals("Anvar", App.prefs.user?.name)
    }

    @Test
    fun revokedTokenLogsOutToTheSignInChoice() {
        AppHost.signIn()
        state.logout(App.prefs.token!!)
        val main = toHub(AppHost.launch())
        assertTrue(AppHost.waitFor { !App.prefs.isLogged })
        AppHost.settle()
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.any { it.component?.className == AuthGoogleActivity::class.java.name })
        assertNull(App.prefs.user)
    }

    @Test
    fun killSwitchShowsTheBlockingBanner() {
        state.banner = mapOf("id" to 9, "type" to 1, "content" to mapOf("title" to "Update"), "banner" to "https://cdn.example/k.png", "link" to "https://example.com/update")
        try {
            App.prefs.language = Language.EN
            val launch = AppHost.follow(AppHost.launch()) as LaunchActivity
            assertTrue(AppHost.waitFor { launch.supportFragmentManager.fragments.any { it is BannerDialog } })
            assertFalse((launch.supportFragmentManager.fragments.first { it is BannerDialog } as BannerDialog).isCancelable)
        } finally { state.banner = null }
    }

    @Test
    fun aUserBannerShowsOnceInTheHub() {
        val user = AppHost.signIn()
        user.fields["banner"] = mapOf("id" to 4, "target_id" to 2, "type" to 1, "banner" to "https://cdn.example/m.png", "link" to "https://example.com/m")
        val main = toHub(AppHost.launch()) as MainActivity
        assertTrue(AppHost.waitFor { main.supportFragmentManager.fragments.any { it is MarathonBannerDialog } })
        assertTrue(AppHost.waitFor { user.fields["banner"] == null })
        val again = toHub(AppHost.launch()) as MainActivity
        AppHost.waitFor(1500)
        assertFalse(again.supportFragmentManager.fragments.any { it is MarathonBannerDialog })
    }

    @Test
    fun feedbackOpensAnEmailChooser() {
        val auth = signInChoice()
        auth.click(R.id.feedback)
        val chooser = shadowOf(auth).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("feedback@company.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }

    private fun Activity.enterCode(code: String) {
        val keys = listOf(R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine)
        code.forEach { click(keys[it - '0']) }
        AppHost.settle()
    }

    /** The screen [parent] started for a result, run until it finishes and its result delivered. */
    private fun forResult(parent: Activity, code: String, codeTwice: Boolean = false) {
        val request = shadowOf(parent).nextStartedActivityForResult
        val child = AppHost.start(request.intent)
        child.enterCode(code)
        if (codeTwice) child.enterCode(code)
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        AppHost.settle()
    }

    @Test
    fun startingTheAppWithAPasscodeAsksForIt() {
        AppHost.signIn()
        App.prefs.passwordCode = "2580"
        App.prefs.openPasswordCode = OpenPasswordCode.PASSWORD
        toHub(AppHost.launch())
        // The process comes to the foreground (Robolectric doesn't run ProcessLifecycleOwner's events).
        (App.context as App).onMoveToForeground()
        val lock = AppHost.start(generateSequence { shadowOf(App.context as android.app.Application).nextStartedActivity }
            .first { it.component?.className == PasswordCodeActivity::class.java.name })
        assertTrue(lock is PasswordCodeActivity)
        lock.enterCode("1111")
        assertFalse(lock.isFinishing)
        lock.enterCode("2580")
        assertTrue(lock.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(lock).resultCode)
    }

    @Test
    fun settingsTurnOnThePasscodeAndSetTheAutoLockDelay() {
        AppHost.signIn()
        val profile = AppHost.start(Intent(App.context, ProfileActivity::class.java)) as ProfileActivity
        profile.onSettingClick()
        AppHost.settle()
        profile.click(R.id.password_button)
        forResult(profile, "1234", codeTwice = true)
        assertEquals(OpenPasswordCode.PASSWORD, App.prefs.openPasswordCode)
        assertEquals("1234", App.prefs.passwordCode)

        App.prefs.timerTime = 5
        profile.click(R.id.autolock_button)
        forResult(profile, "1234")
        val info = profile.supportFragmentManager.fragments.first { it is ProfileInfoFragment }
        val dialog = info.childFragmentManager.fragments.first { it is PasswordTimeDialog } as PasswordTimeDialog
        dialog.requireView().findViewById<View>(R.id.all_time).performClick()
        assertEquals(0, App.prefs.timerTime)
    }

    @Test
    fun hubAsksForMissingPermissions() {
        shadowOf(App.context as android.app.Application).denyPermissions(*location)
        AppHost.signIn()
        val perms = AppHost.follow(AppHost.launch())
        assertTrue(perms is PermissionsActivity)
        assertFalse(perms.findViewById<CheckBox>(R.id.check_box_permission_location).isChecked)
        assertFalse(perms.findViewById<View>(R.id.give_access).isEnabled)
        perms.click(R.id.image_permission_location)
        assertEquals(location.toList(), shadowOf(perms).lastRequestedPermission.requestedPermissions.toList())
    }
}
