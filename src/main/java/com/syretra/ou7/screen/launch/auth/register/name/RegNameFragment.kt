/*
 * Collects a first name, surname and birthday for registration, keeping their current values in
 * fields that the text watchers and the date picker update as the user edits. Each edit checks the
 * text against an alphanumeric-or-underscore pattern and pushes a combined flag to
 * nextButtonSetEnable on the activity-scoped RegisterViewModel. bind has to run before any edit
 * because the watchers read the lateinit viewModel. allItemFelled is the final check: it alerts
 * about the first missing item and returns true only when everything is present.
 */
package com.syretra.ou7.screen.launch.auth.register.name

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseFragmentWithoutViewModel
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.launch.auth.register.RegisterViewModel
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class RegNameFragment : BaseFragmentWithoutViewModel() {

    private var nameEditText: EditText? = null
    private var surnameEditText: EditText? = null
    /**
     * Kept in sync from onTextChanged, so they hold the latest text before afterTextChanged runs
     * its check.
     */
    var surname = ""
    var name = ""


    private var birthdayCard: RelativeLayout? = null
    private var birthday: Button? = null
    /**
     * Picked date in epoch millis computed in GMT+5, null until a date is chosen; it also seeds
     * the picker when it is reopened.
     */
    var birthdayLong: Long? = null
    private var datePickerDialog: DatePickerDialog? = null

    lateinit var viewModel: RegisterViewModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_register_name
    }

    override fun bind() {
        activity?.let {
            // Using the activity as owner gives the same RegisterViewModel instance to every
            // fragment of that activity that asks for it.
            viewModel = ViewModelProvider(it).get(RegisterViewModel::class.java)
        }

        nameEditText = view?.findViewById(R.id.name)
        nameEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // isValidated checks both fields, so an invalid surname also puts this error on
                // the name field.
                if (!isValidated())
                    nameEditText?.error = getString(R.string.fell_name)
            }


            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                name = text.toString()
                setNextButtonEnableIfNeeded()
            }
        })

        // On gaining focus, validate raises alerts only for invalid text in the other field,
        // because it skips the view passed in.
        nameEditText?.onFocusChangeListener =
            View.OnFocusChangeListener { _, b -> if (b) nameEditText?.let { validate(it) } }

        // setText fires the watcher above, so a prefilled name updates name and the button state
        // at once.
        nameEditText?.setText(activity?.intent?.getStringExtra("bundle_name"))

        surnameEditText = view?.findViewById(R.id.surname_2)
        // IME Next on the surname opens the date picker; returning true consumes the action so
        // focus does not move.
        surnameEditText?.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_NEXT) {
                showDateDialog()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        surnameEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {if (!isValidated())
                surnameEditText?.error = getString(R.string.fell_surname)}

            override fun beforeTextChanged(s: CharSequence?,start: Int,count: Int,after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                surname = text.toString()
                setNextButtonEnableIfNeeded()
            }
        })

        surnameEditText?.onFocusChangeListener =
            View.OnFocusChangeListener { _, b -> if (b) surnameEditText?.let { validate(it) } }
        surnameEditText?.setText(activity?.intent?.getStringExtra("bundle_surname"))

        birthdayCard = view?.findViewById(R.id.birthday_card)
        birthday = view?.findViewById(R.id.birthday)
        birthday?.setOnClickListener {
            // The birthday view is neither edit text, so validate alerts for every invalid field
            // before the picker is allowed to open.
            if (isValidated()) {
                birthdayCard?.requestFocus()
                showDateDialog()
            } else {
                birthday?.let { validate(it) }
            }
        }
    }

    /**
     * Always shows the shared alert, then puts the field-specific error on the given field.
     */
    private fun showErrorIfNeeded(edt: EditText?, strId: Int) {
        showAlert(resources.getString(R.string.fell_input_with_alpha_dash))
        edt?.error = resources.getString(strId)
    }


    /**
     * Empty text passes here, because emptiness is checked separately. For example, "Anna_1"
     * matches, while "Anna-Marie" fails on the dash.
     */
    private fun isValidated() =
        (surname.isEmpty() || "^[\\p{Alnum}_]+$".toRegex().matches(surname)) && (name.isEmpty() || "^[\\p{Alnum}_]+$".toRegex().matches(name))

    private fun validate(view: View) {
        if (name.isNotEmpty() && !"^[\\p{Alnum}_]+$".toRegex().matches(name)) {
            if (nameEditText != view)
                showErrorIfNeeded(nameEditText, R.string.fell_name)

        }
        if (surname.isNotEmpty() && !"^[\\p{Alnum}_]+$".toRegex().matches(surname)) {
            if (surnameEditText != view)
                showErrorIfNeeded(surnameEditText, R.string.fell_surname)

        }
    }


    /**
     * The birthday is not part of this flag; it is checked only in allItemFelled.
     */
    private fun setNextButtonEnableIfNeeded() {
        viewModel.nextButtonSetEnable.value = surname.isNotEmpty() && name.isNotEmpty() && isValidated()
    }

    private fun showDateDialog() {
        // Latest selectable date: December 31st of the year five years ago
        val c: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        // Only the date fields change, so the limit is that day at the current clock time in
        // GMT+5. For example, in year Y the last selectable day is 31 December of Y-5.
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 5)
        c.set(Calendar.MONTH, 11)
        c.set(Calendar.DAY_OF_MONTH, 31)
        var year = c.get(Calendar.YEAR)
        var month = c.get(Calendar.MONTH)
        var day = c.get(Calendar.DAY_OF_MONTH)
        // A previous pick reopens the picker on the same day instead of the limit.
        if(birthdayLong!=null){
            val myCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps()))
            myCalendar.timeInMillis = birthdayLong!!
            var year1 = myCalendar.get(Calendar.YEAR)
            var month1 = myCalendar.get(Calendar.MONTH)
            var day1 = myCalendar.get(Calendar.DAY_OF_MONTH)

            year  = year1
            month = month1
            day  = day1
        }

        datePickerDialog = activity?.let {
            DatePickerDialog(
                it,
                R.style.MyDialogTheme,
                { _, year2, monthOfYear, dayOfMonth ->
                    birthday?.text = formatDate(year2, monthOfYear, dayOfMonth)
                    // Only year, month and day are set, so birthdayLong also carries the clock
                    // time at which the date was picked.
                    val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"))
                    cal.set(Calendar.YEAR, year2)
                    cal.set(Calendar.MONTH, monthOfYear)
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    birthdayLong = cal.time.time
                    // Refreshes the button after a pick, but the flag itself does not depend on
                    // the birthday.
                    setNextButtonEnableIfNeeded()
                },
                year,
                month,
                day
            )
        }
        datePickerDialog?.datePicker?.maxDate = c.timeInMillis
        datePickerDialog?.show()
    }

    private fun formatDate(year: Int, monthOfYear: Int, dayOfMonth: Int): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        // Resetting to the epoch clears the time fields, so set gives midnight GMT+5 on that day.
        // Formatting in the same zone then prints the same calendar day.
        cal.timeInMillis = 0
        cal.set(year, monthOfYear, dayOfMonth)
        return SimpleDateFormat("dd MMM yyyy").apply { timeZone = TimeZone.getTimeZone("GMT+5") }.format(cal.time)
    }


    fun allItemFelled(): Boolean {
        // Checks run in order: name length, then surname length, then birthday. Only the first
        // failure is alerted and logged. A one-character name such as "A" fails here, and the
        // pattern is not checked again.
        if ((nameEditText?.text?.length ?: 0) < 2) {
            if(isAdded) {
                App.errorLogCreator.registerUserName()
                showAlert(resources.getString(R.string.fell_name))
            }
        } else if ((surnameEditText?.text?.length ?: 0) < 2) {
            if(isAdded) {
                App.errorLogCreator.registerUserSername()
                showAlert(resources.getString(R.string.fell_surname))
            }
        }
        else if (birthdayLong == null) {
            if(isAdded) {
                App.errorLogCreator.registerUserBirthday()
                showAlert(resources.getString(R.string.fell_birthday))
            }
        } else {
            return true
        }

        return false
    }

    private fun showAlert(message: String) {
        // Skips the dialog when the fragment is detached, since there is no activity or resources
        // to show it with.
        if(isAdded)
        activity?.let { alertDialog(it, message,getString(R.string.ok)) }
    }

    override fun onDestroyView() {
        // Releases the view references after the view is gone. name, surname and birthdayLong are
        // kept.
        nameEditText = null
        surnameEditText = null
        birthday = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Starts with an empty arguments bundle; the prefill comes from the activity intent
         * instead.
         */
        fun newInstance() = RegNameFragment().apply {
            arguments = Bundle()
        }
    }

}
