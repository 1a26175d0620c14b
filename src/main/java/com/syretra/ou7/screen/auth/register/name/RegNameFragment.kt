/*
 * Collects a first name, surname and birth date during registration, keeping the current values in
 * public fields that the owning screen can read. Each text change copies the field's text into
 * name or surname. Each text change and each date pick then calls setNextButtonEnableIfNeeded,
 * which enables the next button through the shared RegisterViewModel. The birth date comes from a
 * DatePickerDialog capped at December 31st five years back and is stored as epoch millis in GMT+5.
 * allItemFelled checks the entries in order and alerts about the first missing one.
 */
package com.syretra.ou7.screen.auth.register.name

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.syretra.ou7.R
import com.syretra.ou7.screen.auth.register.RegisterViewModel
import com.syretra.ou7.screen.base.BaseFragmentWithoutViewModel
import com.syretra.ou7.screen.dialogs.alertDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class RegNameFragment : BaseFragmentWithoutViewModel() {

    var name: String = ""
    var surname: String = ""
    var birthdayLong: Long? = null
    private var nameEditText: EditText? = null
    private var surnameEditText: EditText? = null
    private var birthday: Button? = null
    private var datePickerDialog: DatePickerDialog? = null

    lateinit var viewModel: RegisterViewModel

    override public fun getLayoutId() = R.layout.fragment_register_name

    override fun bind() {

        activity?.let {
            // Scoping the provider to the activity gives the same RegisterViewModel instance that
            // the activity and its other fragments get, so the flag set here reaches them. The
            // watchers use viewModel, so it must be assigned before any text is set.
            viewModel = ViewModelProvider(it)[RegisterViewModel::class.java]
        }

        nameEditText = this.view?.findViewById(R.id.name)
        nameEditText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                name = text.toString()
                setNextButtonEnableIfNeeded()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun afterTextChanged(s: Editable?) {}

        })
        if(nameEditText != null)
            // The watcher is already attached, so this prefill fires onTextChanged and fills name.
            // A missing extra gives null, which the TextView shows as empty text.
            nameEditText?.setText(activity?.intent?.getStringExtra("bundle_name"))

        surnameEditText = this.view?.findViewById(R.id.surname)
        surnameEditText?.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                // The keyboard's Next action on the surname field opens the date picker instead of
                // moving focus. Returning true consumes the action.
                if(p1 == EditorInfo.IME_ACTION_NEXT) {
                    showDateDialog()
                    return true
                }
                return false
            }
        })
        surnameEditText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                surname = text.toString()
                setNextButtonEnableIfNeeded()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun afterTextChanged(s: Editable?) {}

        })
        if(surnameEditText != null)
            surnameEditText?.setText(activity?.intent?.getStringExtra("bundle_surname"))

        birthday = this.view?.findViewById(R.id.birthday)
        birthday?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                showDateDialog()
            }
        })

    }

    private fun setNextButtonEnableIfNeeded() {
        // This only ever sets true. Clearing a field afterwards leaves the flag as it was.
        if(surname.isNotEmpty() && name.isNotEmpty())
            viewModel.nextButtonSetEnable.value = true
    }

    private fun showDateDialog() {

        // Latest selectable birth date: December 31st, five years ago
        val dateNowFiveYearAgo = Calendar.getInstance()
        // If the current year is Y, the cap becomes December 31st of Y−5, keeping the current time
        // of day.
        dateNowFiveYearAgo.set(Calendar.YEAR, dateNowFiveYearAgo.get(Calendar.YEAR) - 5)
        dateNowFiveYearAgo.set(Calendar.MONTH, Calendar.DECEMBER);
        dateNowFiveYearAgo.set(Calendar.DAY_OF_MONTH, 31);
        var year = dateNowFiveYearAgo.get(Calendar.YEAR)
        var month = dateNowFiveYearAgo.get(Calendar.MONTH)
        var day = dateNowFiveYearAgo.get(Calendar.DAY_OF_MONTH)

        // On reopening, the dialog starts at the chosen date. It is read back in the same GMT+5
        // zone it was stored in, so the day matches the one picked.
        if(birthdayLong != null) {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"))
            calendar.timeInMillis = birthdayLong!!
            year = calendar.get(Calendar.YEAR)
            month = calendar.get(Calendar.MONTH)
            day = calendar.get(Calendar.DAY_OF_MONTH)
        }

        datePickerDialog = activity?.let {
            DatePickerDialog(
                it,
                R.style.MyDialogTheme,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(
                        p0: DatePicker?,
                        year: Int,
                        month: Int,
                        dayOfMonth: Int
                    ) {

                        birthday?.text = formatDate(year, month, dayOfMonth)

                        // The instance starts at the current moment, and only year, month and day
                        // are replaced. birthdayLong therefore carries the time of day at which
                        // the date was picked, not midnight.
                        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"))
                        calendar.set(Calendar.YEAR, year)
                        calendar.set(Calendar.MONTH, month)
                        calendar.set(Calendar.DATE, dayOfMonth)

                        birthdayLong = calendar.time.time

                        setNextButtonEnableIfNeeded()

                    }
                },
                year,
                month,
                day
            )
        }

        // Set after construction, this stops the picker from offering any day later than the cap.
        datePickerDialog?.datePicker?.maxDate = dateNowFiveYearAgo.timeInMillis
        datePickerDialog?.show()

    }

    private fun formatDate(year: Int, month: Int, dayOfMonth: Int): String {
        val calendar = Calendar.getInstance()
        // Zeroing to the epoch clears the time fields, so only the given day is set. The indexed
        // assignment calls set(year, month, day).
        calendar.timeInMillis = 0L
        calendar[year, month] = dayOfMonth
        val mills = calendar.timeInMillis
        // This uses the default locale and zone. Month is zero-based, so month 0 prints as Jan.
        val sdf = SimpleDateFormat("dd MMM, yyyy")
        return sdf.format(mills)
    }

    /**
     * Names need at least two characters each and a date must be picked. The first failure returns
     * false and shows only its own alert. After onDestroyView the fields are null, their lengths
     * count as 0, and the name check fails.
     */
    fun allItemFelled(): Boolean {

        if((nameEditText?.text?.length ?: 0) < 2) {
            if(isAdded)
                showAlert(resources.getString(R.string.fell_name))
            return false
        }

        if((surnameEditText?.text?.length ?: 0) < 2) {
            if(isAdded)
                showAlert(resources.getString(R.string.fell_surname))
            return false
        }

        if(birthdayLong == null) {
            if(isAdded)
                showAlert(resources.getString(R.string.fell_birthday))
            return false
        }

        return true

    }

    private fun showAlert(message: String) {
        if(isAdded)
            activity?.apply { alertDialog(this, message, getString(R.string.ok)) }
    }

    /**
     * This drops the view references so the destroyed view is not held.
     */
    override fun onDestroyView() {
        birthday = null
        nameEditText = null
        surnameEditText = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): RegNameFragment {
            val args = Bundle()
            // The arguments bundle is empty. Prefilled names come from the activity's intent in
            // bind instead.
            val fragment = RegNameFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
