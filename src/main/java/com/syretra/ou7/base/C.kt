/*
 * Collects the app's shared constants in one singleton: string keys for bundles, intent extras and
 * other lookups, integer request and type codes, socket channel prefixes, web paths, and one
 * mutable background flag. A sender and a receiver of the same extra are linked only through its
 * string value, so both must use the same constant here. Every member except inBackground is a
 * const val, which the compiler inlines at each use site. A changed value therefore takes effect
 * only in code compiled against it.
 */
package com.syretra.ou7.base

object C {
    const val PHONE = 1
    const val WATCH = 2

    const val BUNDLE_COUNTRY_CODE = "bundle_country_code"
    const val BUNDLE_MESSAGE = "bundle_message"
    const val BUNDLE_NAME = "bundle_name"
    const val BUNDLE_TITLE = "bundle_title"
    const val BUNDLE_SURNAME = "bundle_surname"
    const val BUNDLE_URL = "bundle_url"
    const val BUNDLE_IMAGE = "bundle_imagee"
    const val BUNDLE_EMAIL = "bundle_email"
    const val BUNDLE_CODE = "bundle_code"
    const val BUNDLE_ID = "bundle_id"
    const val BUNDLE_PHONE = "bundle_phone"
    const val BUNDLE_PERMISSION = "bundle_permission"

    /**
     * Keys match case-sensitively, and EXTRA_NEWS is the only upper-case value among the extras,
     * so a reader must use this constant rather than a lower-case spelling.
     */
    const val EXTRA_POSITION = "extra_position"
    const val EXTRA_LATITUDE = "extra_latitude"
    const val EXTRA_LONGITUDE = "extra_longitude"
    const val EXTRA_TRAINING = "extra_training"
    const val EXTRA_TRAINING_TIME= "extra_training_time"
    const val EXTRA_TYPE = "extra_type"
    const val EXTRA_IMAGE = "extra_image"
    const val EXTRA_NAME = "extra_name"
    const val EXTRA_BACK = "extra_back"
    const val EXTRA_AUTHOR = "extra_author"
    const val EXTRA_CHALENGE = "extra_chalenge"
    const val EXTRA_NEWS = "EXTRA_NEWS"
    const val EXTRA_ID = "extra_id"
    const val EXTRA_URL = "extra_url"
    const val EXTRA_TITLE = "extra_title"
    const val EXTRA_CATEGORY_ID = "extra_category_id"
    const val EXTRA_LIST = "extra_list"
    const val EXTRA_SLACK = "extra_slack"
    /**
     * Run and walk use 1 and 2 here and 4 and 5 as track types, so the two sets cannot collide if
     * held in one int field.
     */
    const val RUN_TYPE = 1
    const val WALK_TYPE = 2

    const val RUN_TRACK_TYPE = 4
    const val WALK_TRACK_TYPE = 5
    const val URL = "url"
    const val IMAGE = "image"
    const val TITLE = "title"
    const val TYPE = "type"
    const val USER = "user"
    const val USER_TOKEN = "user_token"
    const val USER_ID = "user_id"
    const val ID = "id"
    const val USER_EMAIL = "user_email"
    const val USER_PHONE = "user_phone"
    const val USER_PHONE_UZ = "user_phone_uz"
    const val IS_LOGINED = "is_logined"
    const val OPEN_PUSH_CHALLENGE = "marathon"
    const val OPEN_PUSH_NEWS = "news"
    const val NAVIGATION_TYPE = "navigation_type_push"
    const val OPEN_DEEP_LINK_CHALLENGE = "deep_link_marathon"
    const val OPEN_DEEP_LINK_NEWS = "deep_link_news"
    const val SLACK = "slack"
    const val OPEN_PROGRAM_TRAINING = "open_program_training"
    const val VIEW_NAME_HEADER_IMAGE = "view_name_header_image"

    /**
     * These identify data types of an external health data store, and unlike the app's own keys
     * they must exactly match the names that store defines.
     */
    const val STEP_SUMMARY_DATA_TYPE_NAME = "com.samsung.shealth.step_daily_trend"
    const val HEALTH_DATA_TYPE = "com.samsung.health.nutrition"

    const val LAST_STEP = "last_step"
    const val USER_STEP_NORM = "user_step_norm"
    const val USER_BPM_PER_MINUTE = "user_bpm_per_minute"
    const val USER_LOCATION = "user_location"
    const val FIREBASE_TOKEN = "firebase_token"
    const val APPLE_MUSIC_TOKEN = "apple_music_token"

    const val UZ_CODE = "uz"
    const val APP_LANGUAGE = "app_language"

    const val SUPPORT_EMAIL = "info@app.example"
    /**
     * Request codes come back with each result, so a screen can tell its results apart only when
     * the codes it sends differ.
     */
    const val REQUEST_LANGUAGE = 78
    const val REQUEST_OAUTH_REQUEST_CODE = 4097
    const val LATITUDE = "latitude"
    const val LONGITUDE = "longitude"
    const val LOCATION_REQUEST = 1000
    const val GPS_REQUEST = 1001

    /**
     * These are three distinct codes, 1 to 3, and comparisons against them go by number, so
     * renumbering changes which branch matches.
     */
    const val ALLERT = 2
    const val BANNER = 1
    const val UPDATE = 3
    const val BASE_URL = "https://rest.app.example/"
    const val BASE_PAGE_URL = "https://app.example/"

    /**
     * Socket prefixes end in a hyphen so a suffix can follow; appending 42 to SOCKET_USER_DELETE
     * gives "ou7_database_user-delete-42".
     */
    const val SOCKET_USER_DELETE = "ou7_database_user-delete-"
    const val SOCKET_USER_DELETE_CONFIRM = "ou7_database_user-del-confirm-"
    const val DELETE_PROFILE_CHANGED = "delete_profile_changed"
    const val DELETE_CODE_CHANGED = "delete_code_changed"
    const val IS_FIRST_START = "is_first_start"

    const val IN_BACKGROUND = "in_background"
    const val BODY = "body"

    /**
     * These paths start with "/" while BASE_PAGE_URL ends with one, so the joining code decides
     * whether the result has one slash or two.
     */
    const val PRIVACY_POLICY_URL = "/privacy_policy.html"
    const val TEMP_URL = "/terms_of_use.html"

    const val CHALLENGE_CREATION_RULES_URL = "/rules.html"
    const val TRAINING_START_TIME = "training_start_time"
    const val USER_GOOGLE = "USER_GOOGLE"

    const val REQUEST_CHALLENGE_UPDATE = 72
    const val REQUEST_CHALLENGE_CREATE = 73
    const val REQUEST_LOCATION_PERMISSION = 74
    const val REQUEST_CREATOR_CODE = 75
    const val REQUEST_COMPLETED_CODE = 76
    const val REQUEST_CODE_APPLE_MUSIC_AUTH = 77
    const val MIN_WIDGET_TYPE = "min_widget_type"

    const val SOCKET_MARATHON = "ou7_database_marathon-"
    const val SOCKET_MARATHON_NEW = "ou7_database_marathon-new-"
    /**
     * This is the same string as OPEN_PUSH_CHALLENGE, just as PUSH_NEWS equals OPEN_PUSH_NEWS, so
     * either constant of a pair matches the same value.
     */
    const val PUSH_CHALLENGE = "marathon"

    const val SOCKET_NEWS = "ou7_database_news-alert-"
    const val PUSH_NEWS = "news"
    const val NEW_CHALLENGE_BADGE = "new_challenge_badge"
    const val NEW_NEWS_BADGE = "new_news_badge"
    const val CHALLENGE_STATUS_CHANGED = "challenge_status_changed"
    const val NEW_CHALLENGE_STATUS_CHANGED = "news_status_changed"
    const val NEW_NEWS_STATUS_CHANGED = "new_news_status_changed"
    const val PUSH_PI_CODE = 43123
    const val OPEN_WIDGET_TRAINING = "open_widget_training"
    const val OPEN_WIDGET_MUSIC = "open_widget_music"
    const val ACTION_LOGIN_APPWIDGET = "action_login_appwidget"
    const val ACTION_LOGOUT_APPWIDGET = "action_logout_appwidget"
    /**
     * This is the one non-constant member: a single mutable flag shared by the whole process and
     * read at runtime, unlike the IN_BACKGROUND string key.
     */
    var inBackground = false
    const val PROGRAM_TRAINING_PUSH = "program_training_push"
    const val PUSH_TRAINING = "training"
    const val ACHIEVEMENT_PUSH_ID = 23432
    const val PUSH_FROM_BACKGROUND_CHANGED = "push_from_background_changed"

    //training_settings
    const val TRAINING_SOUND_SETTINGS = "training_sound_settings"

    //user achievement
    const val USER_ACHIEVEMENT = "user_achievement"
    const val USER_ACHIEVEMENT_CHANGED = "user_achievement_changed"
    const val SOCKET_ACHIEVEMENT = "ou7_database_user-achievement-"
    const val REQUEST_TRAINING_FROM_PROGRAM = 79
    const val REQUEST_TERM_OPENED = 76
    const val USER_IN_TRAINING = "user_in_training"
    const val LAST_UPDATE = "last_update"
    const val ACTIVITY_API = "activity_api"

    /**
     * These are consecutive codes 44 to 46, and they overlap none of the other integer codes in
     * this object.
     */
    const val TYPE_PLAYLIST = 44
    const val TYPE_MY_MUSIC = 45
    const val TYPE_RADIO = 46


    /**
     * Unlike the relative paths above, this is a complete address that needs no base URL.
     */
    const val instagram = "https://www.instagram.com/example.app/"
    const val ACTIVITY_RECUEST_CODE = 91
    const val REQUEST_SIGN_IN = 23451

}
