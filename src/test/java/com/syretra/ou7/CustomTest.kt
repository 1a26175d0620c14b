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
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.FitStore
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.activity.ActivityFragment
import com.syretra.ou7.screen.activity.adapter.ActivityAdapter
import com.syretra.ou7.screen.activity.step_selecting.ActivityStepSelectorDialog
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.training.custom.chooser.CustomTypeChooserActivity
import com.syretra.ou7.screen.training.custom.chooser.polar.PolarChooserDialog
import com.syretra.ou7.screen.training.custom.history.CustomTrainingHistoryActivity
import com.syretra.ou7.screen.training.custom.training.CustomTrainingActivity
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
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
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

/** Jobs C11 to C13, D1 to D4, D6: custom run/walk, Polar, Activity tab, Google Fit, widgets, watch. */
@RunWith(RobolectricTestRunner::class)
class CustomTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val log get() = synchronized(AppHost.backend) { AppHost.backend.log.toList() }

    @Before fun fresh() {
        AppHost.freshInstall()
        FitStore.clear()
    }

    /**
     * Signed in to the app and to Google with Fit access granted (as the permissions screen leaves
     * it), with the runtime permissions the Activity tab asks for; Android binds the services.
     */
    private fun user() = AppHost.signIn().also {
        val scopes = listOf("activity", "body", "location").flatMap { listOf("\"https://www.googleapis.com/auth/fitness.$it.read\"", "\"https://www.googleapis.com/auth/fitness.$it.write\"") }
        val account = GoogleSignInAccount.zaa("""{"id":"1","email":"aziz@example.com","expirationTime":"9999999999","obfuscatedIdentifier":"a1","grantedScopes":$scopes}""")
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN)
        App.googleFitManager.setGoogleAccaunt()
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BODY_SENSORS)
        AppHost.bindMediaServices()
        val location = Intent(app, LocationUpdatesService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(location, location.component,
            Robolectric.buildService(LocationUpdatesService::class.java).create().get().onBind(location))
    }

    /** What the phone recorded in the last minute through the app's Fit recording subscription. */
    private fun fit(type: DataType, field: Field, value: Float) {
        val source = DataSource.Builder().setAppPackageName(app).setDataType(type).setType(DataSource.TYPE_RAW).build()
        val now = System.currentTimeMillis()
        Fitness.getHistoryClient(app, GoogleSignInAccount.createDefault()).insertData(DataSet.builder(source)
            .add(DataPoint.builder(source).setField(field, value).setTimeInterval(now - 100, now, TimeUnit.MILLISECONDS).build()).build())
    }

    private fun calls(path: String) = log.count { path in it && "-> 200" in it }

    private fun <T : Fragment> FragmentActivity.fragment(cls: Class<T>): T? {
        fun find(list: List<Fragment>): Fragment? = list.firstOrNull { cls.isInstance(it) }
            ?: list.firstNotNullOfOrNull { find(it.childFragmentManager.fragments) }
        @Suppress("UNCHECKED_CAST") return find(supportFragmentManager.fragments) as T?
    }

    /** Holds a button: the app's timers count real time, its handlers the looper's clock. */
    private fun runFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10)
        }
    }

    @Test
    fun activityTabShowsTodaysFitStepsAndTheNews() { // D1
        user()
        fit(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 834f)
        val main = AppHost.followTo(AppHost.launch(), MainActivity::class.java)
        val tab = main.fragment(ActivityFragment::class.java)!!
        val rings = tab.requireView().findViewById<RecyclerView>(R.id.list_root).adapter as ActivityAdapter
        assertTrue(AppHost.waitFor(15_000) { rings.steps?.steps == 834 })
        assertTrue(AppHost.waitFor(5_000) { rings.news.firstOrNull()?.name?.startsWith("Ten thousand") == true })
    }

    @Test
    fun fitActivityIsSentToTheServerAndComesBackInTheWeek() { // D3
        user()
        fit(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 512f)
        val main = AppHost.followTo(AppHost.launch(), MainActivity::class.java)
        val tab = main.fragment(ActivityFragment::class.java)!!
        assertTrue(AppHost.waitFor(15_000) { calls("user/activity/update") > 0 })
        assertTrue(AppHost.waitFor(10_000) {
            tab.viewModel.ringListUpdate.value?.any { it.day == tab.viewModel.today && it.steps == 512 } == true
        })
    }

    @Test
    fun stepGoalIsKeptOnThePhone() { // D2
        user()
        val main = AppHost.followTo(AppHost.launch(), MainActivity::class.java)
        val before = App.prefs.userStepNorm
        val dialog = ActivityStepSelectorDialog()
        dialog.show(main.fragment(ActivityFragment::class.java)!!.childFragmentManager, "steps")
        AppHost.settle()
        val v = dialog.requireView()
        v.findViewById<View>(R.id.plus).performClick(); v.findViewById<View>(R.id.plus).performClick()
        v.findViewById<View>(R.id.save).performClick()
        AppHost.settle()
        assertEquals(before + 1000, App.prefs.userStepNorm)
    }

    @Test
    fun widgetsShowFitDataAndFollowLoginState() { // D4
        user()
        fit(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 777f)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val min = widgets.createWidget(FitDataMinWidget::class.java, R.layout.widget_fit_data_min)
        val configure = AppHost.start(Intent(app, FitDataMinWidgetConfigureActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, min))
        configure.findViewById<View>(R.id.steps).performClick()
        assertTrue(AppHost.waitFor(5_000) { widgets.getViewFor(min).findViewById<TextView>(R.id.data).text.toString() == "777" })

        // A training widget of the same id keeps its own type beside the min widget's.
        val training = AppHost.start(Intent(app, TrainingMediumWidgetConfigureActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, min))
        training.findViewById<View>(R.id.run_track).performClick()
        assertEquals(4, App.prefs.getWidgetTrainingType(min))
        assertEquals("MINSTEP", App.prefs.getMinWidgetType(min))

        App.prefs.isLogged = false
        app.sendBroadcast(Intent(app, FitDataMinWidget::class.java).setAction("action_logout_appwidget"))
        AppHost.settle()
        assertEquals(View.VISIBLE, widgets.getViewFor(min).findViewById<View>(R.id.main_place_holder).visibility)
    }

    @Test
    fun watchServiceStopsWhenNoAccessoryFrameworkIsThere() { // D6
        val service = Robolectric.buildService(SAPProviderService::class.java).create().get()
        assertEquals(-1, service.sendData(null, "hello"))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /** Picks a run with the default distance goal and starts it; the app then registers it. */
    private fun startRun(): CustomTrainingActivity {
        val chooser = AppHost.start(Intent(app, CustomTypeChooserActivity::class.java).putExtra("extra_type", 1))
        chooser.findViewById<View>(R.id.start).performClick()
        val run = AppHost.follow(chooser) as CustomTrainingActivity
        assertTrue(AppHost.waitFor(5_000) { calls("training/custom/start") > 0 && run.viewModel.customTrainingItem?.id != null })
        return run
    }

    private fun gps(lat: Double, lon: Double) {
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; altitude = 450.0; accuracy = 3f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        })
    }

    @Test
    fun customRunRecordsTheRouteAndEndsOnTheServer() { // C11
        user()
        val ends = calls("training/custom/end")
        val run = startRun()
        gps(41.3111, 69.2797); runFor(1_100); gps(41.3131, 69.2817)
        AppHost.waitFor(1_000)
        fit(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, 420f)
        fit(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 560f)
        AppHost.waitFor(1_000)
        assertEquals(App.prefs.userLocationsInCustomTraining.toString(), 2, run.viewModel.userLocations.size)
        // The countdown, then the first Fit read of the run.
        assertTrue(AppHost.waitFor(20_000) { (run.viewModel.getData().getMainValue()) > 0f })

        run.findViewById<View>(R.id.pause).performClick()
        run.findViewById<View>(R.id.complete).performClick()
        runFor(4_200)
        assertTrue(AppHost.waitFor(10_000) { calls("training/custom/end") > ends })
        // The result screen opens a second later, with the run's route and Tashkent's weather (28 °C).
        AppHost.waitFor(3_000) { shadowOf(run).peekNextStartedActivity() != null }
        val history = AppHost.follow(run) as CustomTrainingHistoryActivity
        val result = history.viewModel.customTrainingItem!!
        assertEquals(2, result.locations!!.size)
        assertEquals(28, result.weather!!.temp.toInt())
        assertTrue((result.result ?: 0f) > 0f)
    }

    @Test
    fun polarStrapIsRegisteredAndItsHeartRateShown() { // C12
        user()
        val chooser = AppHost.start(Intent(app, CustomTypeChooserActivity::class.java).putExtra("extra_type", 2)) as FragmentActivity
        chooser.findViewById<View>(R.id.polar).performClick()
        AppHost.settle()
        val dialog = chooser.supportFragmentManager.findFragmentByTag("PolarChooserDialog") as PolarChooserDialog
        PolarBleApiDefaultImpl.deviceFound(PolarDeviceInfo("A1B2C3D4", "00:22:D0:A1:B2:C3", -50, "Polar H10 A1B2C3D4", true))
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.list)
        assertTrue(AppHost.waitFor(3_000) { (list.adapter?.itemCount ?: 0) == 1 })
        list.measure(0, 0); list.layout(0, 0, 500, 500)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.requireView().findViewById<View>(R.id.create_connection).performClick()
        AppHost.settle()
        assertEquals("Polar H10 A1B2C3D4", dialog.requireView().findViewById<TextView>(R.id.device_name).text.toString())
        dialog.requireView().findViewById<View>(R.id.start_training).performClick()
        assertTrue(AppHost.waitFor(5_000) { calls("device/add/additional") > 0 })

        val run = AppHost.follow(chooser) as CustomTrainingActivity
        assertEquals("A1B2C3D4", run.viewModel.customTrainingItem?.extraDeviceId)
        AppHost.waitFor(6_000) // the countdown; then the strap is connected
        PolarBleApiDefaultImpl.hrNotification("A1B2C3D4", PolarHrData(128, listOf(470), true, true))
        assertTrue(AppHost.waitFor(3_000) { run.viewModel.customTrainingData.maxHearRate == 128 })
    }

    @Test
    fun customResultLoadsFromTheServerWithWeatherAndStats() { // C13
        user()
        val ends = calls("training/custom/end")
        val run = startRun()
        gps(39.6542, 66.9597)
        AppHost.waitFor(1_000)
        fit(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, 1500f)
        fit(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 1900f)
        assertTrue(AppHost.waitFor(20_000) { run.viewModel.getData().getMainValue() > 0f })
        run.findViewById<View>(R.id.pause).performClick()
        run.findViewById<View>(R.id.complete).performClick()
        runFor(4_200)
        assertTrue(AppHost.waitFor(10_000) { calls("training/custom/end") > ends })
        val id = run.viewModel.customTrainingItem!!.id!!

        val history = AppHost.start(Intent(app, CustomTrainingHistoryActivity::class.java).putExtra("extra_id", id).putExtra("extra_type", true))
        assertTrue(AppHost.waitFor(5_000) { calls("user/training/history/custom/$id") > 0 })
        val result = (history as CustomTrainingHistoryActivity).viewModel
        assertTrue(AppHost.waitFor(3_000) { result.customTrainingItem?.id == id })
        // Samarkand's weather from the seed (23 °C, 40 %), the 1.5 km from Fit, the route point.
        assertEquals(listOf("23", "40"), result.customTrainingItem!!.weather!!.getList().take(2).map { it.value })
        assertEquals(1.5f, result.customTrainingItem!!.details!!.first { it.type == 1 }.value, 0.01f)
        assertEquals(1, result.customTrainingItem!!.locations!!.size)
    }

    @Test
    fun interruptedRunWithoutDistanceIsDroppedNotSaved() { // C11 rule: no result -> PATCH, no end
        user()
        val ends = calls("training/custom/end")
        val run = startRun()
        gps(41.3111, 69.2797)
        AppHost.waitFor(1_000)
        run.findViewById<View>(R.id.pause).performClick()
        run.findViewById<View>(R.id.complete).performClick()
        runFor(4_200)
        assertTrue(AppHost.waitFor(10_000) { log.any { it.startsWith("PATCH") && "benedicat_salva/custom" in it } })
        assertEquals(ends, calls("training/custom/end"))
    }
}
