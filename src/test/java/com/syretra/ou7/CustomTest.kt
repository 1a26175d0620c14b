/*
 * Robolectric tests that drive the app from the launcher through the Activity tab, home-screen
 * widgets, the watch service, and custom run, walk and Polar workouts. Each test starts from a
 * fresh install and an empty FitStore, usually signs in with user(), then navigates, taps and
 * waits. The assertions check what screens, view models, prefs and widget views show, and count
 * successful requests in the shared backend log. The DeviceWidgetService shadow makes every
 * AppWidgetManager forward to the application's manager, so the widgets a test creates are the
 * ones the app's providers read and update. Because the app's timers use real time while its
 * handlers use the looper's clock, runFor pumps both.
 */
package com.syretra.ou7

import android.Manifest
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.FitStore
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.activity.ActivityFragment
import com.syretra.ou7.screen.activity.adapter.ActivityAdapter
import com.syretra.ou7.screen.activity.step_selecting.ActivityStepSelectorDialog
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.training.main.MainTrainingFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import android.app.Activity
import android.content.pm.PackageInfo
import com.samsung.android.sdk.accessory.SAMessage
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadow.api.Shadow
import com.syretra.gms.Maps
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.RuntimeEnvironment
import android.widget.RemoteViews
import com.syretra.ou7.screen.training.custom.chooser.CustomTypeChooserActivity
import com.syretra.ou7.screen.training.custom.chooser.CustomTypeChooserDialog
import com.syretra.ou7.screen.training.custom.chooser.polar.PolarChooserDialog
import com.syretra.ou7.screen.training.custom.history.CustomTrainingHistoryActivity
import com.syretra.ou7.screen.training.custom.history.CustomTrainingHistoryMapActivity
import com.syretra.ou7.screen.training.custom.training.CustomTrainingActivity
import com.syretra.ou7.screen.training.custom.training.map.CustomTrainingMapFragment
import com.syretra.ou7.screen.dialogs.share.ShareImageDialog
import com.syretra.ou7.service.SAPProviderService
import com.syretra.ou7.screen.training.custom.training.service.LocationUpdatesService
import com.syretra.ou7.player.media2.MusicService
import com.syretra.ou7.player.media_apple_mussic.MediaPlaybackService
import androidx.media.MediaBrowserServiceCompat
import com.syretra.ou7.widget.min.FitDataMinWidget
import com.syretra.ou7.widget.min.FitDataMinWidgetConfigureActivity
import com.syretra.ou7.widget.training_medium.TrainingMediumWidget
import com.syretra.ou7.widget.training_medium.TrainingMediumWidgetConfigureActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import polar.com.sdk.api.PolarBleApiDefaultImpl
import polar.com.sdk.api.model.PolarDeviceInfo
import polar.com.sdk.api.model.PolarHrData

/**
 * Android keeps the placed widgets in one system service; Robolectric keeps them per context's
 * AppWidgetManager and hands a receiver its sender's context. Every manager here answers for the
 * application's one, as on a device.
 */
@Implements(AppWidgetManager::class)
class DeviceWidgetService : ShadowAppWidgetManager() {
    /**
     * Resolved again on every access, so it always points at the current test application's
     * manager and never a manager from an earlier test.
     */
    private val device get() = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())
    /**
     * When this shadow belongs to the application's manager, it answers from Robolectric's own
     * widget store. Otherwise it forwards the call to that manager, whose shadow then takes the
     * first branch, so forwarding stops after one hop.
     */
    @Implementation override fun getAppWidgetIds(provider: ComponentName): IntArray =
        if (Shadow.extract<Any>(device) === this) super.getAppWidgetIds(provider) else device.getAppWidgetIds(provider)
    /**
     * Updates follow the same routing, so RemoteViews sent through a receiver's context end up
     * where the test's getViewFor reads them.
     */
    @Implementation override fun updateAppWidget(appWidgetId: Int, views: RemoteViews) =
        if (Shadow.extract<Any>(device) === this) super.updateAppWidget(appWidgetId, views) else device.updateAppWidget(appWidgetId, views)
}

/** Custom run/walk, Polar, Activity tab, Google Fit, widgets, watch. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceWidgetService::class])
class CustomTest {
    companion object {
        /**
         * Reads AppHost.backend once, so any setup that access performs runs before the first test
         * rather than partway through one.
         */
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Copies the log while holding the backend's monitor, so each read is a snapshot that later
     * appends cannot change.
     */
    private val log get() = synchronized(AppHost.backend) { AppHost.backend.log.toList() }

    /**
     * Runs before every test, so sign-in, prefs and Fit samples from one test never reach the
     * next.
     */
    @Before fun fresh() {
        AppHost.freshInstall()
        FitStore.clear()
    }

    /**
     * Signed in to the app and to Google with Fit access granted (as the permissions screen leaves
     * it), with the runtime permissions the Activity tab asks for; Android binds the services.
     */
    private fun user() = AppHost.signIn().also {
        // Per the comment above, this grants Google Fit access. The runtime permissions below are
        // granted directly on the shadow application, so no permission dialog appears.
        AppHost.googleFit()
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BODY_SENSORS)
        AppHost.bindMediaServices()
        // Robolectric does not create a service when something binds to it. Registering the binder
        // of a freshly created LocationUpdatesService makes a bindService with this intent connect
        // to it.
        val location = Intent(app, LocationUpdatesService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(location, location.component,
            Robolectric.buildService(LocationUpdatesService::class.java).create().get().onBind(location))
    }

    /**
     * A short alias for AppHost.fit, which records a sample for the Fit type and field.
     */
    private fun fit(type: DataType, field: Field, value: Float) = AppHost.fit(type, field, value)

    /**
     * Counts only logged calls whose line contains both the path and "-> 200". Other statuses are
     * not counted, and any longer path that contains this text also matches.
     */
    private fun calls(path: String) = log.count { path in it && "-> 200" in it }

    private fun <T : Fragment> FragmentActivity.fragment(cls: Class<T>): T? {
        // Searches depth-first. It first looks for a match among the fragments at the current
        // level, then descends into each fragment's child fragments.
        fun find(list: List<Fragment>): Fragment? = list.firstOrNull { cls.isInstance(it) }
            ?: list.firstNotNullOfOrNull { find(it.childFragmentManager.fragments) }
        // The unchecked cast is sound because every fragment find returns passed cls.isInstance.
        // If nothing matches, the result is null.
        @Suppress("UNCHECKED_CAST") return find(supportFragmentManager.fragments) as T?
    }

    /** Holds a button: the app's timers count real time, its handlers the looper's clock. */
    private fun runFor(ms: Long) {
        // Uses a wall-clock deadline. Each pass advances the looper by 20 ms but sleeps only 10
        // ms. For example, runFor(1_100) makes at most 110 passes, so the looper advances at most
        // 2.2 s.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10)
        }
    }

    /** Lays [v] out on a 1080x1920 screen, so its lists bind their rows. */
    private fun lay(v: View) {
        // EXACTLY specs force the given size whatever the view's layout params ask for.
        val px = { n: Int -> View.MeasureSpec.makeMeasureSpec(n, View.MeasureSpec.EXACTLY) }
        v.measure(px(1080), px(1920)); v.layout(0, 0, 1080, 1920)
    }

    /** Row [row] of a screen's main list, laid out and scrolled to. */
    private fun row(list: RecyclerView, row: Int): View {
        // The first layout gives the list its size and its rows. Scrolling and laying out again
        // binds the target row. The !! fails the test if that row still has no holder.
        lay(list); list.scrollToPosition(row); lay(list)
        return list.findViewHolderForAdapterPosition(row)!!.itemView
    }

    /** Taps [text] as a user does: the nearest clickable view holding it. */
    private fun tap(root: View, text: String) {
        // Climbs to the nearest ancestor that has a click listener. If there is none, the walk
        // reaches a parent that is not a View, and the cast throws.
        var v: View = AppHost.find(root, text) ?: error("no \"$text\"")
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick(); AppHost.settle()
    }

    /** From the launcher to the hub's Training tab, then the custom tile [name] as the user taps it. */
    private fun tile(name: Int): CustomTypeChooserActivity {
        // Follows the launcher's screens until MainActivity is reached, then switches the bottom
        // bar to the Training tab.
        val main = AppHost.followTo(AppHost.launch(), MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_training
        assertTrue(AppHost.waitFor(5_000) { main.fragment(MainTrainingFragment::class.java)?.isResumed == true })
        // Row 2 of the Training list is where the tile for name is expected.
        val home = main.fragment(MainTrainingFragment::class.java)!!.requireView().findViewById<RecyclerView>(R.id.root)
        tap(row(home, 2), main.getString(name))
        // Returns the chooser activity that the tap opened.
        return AppHost.opened(main, CustomTypeChooserActivity::class.java)
    }

    @Test
    fun activityTabShowsTodaysFitStepsAndTheNews() {
        // The user has a nutrition program, as the nutrition routes keep it.
        user().fields["nutrition"] = mapOf("has_active_program" to true)
        // The steps are recorded before launch, so the tab's first Fit read already sees 834.
        fit(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 834f)
        val main = AppHost.followTo(AppHost.launch(), MainActivity::class.java)
        val tab = main.fragment(ActivityFragment::class.java)!!
        val rings = tab.requireView().findViewById<RecyclerView>(R.id.list_root).adapter as ActivityAdapter
        // Waits up to 15 s for the Fit steps to reach the adapter's steps item.
        assertTrue(AppHost.waitFor(15_000) { rings.steps?.steps == 834 })
        // The news list is expected to begin with an entry whose name starts with "Ten thousand".
        assertTrue(AppHost.waitFor(5_000) { rings.news.firstOrNull()?.name?.startsWith("Ten thousand") == true })
        // The nutrition flag from the user's fields must reach the adapter as an active program.
        assertEquals(true, rings.nutritionProgram?.active)
    }

    @Test
    fun fitActivityIsSentToTheServerAndComesBackInTheWeek() {
        user()
        fit(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 512f)
        val main = AppHost.followTo(AppHost.launch(), MainActivity::class.java)
        val tab = main.fragment(ActivityFragment::class.java)!!
        // First the upload: at least one successful activity update request.
        assertTrue(AppHost.waitFor(15_000) { calls("user/activity/update") > 0 })
        // Then the round trip: the week's ring list must contain today's entry with the 512 Fit
        // steps.
        assertTrue(AppHost.waitFor(10_000) {
            tab.viewModel.ringListUpdate.value?.any { it.day == tab.viewModel.today && it.steps == 512 } == true
        })
    }

    @Test
    fun stepGoalIsKeptOnThePhone() {
        user()
        val main = AppHost.followTo(AppHost.launch(), MainActivity::class.java)
        // Read after launch, so the baseline is whatever goal the app holds at that point.
        val before = App.prefs.userStepNorm
        val tab = main.fragment(ActivityFragment::class.java)!!
        // Lays out the whole window so the tab's list has rows to bind.
        lay(main.window.decorView)
        // Row 2 of the Activity list carries the settings button that opens the step goal dialog.
        row(tab.requireView().findViewById(R.id.list_root), 2).findViewById<View>(R.id.settings).performClick()
        AppHost.settle()
        val dialog = tab.childFragmentManager.fragments.first { it is ActivityStepSelectorDialog } as ActivityStepSelectorDialog
        val v = dialog.requireView()
        // The final assertion expects these two plus taps together to add 1000.
        v.findViewById<View>(R.id.plus).performClick(); v.findViewById<View>(R.id.plus).performClick()
        v.findViewById<View>(R.id.save).performClick()
        AppHost.settle()
        // The new goal is read from local prefs. No request is checked.
        assertEquals(before + 1000, App.prefs.userStepNorm)
    }

    @Test
    fun widgetsShowFitDataAndFollowLoginState() {
        user()
        fit(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 777f)
        // Obtained through the application context. The redirecting shadow makes the providers'
        // managers answer for this one.
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Creates a min widget and returns its id, which the configure activity receives below.
        val min = widgets.createWidget(FitDataMinWidget::class.java, R.layout.widget_fit_data_min)
        val configure = AppHost.start(Intent(app, FitDataMinWidgetConfigureActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, min))
        // Choosing steps configures the widget, which must then show the 777 Fit steps.
        configure.findViewById<View>(R.id.steps).performClick()
        assertTrue(AppHost.waitFor(5_000) { widgets.getViewFor(min).findViewById<TextView>(R.id.data).text.toString() == "777" })

        // The pref is cleared before the logout broadcast, so the provider draws its signed-out
        // placeholder.
        App.prefs.isLogged = false
        app.sendBroadcast(Intent(app, FitDataMinWidget::class.java).setAction("action_logout_appwidget"))
        AppHost.settle()
        assertEquals(View.VISIBLE, widgets.getViewFor(min).findViewById<View>(R.id.main_place_holder).visibility)

        // A tap on the widget opens the app at its start.
        while (shadowOf(app).nextStartedActivity != null) Unit
        widgets.getViewFor(min).findViewById<View>(R.id.to_main).performClick()
        assertEquals(com.syretra.ou7.screen.launch.LaunchActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)

        // Signed in again, the hub's login broadcast redraws the widget with its data.
        App.prefs.isLogged = true
        // Launching again reaches MainActivity, which is expected to trigger the redraw.
        AppHost.followTo(AppHost.launch(), MainActivity::class.java)
        assertTrue(AppHost.waitFor(5_000) { widgets.getViewFor(min).findViewById<View>(R.id.main_place_holder).visibility == View.GONE })
        assertEquals("777", widgets.getViewFor(min).findViewById<TextView>(R.id.data).text.toString())

        // A training widget of the same id keeps its own type beside the min widget's.
        val training = AppHost.start(Intent(app, TrainingMediumWidgetConfigureActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, min))
        training.findViewById<View>(R.id.run_track).performClick()
        // Tapping run_track stores 4 as the training type for this id.
        assertEquals(4, App.prefs.getWidgetTrainingType(min))
        // The min widget's own type for the same id must still read MINSTEP.
        assertEquals("MINSTEP", App.prefs.getMinWidgetType(min))
    }

    @Test
    fun watchMessageIsEchoedWithTheTime() {
        // A Samsung phone with the accessory framework; it starts the agent accessoryservices.xml names.
        ShadowBuild.setManufacturer("samsung")
        // A fake package with this name makes the accessory framework appear installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.samsung.accessory" })
        val service = Robolectric.buildService(SAPProviderService::class.java).create().get()
        // Simulates a message from the peer "gear-1". The service's reply is then queued for that
        // peer.
        SAMessage.fromWatch("gear-1", "hello")
        assertTrue(AppHost.waitFor(3_000) { SAMessage.toWatch("gear-1").isNotEmpty() })
        // The reply must be the sent text, a space, a dotted date shaped like yyyy.MM.dd, one
        // non-space token, and a time with milliseconds. On failure, the actual reply is shown as
        // the message.
        assertTrue(SAMessage.toWatch("gear-1")[0], SAMessage.toWatch("gear-1")[0].matches(Regex("hello \\d{4}\\.\\d\\d\\.\\d\\d \\S+ \\d\\d:\\d\\d:\\d\\d\\.\\d{3}")))
        // With the framework present, the service keeps running after answering.
        assertTrue(!shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun watchServiceStopsWhenNoAccessoryFrameworkIsThere() {
        // Nothing here sets the manufacturer or installs the framework package.
        val service = Robolectric.buildService(SAPProviderService::class.java).create().get()
        // Without a framework, sending returns -1 and the service stops itself.
        assertEquals(-1, service.sendData(null, "hello"))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /** Picks a run (or [kind]) with the default goal and starts it; the app then registers it. */
    @Test
    fun goalChooserKeepsARunsOptionsAndAnswersAfterARotation() {
        // Each sentence in the comment above the test describes other code, not this test.
        user()
        val chooser = tile(R.string.run)
        chooser.findViewById<View>(R.id.tracking).performClick(); AppHost.settle()
        // Recreating the activity stands in for a rotation. The goal sheet must survive it.
        val turned = AppHost.recreate(chooser)
        val sheet = turned.fragment(CustomTypeChooserDialog::class.java)!!.requireView()
        // A run's goal sheet offers no steps option.
        assertNull(AppHost.find(sheet, turned.getString(R.string.norm_steps)))
        // Choosing the calorie goal on the recreated sheet must update the tracking button's
        // label.
        tap(sheet, turned.getString(R.string.norm_kcal))
        assertEquals(turned.getString(R.string.norm_kcal), turned.findViewById<TextView>(R.id.tracking).text.toString())
    }

    private fun startRun(kind: Int = R.string.run): CustomTrainingActivity {
        val chooser = tile(kind)
        // Starts with the default goal and follows the chooser to the workout screen.
        chooser.findViewById<View>(R.id.start).performClick()
        val run = AppHost.follow(chooser) as CustomTrainingActivity
        // The run counts as registered only when the start request succeeded and the view model
        // holds a server id.
        assertTrue(AppHost.waitFor(5_000) { calls("training/custom/start") > 0 && run.viewModel.customTrainingItem?.id != null })
        return run
    }

    private fun gps(lat: Double, lon: Double) {
        // The provider is enabled first, so the simulated fix is delivered.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // The fix is stamped with both current clocks, so it reads as new.
            latitude = lat; longitude = lon; altitude = 450.0; accuracy = 3f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        })
    }

    @Test
    fun customRunRecordsTheRouteAndEndsOnTheServer() {
        user()
        // A baseline count, so only end requests made during this run satisfy the wait below.
        val ends = calls("training/custom/end")
        val run = startRun()
        // Two fixes about 1.1 s apart, which the assertion below expects as exactly two stored
        // locations.
        gps(41.3111, 69.2797); runFor(1_100); gps(41.3131, 69.2817)
        AppHost.waitFor(1_000)
        fit(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, 420f)
        fit(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 560f)
        AppHost.waitFor(1_000)
        // If the assertion fails, its message shows the locations kept in prefs.
        assertEquals(App.prefs.userLocationsInCustomTraining.toString(), 2, run.viewModel.userLocations.size)
        // The map draws the route from the first fix to the last, and the camera follows the runner.
        run.findViewById<View>(R.id.map).performClick(); AppHost.settle()
        val screen = run.fragment(CustomTrainingMapFragment::class.java)!!
        // Extracts the maps shadows to read the drawn polyline and the camera.
        val map = Shadow.extract<Maps.Fragment>(screen.childFragmentManager.findFragmentById(R.id.map)).map
        val route = Shadow.extract<Maps.Map>(map).polylines.single().points
        // Only the route's endpoints are compared, and they must equal the first and last fixes.
        assertEquals(listOf(41.3111, 69.2797, 41.3131, 69.2817), listOf(route.first().latitude, route.first().longitude, route.last().latitude, route.last().longitude))
        // The camera follows the last fix.
        assertEquals(41.3131, map.cameraPosition.target.latitude, 1e-9)
        screen.requireView().findViewById<View>(R.id.back).performClick(); AppHost.settle()
        // The countdown, then the first Fit read of the run.
        assertTrue(AppHost.waitFor(20_000) { (run.viewModel.getData().getMainValue()) > 0f })

        // Pausing and then holding complete for about 4.2 s of real time ends the run.
        run.findViewById<View>(R.id.pause).performClick()
        run.findViewById<View>(R.id.complete).performClick()
        runFor(4_200)
        // A successful end request beyond the baseline.
        assertTrue(AppHost.waitFor(10_000) { calls("training/custom/end") > ends })
        // The result screen opens a second later, with the run's route and Tashkent's weather (28 °C).
        val history = AppHost.opened(run, CustomTrainingHistoryActivity::class.java)
        val result = history.viewModel.customTrainingItem!!
        assertEquals(2, result.locations!!.size)
        // 28 °C is the weather the seed returns for Tashkent.
        assertEquals(28, result.weather!!.temp.toInt())
        // A missing result counts as 0, which fails the check.
        assertTrue((result.result ?: 0f) > 0f)
    }

    @Test
    fun polarStrapIsRegisteredAndItsHeartRateShown() {
        user()
        val chooser = tile(R.string.walking)
        chooser.findViewById<View>(R.id.polar).performClick()
        AppHost.settle()
        val dialog = chooser.supportFragmentManager.findFragmentByTag("PolarChooserDialog") as PolarChooserDialog
        // Simulates the Polar SDK finding one strap.
        PolarBleApiDefaultImpl.deviceFound(PolarDeviceInfo("A1B2C3D4", "00:22:D0:A1:B2:C3", -50, "Polar H10 A1B2C3D4", true))
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.list)
        assertTrue(AppHost.waitFor(3_000) { (list.adapter?.itemCount ?: 0) == 1 })
        // Measuring with 0 specs (UNSPECIFIED) and laying out at 500x500 binds the single row, so
        // its holder exists.
        list.measure(0, 0); list.layout(0, 0, 500, 500)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.requireView().findViewById<View>(R.id.create_connection).performClick()
        AppHost.settle()
        // After the connection is created, the dialog shows the chosen strap's name.
        assertEquals("Polar H10 A1B2C3D4", dialog.requireView().findViewById<TextView>(R.id.device_name).text.toString())
        dialog.requireView().findViewById<View>(R.id.start_training).performClick()
        // Starting registers the strap with the server as an additional device.
        assertTrue(AppHost.waitFor(5_000) { calls("device/add/additional") > 0 })

        val run = AppHost.follow(chooser) as CustomTrainingActivity
        // The workout carries the strap's id from the discovery above.
        assertEquals("A1B2C3D4", run.viewModel.customTrainingItem?.extraDeviceId)
        AppHost.waitFor(6_000) // the countdown; then the strap is connected
        // One heart-rate notification of 128 bpm, sent after the countdown, must become the run's
        // maximum.
        PolarBleApiDefaultImpl.hrNotification("A1B2C3D4", PolarHrData(128, listOf(470), true, true))
        assertTrue(AppHost.waitFor(3_000) { run.viewModel.customTrainingData.maxHearRate == 128 })
    }

    /** A [kind] workout in Samarkand through [meters] (from Fit), ended; its result screen as it opens. */
    private fun finished(kind: Int, meters: Float): Pair<CustomTrainingActivity, CustomTrainingHistoryActivity> {
        // A baseline count, like the one in the route test.
        val ends = calls("training/custom/end")
        val run = startRun(kind)
        // One fix in Samarkand, so the result's route holds a single point.
        gps(39.6542, 66.9597)
        AppHost.waitFor(1_000)
        fit(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, meters)
        fit(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 1900f)
        // Waits up to 20 s for the Fit data to produce a positive main value.
        assertTrue(AppHost.waitFor(20_000) { run.viewModel.getData().getMainValue() > 0f })
        run.findViewById<View>(R.id.pause).performClick()
        run.findViewById<View>(R.id.complete).performClick()
        runFor(4_200)
        assertTrue(AppHost.waitFor(10_000) { calls("training/custom/end") > ends })
        val result = AppHost.opened(run, CustomTrainingHistoryActivity::class.java)
        // Lays out, lets pending work settle, then lays out again, so views bound after the first
        // pass also get a size.
        lay(result.window.decorView); AppHost.settle(); lay(result.window.decorView)
        return run to result
    }

    /**
     * Share on a result, once the map has shown the route: the share dialog opens with the saved
     * image, and re-arms sharing half a second later.
     */
    private fun share(result: CustomTrainingHistoryActivity) {
        val share = result.findViewById<View>(R.id.share)
        // Share stays disabled until the map has shown the route, and this waits up to 5 s for
        // that.
        assertTrue(AppHost.waitFor(5_000) { share.isEnabled })
        share.performClick()
        assertTrue(AppHost.waitFor(10_000) { result.supportFragmentManager.fragments.any { (it as? ShareImageDialog)?.videoLink?.startsWith("content://media/") == true } })
        // Runs past the half-second re-arm, so sharing can be used again afterwards.
        runFor(600)
    }

    @Test
    fun customResultShowsWeatherStatsAndRouteAndReopensFromTheServer() {
        user()
        val (run, result) = finished(R.string.run, 1500f)
        // Samarkand's weather from the seed (23 °C), the 1.5 km from Fit; the map shows the route.
        val seen = AppHost.visibleText(result)
        // On failure, the message shows every visible text. The 23 °C is checked as a text prefix
        // and the distance as an exact "1.5".
        assertTrue(seen.toString(), seen.any { it.startsWith("23") } && "1.5" in seen)
        share(result)
        result.findViewById<View>(R.id.map_button).performClick()
        val map = AppHost.opened(result, CustomTrainingHistoryMapActivity::class.java)
        // The map screen gets the route as JSON in its intent extra, decoded here.
        val route = com.google.gson.Gson().fromJson(map.intent.getStringExtra("extra_list"), com.syretra.ou7.models.training.CustomTrainingLocationList::class.java)
        // The single Samarkand fix, compared to four decimal places.
        assertEquals(39.6542, route.userLocations.single().latitude, 1e-4)

        // Opened again later from today's trainings on the Activity tab: loaded from the server.
        val id = run.viewModel.customTrainingItem!!.id!!
        // Relaunching reaches the hub again, and the Activity tab loads today's trainings from the
        // server.
        val tab = AppHost.followTo(AppHost.launch(), MainActivity::class.java).fragment(ActivityFragment::class.java)!!
        val list = tab.requireView().findViewById<RecyclerView>(R.id.list_root)
        assertTrue(AppHost.waitFor(10_000) { (list.adapter as ActivityAdapter).training.isNotEmpty() })
        // Row 4 of the tab holds a nested list of today's trainings, laid out so its first row
        // binds.
        val today = row(list, 4).findViewById<RecyclerView>(R.id.list_view).also { lay(it) }
        today.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val again = AppHost.opened(tab.requireActivity(), CustomTrainingHistoryActivity::class.java).viewModel
        // The reopened screen must load the same server id as the run.
        assertTrue(AppHost.waitFor(5_000) { again.customTrainingItem?.id == id })
        // The detail of type 1 must hold 1.5, the 1500 m from Fit as kilometres.
        assertEquals(1.5f, again.customTrainingItem!!.details!!.first { it.type == 1 }.value, 0.01f)
    }

    @Test
    fun walkResultSharesItsMapImage() {
        user()
        // The same flow as a walk over 900 m. Only the share is checked.
        share(finished(R.string.walking, 900f).second)
    }

    @Test
    fun interruptedRunWithoutDistanceIsDroppedNotSaved() { // No result -> PATCH, no end
        user()
        // A baseline count, so the final check can show that no end request was added.
        val ends = calls("training/custom/end")
        val run = startRun()
        // A fix arrives, but no Fit distance is ever recorded.
        gps(41.3111, 69.2797)
        AppHost.waitFor(1_000)
        run.findViewById<View>(R.id.pause).performClick()
        run.findViewById<View>(R.id.complete).performClick()
        runFor(4_200)
        // A PATCH request to the custom path is expected instead of an end request.
        assertTrue(AppHost.waitFor(10_000) { log.any { it.startsWith("PATCH") && "benedicat_salva/custom" in it } })
        // The end request count must not change.
        assertEquals(ends, calls("training/custom/end"))
    }
}
