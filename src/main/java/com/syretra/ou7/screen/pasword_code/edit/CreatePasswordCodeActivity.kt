/*
 * Runs a screen where a four-digit passcode is typed on a numeric keypad, shown as four dots, and
 * then typed again to confirm it. Each digit tap hands the digit to the view model and sets state
 * to INTER, whose observer calls displayDots. displayDots vibrates, fills as many dots as
 * editablePasCodeLength reports and, at four, calls the view model's doByPassCodeType. The view
 * model's statePasType then steers the flow: SECOND retitles the screen and slides the dots out
 * and back in, and COMPARE hands control back to the view model. SUCCESS returns RESULT_OK and
 * closes, and ERROR shakes and redraws the dots.
 */
package com.syretra.ou7.screen.pasword_code.edit

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.pasword_code.PasswordCodeState
import com.syretra.ou7.utils.biometric.BiometricAuthListener

/**
 * It also listens for biometric results, so a successful prompt ends the screen the same way a
 * matching code does.
 */
class CreatePasswordCodeActivity :
    BaseActivityWithViewModel<CreatePasswordCodeViewMode>(),
    BiometricAuthListener {

    /**
     * Assigned first thing in onCreate; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var viewModel: CreatePasswordCodeViewMode

    /**
     * The four dot views are looked up only after setContentView. displayDots fills them from left
     * to right.
     */
    private var dot1: ImageView? = null
    private var dot2: ImageView? = null
    private var dot3: ImageView? = null
    private var dot4: ImageView? = null
    private var dotContainer: LinearLayout? = null
    private var close: ImageView? = null
    private var title: TextView? = null

    /**
     * Keypad keys; each click listener set in onCreate passes its own digit to addPassCode.
     */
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

    /**
     * Null when the system service is not a Vibrator, because of the as? cast; activate then does
     * nothing.
     */
    private var myVib: Vibrator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The observers are attached inside apply, so bare calls such as doByPassCodeType below go
        // to the view model. Both observers use this activity as lifecycle owner, so they deliver
        // values only while it is at least started.
        viewModel = ViewModelProvider(this).get(CreatePasswordCodeViewMode::class.java).apply {
            // INTER redraws the dots after each key press, SUCCESS ends the screen with RESULT_OK,
            // and ERROR shakes the dots and then redraws them.
            state.observe(this@CreatePasswordCodeActivity, Observer{
                it?.let {
                    when (it) {
                        PasswordCodeState.INTER -> {
                            displayDots()
                        }
                        PasswordCodeState.SUCCESS -> {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                        PasswordCodeState.ERROR -> {
                            animateDotError()
                            displayDots()
                        }
                        else -> {

                        }
                    }
                }
            })

            // FIRST and SECOND redraw the dots for the current entry pass; COMPARE sends control
            // back to the view model.
            statePasType.observe(this@CreatePasswordCodeActivity, Observer{
                it?.let {
                    when (it) {
                        PasswordEditCodeState.FIRST -> {
                            displayDots()
                        }
                        PasswordEditCodeState.SECOND -> {
                            // Switches the heading to the repeat-code prompt before the dots slide
                            // away and are redrawn for the second pass.
                            this@CreatePasswordCodeActivity.title?.text = getString(R.string.repite_code_password)
                            animateDotNext()
                            displayDots()
                        }
                        PasswordEditCodeState.COMPARE -> {
                            doByPassCodeType()
                        }
                        else -> {

                        }
                    }
                }
            })
        }

        // super.onCreate runs only after both observers are registered. Because the view model
        // comes from ViewModelProvider, it outlives configuration changes, and LiveData redelivers
        // its latest values to the new observers once the activity starts.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_password_code)

        myVib = getSystemService(VIBRATOR_SERVICE) as? Vibrator

        title = findViewById(R.id.title)
        dotContainer = findViewById(R.id.dot_container)
        dot1 = findViewById(R.id.dot1)
        dot2 = findViewById(R.id.dot2)
        dot3 = findViewById(R.id.dot3)
        dot4 = findViewById(R.id.dot4)

        close = findViewById(R.id.close)
        // Closing sets no result, so the caller receives RESULT_CANCELED.
        close?.setOnClickListener {
            finish()
        }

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

        // Every key follows the same two steps. The digit goes to the view model, then state is
        // set to INTER even if it already holds INTER. LiveData dispatches every setValue, so the
        // observer still runs displayDots.
        zero?.setOnClickListener {
            viewModel.addPassCode("0")
            viewModel.state.value = PasswordCodeState.INTER
        }

        one?.setOnClickListener {
            viewModel.addPassCode("1")
            viewModel.state.value = PasswordCodeState.INTER
        }

        two?.setOnClickListener {
            viewModel.addPassCode("2")
            viewModel.state.value = PasswordCodeState.INTER
        }

        three?.setOnClickListener {
            viewModel.addPassCode("3")
            viewModel.state.value = PasswordCodeState.INTER
        }

        four?.setOnClickListener {
            viewModel.addPassCode("4")
            viewModel.state.value = PasswordCodeState.INTER
        }

        five?.setOnClickListener {
            viewModel.addPassCode("5")
            viewModel.state.value = PasswordCodeState.INTER
        }

        six?.setOnClickListener {
            viewModel.addPassCode("6")
            viewModel.state.value = PasswordCodeState.INTER
        }

        seven?.setOnClickListener {
            viewModel.addPassCode("7")
            viewModel.state.value = PasswordCodeState.INTER
        }

        eight?.setOnClickListener {
            viewModel.addPassCode("8")
            viewModel.state.value = PasswordCodeState.INTER
        }

        nine?.setOnClickListener {
            viewModel.addPassCode("9")
            viewModel.state.value = PasswordCodeState.INTER
        }

    }

    /**
     * Shake for a wrong code. The container moves from 10px right to 10px left over 50 ms, and
     * repeatCount 3 runs this 4 times in all, about 200 ms. RESTART jumps back to +10 on each run,
     * and without fillAfter the container ends at its laid-out position.
     */
    private fun animateDotError() {
        val translate = TranslateAnimation(10F, -10F, 0F, 0F)
        translate.duration = 50
        translate.repeatMode = Animation.RESTART
        translate.repeatCount = 3
        translate.interpolator = LinearInterpolator()
        dotContainer?.startAnimation(translate)
    }

    /**
     * Slides the dots off to the right and back in from the left between entry passes.
     * clearAnimation stops any running shake. The outgoing move goes from 0 to 1000px in 100 ms
     * with BounceInterpolator, and its end listener starts the incoming move from -1000 to 0 in
     * another 100 ms, about 200 ms in all.
     */
    internal fun animateDotNext() {
        dotContainer?.clearAnimation()

        val translateFinish = TranslateAnimation(-1000F, 0F, 0F, 0F)
        translateFinish.duration = 100
        translateFinish.repeatMode = 0
        translateFinish.interpolator = LinearInterpolator()

        val translate = TranslateAnimation(0F, 1000F, 0F, 0F)
        translate.duration = 100
        translate.repeatMode = 0
        translate.interpolator = BounceInterpolator()
        translate.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }
            override fun onAnimationEnd(animation: Animation?) {
                dotContainer?.startAnimation(translateFinish)
            }
            override fun onAnimationStart(animation: Animation?) {
            }
        })
        dotContainer?.startAnimation(translate)
    }

    /**
     * Called on every INTER, after an ERROR and on FIRST and SECOND. It vibrates first, then picks
     * one case by editablePasCodeLength. For example, length 2 fills dot1 and dot2, pulses dot2,
     * and outlines dot3 and dot4. A length outside 0 to 4 changes no dot but still vibrates.
     */
    internal fun displayDots() {
        activate()
        when (viewModel.editablePasCodeLength()) {
            0 -> {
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
            2 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                animateDotInter(dot2)
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_white_circle_stroke))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_white_circle_stroke))
            }
            3 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                animateDotInter(dot3)
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_white_circle_stroke))
            }
            4 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                animateDotInter(dot4)
                // The fourth digit fills the last dot and also hands the complete code to the view
                // model's doByPassCodeType.
                viewModel.doByPassCodeType()
            }
        }
    }

    /**
     * Pulses the newest dot. It grows to 120% around its own centre, with the pivot at 0.5 of its
     * size on both axes, over 100 ms. It then snaps back, since fillAfter is not set.
     */
    private fun animateDotInter(dot: ImageView?) {
        val scale = ScaleAnimation(1F, 1.2F, 1F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)
        scale.duration = 100
        scale.repeatMode = 0
        scale.interpolator = LinearInterpolator()
        dot?.startAnimation(scale)
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun activate() {
        if (Build.VERSION.SDK_INT >= 26) {
            myVib?.vibrate(
                VibrationEffect.createOneShot(
                    100,
                    100
                )
            )
        } else {
            myVib?.vibrate(100)
        }
    }

    /**
     * Biometric success skips the typed code: the SUCCESS observer returns RESULT_OK and finishes
     * the screen.
     */
    override fun onBiometricAuthenticationSuccess(result: BiometricPrompt.AuthenticationResult) {
        viewModel.state.value = PasswordCodeState.SUCCESS
    }

    /**
     * Any biometric error, whatever its errorCode, is shown like a wrong code: the dots shake and
     * are redrawn.
     */
    override fun onBiometricAuthenticationError(errorCode: Int, errorMessage: String) {
        viewModel.state.value = PasswordCodeState.ERROR
    }
}
