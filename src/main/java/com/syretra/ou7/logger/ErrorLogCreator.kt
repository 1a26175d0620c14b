/*
 * Builds ErrorLog records for validation, permission, sign-in, file and connectivity failures and
 * hands them to the error log repository taken from App.networkComponent. Most methods create one
 * ErrorLog from a fixed numeric code, a layout tag and a localized string resource, then pass it
 * straight to repository.setError. Connection errors take a different path. internetConnection
 * queues at most one entry in internetConnectionError, and the default-network callback registered
 * in init sends that list as a batch when a network comes up. Constructing an instance registers
 * that callback, so each instance adds its own listener.
 */
package com.syretra.ou7.logger

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.error.ErrorLog

class ErrorLogCreator {
    /**
     * Resolved once at construction, so App.networkComponent must be ready before the first
     * instance is created. The immediate per-error calls and the batched list call in onAvailable
     * both go through this same repository.
     */
    private val repository = App.networkComponent.errorLogRepository()

    // Connection errors are kept here and sent once a network becomes available
    val internetConnectionError = mutableListOf<ErrorLog>()

    /**
     * Registration happens in the constructor, so App.context must already be set when the object
     * is built.
     */
    init {
        val connectivityManager = App.context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        // Android calls onAvailable when a default network first appears and again after each
        // switch to a new default network. Each of these calls sends whatever is queued at that
        // moment.
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Sends a copy of the pending list in one setError call whenever a default
                // network becomes available, then empties the list for the next connection error.
                if (!internetConnectionError.isNullOrEmpty()) {
                    // toList takes a snapshot, so the repository receives a list that the clear on
                    // the next line does not empty.
                    repository.setError(internetConnectionError.toList())
                    internetConnectionError.clear()
                }
            }

            // A lost network needs no action here, because entries are queued by
            // internetConnection rather than by this callback.
            override fun onLost(network: Network) {

            }
        })
    }

    /**
     * Records a connection error whose code and layout tag depend on whether the device reports an
     * active network at call time. Nothing is sent here; the entry waits for onAvailable.
     */
    fun internetConnection() {
        val cm = App.context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        // A null activeNetworkInfo counts as disconnected, because null == true is false. For
        // example, with Wi-Fi connected isConnected is true, so the entry gets 30000 and
        // CAN_NOT_CONNECT_API_LAYOUT. With no active network it gets 20001 and API_ERROR_LAYOUT.
        val isConnected: Boolean = activeNetwork?.isConnectedOrConnecting == true
        // Repeated calls while an entry is pending are dropped, so a burst of failures yields one
        // queued ErrorLog. The connected or disconnected choice from the first call is the one
        // kept until the next send.
        if (internetConnectionError.isNullOrEmpty()) {
            internetConnectionError.add(
                ErrorLog(
                    if (isConnected) 30000 else 20001,
                    if(isConnected) "CAN_NOT_CONNECT_API_LAYOUT" else "API_ERROR_LAYOUT",
                    App.context.getString(R.string.internet_needed)
                )
            )
        }
    }

    /**
     * Unlike the other methods, the message is a fixed text with the caller's string appended
     * after ERROR:, not a localized resource. Inside the initializer, $error still refers to the
     * parameter, because the local of the same name is not yet declared there.
     */
    fun googleFitLoginError(error : String){
        val error = ErrorLog(
            10056,
            "GOOGLE_FIT_LOGIN",
            "Пользователь не видет это собощение  ERROR: $error"
        )
        repository.setError(error)
    }

    /**
     * Both program-creator errors share the PROGRAM_WORKOUT_SELECTION_LAYOUT tag and differ only
     * in code and message.
     */
    fun programCreatorSelectOneDay() {
        val error = ErrorLog(
            10001,
            "PROGRAM_WORKOUT_SELECTION_LAYOUT",
            App.context.getString(R.string.choose_training_for_day)
        )
        repository.setError(error)
    }

    fun programCreatorSelectTraining() {
        val error = ErrorLog(
            10047,
            "PROGRAM_WORKOUT_SELECTION_LAYOUT",
            App.context.getString(R.string.you_choose_training_not_day)
        )
        repository.setError(error)
    }

    /**
     * The layout tag comes from the caller, so code 10002 can be reported from different screens.
     * chooseGoogleAc, downloadFile and saveFile follow the same pattern.
     */
    fun contactPermission(layout: String) {
        val error = ErrorLog(
            10002,
            layout,
            App.context.getString(R.string.get_contact_permission)
        )
        repository.setError(error)
    }

    fun contactIsEmpty() {
        val error = ErrorLog(
            10026,
            "CONTACT_SELECTION_LAYOUT",
            App.context.getString(R.string.you_have_no_contacts)
        )
        repository.setError(error)
    }

    /**
     * The challenge-creation methods that follow all report under CHALLENGE_CREATE_LAYOUT, and
     * only the numeric code and string resource change between them.
     */
    fun challengeCreateRules() {
        val error = ErrorLog(
            10006,
            "CHALLENGE_CREATE_LAYOUT",
            App.context.getString(R.string.fill_challenge_creation_rules)
        )
        repository.setError(error)
    }

    fun challengeCreateName() {
        val error = ErrorLog(
            10019,
            "CHALLENGE_CREATE_LAYOUT",
            App.context.getString(R.string.fill_name)
        )
        repository.setError(error)
    }

    fun challengeCreateCover() {
        val error = ErrorLog(
            10021,
            "CHALLENGE_CREATE_LAYOUT",
            App.context.getString(R.string.fill_cover)
        )
        repository.setError(error)
    }

    fun challengeCreatePeriod() {
        val error = ErrorLog(
            10020,
            "CHALLENGE_CREATE_LAYOUT",
            App.context.getString(R.string.fill_period)
        )
        repository.setError(error)
    }

    fun challengeCreatePrivatChallenge() {
        val error = ErrorLog(
            10022,
            "CHALLENGE_CREATE_LAYOUT",
            App.context.getString(R.string.not_in_app_contact_deleted)
        )
        repository.setError(error)
    }

    fun challengeCreateNameMoreThen() {
        val error = ErrorLog(
            10023,
            "CHALLENGE_CREATE_LAYOUT",
            App.context.getString(R.string.more_then)
        )
        repository.setError(error)
    }

    fun challengeCreateStartToday() {
        val error = ErrorLog(
            10027,
            "CHALLENGE_CREATE_LAYOUT",
            App.context.getString(R.string.cant_select_today)
        )
        repository.setError(error)
    }

    fun challengeCreateWrongPeriod() {
        val error = ErrorLog(
            10005,
            "CHALLENGE_CREATE_LAYOUT",
            App.context.getString(R.string.period_error_message)
        )
        repository.setError(error)
    }

    /**
     * Marathon rules report under MARATHON_INFO_LAYOUT rather than the challenge tag.
     */
    fun marathonCreateRules() {
        val error = ErrorLog(
            10028,
            "MARATHON_INFO_LAYOUT",
            App.context.getString(R.string.fill_marathon_creation_rules)
        )
        repository.setError(error)
    }

    /**
     * Codes 10054 and 10055 pair the permission prompt with its refusal, both under
     * TRAINING_BEGIN_SETTINGS_LAYOUT.
     */
    fun customTrainingLocationPermission() {
        val error = ErrorLog(
            10054,
            "TRAINING_BEGIN_SETTINGS_LAYOUT",
            App.context.getString(R.string.get_background_location)
        )
        repository.setError(error)
    }

    fun customTrainingLocationPermissionCanceled() {
        val error = ErrorLog(
            10055,
            "TRAINING_BEGIN_SETTINGS_LAYOUT",
            App.context.getString(R.string.background_location_permissions_not_granded_alert)
        )
        repository.setError(error)
    }


    /**
     * The profile methods use the same codes and messages as the register methods further down
     * (10016, 10015, 10036, 10037, 10033, 10034, 10035). Only the layout tag separates the two
     * screens in the log.
     */
    fun profileUserHeight() {
        val error = ErrorLog(
            10016,
            "USER_PROFILE_INFO_LAYOUT",
            App.context.getString(R.string.fell_height_more_then_250)
        )
        repository.setError(error)
    }

    fun profileUserWeight() {
        val error = ErrorLog(
            10015,
            "USER_PROFILE_INFO_LAYOUT",
            App.context.getString(R.string.fell_weight_more_then_200)
        )
        repository.setError(error)
    }

    fun profileUserAddHeight() {
        val error = ErrorLog(
            10036,
            "USER_PROFILE_INFO_LAYOUT",
            App.context.getString(R.string.fell_height)
        )
        repository.setError(error)
    }

    fun profileUserAddWeight() {
        val error = ErrorLog(
            10037,
            "USER_PROFILE_INFO_LAYOUT",
            App.context.getString(R.string.fell_weight)
        )
        repository.setError(error)
    }

    fun profileUserName() {
        val error = ErrorLog(
            10033,
            "USER_PROFILE_INFO_LAYOUT",
            App.context.getString(R.string.fell_name)
        )
        repository.setError(error)
    }

    fun profileUserSername() {
        val error = ErrorLog(
            10034,
            "USER_PROFILE_INFO_LAYOUT",
            App.context.getString(R.string.fell_surname)
        )
        repository.setError(error)
    }

    fun profileUserBirthday() {
        val error = ErrorLog(
            10035,
            "USER_PROFILE_INFO_LAYOUT",
            App.context.getString(R.string.fell_birthday)
        )
        repository.setError(error)
    }

    /**
     * Mirrors profileUserHeight but uses USER_REGISTER_INFO_LAYOUT. If either version's code or
     * message changes, the pair no longer match.
     */
    fun registerUserHeight() {
        val error = ErrorLog(
            10016,
            "USER_REGISTER_INFO_LAYOUT",
            App.context.getString(R.string.fell_height_more_then_250)
        )
        repository.setError(error)
    }

    fun registerUserWeight() {
        val error = ErrorLog(
            10015,
            "USER_REGISTER_INFO_LAYOUT",
            App.context.getString(R.string.fell_weight_more_then_200)
        )
        repository.setError(error)
    }

    fun registerUserAddHeight() {
        val error = ErrorLog(
            10036,
            "USER_REGISTER_INFO_LAYOUT",
            App.context.getString(R.string.fell_height)
        )
        repository.setError(error)
    }

    fun registerUserAddWeight() {
        val error = ErrorLog(
            10037,
            "USER_REGISTER_INFO_LAYOUT",
            App.context.getString(R.string.fell_weight)
        )
        repository.setError(error)
    }

    fun registerUserName() {
        val error = ErrorLog(
            10033,
            "USER_REGISTER_INFO_LAYOUT",
            App.context.getString(R.string.fell_name)
        )
        repository.setError(error)
    }

    fun registerUserSername() {
        val error = ErrorLog(
            10034,
            "USER_REGISTER_INFO_LAYOUT",
            App.context.getString(R.string.fell_surname)
        )
        repository.setError(error)
    }

    fun registerUserBirthday() {
        val error = ErrorLog(
            10035,
            "USER_REGISTER_INFO_LAYOUT",
            App.context.getString(R.string.fell_birthday)
        )
        repository.setError(error)
    }

    /**
     * Code 10031 and its message are shared with editUserEmail, and only the tag differs.
     */
    fun loginUserEmail() {
        val error = ErrorLog(
            10031,
            "USER_LOGIN_EMAIL_LAYOUT",
            App.context.getString(R.string.fill_email)
        )
        repository.setError(error)
    }

    fun editUserEmail() {
        val error = ErrorLog(
            10031,
            "USER_EDIT_EMAIL_LAYOUT",
            App.context.getString(R.string.fill_email)
        )
        repository.setError(error)
    }

    /**
     * Code 10032 and the same wrong-code message are also sent by loginSMSCode, under the phone
     * login tag.
     */
    fun loginEmailCode() {
        val error = ErrorLog(
            10032,
            "USER_LOGIN_EMAIL_LAYOUT",
            App.context.getString(R.string.you_entered_wrong_code)
        )
        repository.setError(error)
    }

    fun loginSMSCode() {
        val error = ErrorLog(
            10032,
            "PHONE_NUMBER_LOGIN_LAYOUT",
            App.context.getString(R.string.you_entered_wrong_code)
        )
        repository.setError(error)
    }

    /**
     * Code 10024 is shared with editPhone, which reports under USER_EDIT_PHONE_LAYOUT instead.
     */
    fun loginPhone() {
        val error = ErrorLog(
            10024,
            "PHONE_NUMBER_LOGIN_LAYOUT",
            App.context.getString(R.string.fill_phone_number)
        )
        repository.setError(error)
    }

    fun editPhone() {
        val error = ErrorLog(
            10024,
            "USER_EDIT_PHONE_LAYOUT",
            App.context.getString(R.string.fill_phone_number)
        )
        repository.setError(error)
    }

    /**
     * As with contactPermission, the caller supplies the layout, so code 10017 can come from any
     * screen that offers this sign-in.
     */
    fun chooseGoogleAc(layout: String) {
        val error = ErrorLog(
            10017,
            layout,
            App.context.getString(R.string.error_sign_in_google)
        )
        repository.setError(error)
    }

    /**
     * Uses the fixed tag USER_APPLE_LOGIN, whereas chooseGoogleAc takes its tag from the caller.
     */
    fun chooseAppleAc() {
        val error = ErrorLog(
            10044,
            "USER_APPLE_LOGIN",
            App.context.getString(R.string.apple_id_busy)
        )
        repository.setError(error)
    }

    /**
     * The caller supplies the layout. A download failure is code 10041, and saveFile below uses
     * 10042 with its own message.
     */
    fun downloadFile(layout: String) {
        val error = ErrorLog(
            10041,
            layout,
            App.context.getString(R.string.sorry_file_not_downloaded)
        )
        repository.setError(error)
    }

    fun saveFile(layout: String) {
        val error = ErrorLog(
            10042,
            layout,
            App.context.getString(R.string.sorry_file_not_saved)
        )
        repository.setError(error)
    }

}
