/*
 * Collects a four-digit code from the on-screen keypad and unlocks through that code or through a
 * biometric prompt. Each digit tap appends to the view model's pasCode and sets state to INTER.
 * The state observer then redraws the four dots, vibrates and pulses the newest dot. Once four
 * digits are in, it asks the view model to compare them. SUCCESS sets RESULT_OK and finishes the
 * activity, and ERROR shakes the dots and clears the code. Biometric callbacks write to the same
 * state LiveData. App.notInCodePassACtivity is false from onCreate until onDestroy.
 */
package com.syretra.ou7.screen.pasword_code

import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.animation.Animation
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.OpenPasswordCode
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.utils.biometric.BiometricAuthListener
import com.syretra.ou7.utils.biometric.BiometricUtil

class PasswordCodeActivity : BaseActivityWithViewModel<PasswordCodeViewMode>(), BiometricAuthListener {
    override lateinit var viewModel: PasswordCodeViewMode
    private var myVib: Vibrator? = null
    private var dotContainer: LinearLayout? = null
    private var dot1: ImageView? = null
    private var dot2: ImageView? = null
    private var dot3: ImageView? = null
    private var dot4: ImageView? = null
    private var biometricButton: ImageView? = null
    private var zero: TextView? = null
    private var one: TextView? = null
    private var two: TextView? = null
    private var three: TextView? = null
    private var four: TextView? = null
    private var five: TextView? = null
    private var six: TextView? = null
    private var seven: TextView? = null
    private var eight: TextView? = null
    private var nine: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is cleared first and is set back only in onDestroy, so it stays false for the
        // whole life of this screen.
        App.notInCodePassACtivity = false
        viewModel = ViewModelProvider(this).get(PasswordCodeViewMode::class.java)
        // The observer is registered here, before super.onCreate. Keypad and biometric handlers
        // only set state, and this observer makes all the resulting UI changes.
        viewModel.state.observe(this){
            when(it){
                PasswordCodeState.INTER -> displayDots()
                PasswordCodeState.SUCCESS -> { setResult(RESULT_OK); finish() }
                PasswordCodeState.ERROR -> {
                    animateDotError()
                    // Clearing the code before displayDots makes its length 0, so all four dots go
                    // back to the stroke drawable while the shake plays.
                    viewModel.pasCode = ""
                    displayDots()
                }
                else ->{}
            }
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_code)
        // The as? cast leaves myVib null if the service is not a Vibrator, and activate then skips
        // vibrating through its safe calls.
        myVib = getSystemService(VIBRATOR_SERVICE) as? Vibrator
        dotContainer = findViewById<LinearLayout>(R.id.dot_container)
        dot1 = findViewById<ImageView>(R.id.dot1)
        dot2 = findViewById<ImageView>(R.id.dot2)
        dot3 = findViewById<ImageView>(R.id.dot3)
        dot4 = findViewById<ImageView>(R.id.dot4)
        biometricButton = findViewById<ImageView>(R.id.biometric_button)
        // The button appears only when the device reports biometrics ready and the stored
        // preference is BIOMETRIC. Otherwise GONE removes it from the layout.
        biometricButton?.visibility = if(BiometricUtil.isBiometricReady(App.context) && App.prefs.openPasswordCode == OpenPasswordCode.BIOMETRIC) View.VISIBLE else View.GONE
        biometricButton?.setOnClickListener { onClickBiometrics() }
        zero = findViewById(R.id.zero)
        one = findViewById(R.id.one)
        two = findViewById(R.id.two)
        three = findViewById(R.id.three)
        four = findViewById(R.id.four)
        five = findViewById(R.id.five)
        six = findViewById(R.id.six)
        seven = findViewById(R.id.seven)
        eight = findViewById(R.id.eight)
        nine = findViewById(R.id.nine)
        // Each key appends its own digit and sets INTER again. LiveData notifies the observer even
        // when the value is unchanged, so every tap redraws the dots. For example, tapping 3 then
        // 7 leaves pasCode "37" with two dots filled.
        zero?.setOnClickListener {
            viewModel.pasCode += "0"
            viewModel.state.value = PasswordCodeState.INTER
        }

        one?.setOnClickListener {
            viewModel.pasCode += "1"
            viewModel.state.value = PasswordCodeState.INTER
        }

        two?.setOnClickListener {
            viewModel.pasCode += "2"
            viewModel.state.value = PasswordCodeState.INTER
        }

        three?.setOnClickListener {
            viewModel.pasCode += "3"
            viewModel.state.value = PasswordCodeState.INTER
        }

        four?.setOnClickListener {
            viewModel.pasCode += "4"
            viewModel.state.value = PasswordCodeState.INTER
        }

        five?.setOnClickListener {
            viewModel.pasCode += "5"
            viewModel.state.value = PasswordCodeState.INTER
        }

        six?.setOnClickListener {
            viewModel.pasCode += "6"
            viewModel.state.value = PasswordCodeState.INTER
        }

        seven?.setOnClickListener {
            viewModel.pasCode += "7"
            viewModel.state.value = PasswordCodeState.INTER
        }

        eight?.setOnClickListener {
            viewModel.pasCode += "8"
            viewModel.state.value = PasswordCodeState.INTER
        }

        nine?.setOnClickListener {
            viewModel.pasCode += "9"
            viewModel.state.value = PasswordCodeState.INTER
        }
        // With the BIOMETRIC preference, the prompt opens at once without a tap. The keypad stays
        // usable as well.
        if(App.prefs.openPasswordCode == OpenPasswordCode.BIOMETRIC) {
            onClickBiometrics()
        }
    }
    override fun onResume() {
        super.onResume()

    }

    /**
     * No crypto object is passed, and the outcome comes back through this activity's
     * onBiometricAuthentication callbacks below.
     */
    private fun onClickBiometrics(){
        BiometricUtil.showBiometricPrompt(
            activity = this,
            listener = this,
            cryptoObject = null
        )
    }

    private fun animateDotError() {
        // Slides the dot row from +10 to -10 pixels in 50 ms. A repeatCount of 3 plays it four
        // times, about 200 ms in all, and RESTART jumps back to +10 on each pass.
        val translation = TranslateAnimation(10f, -10f, 0f, 0f)
        translation.duration = 50
        translation.repeatMode = Animation.RESTART
        translation.repeatCount = 3
        translation.interpolator = BounceInterpolator()
        dotContainer?.startAnimation(translation)
    }


    /**
     * Vibrates on every call, including the redraw after ERROR. Filled and empty drawables are
     * chosen by pasCode length. A length above 4 matches no branch and leaves the dots unchanged.
     */
    private fun displayDots(){
        activate()
        when(viewModel.pasCode.length){
            0-> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_white_circle_stroke))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_white_circle_stroke))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_white_circle_stroke))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_white_circle_stroke))
            }
            1 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                animateDotInter(dot1)
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_white_circle_stroke))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_white_circle_stroke))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_white_circle_stroke))
            }
            2->{
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                animateDotInter(dot2)
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_white_circle_stroke))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_white_circle_stroke))
            }
            3->{
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                animateDotInter(dot3)
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_white_circle_stroke))
            }
            4->{
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                animateDotInter(dot4)

                // The check is requested only after the fourth dot is drawn. Its result returns
                // through the state observer as SUCCESS or ERROR.
                viewModel.comparePas()
            }
        }
    }

    private fun animateDotInter(dot: ImageView?){
        // Grows the dot from 1x to 1.2x around its own centre over 100 ms. No fillAfter is set, so
        // the dot snaps back to normal size when the animation ends.
        val inter = ScaleAnimation(
            1f, 1.2f, 1f, 1.2f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        inter.duration = 100
        inter.repeatMode = 0
        inter.interpolator = LinearInterpolator()
        dot?.startAnimation(inter)

    }

    fun activate() {
        // VibrationEffect exists from API 26. Older devices use the plain millisecond overload,
        // and both paths vibrate for 100 ms.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            myVib?.vibrate(VibrationEffect.createOneShot(100, 100))
        } else {
            myVib?.vibrate(100)
        }
    }

    /**
     * Restores the flag that onCreate cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        App.notInCodePassACtivity = true
    }

    /**
     * Back presses are swallowed, so the SUCCESS branch is the path that finishes this screen.
     */
    override fun onBackPressed() {
    }

    /**
     * A biometric match skips comparePas and goes straight to the SUCCESS branch.
     */
    override fun onBiometricAuthenticationSuccess(result: BiometricPrompt.AuthenticationResult) {
        viewModel.state.value = PasswordCodeState.SUCCESS
    }

    /**
     * Any biometric error is treated like a wrong code: the dots shake and the entered digits are
     * cleared.
     */
    override fun onBiometricAuthenticationError(errorCode: Int, errorMessage: String) {
        viewModel.state.value = PasswordCodeState.ERROR
    }

}
