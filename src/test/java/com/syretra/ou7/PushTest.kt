package com.syretra.ou7

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import androidx.media.MediaBrowserServiceCompat
import com.syretra.ou7.player.media2.MusicService
import com.syretra.ou7.player.media_apple_mussic.MediaPlaybackService
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syretra.ou7.base.App
import com.syretra.ou7.fire_base.MyFirebaseMessagingService
import com.syretra.ou7.screen.activity.ActivityFragment
import com.syretra.ou7.screen.activity.ActivityViewModel
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.news.item.NewsItemActivity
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A request to the stand-in as the server's own side (editors, clock) or the user's app makes it. */
internal fun backendPost(path: String, json: String = "{}", token: String? = null): String =
    OkHttpClient().newCall(Request.Builder().url("${AppHost.backend.url}/ntp.fitness-app.example/$path")
        .apply { token?.let { header("Authorization", "Bearer $it") } }
        .post(json.toRequestBody("application/json".toMediaType())).build()).execute().use { it.body!!.string() }

/** The stand-in's log from line [from] on (it is written from the server's threads). */
internal fun logSince(from: Int = 0): List<String> = synchronized(AppHost.backend) { AppHost.backend.log.drop(from) }

/** Taps the shown view with [id] that reacts to taps (generated layouts repeat some ids). */
internal fun tapId(activity: Activity, id: Int): Boolean {
    fun find(v: android.view.View): android.view.View? = when {
        v.id == id && v.isShown && v.hasOnClickListeners() -> v
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    return find(activity.window.decorView)?.performClick() ?: false
}

/** What [activity] started, started as Android would (one step; the hub also opens the permission screens on top). */
internal fun next(activity: Activity): Activity {
    var intent = shadowOf(activity).nextStartedActivity
    while (intent.component?.className?.endsWith(".PermissionsActivity") == true) intent = shadowOf(activity).nextStartedActivity
    return AppHost.start(intent)
}

/** The hub from the app's start (signed in): the launcher's way to MainActivity. */
internal fun hub(): MainActivity {
    var a = AppHost.launch()
    while (a !is MainActivity) a = AppHost.start(shadowOf(a).nextStartedActivity ?: shadowOf(Fcm.app).nextStartedActivity)
    return a
}

/**
 * The app's socket (App.onCreate connects it) has joined the stand-in's namespace, so the events
 * sent from now on reach it (MainActivity registers the signed-in user's events).
 */
internal fun socketJoined(): Boolean = AppHost.waitFor {
    logSince().let { log -> "socket connect" in log && log.count { it == "socket joined" } >= log.count { it == "socket connect" } }
}

/** The device as Android sets it up (permissions granted, media services bound), then the FCM host's calls. */
internal object Fcm {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    fun device() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.BODY_SENSORS)
        AppHost.bindMediaServices()
    }
    /** The messaging service the manifest declares for FCM's events, as Android starts it. */
    @Suppress("UNCHECKED_CAST")
    fun service(): MyFirebaseMessagingService = Robolectric.buildService(Class.forName(app.packageManager.queryIntentServices(
        Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0).single().serviceInfo.name) as Class<MyFirebaseMessagingService>).create().get()
    /** FCM delivers a data message: the intent the service handles. */
    fun push(vararg data: Pair<String, String>) =
        service().handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE").apply { data.forEach { (k, v) -> putExtra(k, v) } })
    fun newToken(token: String) = service().handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token))
    fun notification(title: String): Notification = shadowOf(app.getSystemService(NotificationManager::class.java))
        .allNotifications.first { it.extras.getString(Notification.EXTRA_TITLE) == title }
    /** The user taps it: its intents start in order, the last one on top. */
    fun tap(title: String): List<Activity> = shadowOf(notification(title).contentIntent).savedIntents.map { AppHost.start(it) }
}

/** Push messages, the push token, live socket events, logs. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    @Before fun fresh() { AppHost.freshInstall(); Fcm.device() }

    @Test
    fun newsPushOpensTheArticleOverTheNewsTab() {
        AppHost.signIn()
        Fcm.push("type" to "news", "id" to "2", "title" to "Fresh news", "body" to "Read it")
        assertTrue(2 in App.prefs.newNewsBadge)
        val screens = Fcm.tap("Fresh news")
        val article = screens.last() as NewsItemActivity
        val shown = AppHost.waitFor { "How much water do you need" in AppHost.visibleText(article) }
        assertTrue(AppHost.visibleText(article).toString(), shown)
        assertTrue(AppHost.waitFor { "push received news 2" in logSince() })
        val main = screens.first() as MainActivity
        assertEquals(R.id.navigation_news, main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }

    @Test
    fun theNotificationShownOpensItsOwnPush() {
        AppHost.signIn()
        Fcm.push("type" to "news", "id" to "2", "title" to "Water")
        Fcm.push("type" to "news", "id" to "1", "title" to "Steps")
        // One push notification at a time: the latest replaces the first, whose intent it shares.
        assertEquals(listOf("Steps"), shadowOf(Fcm.app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getString(Notification.EXTRA_TITLE) })
        val article = Fcm.tap("Steps").last() as NewsItemActivity
        assertTrue(AppHost.waitFor { "Ten thousand steps: where the number comes from" in AppHost.visibleText(article) })
    }

    @Test
    fun eachPushTypeOpensItsScreen() {
        AppHost.signIn()
        mapOf("nutrition" to "nutrition.main.NutritionMainActivity", "marathon" to "challenge.challenge.item.ChallengeItemActivityV2",
            "tournament" to "challenge.marathon.item.MarathonItemActivity", "0" to "main.MainActivity"
        ).forEach { (type, screen) ->
            Fcm.push("type" to type, "id" to "7", "title" to "push $type")
            val intents = shadowOf(Fcm.notification("push $type").contentIntent).savedIntents
            // MainActivity under it (the app has no task), then the screen with the push's id.
            assertEquals(type, intents.first().getStringExtra("navigation_type_push"))
            assertEquals("com.syretra.ou7.screen.$screen", intents.last().component!!.className)
            assertEquals(7, intents.last().getIntExtra("extra_id", -1))
        }
    }

    @Test
    fun newTokenIsRegisteredForTheSignedInUserOnly() {
        val from = logSince().size
        Fcm.newToken("token-before-sign-in")
        assertEquals("token-before-sign-in", App.prefs.fireBaseToken)
        AppHost.waitFor(500)
        assertFalse(logSince(from).any { it.startsWith("device add") })

        val user = AppHost.signIn()
        Fcm.newToken("token-2")
        assertTrue(AppHost.waitFor { user.fields["firebase_token"] == "token-2" })
        assertEquals("a1b2c3d4e5", user.fields["device_id"])
    }

    @Test
    fun socketEventsReachTheHub() {
        val user = AppHost.signIn()
        App.prefs.fireBaseToken = "fcm-1"
        val main = hub()
        assertTrue(AppHost.waitFor { user.fields["device_id"] != null } && socketJoined())

        // News published: the badge on the News tab.
        val id = Regex("\"id\":(\\d+)").find(backendPost("admin/news", """{"name":"Live news","uri":"live","image":"media/n.jpg","body":[]}"""))!!.groupValues[1].toInt()
        assertTrue(AppHost.waitFor { id in App.prefs.newNewsBadge })
        assertTrue(AppHost.waitFor { main.findViewById<BottomNavigationView>(R.id.bottom_navigation).getBadge(R.id.navigation_news)?.isVisible == true })

        // A meal is due: the Activity tab's nutrition card shows it.
        backendPost("api/client/v13/nutrition", """{"type":1,"sex":1,"weight":70,"height":175,"admission_interval":10800,"category_id":1,"first_meal":0}""", App.prefs.token)
        backendPost("admin/nutrition/due")
        val card = androidx.lifecycle.ViewModelProvider(main.supportFragmentManager.fragments.first { it is ActivityFragment })[ActivityViewModel::class.java]
        assertTrue(AppHost.waitFor { card.nutritionProgram.value?.meal?.name != null })

        // Someone invites the user to a challenge: the challenge badge counts it.
        AppHost.backend.emitTo("marathon-new-prod-", user.id.toString(), mapOf("data" to mapOf("id" to 5)))
        assertTrue(AppHost.waitFor { App.prefs.newChallengeBadge == 1 })

        // An achievement is won: stored, and acknowledged to the server on the socket.
        AppHost.backend.emitTo("achievement-new-prod-", user.id.toString(), mapOf("data" to listOf(mapOf("id" to 9, "name" to "First run"))))
        assertTrue(AppHost.waitFor { App.prefs.userAchievement.any { it.id == 9 } })
        assertTrue(AppHost.waitFor { logSince().any { it.startsWith("achievements received:") && "\"id\":9" in it } })

        // The deletion is confirmed: the app signs out.
        AppHost.backend.emitTo("user-del-confirm-prod-", user.id.toString(), mapOf("data" to mapOf("code" to 1)))
        assertTrue(AppHost.waitFor { !App.prefs.isLogged })
    }

    @Test
    fun appRunAndButtonLogsReachTheServer() {
        val user = AppHost.signIn()
        val from = logSince().size
        val main = hub()
        // The app comes to the foreground: the app-run log names the user.
        assertTrue(AppHost.waitFor { logSince(from).any { it.startsWith("app run:") && "\"user_id\":${user.id}" in it } })
        // The user scrolls the Activity tab to its nutrition card and taps "create": the button log.
        main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list_root).scrollToPosition(5)
        assertTrue(AppHost.waitFor { tapId(main, R.id.create) })
        assertTrue(AppHost.waitFor { logSince(from).any { it.startsWith("button log:") && "\"type\":1" in it } })
    }

    @Test
    fun aConnectionErrorIsSentOnceWhenTheNetworkComesBack() {
        AppHost.signIn()
        val from = logSince().size
        val network = shadowOf(App.context.getSystemService(android.net.ConnectivityManager::class.java))
        fun sent() = logSince(from).count { it.startsWith("error log:") && App.context.getString(R.string.internet_needed) in it }
        App.errorLogCreator.internetConnection()
        repeat(2) { network.networkCallbacks.forEach { it.onAvailable(org.robolectric.shadows.ShadowNetwork.newInstance(1)) } }
        assertTrue(AppHost.waitFor { sent() == 1 })
        AppHost.waitFor(1000)
        assertEquals(1, sent())
        // A later connection error is kept and sent in turn.
        App.errorLogCreator.internetConnection()
        network.networkCallbacks.forEach { it.onAvailable(org.robolectric.shadows.ShadowNetwork.newInstance(1)) }
        assertTrue(AppHost.waitFor { sent() == 2 })
    }

    @Test
    fun refusedCallsAreLoggedToTheServer() {
        val from = logSince().size
        AppHost.signIn()
        // A call the server refuses is logged with its code: the meal plan of a user who has none.
        Fcm.push("type" to "nutrition", "title" to "Your plan")
        Fcm.tap("Your plan")
        assertTrue(AppHost.waitFor { logSince(from).any { it.startsWith("error log:") && "\"code\":404" in it } })
    }
}
