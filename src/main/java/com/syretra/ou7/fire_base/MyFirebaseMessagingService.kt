/*
 * Handles Firebase Cloud Messaging callbacks: it saves each new token in App.prefs, registers the
 * device with the backend for a logged-in user, and turns each incoming data message into a
 * notification. The NetworkUserService is fetched in onCreate, so a registration attempted before
 * then skips the request through the null-safe chain. Each message's data map becomes a Push whose
 * type picks the target screen. The resulting intents are wrapped in one PendingIntent and passed
 * to NotificationBuilder, with or without a bitmap, and ShortcutBadger then applies a badge count
 * of 1.
 */
package com.syretra.ou7.fire_base

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.syretra.ou7.base.App
import com.syretra.ou7.models.RequestDeviceData
import com.syretra.ou7.models.push.Push
import com.syretra.ou7.network.service.NetworkUserService
import com.syretra.ou7.screen.challenge.challenge.item.ChallengeItemActivityV2
import com.syretra.ou7.screen.challenge.marathon.item.MarathonItemActivity
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.news.item.NewsItemActivity
import com.syretra.ou7.screen.nutrition.main.NutritionMainActivity
import com.syretra.ou7.utils.NotificationBuilder
import com.syretra.ou7.utils.getBitmapFormFile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.leolin.shortcutbadger.ShortcutBadger

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Null until onCreate assigns it; every use goes through ?., so while it is null no request is
     * made.
     */
    var service: NetworkUserService? = null

    override fun onCreate() {
        super.onCreate()
        service = App.networkComponent.networkUserService()
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is stored before the login check, so a logged-out user keeps the token locally
        // but no registration request is sent.
        App.prefs.fireBaseToken = token
        sendRegistrationToServer()

    }

    fun sendRegistrationToServer() {
        if (App.prefs.isLogged){
            val data = RequestDeviceData()
            // The request runs on a new thread. Both the success and error handlers are empty, so
            // nothing here reacts to the outcome or retries.
            service?.registerDevice(data)
                ?.subscribeOn(Schedulers.newThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ }, { })
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        buildNotification(Push(remoteMessage.data))
        Log.v("onMessageReceived", remoteMessage.data.toString())
    }

    private fun buildNotification(push: Push) {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Uses the top entry of the first ten running tasks; none while the app has no task.
        val task = manager.getRunningTasks(10).firstOrNull()
        val arrayOfIntents = ArrayList<Intent>()


        // The task's root activity is null when no running task was found. Null never equals
        // MainActivity's class name, so MainActivity is then placed first.
        val firstActivityInTask = task?.baseActivity

        // Put MainActivity under the target screen unless the task already starts with it
        if (firstActivityInTask?.className != MainActivity::class.java.name) {
            val intentMain = Intent(applicationContext, MainActivity::class.java)
            intentMain.putExtra(
                App.const.NAVIGATION_TYPE_PUSH,
                push.type
            )
            arrayOfIntents.add(intentMain)
        }

        // Example: type "news" with id "5" records news badge 5 and opens NewsItemActivity. An
        // unknown or null type falls through to a plain MainActivity intent.
        val intent: Intent = when (push.type) {
            "0" -> Intent(applicationContext, MainActivity::class.java).also {
                it.putExtra(App.const.TYPE, push.type)
            }
            "news" -> {
                push.id?.let {
                    // toInt throws if the id is not a decimal integer.
                    App.prefs.addNewNewsBadge(it.toInt())
                }
                Intent(applicationContext, NewsItemActivity::class.java).also {
                    it.putExtra(App.const.EXTRA_TYPE, App.const.NEWS)
                }
            }
            "marathon" -> Intent(
                applicationContext,
                ChallengeItemActivityV2::class.java
            ).also {
                it.putExtra(App.const.EXTRA_TYPE, App.const.MARATHON)
            }
            "nutrition" -> Intent(
                applicationContext,
                NutritionMainActivity::class.java
            ).also {
                it.putExtra(App.const.EXTRA_TYPE, App.const.NUTRITION)
            }
            "tournament" -> Intent(
                applicationContext,
                MarathonItemActivity::class.java
            ).also {
                it.putExtra(App.const.EXTRA_TYPE, App.const.MARATHON)
            }
            else -> Intent(applicationContext, MainActivity::class.java)
        }

        // Every target intent gets EXTRA_ID, including a null id.
        intent.putExtra(App.const.EXTRA_ID, push.id)

        // The target goes last, so getActivities shows it on top, with any MainActivity intent
        // behind it in the back stack.
        arrayOfIntents.add(intent)


        val title = push.title ?: ""
        val message = push.body ?: ""
        val image = push.image

        // FLAG_UPDATE_CURRENT with request code 0 updates the extras of a matching existing
        // PendingIntent rather than creating a separate one.
        val pendingIntent = PendingIntent.getActivities(
            applicationContext,
            0 /* Request code */,
            arrayOfIntents.toTypedArray(),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // With an image, the notification is built and badged only inside the getBitmapFormFile
        // callback, once it delivers a bitmap.
        if (image != null) {
            getBitmapFormFile(App.context, image) { imageBitmap ->
                val builder = NotificationBuilder()
                val notificationBarNotification =
                    builder.buildImageNotification(title, message, imageBitmap, pendingIntent)

                // установка значека, вот здеся
                ShortcutBadger.applyNotification(App.context, notificationBarNotification, 1)
            }
        } else {
            val builder = NotificationBuilder()
            val noImageNotificationBarNotification =
                builder.buildNotification(title, message, pendingIntent)
            // установка значека, вот здеся
            ShortcutBadger.applyNotification(
                App.context,
                noImageNotificationBarNotification,
                1
            )
        }
    }
}
