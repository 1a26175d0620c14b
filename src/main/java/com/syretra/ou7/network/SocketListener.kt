/*
 * Opens one Socket.IO connection over websocket only and subscribes to server events whose names
 * are a fixed prefix plus createSocetIdFrom of the stored user ID, or of the device ANDROID_ID for
 * news. Each handler reads the first callback argument, parses it with Gson or JSONObject and
 * posts the payload to the EventBus, sometimes updating badges in prefs or playing a sound first.
 * Achievement events are also stored in prefs, may raise a notification, trigger file loading and
 * are acknowledged back over the same socket. Start methods check hasListeners so that repeated
 * calls do not stack handlers. Stop methods rebuild event names from the current prefs values, so
 * they must run before the stored user ID changes.
 */
package com.syretra.ou7.network

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.provider.Settings
import android.util.Log
import com.google.gson.Gson
import com.syretra.domain.models.Language
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.AchievementEvent
import com.syretra.ou7.models.ChallengeEvent
import com.syretra.ou7.models.DeleteUserEvent
import com.syretra.ou7.models.NewChallengeEvent
import com.syretra.ou7.models.NewsEvent
import com.syretra.ou7.models.NutritionEvent
import com.syretra.ou7.models.UserLogOutEvent
import com.syretra.ou7.models.nutrition.MealInData
import com.syretra.ou7.models.push.UserChallengePushBaseResponse
import com.syretra.ou7.models.push.UserNewsPushBaseResponse
import com.syretra.ou7.models.user.UserAchievementEmit
import com.syretra.ou7.models.user.UserAchievementSocketResponse
import com.syretra.ou7.models.user.UserAchievementState
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.profile.achievement.item.UserAchievementRepository
import com.syretra.ou7.screen.profile.main.ProfileRepository
import com.syretra.ou7.utils.NotificationBuilder
import com.syretra.ou7.utils.createSocetIdFrom
import com.syretra.ou7.network.dagger.backendUrl
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.net.URISyntaxException
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class SocketListener {
    /**
     * Both repositories are taken from the app's network component when the object is built, not
     * on each use.
     */
    private var repository: ProfileRepository = App.networkComponent.profileRepository()
    private var repositoryAchievement: UserAchievementRepository = App.networkComponent.userAchievementRepository()

    /**
     * The first socket argument is turned into a string and parsed as
     * UserChallengePushBaseResponse. A ChallengeEvent is posted only when its data is non-null. No
     * badge or sound is involved, and the log line runs either way.
     */
    private var onChallengeMessage =
        Emitter.Listener { os: Array<Any> ->
            val gson = Gson()
            val challenge = gson.fromJson(
                os.firstOrNull().toString(),
                UserChallengePushBaseResponse::class.java
            ).data
            if (challenge != null) EventBus.getDefault().post(ChallengeEvent(challenge))
            Log.v("SOCKET_LISTENER", "onChallengeMessage - " + os.firstOrNull())
        }

    /**
     * Follows the same pattern as the challenge handler, but parses MealInData and posts a
     * NutritionEvent.
     */
    private var onNutritionMessage =
        Emitter.Listener { os: Array<Any> ->
            val gson = Gson()
            val nutrition = gson.fromJson(
                os.firstOrNull().toString(),
                MealInData::class.java
            ).data
            if (nutrition != null) EventBus.getDefault().post(NutritionEvent(nutrition))
            Log.v("SOCKET_LISTENER", "onNutritionMessage - " + os.firstOrNull())
        }

    /**
     * When data is present, the news badge is stored under news.id before the event is posted, and
     * the sound plays last.
     */
    private var onNewsMessage =
        Emitter.Listener { os: Array<Any> ->
            val gson = Gson()
            val news = gson.fromJson(
                os.firstOrNull().toString(),
                UserNewsPushBaseResponse::class.java
            ).data
            if (news != null) {
                App.prefs.addNewNewsBadge(news.id)
                EventBus.getDefault().post(NewsEvent(news))
                playSound()
            }
            Log.v("SOCKET_LISTENER", "onNewsMessage - " + os.firstOrNull())
        }

    /**
     * The badge is added before parsing, so it is counted even when the payload carries no data.
     * The event post and the sound are skipped in that case.
     */
    private var onNewChallengeMessage =
        Emitter.Listener { os: Array<Any> ->
            App.prefs.addNewChallengeBadge()
            val gson = Gson()
            val newChallenge = gson.fromJson(
                os.firstOrNull().toString(),
                UserChallengePushBaseResponse::class.java
            ).data
            if (newChallenge != null) {
                EventBus.getDefault().post(NewChallengeEvent(newChallenge))
                playSound()
            }
            Log.v("SOCKET_LISTENER", "onNewChallengeMessage - " + os.firstOrNull())
        }


    /**
     * Uses org.json instead of Gson and expects a payload shaped like {"data":{"code":5}}, which
     * posts DeleteUserEvent(5). getJSONObject and getInt throw JSONException when either key is
     * missing.
     */
    private var onDeleteCodeMessage =
        Emitter.Listener { os: Array<Any> ->
            val string = os.firstOrNull().toString()
            val jsonObject = JSONObject(string)
            val data = jsonObject.getJSONObject("data")
            val deleteData = data.getInt("code")
            EventBus.getDefault().post(DeleteUserEvent(deleteData))
            Log.v("SOCKET_LISTENER", "onDeleteCodeMessage - " + os.firstOrNull())
        }

    /**
     * The payload is ignored: any message on this channel logs the user out.
     */
    private var onDeleteProfileMessage =
        Emitter.Listener { os: Array<Any> ->
            userLogOut()
            Log.v("SOCKET_LISTENER", "onDeleteProfileMessage")
        }

    /**
     * Steps run in a fixed order: persist, optional notification, file loading, acknowledgement to
     * the server, and only then the UI event. A null first argument or null data skips all of
     * them.
     */
    private var onAchievementMessage = Emitter.Listener { os: Array<Any> ->
        val string = os.firstOrNull()?.toString()
        Log.v("ACHIEVEMENT_ITEM", os.firstOrNull().toString())
        if (string != null) {
            val gson = Gson()
            val achievement = gson.fromJson(string, UserAchievementSocketResponse::class.java)?.data
            if (achievement != null) {
                saveNewUserAchievement(achievement)
                createNotificationIfNeeded(achievement)
                loadAchievementFile(achievement)
                sendAchievementSuccess(achievement)
                EventBus.getDefault().post(AchievementEvent(achievement))
            }
        }
    }

    /**
     * Stays null when the URI cannot be built. Every later use goes through ?. and becomes a
     * no-op.
     */
    private var mSocket: Socket? = null

    // Declared after the listeners so they are already set when startListener() runs
    init {
        try {
            val options = IO.Options()
            // Restricts the client to the websocket transport, so there is no polling fallback.
            options.transports = arrayOf("websocket")
            options.path = "/socket.io/"
            mSocket = IO.socket(backendUrl("https://socket.example"), options)
            // connect() is asynchronous. Handlers registered afterwards by startListener still
            // receive events once the connection opens.
            mSocket?.connect()
        } catch (e: URISyntaxException) {
            Log.v("SOCKET_LISTENER", e.localizedMessage ?: e.toString())

        }
        // startListener registers handlers only when a user is logged in; the client keeps them
        // across (re)connects.
        startListener()
    }

    /**
     * Plays the device's default notification sound. Any exception, including a null ringtone, is
     * caught and printed, so a missing sound never aborts the calling handler.
     */
    private fun playSound() {
        try {
            val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val ringtone = RingtoneManager.getRingtone(App.context, alarmSound)
            ringtone.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The success and failure callbacks do the same thing, so local user data is cleared and
     * UserLogOutEvent is posted whatever the server replies.
     */
    private fun userLogOut() {
        repository.userLogOut(
            {
                App.prefs.clearUser()
                EventBus.getDefault().post(UserLogOutEvent())
            }, {
                App.prefs.clearUser()
                EventBus.getDefault().post(UserLogOutEvent())
            }
        )
    }

    /**
     * Appends to the stored list without removing duplicates. For example, 3 stored items plus an
     * event carrying 2 leaves 5, and resending the same achievement stores it twice.
     */
    private fun saveNewUserAchievement(achievement: List<UserProfileAchievement>) {
        val list = mutableListOf<UserProfileAchievement>()
        list.addAll(App.prefs.userAchievement)
        list.addAll(achievement)
        App.prefs.userAchievement = list
    }

    /**
     * Notifies only when the app is in the background and the user is not in training. The
     * language EMPTY and a null language both fall back to the Russian strings.
     */
    private fun createNotificationIfNeeded(achievement: List<UserProfileAchievement>) {
        if (!App.prefs.userInTraining && App.prefs.inBackground) {
            val title = when (App.prefs.language) {
                Language.EN -> App.context.getString(R.string.congratulations_in_push_eng)
                Language.RU -> App.context.getString(R.string.congratulations_in_push_ru)
                Language.UZ -> App.context.getString(R.string.congratulations_in_push_uz)
                Language.EMPTY -> App.context.getString(R.string.congratulations_in_push_ru)
                null -> App.context.getString(R.string.congratulations_in_push_ru)
            }
            val body = createBodyFrom(achievement)
            buildNotification(App.context, title, body)
        }
    }

    /**
     * A list with exactly one item gives "<single title> <name> <description>" joined by spaces.
     * Any other size, including zero, returns only the plural string.
     */
    private fun createBodyFrom(achievement: List<UserProfileAchievement>): String {
        return if (achievement.size == 1) {
            val title = when (App.prefs.language) {
                Language.EN -> App.context.getString(R.string.new_achievement_eng)
                Language.RU -> App.context.getString(R.string.new_achievement_ru)
                Language.UZ -> App.context.getString(R.string.new_achievement_uz)
                Language.EMPTY -> App.context.getString(R.string.new_achievement_ru)
                null -> App.context.getString(R.string.new_achievement_ru)
            }
            val body = achievement.first().name + " " + achievement.first().description
            title + " " + body
        } else {
            when (App.prefs.language) {
                Language.EN -> App.context.getString(R.string.new_achievements_eng)
                Language.RU -> App.context.getString(R.string.new_achievements_ru)
                Language.UZ -> App.context.getString(R.string.new_achievements_uz)
                Language.EMPTY -> App.context.getString(R.string.new_achievements_ru)
                null -> App.context.getString(R.string.new_achievements_ru)
            }
        }
    }

    /**
     * Sends an acknowledgement that marks every received id as true. An absent token is sent as an
     * empty string. The payload is emitted as a Gson JSON string, and only while the socket is
     * connected; otherwise it is dropped with no retry.
     */
    private fun sendAchievementSuccess(achievement: List<UserProfileAchievement>) {
        val token = App.prefs.token ?: ""
        val list = achievement.map { UserAchievementState(it.id, true) }
        val acSuccess = UserAchievementEmit(token, list)
        val json = Gson().toJson(acSuccess)
        mSocket?.let {
            if (it.connected()) {
                it.emit("user_curve_success", json)
            }
        }
    }

    /**
     * Passes the whole received list to the achievement repository's loadAllFiles, with both
     * trailing arguments set to null.
     */
    private fun loadAchievementFile(achievement: List<UserProfileAchievement>) {
        repositoryAchievement.loadAllFiles(achievement, null, null)
    }


    /**
     * Uses request code 0 with FLAG_UPDATE_CURRENT, so each new notification reuses and updates
     * the same PendingIntent that opens MainActivity.
     */
    private fun buildNotification(context: Context, title: String, body: String) {
        val intent = PendingIntent.getActivities(
            context, 0, arrayOf(Intent(context, MainActivity::class.java)),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationBuilder()
        builder.buildNotification(title, body, intent)
    }

    /**
     * Can be called again after login. It does nothing when the socket failed to build.
     */
    fun startListener() {
        mSocket?.let {
            // Logged-out users get no per-user subscriptions.
            if (App.prefs.isLogged) {
                startChallengeListener()
                startNewChallengeListener()
                startNewsListener()
                startAchievementListener()
                startNutritionListener()
                // App.onCreate registers it for the user at start only: follow the signed-in user.
                startDeleteProfileListener()
            }
        }
    }

    /**
     * The event name is "marathon-prod-" plus createSocetIdFrom of the userID string. When mSocket
     * is null, null == false is false, so nothing is registered. The second log reports whether a
     * handler is now attached.
     */
    private fun startChallengeListener() {
        val socketChallenge = "marathon-prod-" + createSocetIdFrom(App.prefs.userID.toString())
        if (mSocket?.hasListeners(socketChallenge) == false) {
            mSocket?.on(socketChallenge, onChallengeMessage)
            Log.v("SOCKET_LISTENER", "socketChallenge created")
        }
        Log.v(
            "SOCKET_LISTENER",
            "socketChallenge(" + mSocket?.hasListeners(socketChallenge) + ") - " + socketChallenge + " "
        )
    }

    private fun stopChallengeListeners() {
        // Passing the listener removes only this handler and leaves any others on the same event.
        mSocket?.off("marathon-prod-" + createSocetIdFrom(App.prefs.userID.toString()), onChallengeMessage)
    }

    /**
     * Builds its event name from the "marathon-new-prod-" prefix and guards against duplicates the
     * same way as the challenge subscription.
     */
    private fun startNewChallengeListener() {
        val socketNewChallenge =
            "marathon-new-prod-" + createSocetIdFrom(App.prefs.userID.toString())
        if (mSocket?.hasListeners(socketNewChallenge) == false) {
            mSocket?.on(socketNewChallenge, onNewChallengeMessage)
            Log.v("SOCKET_LISTENER", "socketNewChallenge created")
        }
        Log.v(
            "SOCKET_LISTENER",
            "socketNewChallenge(" + mSocket?.hasListeners(socketNewChallenge) + ") - " + socketNewChallenge + " "
        )
    }

    private fun stopNewChallengeListeners() {
        mSocket?.off("marathon-new-prod-" + createSocetIdFrom(App.prefs.userID.toString()), onNewChallengeMessage)
    }

    /**
     * Keyed by ANDROID_ID instead of the user ID, so the news channel stays the same when the
     * account on the device changes.
     */
    private fun startNewsListener() {
        val socketNewNews = "news-alert-prod-" + createSocetIdFrom(
            Settings.Secure.getString(
                App.context.contentResolver, Settings.Secure.ANDROID_ID
            )
        )
        if (mSocket?.hasListeners(socketNewNews) == false) {
            mSocket?.on(socketNewNews, onNewsMessage)
            Log.v("SOCKET_LISTENER", "socketNews created")
        }
        Log.v(
            "SOCKET_LISTENER",
            "socketNews(" + mSocket?.hasListeners(socketNewNews) + ") - " + socketNewNews + " "
        )
    }

    private fun stopNewsListeners() {
        mSocket?.off(
            "news-alert-prod-" + createSocetIdFrom(
                Settings.Secure.getString(
                    App.context.contentResolver, Settings.Secure.ANDROID_ID
                )
            ), onNewsMessage
        )
    }

    /**
     * The only start method that skips registration when userID is -1. It calls hasListeners
     * directly inside let instead of comparing with false.
     */
    private fun startAchievementListener() {
        val achievementListen = "achievement-new-prod-" + createSocetIdFrom(App.prefs.userID.toString())
        if (App.prefs.userID != -1) {
            mSocket?.let {
                if (!it.hasListeners(achievementListen)) {
                    it.on(achievementListen, onAchievementMessage)
                }
            }
        }
    }

    private fun stopAchievementListeners() {
        val achievementListen = "achievement-new-prod-" + createSocetIdFrom(App.prefs.userID.toString())
        // off without a listener argument removes every handler for this event name, not only
        // onAchievementMessage.
        mSocket?.off(achievementListen)
    }

    private fun startNutritionListener() {
        val nutritionListen =
            "nutrition-next-food-prod-" + createSocetIdFrom(App.prefs.userID.toString())
        // Uses the same duplicate guard as the challenge subscription, with the
        // "nutrition-next-food-prod-" prefix.
        if (mSocket?.hasListeners(nutritionListen) == false) {
            mSocket?.on(nutritionListen, onNutritionMessage)
            Log.v("SOCKET_LISTENER", "socketNutrition created")
        }
        Log.v(
            "SOCKET_LISTENER",
            "socketNutrition(" + mSocket?.hasListeners(nutritionListen) + ") - " + nutritionListen + " "
        )
    }

    private fun stopNutritionListeners() {
        mSocket?.off("nutrition-next-food-prod-" + createSocetIdFrom(App.prefs.userID.toString()), onNutritionMessage)
    }

    /**
     * Stops the five subscriptions that start with startListener. The delete-profile and
     * delete-code handlers have their own stop methods and are not removed here.
     */
    fun stopListeners() {
        stopChallengeListeners()
        stopNewChallengeListeners()
        stopNewsListeners()
        stopAchievementListeners()
        stopNutritionListeners()
    }

    /**
     * Public so it can be re-registered for a newly signed-in user. Like the others, it is guarded
     * by hasListeners.
     */
    fun startDeleteProfileListener() {
        val deleteProfile = "user-del-confirm-prod-" + createSocetIdFrom(App.prefs.userID.toString())
        if (mSocket?.hasListeners(deleteProfile) == false) mSocket?.on(deleteProfile, onDeleteProfileMessage)
    }

    fun stopDeleteProfileListeners() {
        mSocket?.off(
            "user-del-confirm-prod-"
                    + createSocetIdFrom(App.prefs.userID.toString()), onDeleteProfileMessage
        )
    }

    /**
     * Registers without a hasListeners check and is not called from startListener. Callers pair it
     * with stopDeleteCodeListeners themselves.
     */
    fun startDeleteCodeListener() {
        mSocket?.on(
            "user-delete-prod-" + createSocetIdFrom(App.prefs.userID.toString()), onDeleteCodeMessage
        )
    }

    fun stopDeleteCodeListeners() {
        // The name must be built from the same userID that was used at registration, or the off
        // call targets a different event.
        val user_delete = "user-delete-prod-" + createSocetIdFrom(App.prefs.userID.toString())
        mSocket?.off(user_delete, onDeleteCodeMessage)
    }



    /**
     * Disconnects but keeps mSocket and its registered handlers. Nothing in this class calls
     * connect again.
     */
    fun deinit() {
        mSocket?.disconnect()
    }

}
