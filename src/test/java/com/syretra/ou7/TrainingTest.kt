/*
 * Robolectric tests of the Training tab, run against the in-process backend. Most tests sign in
 * through trainingTab, follow the launcher to MainActivity, switch to the Training tab and drive
 * screens by tapping the view that holds a text or an id. Robolectric does no real layout, so lay
 * measures the window at 1080x1920 and stretches lists to 4000 px so that their rows bind and can
 * be found. Results between activities are handed back by result, and server effects are checked
 * in the backend's request log, whose lines read "METHOD host/path -> code"; alarms, notifications
 * and WorkManager jobs are read from Robolectric shadows.
 */
package com.syretra.ou7

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import androidx.media.MediaBrowserServiceCompat
import com.syretra.ou7.player.media2.MusicService
import com.syretra.ou7.player.media_apple_mussic.MediaPlaybackService
import org.robolectric.Robolectric
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syretra.backend.State
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.dialogs.share.ShareImageDialog
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.training.category.TrainingCategoryActivity
import com.syretra.ou7.screen.training.filter.TrainingFilterDialog
import com.syretra.ou7.screen.training.for_you.TrainingForYouActivity
import com.syretra.ou7.screen.training.item.TrainingItemActivity
import com.syretra.ou7.screen.training.item.playback.TrainingPlaybackActivity
import com.syretra.ou7.screen.training.item.playback.done.TrainingDoneActivity
import com.syretra.ou7.screen.training.item.playback.prepare.TrainingPreparingActivity
import com.syretra.ou7.screen.training.item.preview.TrainingItemPreviewActivity
import com.syretra.ou7.screen.training.main.MainTrainingFragment
import com.syretra.ou7.screen.training.program.UserProgramsActivity
import com.syretra.ou7.screen.training.program.chooser.ProgramChooserActivity
import com.syretra.ou7.screen.training.program.chooser.time.TimeChooserDialog
import com.syretra.ou7.screen.training.program.creator.ProgramCreatorActivity
import com.syretra.ou7.models.training.CustomProgramCreatorTraining
import java.util.Calendar
import java.util.TimeZone
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.syretra.ou7.AppHost.next
import com.syretra.ou7.AppHost.started
import com.syretra.ou7.AppHost.tapId
import com.syretra.ou7.AppHost.until

/** Training home, categories, trainings, video workouts, programs. */
@RunWith(RobolectricTestRunner::class)
class TrainingTest {
    companion object {
        /**
         * Reads AppHost.backend once before the class's tests, so its getter's setup happens
         * first; the value is not used.
         */
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    /**
     * A getter, so each use asks ApplicationProvider for the application of the test now running.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Set by trainingTab before its before hook runs; ntp reads it for the token, so ntp can only
     * be called after sign-in.
     */
    private lateinit var user: State.User

    @Before fun fresh() {
        AppHost.freshInstall()
        // Both location permissions are granted up front, so the app can read the location the
        // weather tests simulate without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** Lays [a] out on a 1080x1920 screen, its lists as tall as the user scrolls, so they bind their rows. */
    private fun lay(a: Activity) = lay(a.window.decorView)

    /**
     * Lays the whole tree out at exactly 1080x1920, then walks it and lays out again, at 4000 px
     * tall, any RecyclerView shorter than that, so that lists bind more rows than fit on a screen.
     * A list is stretched before its children are visited, so a list nested inside another one is
     * still reached.
     */
    private fun lay(root: View) {
        val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        fun lay(v: View, h: Int) { v.measure(spec(1080), spec(h)); v.layout(0, 0, 1080, h) }
        lay(root, 1920)
        fun lists(v: View) {
            // A list already 4000 px or taller keeps its size; a stretched list is placed at 0,0
            // with width 1080, whatever its place in its parent.
            if (v is RecyclerView && v.height < 4000) lay(v, 4000)
            if (v is ViewGroup) for (i in 0 until v.childCount) lists(v.getChildAt(i))
        }
        lists(root)
    }

    private fun tapIn(root: View, text: String) {
        var v: View? = AppHost.find(root, text) ?: error("no \"$text\"")
        // Climbs from the view holding the text to the first ancestor that has a click listener,
        // because the text usually sits in a child TextView of the clickable row; if no ancestor
        // has one, v ends as null and the !! below throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        // The condition is never true, so until can only end at its limit of 300, which gives the
        // click's asynchronous work that long to run.
        until(300) { false }
    }

    /** Taps [text] as a user does: the nearest clickable view holding it. */
    private fun tap(a: Activity, text: String) {
        // Lays out again on every poll, because new rows only bind after a layout; if the text
        // never shows up, the failure message lists the text that is visible.
        assertTrue("\"$text\" in ${AppHost.visibleText(a)}", until { lay(a); AppHost.find(a.window.decorView, text) != null })
        tapIn(a.window.decorView, text)
    }

    /**
     * Lays out first, so text in list rows that would not be bound yet is included.
     */
    private fun text(a: Activity): List<String> { lay(a); return AppHost.visibleText(a) }

    /** Hands [child]'s result back to [parent], as Android does when it finishes. */
    private fun result(child: Activity, parent: Activity) {
        // The child must already have called finish, so that its result code and result intent are
        // final.
        assertTrue(child.isFinishing)
        // Pops the parent's started-for-result intents until one targets the child's class,
        // dropping any earlier ones; if none matches, the queue runs out, started becomes null and
        // the loop throws.
        var started = shadowOf(parent).nextStartedActivityForResult
        while (started.intent.component?.className != child.javaClass.name) started = shadowOf(parent).nextStartedActivityForResult
        // receiveResult delivers the result to the parent's onActivityResult under the request
        // code recorded with that intent.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        until(500) { false }
    }

    /**
     * first throws if MainTrainingFragment is not attached yet, which trainingTab guards against
     * by waiting for it to resume.
     */
    private fun home(main: MainActivity) = main.supportFragmentManager.fragments.first { it is MainTrainingFragment }

    /** The home list scrolled to [row] (0 weather, 1 trainings, 2 custom, 3 program). */
    private fun row(main: MainActivity, row: Int): View {
        val list = home(main).requireView().findViewById<RecyclerView>(R.id.root)
        // Lays out the whole window and then waits, so the list's adapter has time to fill before
        // scrolling.
        lay(main); until(300) { false }
        // scrollToPosition only takes effect at the next layout, hence the explicit measure and
        // layout of the list right after; if the row is still not bound, the !! below throws.
        list.scrollToPosition(row)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(row)!!.itemView
    }

    /** Signed in, from the launcher to the hub's Training tab; Android binds the music services. */
    private fun trainingTab(before: () -> Unit = {}): MainActivity {
        // The user is stored before before() runs, so a hook that calls ntp already has a token.
        user = AppHost.signIn()
        before()
        AppHost.bindMediaServices()
        var a = AppHost.launch()
        // Follows each activity the previous one started until MainActivity is reached, however
        // many screens come first.
        while (a !is MainActivity) a = next(a)
        val main = a
        // Setting selectedItemId acts like a tap on the Training tab; the wait below needs the
        // fragment resumed, not only added.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_training
        assertTrue(until { main.supportFragmentManager.fragments.any { it is MainTrainingFragment && it.isResumed } })
        return main
    }

    /**
     * Calls the backend directly as the signed-in user, using the host segment
     * "ntp.fitness-app.example" that Backend.dispatch routes by; the program test uses it to
     * create server state before the app starts.
     */
    private fun ntp(method: String, path: String, json: String? = null): String {
        val token = AppHost.backend.state.tokenFor(user)
        val req = Request.Builder().url("${AppHost.backend.url}/ntp.fitness-app.example/api/client/v13/$path")
            .header("Authorization", "Bearer $token")
            .method(method, json?.toRequestBody("application/json".toMediaType())).build()
        // Returns the body text whatever the status code is; use closes the response.
        return OkHttpClient().newCall(req).execute().use { it.body!!.string() }
    }

    /**
     * DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and adding 5 modulo 7 makes the week start
     * on Monday: Monday (2+5)%7 = 0, Saturday (7+5)%7 = 5, Sunday (1+5)%7 = 6. The result indexes
     * todayName's mon..sun list and the creator's day rows.
     */
    private fun todayRow() = (Calendar.getInstance(TimeZone.getTimeZone("GMT+5")).get(Calendar.DAY_OF_WEEK) + 5) % 7
    /**
     * Seconds since midnight in GMT+5, e.g. 14:30 gives 14*3600 + 30*60 = 52200; it becomes the
     * program's start_time.
     */
    private fun nowOfDay() = Calendar.getInstance(TimeZone.getTimeZone("GMT+5")).let { it.get(Calendar.HOUR_OF_DAY) * 3600 + it.get(Calendar.MINUTE) * 60 }
    private fun todayName() = listOf("mon", "tue", "wed", "thu", "fri", "sat", "sun")[todayRow()]

    /**
     * A copy, so requests that arrive later do not change the list being checked.
     */
    private fun log() = AppHost.backend.log.toList()

    /**
     * Row 1 is the trainings block; the category opens to a list holding "Wake up jog", the
     * training the program tests know as id 101.
     */
    private fun openTraining(main: MainActivity): TrainingItemActivity {
        tapIn(row(main, 1), "Morning energy")
        val forYou = next(main) as TrainingForYouActivity
        tap(forYou, "Wake up jog")
        return next(forYou) as TrainingItemActivity
    }

    @Test
    fun homeShowsFourCategoriesTheCustomTilesAndTheProgramCard() {
        val main = trainingTab()
        val trainings = row(main, 1)
        assertTrue(until { AppHost.find(trainings, "Yoga") != null })
        assertTrue(AppHost.find(trainings, "Morning energy") != null)
        assertTrue(AppHost.find(trainings, "Core") == null)
        assertTrue(AppHost.find(row(main, 2), main.getString(R.string.run_track)) != null)
        assertTrue(row(main, 3).findViewById<View>(R.id.program_empty).visibility == View.VISIBLE)
        // Opening the home requests the spent-time history; this log line shows the request was
        // made and answered 200.
        assertTrue(log().any { it.endsWith("user/training/history/spent_time -> 200") })
    }

    @Test
    fun homeWeatherIsTheNearestPlaceInCelsius() { // The device is near Samarkand, 23 °C in the seed
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).simulateLocation(
            android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply { latitude = 39.6542; longitude = 66.9597; time = System.currentTimeMillis() })
        val main = trainingTab()
        // row(main, 0) is fetched again on every poll, because the weather row is bound again when
        // its data arrives.
        assertTrue(until { AppHost.find(row(main, 0), "23 " + main.getString(R.string.celse_later)) != null })
        // The location fix is also stored in prefs; latitude is compared within 0.001.
        assertEquals(39.6542, App.prefs.latitude!!, 0.001)
    }

    @Test
    fun homeWeatherIsForTheExactPlace() { // Near Jizzakh Tashkent is nearer (28 °C); whole degrees (40, 67) would give Samarkand
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).simulateLocation(
            android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply { latitude = 40.12; longitude = 67.84; time = System.currentTimeMillis() })
        val main = trainingTab()
        assertTrue(until { AppHost.find(row(main, 0), "28 " + main.getString(R.string.celse_later)) != null })
    }

    @Test
    fun allTrainingsPagesThroughEveryCategory() {
        val main = trainingTab()
        tapIn(row(main, 1), "All trainings")
        val categories = next(main) as TrainingCategoryActivity
        assertTrue(until { "Morning energy" in text(categories) })
        // The user scrolls down: the next page loads at the end of the list.
        val list = categories.findViewById<RecyclerView>(R.id.root)
        // Each poll scrolls another 600 px and lays out again, until the category that only the
        // next page holds shows up.
        assertTrue(text(categories).toString(), until { list.scrollBy(0, 600); "Full body" in text(categories) })
    }

    @Test
    fun categoryListsTrainingsByLevelAndTheTypeFilterNarrowsIt() {
        val main = trainingTab()
        tapIn(row(main, 1), "Morning energy")
        val forYou = next(main) as TrainingForYouActivity
        assertTrue(until { "Push up power" in text(forYou) })
        val shown = text(forYou)
        // The visible text is compared by index, so an earlier index means the training is listed
        // first, under its level.
        assertTrue(shown.indexOf("Initial level preparation") < shown.indexOf("Wake up jog"))
        assertTrue(shown.indexOf("Steady cycle") < shown.indexOf("High level preparation"))

        tapId(forYou, R.id.buttonFilter)
        val dialog = forYou.supportFragmentManager.fragments.first { it is TrainingFilterDialog } as DialogFragment
        // The filter dialog has its own window, which is laid out apart from the activity's.
        lay(dialog.dialog!!.window!!.decorView)
        tapIn(dialog.dialog!!.window!!.decorView, "Strength")
        dialog.dialog!!.findViewById<View>(R.id.apply).performClick()
        // After applying the filter, the training that is not of the chosen type has to be gone
        // while the matching one stays.
        assertTrue(until { "Wake up jog" !in text(forYou) && "Push up power" in text(forYou) })
    }

    @Test
    fun trainingDownloadsItsMediaWithProgressThenOffersStart() {
        val item = openTraining(trainingTab())
        assertTrue(until { "Jumping jacks" in text(item) })
        assertTrue(item.findViewById<View>(R.id.download).isShown)
        // Before the media is downloaded, only download is shown and start is hidden.
        assertFalse(item.findViewById<View>(R.id.start).isShown)

        tapId(item, R.id.download)
        assertTrue(until { item.findViewById<View>(R.id.start).isShown })
        // The progress label reads 100% at the end of the download.
        assertTrue(item.findViewById<TextView>(R.id.download_text).text.endsWith("100%"))
        // The saved file is named after the media URL's path with each slash replaced by an
        // underscore, e.g. "/ntp.fitness-app.example/media/jacks.mp4" becomes
        // "_ntp.fitness-app.example_media_jacks.mp4".
        assertTrue(app.getFileStreamPath("_ntp.fitness-app.example_media_jacks.mp4").readText() == "placeholder:jacks.mp4")
    }

    @Test
    fun failedDownloadLetsTheUserTryAgain() {
        val main = trainingTab()
        tapIn(row(main, 1), "For women")
        val forYou = next(main) as TrainingForYouActivity
        tap(forYou, "Glute bridge")
        val item = next(forYou) as TrainingItemActivity
        assertTrue(until { "Bridge" in text(item) })
        tapId(item, R.id.download)
        // The backend answers 404 for this training's video, which is the failure under test.
        assertTrue(until { log().any { it.contains("gone/bridge.mp4 -> 404") } })
        // After the failure the download button comes back and start stays hidden, so the user can
        // try again.
        assertTrue(until { item.findViewById<View>(R.id.download).isShown })
        assertFalse(item.findViewById<View>(R.id.start).isShown)
    }

    @Test
    fun exerciseRowOpensItsVideoPreview() {
        val item = openTraining(trainingTab())
        tap(item, "High knees")
        val preview = next(item) as TrainingItemPreviewActivity
        // The shared-element transition (not run here) starts the video when it ends.
        if (preview.window.sharedElementEnterTransition != null) preview.startVideo()
        assertTrue(preview.intent.getStringExtra("extra_url")!!.endsWith("/ntp.fitness-app.example/media/knees.mp4"))
        // The preview saves its video under the same naming scheme, here for knees.mp4.
        assertTrue(until { app.getFileStreamPath("_ntp.fitness-app.example_media_knees.mp4").exists() })
    }

    /** Training tab -> the first training -> download -> start. */
    private fun downloadedAndStarted() = AppHost.downloadedAndStarted(openTraining(trainingTab()))

    @Test
    fun videoWorkoutRunsFromCountdownThroughLogsToTheEnd() {
        val item = downloadedAndStarted()
        val prepare = next(item) as TrainingPreparingActivity
        assertTrue("Wake up jog" in text(prepare))
        tapId(prepare, R.id.skip)
        val playback = next(prepare) as TrainingPlaybackActivity
        // The server logs child/101/start once the workout for training 101 has begun.
        assertTrue(until { log().any { it.contains("child/101/start -> 200") } })
        // A swipe left on the playing video goes on to the next exercise.
        val name = playback.findViewById<TextView>(R.id.name)
        assertEquals("Jumping jacks", name.text.toString())
        AppHost.swipe(playback, playback.findViewById(R.id.exo_play_container), 0.8f, 0.2f)
        assertEquals("High knees", name.text.toString())
        // Back during the workout pauses it and asks whether to end it; "no", then play goes on.
        val paused = playback.findViewById<View>(R.id.container_pause)
        assertFalse(paused.isShown)
        // Both the down and the up event are sent, because Activity handles back on the key-up
        // that follows a tracked key-down.
        playback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        playback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(until { paused.isShown })
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick()
        // After declining to end, the workout stays paused until play is tapped.
        tapId(playback, R.id.play)
        assertTrue(until { !paused.isShown })

        // Allows up to 20_000 for the remaining exercises to run out and the done screen to be
        // started; peek leaves that intent in place for next to take.
        assertTrue(until(20_000) { shadowOf(playback).peekNextStartedActivity()?.component?.className == TrainingDoneActivity::class.java.name })
        // One log: the exercise swiped past has none.
        assertEquals(1, log().count { it.startsWith("PUT ntp.fitness-app.example/api/client/v13/training/benedicat_salva/system/") })
        assertTrue(log().any { it.contains("child/101/end -> 200") })
        // next takes the intent that peek only looked at and starts the done screen from it.
        val done = next(playback) as TrainingDoneActivity
        assertTrue("Wake up jog" in text(done))
        assertTrue(done.findViewById<View>(R.id.share_button).isShown)
    }

    @Test
    fun workoutResultSharesItsImageEveryTime() {
        val item = downloadedAndStarted()
        val prepare = next(item)
        tapId(prepare, R.id.skip)
        val playback = next(prepare)
        assertTrue(until(20_000) { shadowOf(playback).peekNextStartedActivity()?.component?.className == TrainingDoneActivity::class.java.name })
        val done = next(playback) as TrainingDoneActivity
        repeat(2) {
            // Removes any ShareImageDialog left from the previous round, so the check below only
            // sees the new dialog's link.
            done.supportFragmentManager.fragments.filterIsInstance<ShareImageDialog>().forEach { f -> done.supportFragmentManager.beginTransaction().remove(f).commitNow() }
            tapId(done, R.id.share_button)
            // The image is saved through MediaStore; the dialog shares its content URI.
            assertTrue("share $it", until { done.supportFragmentManager.fragments.any { f -> (f as? ShareImageDialog)?.videoLink?.startsWith("content://media/") == true } })
        }
    }

    @Test
    fun weeklyProgramIsBuiltFromTheCategoryPicker() {
        val main = trainingTab()
        val creator = todaysProgramApplied(main)
        // Applying the creator posts the program to the server.
        assertTrue(log().any { it == "POST ntp.fitness-app.example/api/client/v13/program -> 200" })
        val alarms = shadowOf(creator.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // A single day was picked, so there is one alarm, repeating every seven days.
        assertEquals(1, alarms.size)
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms[0].interval)
        // Today's reminder time (15 minutes before the time picked, now) has passed: it first rings next week.
        assertTrue(alarms[0].triggerAtTime > System.currentTimeMillis())
        // The creator finished with a result; handing it to main is what makes main open
        // UserProgramsActivity.
        result(creator, main)
        assertTrue(next(main) is UserProgramsActivity)
    }

    /** The home's program card -> the creator -> today's "Add" -> category -> training -> time -> apply. */
    private fun todaysProgramApplied(main: MainActivity): ProgramCreatorActivity {
        // The program card's start button opens the creator.
        row(main, 3).findViewById<View>(R.id.start).performClick()
        val creator = next(main) as ProgramCreatorActivity
        lay(creator)
        val days = creator.findViewById<RecyclerView>(R.id.root)
        // Scrolls to today's row and lays out again, so that its view holder is bound for the
        // lookup below.
        days.scrollToPosition(todayRow()); lay(creator)
        // "Add" is searched for only inside today's row, so the program gets today's weekday.
        tapIn(days.findViewHolderForAdapterPosition(todayRow())!!.itemView, creator.getString(R.string.add))
        val picker = next(creator) as TrainingCategoryActivity
        tap(picker, "Morning energy")
        val chooser = next(picker) as ProgramChooserActivity
        tap(chooser, "Wake up jog")
        val time = chooser.supportFragmentManager.fragments.first { it is TimeChooserDialog } as DialogFragment
        // select keeps the dialog's preset time, which the other test's comment calls now.
        time.dialog!!.findViewById<View>(R.id.select).performClick()
        // Results go back one level at a time, first chooser to picker and then picker to creator,
        // as Android would deliver them when each one finishes.
        result(chooser, picker)
        result(picker, creator)

        tapId(creator, R.id.apply)
        // Tapping apply saves the program and finishes the creator; the caller then hands its
        // result to main.
        assertTrue(until { creator.isFinishing })
        return creator
    }

    @Test
    fun programOpensTodaysTrainingAndCompletingItEndsIt() {
        // Creates on the server, before launch, a program with training 101 today at the current
        // time, so the home shows the program presenter rather than the empty card.
        val main = trainingTab { ntp("POST", "program", """{"name":"NAME","program":[{"training_id":101,"trainingCategoryId":1,"weekday":"${todayName()}","start_time":${nowOfDay()}}]}""") }
        assertTrue(until { row(main, 3).findViewById<View>(R.id.program_presenter).visibility == View.VISIBLE })
        row(main, 3).findViewById<View>(R.id.open_program).performClick()
        val programs = next(main) as UserProgramsActivity
        assertTrue(until { "Wake up jog" in text(programs) })
        tap(programs, "Wake up jog")
        // started gives the intent the tap started, which is checked for the TrainingItemActivity
        // class and id 101.
        val item = started(programs)
        assertEquals(TrainingItemActivity::class.java.name, item.component!!.className)
        assertEquals(101, item.getIntExtra("extra_id", -1))

        tapId(programs, R.id.complete)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming complete finishes the program screen and deletes the program on the server.
        assertTrue(until { programs.isFinishing })
        assertTrue(log().any { it == "DELETE ntp.fitness-app.example/api/client/v13/program -> 200" })
        result(programs, main)
        // Once main gets the result, the home shows the empty program card again.
        assertTrue(until { row(main, 3).findViewById<View>(R.id.program_empty).visibility == View.VISIBLE })
    }

    @Test
    fun programReminderNotifiesAndOpensTheProgramDay() {
        val main = trainingTab()
        val creator = todaysProgramApplied(main)
        result(creator, main)
        // Exactly one job tagged CustomProgramPushWorker must be queued; get blocks until
        // WorkManager answers.
        assertTrue(until { androidx.work.WorkManager.getInstance(app).getWorkInfosByTag("CustomProgramPushWorker").get().size == 1 })
        // The alarm the creator set for the day fires, and its broadcast posts the reminder.
        val alarms = shadowOf(creator.getSystemService(AlarmManager::class.java))
        // single fails unless exactly one alarm is set.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        AppHost.settle()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(notifications.allNotifications.isNotEmpty())
        // The notification's PendingIntent holds a back stack: MainActivity, then
        // UserProgramsActivity, then TrainingItemActivity for training 101.
        val stack = shadowOf(notifications.allNotifications.last().contentIntent).savedIntents
        assertEquals(listOf(MainActivity::class.java.name, UserProgramsActivity::class.java.name, TrainingItemActivity::class.java.name),
            stack.map { it.component!!.className })
        assertEquals(101, stack[2].getIntExtra("extra_id", -1))
    }

    @Test
    fun remindersKeepOneWeeklyAlarmPerDay() {
        trainingTab()
        // The creator is built bare, without its screen flow; trainingTab runs first only for the
        // signed-in state.
        val creator = Robolectric.buildActivity(ProgramCreatorActivity::class.java).create().get()
        val days = listOf("mon", "tue", "wed", "thu", "fri", "sat")
        // Six weekdays at 08:00 (8*3600 = 28800 s) with training 101, plus a Sunday entry with id
        // 0 and no category; six alarms are expected, so the Sunday entry gets none.
        creator.createNotificationsFrom(days.map { CustomProgramCreatorTraining(101, 1, it, 8 * 3600) } + CustomProgramCreatorTraining(0, null, "sun", 0))
        val alarms = shadowOf(creator.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertEquals(6, alarms.size)
        // Each day's alarm falls on its weekday within the coming week (today's may have passed).
        val now = System.currentTimeMillis()
        // In GMT+5, DAY_OF_WEEK 2..7 are Monday to Saturday, one for each alarm; Sunday (1) must
        // be absent.
        assertEquals((2..7).toSet(), alarms.map { alarm ->
            assertTrue(alarm.interval == AlarmManager.INTERVAL_DAY * 7 && alarm.triggerAtTime in now - AlarmManager.INTERVAL_DAY until now + AlarmManager.INTERVAL_DAY * 7)
            Calendar.getInstance(TimeZone.getTimeZone("GMT+5")).apply { timeInMillis = alarm.triggerAtTime }.get(Calendar.DAY_OF_WEEK)
        }.toSet())
    }
}
