/*
 * Shows and edits the profile screen's settings: the linked phone, email, apple and Google
 * accounts, the interface language, the training level, the workout sound mode, and the app
 * passcode with its biometric and auto-lock options. bind() looks up the views, reads current
 * values from App.prefs and wires the click handlers. The ProfileViewModel is shared with the host
 * activity and pushes progress, user-refresh, delete-code and Google-error flags that the fragment
 * observes. Passcode changes go through PasswordCodeActivity or CreatePasswordCodeActivity,
 * started for a result, and onActivityResult maps each request code to a pref update and a view
 * change. onDestroyView drops the view references.
 */
package com.syretra.ou7.screen.profile.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.syretra.domain.models.Language
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.OpenPasswordCode
import com.syretra.ou7.models.music.TrainingSoundSettings
import com.syretra.ou7.screen.base.BaseFragmentWithoutViewModel
import com.syretra.ou7.screen.launch.LaunchActivity
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleActivity
import com.syretra.ou7.screen.pasword_code.PasswordCodeActivity
import com.syretra.ou7.screen.pasword_code.edit.CreatePasswordCodeActivity
import com.syretra.ou7.screen.profile.delete.ProfileDeleteActivity
import com.syretra.ou7.screen.profile.edit_auth.apple.EditAppleIdActivity
import com.syretra.ou7.screen.profile.edit_auth.edit_phone.EditPhoneActivity
import com.syretra.ou7.screen.profile.main.dialog.PasswordTimeDialog
import com.syretra.ou7.utils.biometric.BiometricUtil

/**
 * Views are kept in nullable fields rather than a binding, so every access goes through ?. and
 * does nothing when a view is absent or already released in onDestroyView.
 */
class ProfileInfoFragment : BaseFragmentWithoutViewModel() {


    /**
     * Each sound mode has a row that takes the click and a CheckBox that only shows the state.
     * displayTrainingSoundSettings checks one box and clears the other two for each known mode.
     */
    private var workoutSoundsFullCheckBox: CheckBox? = null
    private var workoutSoundsFullButton: RelativeLayout? = null

    private var workoutSoundsBasicCheckBox: CheckBox? = null
    private var workoutSoundsBasicButton: RelativeLayout? = null

    private var workoutSoundsWithoutCheckBox: CheckBox? = null
    private var workoutSoundsWithoutButton: RelativeLayout? = null

    /**
     * Stays null if bind runs without a context, and then the Google sign-in calls below do
     * nothing.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Assigned in bind. Reading it before bind throws UninitializedPropertyAccessException.
     */
    private lateinit var gso: GoogleSignInOptions

    private var passwordButton: RelativeLayout? = null
    private var changePasswordButton: RelativeLayout? = null
    private var biometricButton: RelativeLayout? = null
    private var autolockButton: RelativeLayout? = null

    /**
     * These toggles mirror App.prefs.openPasswordCode, and the click handlers read their checked
     * state to choose a request code. If they drift from the pref, the wrong verification flow
     * starts.
     */
    private var passwordCheckboxToggle: CheckBox? = null
    private var biometricCheckboxToggle: CheckBox? = null
    private var autolockTime: TextView? = null

    /**
     * This is the view with id root. It is shown and focused while the view model reports
     * progress, and hidden otherwise.
     */
    private var mainFrame: Button? = null

    private var deleteButton: RelativeLayout? = null

    private var contactUsButton: RelativeLayout? = null
    private var privacyPolicyButton: RelativeLayout? = null
    private var termUseButton: RelativeLayout? = null

    private var trainingHistoryButton: RelativeLayout? = null
    private var challengeHistoryButton: RelativeLayout? = null
    private var marathonHistoryButton: RelativeLayout? = null

    private var profileSettingsButton: CardView? = null

    private var changePhoneButton: Button? = null
    private var changeEmailButton: Button? = null

    private var exitButton: Button? = null

    private var save: TextView? = null

    /**
     * Set from outside. While it is null, the settings, policy, terms and contact rows do nothing
     * on click.
     */
    var profileInterface: ProfileInterface? = null

    private var ruButton: RelativeLayout? = null
    private var uzButton: RelativeLayout? = null
    private var engButton: RelativeLayout? = null

    /**
     * Visible within the module rather than private, so code outside this class can reach these
     * checkboxes.
     */
    internal var ruCheckbox: CheckBox? = null
    internal var uzCheckbox: CheckBox? = null
    internal var engCheckbox: CheckBox? = null

    private var seek: SeekBar? = null
    /**
     * Scale for the training-level seek bar: max becomes 100, and level n sits at progress n * 50,
     * so levels 0, 1 and 2 land on 0, 50 and 100.
     */
    internal var smoothnessFactor = 50
    internal var low: TextView? = null
    internal var average: TextView? = null
    internal var high: TextView? = null

    private var back: ImageView? = null

    /**
     * Obtained from the activity's ViewModelProvider, so it outlives this fragment's view and is
     * shared with the host. It is null if bind runs while detached.
     */
    internal var viewModel: ProfileViewModel? = null

    private var phone: TextView? = null
    private var email: TextView? = null

    private var emailImageView: ImageView? = null

    private var appleButton: AppCompatButton? = null
    private var googleButton: Button? = null

    private var appleSelected: ImageView? = null
    private var googleSelected: ImageView? = null
    /**
     * Used only by activate(). The safe cast leaves it null when the service is not a Vibrator.
     */
    private var myVib: Vibrator? = null


    override fun getLayoutId() = R.layout.fragment_profile_init

    /**
     * Runs the whole setup. It registers observers, finds views, seeds checkboxes and labels from
     * App.prefs, wires listeners, and ends by setting passcode row visibility. displayUser is not
     * called here; it runs only when refreshUser emits true.
     */
    override fun bind() {
        myVib = activity?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

        // requestEmail makes the signed-in account carry the user's email address.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        googleSignInClient = context?.let { GoogleSignIn.getClient(it, gso) }

        viewModel = activity?.let { ViewModelProvider(it).get(ProfileViewModel::class.java) }

        // Observers are tied to viewLifecycleOwner, so they stop with the view. When no activity
        // is attached, none are registered.
        activity?.apply {
            viewModel?.getProgress()?.observe(viewLifecycleOwner) {
                it?.let {
                    // A null progress value is ignored and leaves the overlay as it was.
                    if (it) {

                        mainFrame?.visibility = View.VISIBLE
                        mainFrame?.requestFocus()

                    } else {
                        mainFrame?.visibility = View.GONE
                    }
                }
            }

            viewModel?.refreshUser?.observe(viewLifecycleOwner) {
                if (it) {
                    displayUser()
                }
            }

            // This only ever reveals the delete row; a false value does not hide it again.
            viewModel?.codeForDelete?.observe(viewLifecycleOwner) {
                if (it) {
                    deleteButton?.visibility = View.VISIBLE
                }
            }

            viewModel?.googleAccountAddingError?.observe(viewLifecycleOwner) {
                if (it) {
                    // Signs the Google client out after a failed linking attempt, so the next
                    // attempt does not keep the failed account's session.
                    googleSignInClient?.signOut()
                }
            }
        }


        appleButton = view?.findViewById(R.id.apple_sign_in_button)
        appleButton?.setOnClickListener {
            // Acts only when a user is loaded and has no apple account yet; once linked, the
            // button does nothing.
            if (viewModel?.user != null && viewModel?.user?.haveAppleAccount() == false) {
                goToAppleId()
            }
        }

        appleSelected = view?.findViewById(R.id.apple_sign_in_selected)

        googleButton = view?.findViewById(R.id.google_sign_in_button)
        googleButton?.setOnClickListener {
            if (viewModel?.user != null && viewModel?.user?.haveGoogleAccount() == false) {
                // Progress is switched on before launching sign-in. The client is signed out first
                // so the account chooser is shown rather than the last account being reused.
                viewModel?.setProgress(true)
                googleSignInClient?.signOut()
                signIn()
            }
        }
        googleSelected = view?.findViewById(R.id.google_sign_in_selected)

        back = view?.findViewById(R.id.back)
        back?.setOnClickListener {
            activity?.onBackPressed()
        }

        mainFrame = view?.findViewById(R.id.root)

        ruButton = view?.findViewById(R.id.language_ru_button)
        uzButton = view?.findViewById(R.id.language_uz_button)
        engButton = view?.findViewById(R.id.language_eng_button)
        ruCheckbox = view?.findViewById(R.id.language_ru_checkbox)
        uzCheckbox = view?.findViewById(R.id.language_uz_checkbox)
        engCheckbox = view?.findViewById(R.id.language_eng_checkbox)

        // Exactly one box is checked when the stored language is RU, UZ or EN; any other value
        // leaves all three unchecked.
        ruCheckbox?.isChecked = App.prefs.language == Language.RU
        uzCheckbox?.isChecked = App.prefs.language == Language.UZ
        engCheckbox?.isChecked = App.prefs.language == Language.EN

        ruButton?.setOnClickListener(RuLanguageClickListener(this))
        uzButton?.setOnClickListener(UzLanguageClickListener(this))
        engButton?.setOnClickListener(EnLanguageClickListener(this))

        save = view?.findViewById(R.id.save)
        save?.setOnClickListener(NoOpClickListener)

        phone = view?.findViewById(R.id.phone)
        changePhoneButton = view?.findViewById(R.id.change_phone_button)
        changePhoneButton?.setOnClickListener(PhoneEditClickListener(this))

        emailImageView = view?.findViewById(R.id.email_image_view)

        email = view?.findViewById(R.id.email)
        changeEmailButton = view?.findViewById(R.id.change_email_button)
        changeEmailButton?.setOnClickListener(EmailEditClickListener(this))

        profileSettingsButton = view?.findViewById(R.id.profile_settings_card)
        profileSettingsButton?.setOnClickListener { profileInterface?.goToEdit() }

        privacyPolicyButton = view?.findViewById(R.id.privacy_policy_button)
        privacyPolicyButton?.setOnClickListener { profileInterface?.goToPrivacyPolicy() }

        termUseButton = view?.findViewById(R.id.terms_use_button)
        termUseButton?.setOnClickListener { profileInterface?.goToTermsUse() }

        contactUsButton = view?.findViewById(R.id.contact_us_button)
        contactUsButton?.setOnClickListener { profileInterface?.goToContactUs() }

        deleteButton = view?.findViewById(R.id.delete_button)
        deleteButton?.setOnClickListener { openDeleteProfile() }

        exitButton = view?.findViewById(R.id.exit)
        // The !! throws if the layout has no view with id exit.
        exitButton?.setOnClickListener(LogoutClickListener(exitButton!!, this))

        seek = view?.findViewById(R.id.training_level_seek_bar)
        low = view?.findViewById(R.id.low)
        average = view?.findViewById(R.id.average)
        high = view?.findViewById(R.id.high)
        // The !! throws if the seek bar is missing from the layout. The listener gets the fragment
        // to reach smoothnessFactor and the level labels.
        seek?.setOnSeekBarChangeListener(ProfileInfoSeekBarListener(seek!!, this))


        workoutSoundsFullButton = view?.findViewById(R.id.workout_sounds_full_button)
        workoutSoundsFullCheckBox = view?.findViewById(R.id.workout_sounds_full_checkbox)

        workoutSoundsBasicButton = view?.findViewById(R.id.workout_sounds_basic_button)
        workoutSoundsBasicCheckBox = view?.findViewById(R.id.workout_sounds_basic_checkbox)

        workoutSoundsWithoutButton = view?.findViewById(R.id.workout_sounds_without_button)
        workoutSoundsWithoutCheckBox = view?.findViewById(R.id.workout_sounds_without_checkbox)

        workoutSoundsFullButton?.setOnClickListener {
            // Each sound row writes the pref first and then redraws the checkboxes from it, so the
            // stored value is the single source of what is shown.
            App.prefs.trainingSoundSettings = TrainingSoundSettings.FULL_SOUND
            displayTrainingSoundSettings()
        }

        workoutSoundsBasicButton?.setOnClickListener {
            App.prefs.trainingSoundSettings = TrainingSoundSettings.BASE_SOUND
            displayTrainingSoundSettings()
        }

        workoutSoundsWithoutButton?.setOnClickListener {
            App.prefs.trainingSoundSettings = TrainingSoundSettings.WITHOUT_SOUND
            displayTrainingSoundSettings()
        }

        passwordButton = view?.findViewById(R.id.password_button)
        changePasswordButton = view?.findViewById(R.id.change_password_button)
        biometricButton = view?.findViewById(R.id.biometric_button)
        autolockButton = view?.findViewById(R.id.autolock_button)

        passwordCheckboxToggle = view?.findViewById(R.id.password_checkbox_toggle)
        biometricCheckboxToggle = view?.findViewById(R.id.biometric_checkbox_toggle)
        autolockTime = view?.findViewById(R.id.autolock_time)

        // The label is read once here. After that only the auto-lock dialog callback refreshes it;
        // a dialog recreated with this screen gets the callback again.
        autolockTime?.text = getAutoLockTime()
        (childFragmentManager.fragments.firstOrNull { it is PasswordTimeDialog } as? PasswordTimeDialog)?.onClose = { autolockTime?.text = getAutoLockTime() }

        // Request codes below are handled in onActivityResult
        passwordButton?.setOnClickListener {
            // When the passcode is off (unchecked), a new code is created under 70. When it is on,
            // the current code must be entered under 68 before it is switched off.
            if (passwordCheckboxToggle?.isChecked == false) {
                openChangePasswordCodeActivityForResult(70)
            } else {
                openPasswordCodeActivityForResult(68)
            }
        }

        changePasswordButton?.setOnClickListener {
            // Asks for the current code under 69; only after that succeeds does onActivityResult
            // open the screen that sets a new one.
            openPasswordCodeActivityForResult(69)
        }

        biometricButton?.setOnClickListener {
            // A checked toggle needs the code under 67 to turn biometrics off; an unchecked one
            // needs it under 71 to turn them on.
            if (biometricCheckboxToggle?.isChecked == true) {
                openPasswordCodeActivityForResult(67)
            } else {
                openPasswordCodeActivityForResult(71)
            }
        }

        autolockButton?.setOnClickListener {
            // The auto-lock choice is guarded by the code too: request 66 opens the time dialog
            // only on success.
            openPasswordCodeActivityForResult(66)
        }

        // Brings the passcode rows and toggles in line with the stored mode before the user can
        // interact.
        displayPasCodeButtons()

    }

    /**
     * Maps the stored timer value to a label. Only 1, 5, 10 and 60 have their own string; any
     * other value, such as 0 or 30, shows all_time.
     */
    private fun getAutoLockTime(): String {
        return when (App.prefs.timerTime) {
            1 -> getString(R.string.one_minute)
            5 -> getString(R.string.five_minute)
            10 -> getString(R.string.ten_minute)
            60 -> getString(R.string.one_hour)
            else -> getString(R.string.all_time)
        }
    }

    /**
     * When the passcode is off, every dependent row is hidden and the biometric toggle is left as
     * it was. When it is on, the biometric row appears only if BiometricUtil reports the device
     * ready, and its toggle is checked only in BIOMETRIC mode.
     */
    private fun displayPasCodeButtons() {
        if (App.prefs.openPasswordCode == OpenPasswordCode.SWITCHED_OFF) {
            passwordCheckboxToggle?.isChecked = false
            changePasswordButton?.visibility = View.GONE
            biometricButton?.visibility = View.GONE
            autolockButton?.visibility = View.GONE
        } else {
            passwordCheckboxToggle?.isChecked = true
            biometricCheckboxToggle?.isChecked = App.prefs.openPasswordCode == OpenPasswordCode.BIOMETRIC
            changePasswordButton?.visibility = View.VISIBLE
            biometricButton?.visibility = if (BiometricUtil.isBiometricReady(App.context)) View.VISIBLE else View.GONE
            autolockButton?.visibility = View.VISIBLE
        }
    }

    /**
     * The result comes back through onActivityResult with the given request code; only 70 uses
     * this path.
     */
    private fun openChangePasswordCodeActivityForResult(requestCode: Int) {
        val intent = Intent(activity, CreatePasswordCodeActivity::class.java)
        startActivityForResult(intent, requestCode)
    }

    private fun openPasswordCodeActivityForResult(requestCode: Int) {
        val intent = Intent(activity, PasswordCodeActivity::class.java)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Started without a result, so nothing in this fragment reacts when the new code is saved.
     */
    private fun openChangePasswordCodeActivity() {
        val intent = Intent(activity, CreatePasswordCodeActivity::class.java)
        startActivity(intent)
    }

    private fun openAvtoLockDialog() {
        // The callback refreshes the auto-lock label once the dialog closes with a choice.
        val dialog = PasswordTimeDialog.getInstance {
            autolockTime?.text = getAutoLockTime()
        }
        dialog.show(childFragmentManager, dialog.tag)
    }

    internal fun onPhoneEditClick() {
        val intent = Intent(activity, EditPhoneActivity::class.java)
        // A RESULT_OK under 4099 reloads the user from prefs in onActivityResult.
        startActivityForResult(intent, 4099)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    private fun goToAppleId() {
        val intent = Intent(activity, EditAppleIdActivity::class.java)
        // A RESULT_OK under 4098 reloads the user from prefs, the same way as the phone edit.
        startActivityForResult(intent, 4098)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    // The sign-in result is delivered to the host activity
    private fun signIn() {
        val signInIntent = googleSignInClient?.signInIntent
        activity?.startActivityForResult(signInIntent, C.REQUEST_SIGN_IN)
    }

    /**
     * The three flags start LaunchActivity in a fresh task with the old back stack cleared, and
     * the current activity is finished as well.
     */
    internal fun restartApp() {
        val intent = Intent(activity, LaunchActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        activity?.finish()
    }

    private fun displayTrainingSoundSettings() {

        // Any other value, such as null, leaves all three checkboxes as they are.
        when(App.prefs.trainingSoundSettings) {
            TrainingSoundSettings.FULL_SOUND -> {
                workoutSoundsFullCheckBox?.isChecked = true
                workoutSoundsBasicCheckBox?.isChecked = false
                workoutSoundsWithoutCheckBox?.isChecked = false
            }
            TrainingSoundSettings.BASE_SOUND -> {
                workoutSoundsFullCheckBox?.isChecked = false
                workoutSoundsBasicCheckBox?.isChecked = true
                workoutSoundsWithoutCheckBox?.isChecked = false
            }
            TrainingSoundSettings.WITHOUT_SOUND -> {
                workoutSoundsFullCheckBox?.isChecked = false
                workoutSoundsBasicCheckBox?.isChecked = false
                workoutSoundsWithoutCheckBox?.isChecked = true
            }
            else -> {}
        }
    }

    /**
     * Redraws everything derived from viewModel.user: contacts, account buttons, the delete row
     * and the training level. The observer calls it whenever refreshUser becomes true.
     */
    private fun displayUser() {

        displayTrainingSoundSettings()

        // A missing user or phone shows an empty string rather than keeping old text.
        phone?.text = viewModel?.user?.phone ?: ""

        email?.text = viewModel?.user?.email ?: ""

        // The email icon is shown only when the email is non-null and non-empty.
        emailImageView?.isVisible = !viewModel?.user?.email.isNullOrEmpty()

        // A linked account gets a dark background with white text and icon tint. The label is the
        // account name if one is known, otherwise the generic verified string.
        if (viewModel?.user != null && viewModel?.user?.haveAppleAccount() == true) {
            appleSelected?.visibility = View.VISIBLE
            context?.apply {
                appleButton?.background = ContextCompat.getDrawable(this, R.drawable.bg_black60_radius8)
                appleButton?.text = if (viewModel?.user?.appleAccount() != null) {
                    viewModel?.user?.appleAccount()
                } else {
                    getString(R.string.verified_with_apple)
                }
                appleButton?.setTextColor(ContextCompat.getColor(this, R.color.white))
                appleButton?.compoundDrawableTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))

            }
        } else {
            appleSelected?.visibility = View.GONE
            // An unlinked account is drawn as a white button with black text and the add prompt.
            context?.apply {
                appleButton?.text = getString(R.string.add_with_apple)
                appleButton?.background = ContextCompat.getDrawable(this, R.drawable.button_white)
                appleButton?.setTextColor(ContextCompat.getColor(this, R.color.black))
                appleButton?.compoundDrawableTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black))
            }
        }

        // Same rule as the apple button. Here only the text colour and background change; the icon
        // tint is left as it was.
        if (viewModel?.user != null && viewModel?.user?.haveGoogleAccount() == true) {
            googleSelected?.visibility = View.VISIBLE
            context?.apply {
                googleButton?.text = if (viewModel?.user?.googleAccount() != null) {
                    viewModel?.user?.googleAccount()
                } else {
                    getString(R.string.verified_with_google)
                }

                googleButton?.setTextColor(ContextCompat.getColor(this, R.color.white))
                googleButton?.background = ContextCompat.getDrawable(this, R.drawable.bg_black60_radius8)
                googleButton?.setTextColor(ContextCompat.getColor(this, R.color.white))

            }
        } else {
            googleSelected?.visibility = View.GONE
            context?.apply {
                googleButton?.text = getString(R.string.add_with_google)
                googleButton?.setTextColor(ContextCompat.getColor(this, R.color.black))
                googleButton?.background = ContextCompat.getDrawable(this, R.drawable.button_white)
                googleButton?.setTextColor(ContextCompat.getColor(this, R.color.black))
            }
        }


        // Only reveals the delete row; an empty code does not hide a row that is already visible.
        if (!viewModel?.user?.codeForDelete.isNullOrEmpty()) {
            deleteButton?.visibility = View.VISIBLE
        }

        // With smoothnessFactor 50 the bar runs from 0 to 100.
        seek?.max = smoothnessFactor * 2

        // A missing user, settings or activity counts as level 0. For example, activity 1 gives
        // progress 50, the average position.
        seek?.progress = (viewModel?.user?.settings?.activity ?: 0) * smoothnessFactor

        if (context != null) {
            // SeekBar clamps progress to its range, so activity 3 gives 150, which is stored as
            // 100 and styled as high. A progress value that matches none of the three branches
            // keeps the previous colours.
            when (seek?.progress) {
                0 -> {
                    low?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                    average?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white30))
                    high?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white30))
                    seek?.progressDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.seek_bar_progress_blue)
                }
                smoothnessFactor -> {
                    low?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white30))
                    average?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                    high?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white30))
                    seek?.progressDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.seekbar_progress_green)
                }
                smoothnessFactor * 2 -> {
                    low?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white30))
                    average?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white30))
                    high?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                    seek?.progressDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.seekbar_progress_red)
                }
            }
        }
    }



    /**
     * Each request code is tested on its own, so one result can match several blocks. Every branch
     * except 78 also requires RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 78) {
            // Code 78 restarts into AuthGoogleActivity on a cleared task whatever the result code,
            // then finishes the host activity.
            val intent = Intent(activity, AuthGoogleActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            activity?.finish()
        }

        if (requestCode == 4098 && resultCode == Activity.RESULT_OK) {
            // The edit screen has updated the stored user, so the view model copy is replaced and
            // refreshUser triggers displayUser through the observer.
            viewModel?.user = App.prefs.user
            viewModel?.refreshUser?.value = true
        }

        if (requestCode == 4099 && resultCode == Activity.RESULT_OK) {
            viewModel?.user = App.prefs.user
            viewModel?.refreshUser?.value = true
        }

        // A new code was created, so the passcode is switched on in PASSWORD mode and the
        // dependent rows appear, with biometrics subject to device support.
        if (requestCode == 70 && resultCode == Activity.RESULT_OK) {

            passwordCheckboxToggle?.isChecked = true
            changePasswordButton?.visibility = View.VISIBLE
            biometricButton?.visibility = if (BiometricUtil.isBiometricReady(App.context)) View.VISIBLE else View.GONE
            autolockButton?.visibility = View.VISIBLE

            App.prefs.openPasswordCode = OpenPasswordCode.PASSWORD
        }
        // The current code was confirmed for switching off, so the rows are hidden and the mode is
        // stored as SWITCHED_OFF.
        if (requestCode == 68 && resultCode == Activity.RESULT_OK) {

            passwordCheckboxToggle?.isChecked = false
            changePasswordButton?.visibility = View.GONE
            biometricButton?.visibility = View.GONE
            autolockButton?.visibility = View.GONE

            App.prefs.openPasswordCode = OpenPasswordCode.SWITCHED_OFF
        }

        if (requestCode == 68 && resultCode == Activity.RESULT_OK) {
            passwordCheckboxToggle?.isChecked = false
            changePasswordButton?.visibility = View.GONE
            biometricButton?.visibility = View.GONE
            autolockButton?.visibility = View.GONE
            App.prefs.openPasswordCode = OpenPasswordCode.SWITCHED_OFF
        }

        // Confirmed while biometrics were off, so they are enabled and the mode becomes BIOMETRIC.
        if (requestCode == 71 && resultCode == Activity.RESULT_OK) {
            biometricCheckboxToggle?.isChecked = true
            App.prefs.openPasswordCode = OpenPasswordCode.BIOMETRIC
        }
        // Confirmed while biometrics were on, so the app falls back to plain PASSWORD mode.
        if (requestCode == 67 && resultCode == Activity.RESULT_OK) {
            biometricCheckboxToggle?.isChecked = false
            App.prefs.openPasswordCode = OpenPasswordCode.PASSWORD
        }
        // Only after the current code is confirmed may a new one be set.
        if (requestCode == 69 && resultCode == Activity.RESULT_OK) {
            openChangePasswordCodeActivity()
        }
        // The code is confirmed, so the auto-lock time dialog opens.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            openAvtoLockDialog()
        }
    }

    private fun openDeleteProfile() {
        var intent = Intent(activity, ProfileDeleteActivity::class.java)
        // The delete screen gets the user's delete code as extra_id; it is null when no user or
        // code is loaded.
        intent.putExtra("extra_id", viewModel?.user?.codeForDelete)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }







    /**
     * Vibrates for 100 ms. On API 26 and later it uses a one-shot effect at amplitude 100 of the 1
     * to 255 range; older versions only take a duration.
     */
    internal fun activate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            myVib?.vibrate(VibrationEffect.createOneShot(100, 100))
        } else {
            myVib?.vibrate(100)
        }
    }

    /**
     * Clears view references so the fragment holds no views after its view is gone. Non-view
     * fields such as viewModel, googleSignInClient and myVib stay set.
     */
    override fun onDestroyView() {
        mainFrame = null
        profileSettingsButton = null
        trainingHistoryButton = null
        challengeHistoryButton = null
        marathonHistoryButton = null
        privacyPolicyButton = null
        termUseButton = null
        contactUsButton = null
        exitButton = null
        deleteButton = null
        save = null
        seek = null
        low = null
        average = null
        high = null
        back = null

        workoutSoundsFullButton = null
        workoutSoundsBasicButton = null
        workoutSoundsWithoutButton = null

        workoutSoundsFullCheckBox = null
        workoutSoundsBasicCheckBox = null
        workoutSoundsWithoutCheckBox = null

        ruButton = null
        uzButton = null
        engButton = null
        ruCheckbox = null
        uzCheckbox = null
        engCheckbox = null

        passwordButton = null
        changePasswordButton = null
        biometricButton = null
        autolockButton = null
        passwordCheckboxToggle = null
        biometricCheckboxToggle = null
        autolockTime = null

        changePhoneButton = null
        changeEmailButton = null

        phone = null
        email = null
        emailImageView  = null

        appleButton = null
        appleSelected = null
        googleButton = null
        googleSelected = null

        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments, so the fragment relies on App.prefs and the shared view model for
         * its data.
         */
        fun newInstance(): ProfileInfoFragment {
            return ProfileInfoFragment()
        }
    }
}
