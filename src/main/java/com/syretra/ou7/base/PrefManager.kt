/*
 * Keeps the app's persisted settings and session data in one private SharedPreferences file, with
 * one Kotlin property per key. Simple values map straight to preference types, while lists, the
 * user and the calorie record are stored as Gson JSON strings and parsed again on every read, so
 * each getter returns a fresh object. The helper methods read a property, change it and write it
 * back through the property setters. Login state depends on two keys together, so addToken,
 * saveUser and clearUser write token, isLogged and userID in a fixed order.
 */
package com.syretra.ou7.base

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.syretra.domain.models.Language
import com.syretra.ou7.models.OpenPasswordCode
import com.syretra.ou7.models.UserActivityApiEnum
import com.syretra.ou7.models.google.LocalKcall
import com.syretra.ou7.models.music.TrainingSoundSettings
import com.syretra.ou7.models.training.UserLocation
import com.syretra.ou7.models.training.UserLocationsList
import com.syretra.ou7.models.user.User
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.models.user.UserProfileAchievementList

class PrefManager(context: Context) {

    /**
     * Every setter goes through this single shared editor and calls apply(), which updates the
     * in-memory values at once and writes them to disk in the background, so a later getter sees
     * the new value straight away.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    private val editor: SharedPreferences.Editor = preferences.edit()

    /**
     * Each widget gets its own key by appending its id, so widget 42 uses "min_widget_type42".
     */
    fun saveMinWidgetType(widgetId: Int, minWidgetType: String) {
        editor.putString("min_widget_type" + widgetId, minWidgetType).apply()
    }

    /**
     * Returns null for a widget that has no saved type.
     */
    fun getMinWidgetType(widgetId: Int) = preferences.getString("min_widget_type" + widgetId, null)

    fun removeMinWidgetType(widgetId: Int) {
        editor.remove("min_widget_type" + widgetId).apply()
    }

    fun saveWidgetTrainingType(widgetId: Int, trainingType: Int) {
        editor.putInt("training_widget_type" + widgetId, trainingType).apply()
    }

    /**
     * Falls back to type 1 when the widget has none stored.
     */
    fun getWidgetTrainingType(widgetId: Int) = preferences.getInt("training_widget_type" + widgetId, 1)

    fun removeWidgetTrainingType(widgetId: Int) {
        editor.remove("training_widget_type" + widgetId).apply()
    }

    /**
     * The custom-training list is only appended to when it already parses to a list; if it reads
     * back null, the setter stores an empty list instead. The undeletable list is created when it
     * is missing, so the new location always lands there.
     */
    fun addUserLocation(location: UserLocation) {
        userLocationsInCustomTraining = userLocationsInCustomTraining?.toMutableList()?.also {
            it.add(location)
        }
        userUnDeletableLocations = (userUnDeletableLocations?.toMutableList() ?: mutableListOf()).also {
            it.add(location)
        }
    }

    /**
     * The token is written before the flag because the isLogged getter also requires a non-null
     * token.
     */
    fun addToken(token: String) {
        this.token = token
        isLogged = true
    }

    /**
     * userID is written after the socket listeners are stopped and before they are started again,
     * so anything startListener reads from userID already sees the new id. startListener is called
     * a second time after the token and user have been stored.
     */
    fun saveUser(user: User) {
        isLogged = true
        val newId = user.id
        App.socket.stopListeners()
        userID = newId
        App.socket.startListener()
        user.token?.body?.let { this@PrefManager.token = it }
        this.user = user
        App.socket.startListener()
    }

    /**
     * Resets only the session fields. Location lists, training start time, phone, email and the
     * login string keep their values.
     */
    fun clearUser() {
        lastStep = 0
        isLogged = false
        token = null
        userID = 0
        user = null
        localKcallValue = null
    }

    fun clearCustomTrainingData() {
        userLocationsInCustomTraining = listOf()
        userUnDeletableLocations = listOf()
        trainingStartTime = -1L
    }

    /**
     * Keeps the linked accounts from the currently stored user, because the incoming user object
     * replaces it as a whole.
     */
    fun phoneChanged(userNew: User) {
        userNew.token?.body?.let { this@PrefManager.token = it }
        userNew.linkedAccounts = user?.linkedAccounts
        user = userNew
    }

    /**
     * Setting null makes putString remove the key, and the getter then passes "EMPTY" to valueOf.
     */
    var language: Language?
        get() = Language.valueOf(preferences.getString("app_language", "EMPTY") ?: "EMPTY")
        set(lang) = editor.putString("app_language", lang?.name).apply()

    /**
     * -1 means no start time has been recorded, and clearCustomTrainingData resets it to this
     * value.
     */
    var trainingStartTime: Long
        get() = preferences.getLong("training_start_time", -1L)
        set(s) = editor.putLong("training_start_time", s).apply()

    /**
     * A missing key gives "", which Gson parses to null, so the getter can return null. The setter
     * stores null as an empty list, so after any write the getter returns a list rather than null.
     */
    var userLocationsInCustomTraining: List<UserLocation>?
        get() = Gson().fromJson(
            preferences.getString("user_location", ""),
            UserLocationsList::class.java
        )?.userLocations
        set(locations) = editor.putString(
            "user_location",
            Gson().toJson(UserLocationsList(userLocations = locations ?: listOf()))
        ).apply()

    var userUnDeletableLocations: List<UserLocation>?
        get() = Gson().fromJson(
            preferences.getString("user_undeletable_location", ""),
            UserLocationsList::class.java
        )?.userLocations
        set(locations) = editor.putString(
            "user_undeletable_location",
            Gson().toJson(UserLocationsList(userLocations = locations ?: listOf()))
        ).apply()

    /**
     * Returns null when no user has been stored, and writing null stores the JSON text "null".
     */
    var user: User?
        get() = Gson().fromJson(
            preferences.getString("user", ""),
            User::class.java
        )
        set(user) = editor.putString(
            "user",
            Gson().toJson(user)
        ).apply()

    var nutritionStoriesViewed: Boolean
        get() = preferences.getBoolean("nutrition_stories_viewed", false)
        set(s) = editor.putBoolean("nutrition_stories_viewed", s).apply()

    var userInTraining: Boolean
        get() = preferences.getBoolean("user_in_training", false)
        set(s) = editor.putBoolean("user_in_training", s).apply()

    /**
     * Unlike the other JSON properties, this getter checks for an empty string itself and returns
     * an empty list instead of null.
     */
    var userAchievement: List<UserProfileAchievement>
        get() = preferences.getString(
            "user_achievement",
            ""
        ).takeIf { !it.isNullOrEmpty() }?.let { json ->
            Gson().fromJson(json, UserProfileAchievementList::class.java)?.list
        } ?: listOf()
        set(list) = editor.putString(
            "user_achievement",
            Gson().toJson(UserProfileAchievementList(list))
        ).apply()

    var localKcallValue: LocalKcall?
        get() = Gson().fromJson(
            preferences.getString("local_kcall_value", ""),
            LocalKcall::class.java
        )
        /**
         * Only refreshLocalKcall, saveLocalKcall and clearUser change this value.
         */
        private set(kcall) = editor.putString(
            "local_kcall_value",
            Gson().toJson(kcall)
        ).apply()

    fun refreshLocalKcall() {
        localKcallValue = null
    }

    /**
     * Keeps one calorie value per day and returns it, or null when day is older than the stored
     * day. Trace with stored (day 4, 600): value 700 raises it to 700; value 350 keeps 600 because
     * the drop is under 300; value 250 replaces it, because 600 - 300 >= 250. A later day first
     * resets the value to 0, so (day 5, 120) stores 120. The object is changed in place and then
     * written back.
     */
    fun saveLocalKcall(day: Int, value: Int): Int? {
        val localKcall = (localKcallValue ?: LocalKcall(0, 0))
        if (day > localKcall.day) {
            localKcall.value = 0
        }
        if (day >= localKcall.day) {
            localKcall.day = day
            if (value >= localKcall.value) {
                localKcall.value = value
            }
            // a drop of 300 or more replaces the stored maximum
            if (localKcall.value - 300 >= value) {
                localKcall.value = value
            }
            localKcallValue = localKcall
        }
        // After an accepted update localKcall.day equals day, so the value is read back from
        // storage; a day before the stored day skips storing and returns null.
        return if (day >= localKcall.day) localKcallValue?.value else null
    }

    /**
     * Stored strings in the lowercase form "fullSound", "baseSound" and "withoutSound" are mapped
     * to the enum constant names. Any other string goes to valueOf unchanged, and a missing key
     * gives FULL_SOUND.
     */
    var trainingSoundSettings: TrainingSoundSettings?
        get() = when (val name = preferences.getString(
            "training_sound_settings", TrainingSoundSettings.FULL_SOUND.name
        ) ?: TrainingSoundSettings.FULL_SOUND.name
        ) {
            "fullSound" -> TrainingSoundSettings.FULL_SOUND.name
            "baseSound" -> TrainingSoundSettings.BASE_SOUND.name
            "withoutSound" -> TrainingSoundSettings.WITHOUT_SOUND.name
            else -> name
        }.let { TrainingSoundSettings.valueOf(it) }
        set(soundSettings) = editor.putString(
            "training_sound_settings",
            soundSettings?.name ?: "",
        ).apply()

    var activityApi: UserActivityApiEnum?
        get() = UserActivityApiEnum.valueOf(
            preferences.getString(
                "activity_api",
                "EMPTY"
            ) ?: "EMPTY"
        )
        set(activityApi) = editor.putString(
            "activity_api",
            activityApi?.name ?: "",
        ).apply()

    var timerTime: Int
        get() = preferences.getInt("timer_time", 0)
        set(s) = editor.putInt("timer_time", s).apply()

    /**
     * Returns an empty string, not null, when no code has been set.
     */
    var passwordCode: String?
        get() = preferences.getString("password_code", "")
        set(s) = editor.putString("password_code", s).apply()

    /**
     * Writing null removes the key, so the getter falls back to SWITCHED_OFF.
     */
    var openPasswordCode: OpenPasswordCode?
        get() = preferences.getString("password_code_open_type", OpenPasswordCode.SWITCHED_OFF.name)?.let { value ->
            OpenPasswordCode.valueOf(value)
        }
        set(s) = editor.putString("password_code_open_type", s?.name).apply()

    var appleMusicAuthToken: String?
        get() = preferences.getString("apple_music_auth_token", null)
        set(s) = editor.putString("apple_music_auth_token", s).apply()

    var appleMusicToken: String?
        get() = preferences.getString("apple_music_token", null)
        set(s) = editor.putString("apple_music_token", s).apply()

    /**
     * True only when a token is stored and the flag is set, so clearing the token alone also logs
     * the user out.
     */
    var isLogged: Boolean
        get() = token != null && preferences.getBoolean("is_logined", false)
        set(s) = editor.putBoolean("is_logined", s).apply()

    var isFirstStart: Boolean
        get() = preferences.getBoolean("is_first_start", true)
        set(s) = editor.putBoolean("is_first_start", s).apply()

    var inBackground: Boolean
        get() = preferences.getBoolean("in_background", true)
        set(s) = editor.putBoolean("in_background", s).apply()

    var token: String?
        get() = preferences.getString("user_token", null)
        set(s) = editor.putString("user_token", s).apply()

    var fireBaseToken: String?
        get() = preferences.getString("firebase_token", null)
        set(s) = editor.putString("firebase_token", s).apply()

    /**
     * Each write also updates userLoginForBasicToken before the phone itself is stored.
     */
    var userPhone: String?
        get() = preferences.getString("user_phone", null)
        set(s) {
            userLoginForBasicToken = s
            editor.putString("user_phone", s).apply()
        }

    var userEmail: String?
        get() = preferences.getString("user_email", null)
        set(s) {
            userLoginForBasicToken = s
            editor.putString("user_email", s).apply()
        }

    /**
     * Holds whichever phone or email was written last.
     */
    var userLoginForBasicToken: String?
        get() = preferences.getString("user_login_for_basic_token", null)
        set(s) = editor.putString("user_login_for_basic_token", s).apply()


    /**
     * 0 means no user, and clearUser resets it to this value.
     */
    var userID: Int
        get() = preferences.getInt("user_id", 0)
        set(s) = editor.putInt("user_id", s).apply()

    var lastUpdate: Long
        get() = preferences.getLong("last_update", 0L)
        set(s) = editor.putLong("last_update", s).apply()

    var userBPMPerMinute: Float
        get() = preferences.getFloat("user_bpm_per_minute", 1f)
        set(s) = editor.putFloat("user_bpm_per_minute", s).apply()

    var lastStep: Int
        get() = preferences.getInt("last_step", 0)
        set(s) = editor.putInt("last_step", s).apply()

    //10000 by default
    var userStepNorm: Int
        get() = preferences.getInt("user_step_norm", 10000)
        set(s) = editor.putInt("user_step_norm", s).apply()

    var programTrainingPushIndex: Int
        get() = preferences.getInt("program_training_push", 0)
        set(s) = editor.putInt("program_training_push", s).apply()

    /**
     * SharedPreferences has no double type, so the value is stored as its toString() text and
     * parsed back, with 0.0 when absent.
     */
    var latitude: Double?
        get() = preferences.getString("latitude", "0.0")?.toDouble()
        set(s) = editor.putString("latitude", s.toString()).apply()

    var longitude: Double?
        get() = preferences.getString("longitude", "0.0")?.toDouble()
        set(s) = editor.putString("longitude", s.toString()).apply()

    /**
     * -1 means no day has been recorded yet.
     */
    var lastEntranceDay: Int
        get() = preferences.getInt("last_day", -1)
        set(s) = editor.putInt("last_day", s).apply()

    /**
     * Stored as a JSON array, and a missing key gives an empty array.
     */
    var newNewsBadge: IntArray
        get() = Gson().fromJson(
            preferences.getString("new_news_badge", ""),
            IntArray::class.java
        ) ?: intArrayOf()
        set(s) = editor.putString("new_news_badge", Gson().toJson(s)).apply()

    /**
     * Adds the id only if it is not already there, at the end: [3, 7] plus 7 stays the same, and
     * plus 9 becomes [3, 7, 9].
     */
    fun addNewNewsBadge(id: Int) {
        val newsBadge = newNewsBadge
        val containsString = newsBadge.any { it == id }
        if (!containsString) {
            val list = mutableListOf<Int>()
            list.addAll(newsBadge.toList())
            list.add(id)
            newNewsBadge = list.toIntArray()
        }
    }

    fun clearNewNewsBadge() {
        newNewsBadge = intArrayOf()
    }

    var newChallengeBadge: Int
        get() = preferences.getInt("new_challenge_badge", 0)
        set(s) = editor.putInt("new_challenge_badge", s).apply()

    /**
     * This is a read followed by a write, so two calls that run at the same time can lose one
     * increment.
     */
    fun addNewChallengeBadge() {
        newChallengeBadge = newChallengeBadge + 1
    }

    fun clearNewChallengeBadge() {
        newChallengeBadge = 0
    }

    companion object {
        private const val PREF_NAME = "ou7.prefs.name"
    }
}
