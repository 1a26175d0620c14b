/*
 * Runs a two-step phone change: the user enters a number, requests a code, then types the code.
 * The text watchers copy the phone and code into the view model, and the next button advances it
 * with setNextState. The view model's LiveData drives the screen. state switches between the phone
 * stage and the code stage, timerTime fills the timer, and showRepeatButton swaps the timer for
 * the repeat button. phoneChangedSuccess closes the screen with RESULT_OK.
 */
package com.syretra.ou7.screen.profile.edit_auth.edit_phone

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.hbb20.CountryCodePicker
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.launch.auth.phone.AuthState

class EditPhoneActivity : BaseActivityWithViewModel<EditPhoneViewModel>() {

     private var codePicker: CountryCodePicker? = null

     private var back: TextView? = null
     private var nextButton : Button? = null
     private var repeatButton : Button? = null
     private var timerTextView : TextView? = null
     private var phoneEditText: EditText? = null
     private var codeEditText: EditText? = null
     private var codeContainer: CardView? = null

     private var phoneTextWatcher: TextWatcher? = null
     private var codeTextWatcher: TextWatcher? = null


     override lateinit var viewModel: EditPhoneViewModel

     /**
      * Observers are registered before any view is looked up. LiveData only delivers once the
      * activity is started, so the view fields assigned later in this method are set by the first
      * callback.
      */
     override fun onCreate(savedInstanceState: Bundle?) {
          setContentView(R.layout.activity_change_phone)
          viewModel = ViewModelProvider(this).get(EditPhoneViewModel::class.java).apply {
               state.observe(this@EditPhoneActivity) {
                    when(it){
                         // Returns to the request-code stage: hides both the repeat button and the
                         // timer, relabels next, and enables it.
                         AuthState.ENTER_PHONE -> {
                              repeatButton?.visibility = View.INVISIBLE
                              repeatButton?.isEnabled = false
                              timerTextView?.visibility = View.GONE
                              nextButton?.text = resources.getString(R.string.receive_verification_code)
                              nextButtonEnable(true)
                         }
                         AuthState.SHOW_REPEAT_BUTTON -> {
                              nextButtonEnable(true)
                         }
                         // Code stage: focus moves to the code field and next stays disabled. From
                         // here the code watcher advances the flow by itself.
                         AuthState.SHOW_TIMER -> {
                              codeEditText?.requestFocus()
                              nextButton?.text = resources.getString(R.string.verify_phone_number)
                              nextButtonEnable(false)
                         }
                         else -> {}
                    }
               }

               // A false value is ignored, so the screen stays open.
               phoneChangedSuccess.observe(this@EditPhoneActivity) {
                    if (it){
                         setResult(RESULT_OK)
                         this@EditPhoneActivity.finish()
                    }
               }
               timerTime.observe(this@EditPhoneActivity) {
                    timerTextView?.text = it
               }
               // The repeat button and the timer take turns. INVISIBLE keeps the button's space in
               // the layout, while GONE collapses the timer.
               showRepeatButton.observe(this@EditPhoneActivity){
                    if (it){
                         repeatButton?.visibility = View.VISIBLE
                         repeatButton?.isEnabled = true
                         timerTextView?.visibility = View.GONE
                    }else{
                         repeatButton?.visibility = View.INVISIBLE
                         repeatButton?.isEnabled = false
                         timerTextView?.visibility = View.VISIBLE
                    }
               }
          }
          super.onCreate(savedInstanceState)

          back = findViewById(R.id.back)
          // The keyboard is hidden using the code field's window token before the screen closes as
          // cancelled.
          back?.setOnClickListener {
               codeEditText?.let {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(it.windowToken, 0)
               }
               setResult(RESULT_CANCELED)
               finish()
          }

          phoneEditText = findViewById(R.id.phone)

          phoneTextWatcher = object : TextWatcher {
               override fun afterTextChanged(s: Editable?) {

               }

               override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

               }

               // Example: "12-34-567" becomes "1234567". With a two-letter countryCode, 7 - 2 = 5
               // passes the check. The check runs on every edit, so setState(ENTER_PHONE) repeats
               // for each further character.
               override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Keep only the digits entered by the picker's formatting
                    viewModel.phone = s.toString()
                         .replace(" ", "")
                         .replace("-", "")
                         .replace("(", "")
                         .replace(")", "")
                    if (viewModel.phone.length - viewModel.countryCode.length >= 5) {
                         viewModel.setState(AuthState.ENTER_PHONE)
                    }
               }
          }

          phoneEditText?.apply {
               addTextChangedListener(phoneTextWatcher)
               this.requestFocus()
          }

          codeContainer = findViewById(R.id.codeCard)
          codeEditText = findViewById(R.id.code)
          codeTextWatcher = object : TextWatcher {
               override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    viewModel.code = s.toString()
                    // The code is stored first, so setNextState sees the current text. Every edit
                    // at six or more characters calls it again.
                    if ((s?.length ?: 0) >= 6) {
                         viewModel.setNextState()
                    }
               }

               override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

               override fun afterTextChanged(p0: Editable?) {}
          }

          codeEditText?.apply {
               addTextChangedListener(codeTextWatcher)
          }
          repeatButton = findViewById(R.id.repeat)
          // Clearing the field fires the code watcher, which stores an empty code. The button
          // stays disabled until showRepeatButton turns true again.
          repeatButton?.setOnClickListener {
               codeEditText?.setText("")
               repeatButton?.isEnabled = false
               viewModel.setState(AuthState.GET_CODE_TAP)
          }
          timerTextView = findViewById(R.id.timer)
          nextButton = findViewById(R.id.next)
          // Unlocks the code input and disables next, so repeated taps cannot call setNextState
          // twice. A later state update re-enables it.
          nextButton?.setOnClickListener {
               codeEditText?.isEnabled = true
               codeContainer?.alpha = 1f
               nextButton?.isEnabled = false
               viewModel.setNextState()
          }
          codePicker = findViewById(R.id.codePicker)
          codePicker?.apply {
              this.setOnCountryChangeListener {
                   // The callback uses the same lowercase form as the initial value set after this
                   // block.
                   viewModel.countryCode = selectedCountryNameCode.lowercase()
              }
               // The picker formats the phone field as the user types, which is why the phone
               // watcher strips spaces, dashes and brackets.
               this.registerCarrierNumberEditText(phoneEditText)
          }
          // Lowercased here as in the picker callback; "uz" is used when there is no selection.
          viewModel.countryCode = codePicker?.selectedCountryNameCode?.toLowerCase() ?: "uz"
          nextButtonEnable(false)
     }

     /**
      * A disabled button is also drawn at half opacity, so the state is visible.
      */
     private fun nextButtonEnable(boolean: Boolean){
          if (boolean){
               nextButton?.isEnabled = true
               nextButton?.alpha = 1f
          }else{
               nextButton?.isEnabled = false
               nextButton?.alpha = .5f
          }
     }

     /**
      * Unlike the back view's handler, this path does not hide the keyboard.
      */
     override fun onBackPressed() {
          setResult(RESULT_CANCELED)
          finish()
     }

     override fun onInternetError() {
          InternetErrorDialog.displayInternetErrorDialog(supportFragmentManager, null, false)
     }

     override fun onRetry() {

     }

     /**
      * Detaches both watchers that were added in onCreate.
      */
     override fun onDestroy() {
          super.onDestroy()
          phoneEditText?.removeTextChangedListener(phoneTextWatcher)
          codeEditText?.removeTextChangedListener(codeTextWatcher)
     }

     /**
      * Back, cancel and success all end here, so each exit plays the same slide animation.
      */
     override fun finish() {
          super.finish()
          overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
     }
}
