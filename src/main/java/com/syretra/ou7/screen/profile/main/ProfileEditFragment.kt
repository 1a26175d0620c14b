/*
 * Lets the user edit their profile (name, surname, sex, birthday, height and weight) in a form
 * that writes each edit straight into the editUser object of an activity-scoped ProfileViewModel.
 * bind looks up the views and wires their listeners, then displayUser copies editUser into the
 * form and installs masked listeners for height and weight. Text watchers, the sex cards and the
 * date picker update editUser and the isEdited flag as the user types or picks. Save runs
 * allItemFelled, which checks the fields in a fixed order and only then calls editUser(true);
 * onDestroyView drops the view references taken in bind.
 */
package com.syretra.ou7.screen.profile.main

import android.app.DatePickerDialog
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseFragmentWithoutViewModel
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import com.redmadrobot.inputmask.MaskedTextChangedListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * Views are looked up in bind, so every reference is nullable and each use is guarded with a safe
 * call; they are set only between bind and onDestroyView.
 */
class ProfileEditFragment : BaseFragmentWithoutViewModel() {

    private var nameEditText: EditText? = null
    private var surnameEditText: EditText? = null
    private var birthday: Button? = null

    private var datePickerDialog: DatePickerDialog? = null

    private var manCheckbox: CheckBox? = null
    private var womenCheckbox: CheckBox? = null

    private var manButton: CardView? = null
    private var womenButton: CardView? = null

    private var userHeightEditText: EditText? = null
    private var userWeightEditText: EditText? = null
    /**
     * Tapping the avatar container forwards to its openPhotoChooser, and nothing happens while it
     * is null.
     */
    var profileInterface: ProfileInterface? = null
    var userAvatar: ImageView? = null
    private var userAvatarName: TextView? = null
    private var userAvatarContainer: CardView? = null
    private var confirmed: ImageView? = null

    private var doneButton: TextView? = null
    private var back: ImageView? = null
    internal var viewModel: ProfileViewModel? = null
    /**
     * Holds the date the picker opens on: displayUser fills it from the stored birthday or a
     * fallback, and showDateDialog reads it.
     */
    private var calendar: Calendar? = null

    override fun bind() {
        // The same fixed GMT+05 zone is used in showDateDialog, formatDate and displayUser, so
        // stored seconds and shown dates are converted with one offset.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+05"))
        // ViewModelProvider keyed on the activity returns the instance shared within that
        // activity; if activity is null there is no view model and edits go nowhere.
        viewModel = activity?.let { ViewModelProvider(it).get(ProfileViewModel::class.java) }
        // Observed with viewLifecycleOwner so the observer ends with the view; a true value
        // reloads the form from editUser.
        viewModel?.refreshUser?.observe(viewLifecycleOwner, {
            if (it) displayUser()
        })
        manCheckbox = view?.findViewById(R.id.man_checkbox)
        womenCheckbox = view?.findViewById(R.id.women_checkbox)
        manButton = view?.findViewById(R.id.man_button)
        // The man card stores sex 0 and the women card stores 1; displayUser maps these two values
        // back to the checkboxes.
        manButton?.setOnClickListener {
            viewModel?.editUser?.sex = 0
            manCheckbox?.isChecked = true
            womenCheckbox?.isChecked = false
            viewModel?.isEdited = true
        }
        womenButton = view?.findViewById(R.id.women_button)
        womenButton?.setOnClickListener {
            viewModel?.editUser?.sex = 1
            manCheckbox?.isChecked = false
            womenCheckbox?.isChecked = true
            viewModel?.isEdited = true
        }
        doneButton = view?.findViewById(R.id.save)
        doneButton?.setOnClickListener {
            // Nothing is sent unless every check in allItemFelled passes; the failing check shows
            // its own alert.
            if (allItemFelled()) viewModel?.editUser(true)
        }
        back = view?.findViewById(R.id.back)
        back?.setOnClickListener { activity?.onBackPressed() }
        confirmed = view?.findViewById(R.id.confirmed)
        // displayUser repeats this check, so the badge also follows later refreshes.
        confirmed?.visibility = if (viewModel?.user?.verified == true) View.VISIBLE else View.GONE
        userAvatarName = view?.findViewById(R.id.user_avatar_name)
        userAvatar = view?.findViewById(R.id.user_avatar)
        userAvatarContainer = view?.findViewById(R.id.user_avatar_container)
        if (userAvatar != null) {
            // Initials are the first character of name and surname; a missing part adds nothing,
            // so a user with neither shows an empty label.
            userAvatarName?.text = "" + (viewModel?.user?.name?.firstOrNull() ?: "")   + (viewModel?.user?.surname?.firstOrNull() ?: "")
            viewModel?.user?.avatar?.let { addImageToView(it, userAvatar!!) }
            // The image view is shown only when the user has an avatar.
            userAvatar?.visibility = viewModel?.user?.avatar?.let { View.VISIBLE }
                    ?: View.GONE
        }
        userAvatarContainer?.setOnClickListener { profileInterface?.openPhotoChooser() }
        nameEditText = view?.findViewById(R.id.name)
        surnameEditText = view?.findViewById(R.id.surname)
        birthday = view?.findViewById(R.id.birthday)
        birthday?.setOnClickListener {
            // An invalid name or surname blocks the picker and validate shows the alert instead.
            if (!isValidated()) validate() else showDateDialog()
        }
        userWeightEditText = view?.findViewById(R.id.user_weight)
        // Both number fields accept digits only, so signs and decimals cannot be typed; the mask
        // in setTextListener further limits them to three digits.
        userWeightEditText?.inputType = InputType.TYPE_CLASS_NUMBER
        userWeightEditText?.keyListener = DigitsKeyListener.getInstance("0123456789")
        userHeightEditText = view?.findViewById(R.id.user_height)
        userHeightEditText?.inputType = InputType.TYPE_CLASS_NUMBER
        userHeightEditText?.keyListener = DigitsKeyListener.getInstance("0123456789")
        // Runs before the text watchers below are attached, so filling name and surname here does
        // not pass through onTextChanged or touch isEdited.
        displayUser()
        nameEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Every keystroke goes to editUser at once; isEdited follows whether the field is
                // non-empty, so clearing the name sets it to false.
                viewModel?.editUser?.name = charSequence.toString()
                viewModel?.isEdited = charSequence.toString().isNotEmpty()
            }

            override fun afterTextChanged(editable: Editable?) {
                if (!isValidated())
                    nameEditText?.error = getString(R.string.fell_surname)
            }
        })
        // validate is given the focused field so it checks only the other one, not the field the
        // user is about to edit.
        nameEditText?.onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (hasFocus) {
                validate(nameEditText)
            }
        }

        surnameEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                viewModel?.editUser?.surname = charSequence.toString()
                viewModel?.isEdited = charSequence.toString().isNotEmpty()
            }

            override fun afterTextChanged(editable: Editable?) {
                if (!isValidated())
                    surnameEditText?.error = getString(R.string.fell_surname)

            }
        })
        surnameEditText?.onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (hasFocus) {
                validate(surnameEditText)
            }
        }
    }

    /**
     * Requires the whole string to be one or more ASCII letters, digits or underscores, since
     * Java's \p{Alnum} is ASCII-only without the Unicode flag: "abc_1" matches, "a-b" and "a b" do
     * not.
     */
    val pattern: Pattern by lazy {
        Pattern.compile("^[\\p{Alnum}_]+$")
    }


    /**
     * Empty fields count as valid here; their length is checked later in allItemFelled. A
     * non-empty name that fails the pattern returns false at once, otherwise the surname decides.
     */
    private fun isValidated(): Boolean {
        val name = nameEditText?.text.toString()
        if (name.isNotEmpty() && !pattern.matcher(name).matches()) {
            return false
        }
        val surname = surnameEditText?.text.toString()
        return (surname.isEmpty() || pattern.matcher(surname).matches())
    }

    /**
     * Always shows the alert and also sets the inline error on the given field.
     */
    private fun showErrorIfNeeded(edt: EditText?, strId: Int) {
        val error = resources.getString(strId)
        showAlert(error)
        edt?.error = resources.getString(strId)
    }

    /**
     * With no argument and both fields invalid, two alerts are shown, one per field; a field
     * passed in is skipped.
     */
    private fun validate(currEdt: EditText? = null) {
        val name = nameEditText?.text.toString()
        if (name.isNotEmpty() && !pattern.matcher(name).matches() && nameEditText != currEdt) {
            showErrorIfNeeded(nameEditText, R.string.fell_input_with_alpha_dash)
        }
        val surname = surnameEditText?.text.toString()
        if (surname.isNotEmpty() && !pattern.matcher(surname).matches() && surnameEditText != currEdt) {
            showErrorIfNeeded(surnameEditText, R.string.fell_input_with_alpha_dash)
        }
    }


    private fun showDateDialog() {
        // The defaults apply only when calendar is null; after displayUser it holds the stored
        // birthday or the fallback date.
        val year = calendar?.get(Calendar.YEAR) ?: 2000
        val month = calendar?.get(Calendar.MONTH) ?: 1
        val day = calendar?.get(Calendar.DAY_OF_MONTH) ?: 1
        // Upper bound for the picker: with current year Y, nothing after 31 December of Y−5 can be
        // chosen.
        val max = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        max.set(Calendar.YEAR, max.get(Calendar.YEAR) - 5)
        // Calendar.MONTH is zero-based, so 11 is December.
        max.set(Calendar.MONTH, 11)
        max.set(Calendar.DAY_OF_MONTH, 31)

        datePickerDialog = getActivity()?.let {
            DatePickerDialog(it, R.style.MyDialogTheme, { _, pickedYear, monthOfYear: Int, dayOfMonth: Int ->
                birthday?.setText(formatDate(pickedYear, monthOfYear, dayOfMonth))
                // Hour 5 in a GMT+5 zone is 00:00 UTC, so the stored seconds land on midnight UTC
                // of the picked date; milliseconds are not reset, but the division by 1000 drops
                // them.
                val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"))
                calendar.set(Calendar.YEAR, pickedYear)
                calendar.set(Calendar.MONTH, monthOfYear)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                calendar.set(Calendar.HOUR_OF_DAY, 5)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                // birthday is kept in seconds
                viewModel?.editUser?.birthday = calendar.time.time / 1000
                viewModel?.isEdited = true
            }, year, month, day)
        }
        // If activity was null the dialog is null, and these calls do nothing.
        datePickerDialog?.datePicker?.maxDate = max.timeInMillis
        datePickerDialog?.show()
    }


    /**
     * Called from bind and on each true refreshUser; when editUser is null only setTextListener
     * runs.
     */
    fun displayUser() {
        viewModel?.editUser?.let { user ->
            confirmed?.visibility = if (viewModel?.user?.verified == true) View.VISIBLE else View.GONE
            nameEditText?.setText(user.name ?: "")
            surnameEditText?.setText(user.surname ?: "")
            val df = SimpleDateFormat("dd MMM, yyyy")
            val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+05"))
            df.timeZone = cal.timeZone
            // A null birthday is taken as 0 seconds, so the button shows the epoch date formatted
            // in GMT+05.
            cal.timeInMillis = (user.birthday ?: 0L) * 1000
            this.birthday?.text = df.format(cal.time)
            nameEditText?.setText(user.name ?: "")
            // A sex value other than 0 or 1 leaves both boxes unchecked.
            manCheckbox?.isChecked = user.sex == 0
            womenCheckbox?.isChecked = user.sex == 1
            // A missing weight or height shows as "0".
            userWeightEditText?.setText(("" + (user.weight ?: 0)))
            userHeightEditText?.setText(("" + (user.height ?: 0)))
            // With a stored birthday the picker opens on it; otherwise calendar moves to 31
            // December five years before its current year, the same day showDateDialog uses as
            // maxDate.
            if ((user.birthday ?: 0L) != 0L) {
                calendar?.timeInMillis = user.birthday?.times(1000)!!
            } else {
                calendar?.set(Calendar.YEAR, (calendar?.get(Calendar.YEAR)
                        ?: 2000) - 5)
                calendar?.set(Calendar.MONTH, 11)
                calendar?.set(Calendar.DAY_OF_MONTH, 31)
            }
        }

        setTextListener()

    }

    /**
     * Shared by the weight alert, the height alert and the weight check in allItemFelled: while
     * one out-of-range alert is open, further out-of-range input opens no second dialog, and
     * confirming the dialog sets it back to true.
     */
    var alertIsNotShown = true
    private fun setTextListener() {
        userWeightEditText?.let { userWeightEditText ->
            val weightListener = MaskedTextChangedListener.installOn(userWeightEditText, "[000]", object : MaskedTextChangedListener.ValueListener {
                override fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String) {
                    try {
                        // An empty value throws NumberFormatException here and the empty catch
                        // swallows it, so clearing the field leaves editUser.weight unchanged.
                        val value = extractedValue.toInt()
                        // E.g. 150 is stored, while 201 raises the alert and is not stored;
                        // confirming puts the weight from user.settings, or 0, back into the
                        // field, which runs this listener again.
                        if (value < 0 || 200 < value) {
                            viewModel?.isEdited = false
                            if (alertIsNotShown) {
                                alertIsNotShown = false
                                activity?.let { activity ->
                                    App.Companion.errorLogCreator.profileUserWeight()
                                    val mess = getString(R.string.fell_weight_more_then_200)
                                    val okMet  = getString(R.string.ok)
                                    alertDialog(activity, mess, okMet) {
                                        alertIsNotShown = true
                                        this@ProfileEditFragment.userWeightEditText?.setText((viewModel?.user?.settings?.weight ?: 0).toString()) }
                                }
                            }
                        } else {
                            viewModel?.editUser?.weight = value
                            // isEdited is true here whenever the field has text.
                            viewModel?.isEdited = userWeightEditText.text.toString().isNotEmpty()
                        }
                    } catch (e: Exception) {
                    }
                }
            })
            // Focusing clears the field for fresh input; leaving it empty restores the weight from
            // user.settings, or 1 without one, which the mask listener then stores.
            userWeightEditText.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    userWeightEditText.setText("")
                } else {
                    if (userWeightEditText.text.toString().isEmpty()) userWeightEditText.setText("" + (viewModel?.user?.settings?.weight ?: 1))
                }
            }
        }



        userHeightEditText?.let { userHeightEditText ->
            val heightListener = MaskedTextChangedListener.installOn(userHeightEditText, "[000]", object : MaskedTextChangedListener.ValueListener {
                override fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String) {
                    try {
                        val value = extractedValue.toInt()
                        // Same as weight but bounded at 250: 250 is stored, 251 raises the height
                        // alert.
                        if (value < 0 || 250 < value) {

                            viewModel?.isEdited = false
                            if (alertIsNotShown) {
                                alertIsNotShown = false
                                activity?.let { activity ->
                                    App.Companion.errorLogCreator.profileUserHeight()
                                    val mess = getString(R.string.fell_height_more_then_250)
                                    val okMet  = getString(R.string.ok)
                                    alertDialog(activity,
                                            mess,
                                            okMet
                                    ) {
                                        alertIsNotShown = true
                                        this@ProfileEditFragment.userHeightEditText?.setText((viewModel?.user?.settings?.height ?: 0).toString())  }
                                }
                            }
                        } else {
                            viewModel?.editUser?.height = value
                            viewModel?.isEdited = userHeightEditText.text.toString().isNotEmpty()

                        }
                    } catch (e: Exception) {
                    }
                }
            })
            // Same clear-on-focus and restore-on-blur as weight, using user.settings.height or 1.
            userHeightEditText.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    userHeightEditText.setText("")
                } else {
                    if (userHeightEditText.text.toString().isEmpty()) userHeightEditText.setText("" + (viewModel?.user?.settings?.height ?: 1))
                }
            }
        }

    }

    /**
     * month is zero-based as delivered by DatePickerDialog. Starting from timeInMillis 0 fixes the
     * time of day at 05:00 in GMT+5; the formatter is built without a locale, so month names
     * follow the default locale.
     */
    private fun formatDate(year: Int, month: Int, day: Int): String {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        calendar.timeInMillis = 0
        calendar[year, month] = day
        val date = calendar.time
        val df = SimpleDateFormat("dd MMM, yyyy")
        df.timeZone = calendar.timeZone
        return df.format(date)
    }

    /**
     * Checks run in this order and stop at the first failure, which shows one alert and returns
     * false: pattern validity, name and surname of at least two characters, a birthday, then
     * height and weight above zero. Returns true only when all pass, and false whenever the
     * fragment is not added.
     */
    private fun allItemFelled(): Boolean {
        if (isAdded) {
            if (!isValidated()) {
                validate()
            } else if ((nameEditText?.text?.length ?: 0) < 2) {
                activity?.let {
                    App.Companion.errorLogCreator.profileUserName()
                    alertDialog(it,
                            getString(R.string.fell_name),getString(R.string.ok)
                            )
                }
            } else if ((surnameEditText?.text?.length ?: 0) < 2) {
                activity?.let {
                    App.Companion.errorLogCreator.profileUserSername()
                    alertDialog(it,
                            getString(R.string.fell_surname),getString(R.string.ok)
                    )
                }
            } else if (viewModel?.editUser?.birthday == null) {
                activity?.let {
                    App.Companion.errorLogCreator.profileUserBirthday()
                    alertDialog(it,
                            getString(R.string.fell_birthday),getString(R.string.ok)
                    )
                }
            } else if ((viewModel?.editUser?.height ?: 0) <= 0) {
                activity?.let {
                    alertDialog(it,
                            getString(R.string.fell_height),getString(R.string.ok)
                    ) {
                        // Here logging runs only when the alert is confirmed, together with
                        // restoring the field from user.settings.
                        App.Companion.errorLogCreator.profileUserAddHeight()
                        userHeightEditText?.setText((viewModel?.user?.settings?.height ?: 0).toString())
                    }
                }
            } else if ((viewModel?.editUser?.weight ?: 0) <= 0) {
                activity?.let {
                    App.Companion.errorLogCreator.profileUserAddWeight()
                    alertDialog(it,
                            getString(R.string.fell_weight),getString(R.string.ok)
                    ) {
                        // Confirming also re-enables the out-of-range alerts before restoring the
                        // stored weight.
                        alertIsNotShown = true
                        userWeightEditText?.setText((viewModel?.user?.settings?.weight ?: 0).toString())
                    }
                }
            } else
                return true
        }
        return false
    }

    private fun showAlert(message: String) {
        // No dialog is shown while the fragment is detached.
        if (isAdded)
            activity?.let {
                alertDialog(it, message , getString(R.string.ok))
            }

    }

    override fun getLayoutId() = R.layout.fragment_profile_edit

    /**
     * Clears every view reference and the calendar so no destroyed view is held; bind sets them
     * again. viewModel and profileInterface are kept.
     */
    override fun onDestroyView() {
        doneButton = null

        back = null
        userAvatar = null
        userAvatarName = null
        userAvatarContainer = null

        birthday = null
        datePickerDialog = null

        userWeightEditText = null
        userHeightEditText = null

        manButton = null
        womenButton = null

        womenCheckbox = null
        manCheckbox = null

        nameEditText = null
        surnameEditText = null

        confirmed = null

        calendar = null

        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments and sets none on the fragment.
         */
        fun newInstance() = ProfileEditFragment()
    }
}
