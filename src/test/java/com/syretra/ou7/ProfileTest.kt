package com.syretra.ou7

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.view.ViewGroup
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

/** Jobs B1 to B15: the profile, its settings, achievements, history and statistics. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    private lateinit var user: State.User
    private val today = SimpleDateFormat("yyyy-MM-dd").apply { timeZone = TimeZone.getTimeZone("GMT+5") }.format(Date())

    @Before fun fresh() {
        AppHost.freshInstall()
        shadowOf(App.context as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION)
        Settings.Secure.putString(App.context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        user = AppHost.signIn()
        user.fields["achievements"] = listOf(1, 3)
        user.fields["settings"] = mapOf("sex" to 0, "height" to 175, "weight" to 70, "activity" to 1, "birthday" to 631152000)
        user.fields["training_history"] = listOf(mapOf("date" to today, "system" to listOf(mapOf("id" to 7, "category_id" to 2,
            "name" to "Morning stretch", "time" to "20 min", "image" to "", "level" to "Easy", "level_to_int" to 1,
            "activity" to "120 kcal", "description" to "", "kcal" to 120, "seconds" to 1200, "step" to 1500))))
    }

    /** The profile as the hub's avatar opens it (BaseActivityFragment.openProfileActivity). */
    private fun openProfile(): ProfileActivity {
        val profile = AppHost.start(Intent(App.context, ProfileActivity::class.java)) as ProfileActivity
        AppHost.waitFor { "Aziz" in AppHost.visibleText(profile) }
        return profile
    }

    private val media get() = AppHost.backend.url + "/aru.fitness-app.example/api/client/v13/media"
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); AppHost.settle() }
    private fun confirm() { ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); AppHost.settle() }
    private fun settings(profile: ProfileActivity) = profile.click(R.id.settings)
    private fun text(a: Activity) = AppHost.visibleText(a) + all(a.window.decorView)

    /** Rows of a list bound as its adapter binds them (the host lays out only the first screen). */
    private fun row(list: View, position: Int): View = (list as RecyclerView).adapter!!.let { a ->
        a.createViewHolder(list, a.getItemViewType(position)).also { a.bindViewHolder(it, position) }.itemView }
    private fun all(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is RecyclerView -> (0 until (v.adapter?.itemCount ?: 0)).flatMap { all(row(v, it)) }
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
        else -> emptyList()
    }
    private fun ProfileActivity.rows(position: Int) =
        row(supportFragmentManager.fragments.first { it is ProfileMainFragment }.requireView().findViewById(R.id.root), position)

    @Test
    fun ownProfileShowsTotalsAchievementsAndHistoryLinks() {
        val profile = openProfile()
        val seen = text(profile)
        assertTrue(seen.toString(), seen.containsAll(listOf("Aziz", "Karimov", "Achievements", "1k", "120", "00:20")))
        assertEquals("First workout", App.prefs.user?.achievements?.first()?.name)
        assertEquals(user.id, App.prefs.user?.id)
    }

    @Test
    fun languageChangeTellsTheServerAndRestartsTheLaunch() {
        val profile = openProfile()
        settings(profile)
        profile.click(R.id.language_ru_button)
        confirm()
        assertEquals(Language.RU, App.prefs.language)
        AppHost.waitFor { user.fields["locale"] != null }
        assertEquals("ru", user.fields["locale"])
        assertTrue(shadowOf(profile).nextStartedActivity.component!!.className == LaunchActivity::class.java.name)
    }

    @Test
    fun termsOpenInTheWebView() {
        val profile = openProfile()
        settings(profile)
        profile.click(R.id.terms_use_button)
        val terms = AppHost.follow(profile) as TermsActivity
        assertEquals("https://exampleapp.example/en/terms_of_use.html", shadowOf(terms.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun trainingHistoryListsFinishedTrainings() {
        val profile = openProfile()
        profile.rows(3).findViewById<View>(R.id.training_history).performClick()
        val history = AppHost.follow(profile) as TrainingHistoryActivity
        assertTrue(AppHost.waitFor { "Morning stretch" in text(history) })
    }

    @Test
    fun soundsAreStoredAndActivityLevelIsSentOnBack() {
        val profile = openProfile()
        settings(profile)
        profile.click(R.id.workout_sounds_basic_button)
        assertEquals(TrainingSoundSettings.BASE_SOUND, App.prefs.trainingSoundSettings)
        val seek = profile.findViewById<SeekBar>(R.id.training_level_seek_bar)
        seek.progress = 90
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        profile.click(R.id.back)
        assertTrue(AppHost.waitFor { (user.fields["settings"] as? Map<*, *>)?.get("activity")?.toString() == "2" })
    }

    @Test
    fun phoneIsChangedWithTheSmsCode() {
        val profile = openProfile()
        settings(profile)
        profile.click(R.id.change_phone_button)
        confirm()
        val request = shadowOf(profile).nextStartedActivityForResult
        val edit = AppHost.start(request.intent)
        edit.findViewById<EditText>(R.id.phone).setText("90 555 66 77")
        AppHost.settle()
        edit.click(R.id.next)
        assertTrue(AppHost.waitFor { AppHost.backend.state.codes["905556677"] != null })
        edit.findViewById<EditText>(R.id.code).setText(AppHost.backend.state.codes["905556677"])
        assertTrue(AppHost.waitFor { edit.isFinishing })
        assertEquals("905556677", user.phone)
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(AppHost.waitFor { "905556677" in text(profile).joinToString() })
    }

    @Test
    fun emailIsChangedWithTheEmailedCode() {
        val profile = openProfile()
        settings(profile)
        profile.click(R.id.change_email_button)
        val edit = AppHost.follow(profile)
        edit.findViewById<EditText>(R.id.email).setText("aziz@mail.example")
        AppHost.settle()
        edit.click(R.id.next)
        assertTrue(AppHost.waitFor { AppHost.backend.state.codes["aziz@mail.example"] != null })
        edit.findViewById<EditText>(R.id.code).setText(AppHost.backend.state.codes["aziz@mail.example"])
        assertTrue(AppHost.waitFor { edit.isFinishing })
        assertEquals("aziz@mail.example", user.email)
        assertEquals("aziz@mail.example", App.prefs.user?.email)
    }

    @Test
    fun appleIdIsLinkedAndTheSettingsShowIt() {
        val profile = openProfile()
        settings(profile)
        profile.click(R.id.apple_sign_in_button)
        val request = shadowOf(profile).nextStartedActivityForResult
        val apple = AppHost.start(request.intent)
        val web = apple.findViewById<WebView>(R.id.web_view)
        shadowOf(web).webViewClient.onPageStarted(web, "https://auth.example/sign-success?user_id=apple-77", null)
        assertTrue(AppHost.waitFor { apple.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(apple).resultCode)
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, null)
        AppHost.settle()
        assertTrue(profile.findViewById<View>(R.id.apple_sign_in_selected).isShown)
        assertTrue(App.prefs.user!!.haveAppleAccount())
    }

    @Test
    fun newAchievementFromTheSocketIsCelebrated() {
        openProfile()
        AppHost.waitFor(3000)
        AppHost.backend.emit("achievement-new-prod-" + createSocetIdFrom(user.id.toString()),
            mapOf("data" to listOf(mapOf("id" to 2, "name" to "Ten workouts", "description" to "Finish ten workouts",
                "image" to "$media/achievement-2.png", "file" to "$media/achievement-2.mp4"))))
        assertTrue(AppHost.waitFor { App.prefs.userAchievement.isNotEmpty() })
        // The hub (MainActivity.onAchievementEvent) opens the celebration on this event.
        val party = AppHost.start(Intent(App.context, UserAchievementPresentationActivity::class.java))
        assertTrue(AppHost.waitFor { "Ten workouts" in text(party) })
    }
}
