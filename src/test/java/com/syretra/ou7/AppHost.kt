package com.syretra.ou7

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import androidx.media.MediaBrowserServiceCompat
import com.syretra.ou7.player.media2.MusicService
import com.syretra.ou7.player.media_apple_mussic.MediaPlaybackService
import com.syretra.ou7.screen.permissions.PermissionsActivity
import com.syretra.ou7.screen.training.item.TrainingItemActivity
import android.os.Looper
import android.view.MotionEvent
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.content.SharedPreferences
import androidx.test.core.app.ApplicationProvider
import androidx.fragment.app.Fragment
import org.junit.Assert.assertTrue
import com.syretra.ou7.base.App
import com.syretra.ou7.base.PrefManager
import com.syretra.backend.Backend
import com.syretra.backend.State
import com.syretra.domain.models.Language
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import java.util.concurrent.TimeUnit
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Each test is a new process (the JVM's singletons outlive a test here): the last one's socket
 * closes, EventBus has none of its subscribers, and ProcessLifecycleOwner starts anew before
 * App.onCreate observes it. Robolectric runs this before it creates the app
 * (src/test/resources/META-INF/services).
 */
class NewProcess : org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        runCatching { App.socket.deinit() }
        org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        val owner = androidx.lifecycle.ProcessLifecycleOwner.get()
        for ((name, value) in listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true,
                "mStopSent" to true, "mRegistry" to androidx.lifecycle.LifecycleRegistry(owner)))
            owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
    }
}

/**
 * The host part: the app as Android runs it (App from the manifest, activities started by intent)
 * under Robolectric, against the backend stand-in that -Dou7.backend points the app at.
 */
object AppHost {
    /** Started before App.onCreate builds its network (call it from @BeforeClass). */
    val backend: Backend by lazy {
        File("target").mkdirs()
        Backend(File("target/backend.log").apply { writeText("") }).start()
            .also { System.setProperty("ou7.backend", it.url) }
    }

    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /**
     * A fresh install: App keeps its PrefManager across tests in one JVM, so its stored values
     * are cleared (call it from @Before).
     */
    fun freshInstall() {
        val prefs = PrefManager::class.java.getDeclaredField("preferences").apply { isAccessible = true }
        (prefs.get(App.prefs) as SharedPreferences).edit().clear().commit()
        // The manifest's androidx.startup provider doesn't run WorkManagerInitializer here: do what it does.
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        try { androidx.work.WorkManager.getInstance(context) } catch (e: IllegalStateException) {
            androidx.work.WorkManager.initialize(context, androidx.work.Configuration.Builder().build())
        }
        // The device has an ANDROID_ID, and Android runs the manifest's lifecycle provider (Robolectric runs none).
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5")
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer::class.java)
    }

    /**
     * A signed-in user past the first start, as the sign-in leaves the app (the launch then goes
     * to MainActivity). The user exists in the backend stand-in with this token.
     */
    fun signIn(name: String = "Aziz"): State.User {
        val user = backend.state.newUser(phone = "998901234567").apply { this.name = name; surname = "Karimov" }
        App.prefs.language = Language.EN
        App.prefs.isFirstStart = false
        App.prefs.addToken(backend.state.tokenFor(user))
        App.prefs.userID = user.id
        // As a sign-in reply leaves it: the user JSON GET user answers, read with the app's snake_case.
        App.prefs.user = backend.gson.fromJson(backend.gson.toJson(backend.state.userJson(user)), com.syretra.ou7.models.user.User::class.java)
        return user
    }

    /** Signed in to Google with Fit access granted and activity recognition allowed, as the permissions screen leaves it. */
    fun googleFit() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val scopes = listOf("activity", "body", "location").flatMap { listOf("\"https://www.googleapis.com/auth/fitness.$it.read\"", "\"https://www.googleapis.com/auth/fitness.$it.write\"") }
        val account = GoogleSignInAccount.zaa("""{"id":"1","email":"aziz@example.com","expirationTime":"9999999999","obfuscatedIdentifier":"a1","grantedScopes":$scopes}""")
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN)
        App.googleFitManager.setGoogleAccaunt()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACTIVITY_RECOGNITION)
    }

    /** What the phone recorded in the last minute through the app's Fit recording subscription. */
    fun fit(type: DataType, field: Field, value: Float) {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val source = DataSource.Builder().setAppPackageName(app).setDataType(type).setType(DataSource.TYPE_RAW).build()
        val now = System.currentTimeMillis()
        Fitness.getHistoryClient(app, GoogleSignInAccount.createDefault()).insertData(DataSet.builder(source)
            .add(DataPoint.builder(source).setField(field, value).setTimeInterval(now - 100, now, TimeUnit.MILLISECONDS).build()).build())
    }

    /** Android binds the player's media browsers (MainActivity, music) to the services the manifest declares. */
    fun bindMediaServices() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        for (cls in listOf(MusicService::class.java, MediaPlaybackService::class.java)) {
            val intent = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(ComponentName(app, cls))
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component,
                Robolectric.buildService(cls).create().get().onBind(intent))
        }
    }

    /** Starts the manifest's MAIN/LAUNCHER activity. */
    fun launch(): Activity {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        return start(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
    }

    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get().also { settle() }
    }

    /** [a], already running, given [intent] as a new one. */
    fun newIntent(a: Activity, intent: Intent) { controllers.first { it.get() === a }.newIntent(intent); settle() }

    /** [a] re-created as after a rotation: its fragments come back from the saved state. */
    fun <T : Activity> recreate(a: T): T = controllers.first { it.get() === a }.recreate().get().let { @Suppress("UNCHECKED_CAST") (it as T) }.also { settle() }

    /** Follows the activities that [from] started, as Android would, to the last one. */
    fun follow(from: Activity): Activity {
        var current = from
        while (true) {
            val next = nextStarted(current)
                ?: shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
                ?: return current
            current = start(next)
        }
    }

    /** Follows like [follow], stopping at the first activity of [cls] (screens it opens on top stay). */
    fun <T : Activity> followTo(from: Activity, cls: Class<T>): T {
        var current = from
        while (!cls.isInstance(current)) current = start(nextStarted(current) ?: break)
        return cls.cast(current)
    }

    /** The next screen [from] started, past the system's permission prompt (asked for granted permissions, it answers at once). */
    private fun nextStarted(from: Activity): Intent? =
        generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }

    /** Runs the main looper until [done] holds (network replies arrive on other threads). */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    fun settle() { waitFor(300) }

    /** A quick horizontal swipe across [v] on the screen of [a], from [from] to [to] of its width, at its middle height. */
    fun swipe(a: Activity, v: View, from: Float, to: Float) {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            val x = at[0] + v.width * (from + (to - from) * i / 2)
            a.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, x, at[1] + v.height / 2f, 0))
        }
        settle()
    }

    /** Runs the main looper until [done]; an interrupt of the main thread is cleared. */
    fun until(ms: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            Thread.interrupted()
            if (runCatching { waitFor(50, done) }.getOrDefault(false)) return true
        }
        return false
    }

    fun tapId(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); until(300) { false } }

    /** The next screen [from] started (the hub's permissions prompt is not the training area's). */
    fun next(from: Activity): Activity {
        val i = started(from)
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get().also { until(300) { false } }
    }

    fun started(from: Activity): Intent {
        until(300) { false }
        while (true) {
            val i = shadowOf(from).nextStartedActivity ?: shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
                ?: error("nothing started from $from")
            if (i.component?.className != PermissionsActivity::class.java.name) return i
        }
    }

    /** A training's screen [item] -> download -> start. */
    fun downloadedAndStarted(item: TrainingItemActivity): TrainingItemActivity {
        assertTrue(until { item.findViewById<View>(R.id.download).isShown })
        tapId(item, R.id.download)
        assertTrue(until { item.findViewById<View>(R.id.start).isShown })
        tapId(item, R.id.start)
        return item
    }

    /** The text a user sees on the screen of [activity], top to bottom. */
    fun visibleText(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** The user scrolls [list] to its row [position] (the last row if null) until that row is laid out. */
    fun rowShown(list: androidx.recyclerview.widget.RecyclerView, position: Int? = null): Boolean = waitFor {
        val at = position ?: (list.adapter!!.itemCount - 1)
        list.scrollToPosition(at); list.findViewHolderForAdapterPosition(at) != null
    }

    /** The first shown view under [root] whose text is [text]. */
    fun find(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** [fs] and every fragment nested in them. */
    fun fragments(fs: List<Fragment>): List<Fragment> = fs.flatMap { listOf(it) + fragments(it.childFragmentManager.fragments) }

    /** The screen of [cls] that [from] started (waiting for it; others it started are passed over). */
    fun <T : Activity> opened(from: Activity, cls: Class<T>): T {
        var found: Intent? = null
        assertTrue(cls.name, waitFor { generateSequence { shadowOf(from).nextStartedActivity }
            .firstOrNull { it.component?.className == cls.name }?.also { found = it } != null })
        return cls.cast(start(found!!))
    }
}
