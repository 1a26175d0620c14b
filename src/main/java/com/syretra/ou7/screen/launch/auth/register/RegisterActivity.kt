/*
 * Runs a three-page sign-up wizard. onCreate hands the sign-in data from the launching intent to
 * the view model, then shows a pager with the name, physical and temp fragments. The next button
 * moves forward only when the current fragment's allItemFelled check passes. On the last page the
 * form fields go to the view model and register is called. A true success value then cancels all
 * scheduled work, notifies the home-screen widgets and opens MainActivity, while errors re-enable
 * the button so the user can try again.
 */
package com.syretra.ou7.screen.launch.auth.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import androidx.work.WorkManager
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.launch.auth.email.AuthEmailActivity
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleActivity
import com.syretra.ou7.screen.launch.auth.phone.AuthActivity
import com.syretra.ou7.screen.launch.auth.register.name.RegNameFragment
import com.syretra.ou7.screen.launch.auth.register.physical.RegPhysicalFragment
import com.syretra.ou7.screen.launch.auth.register.temp.RegTempFragment
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.utils.PagerAdapter
import com.syretra.ou7.screen.utils.view.NotScrollableViewPager
import com.syretra.ou7.widget.fit_data_big.FitDataBigWidget
import com.syretra.ou7.widget.fit_data_medium.FitDataMediumWidget
import com.syretra.ou7.widget.min.FitDataMinWidget
import com.syretra.ou7.widget.music.MusicMinWidget
import com.syretra.ou7.widget.training.TrainingWidget
import com.syretra.ou7.widget.training_medium.TrainingMediumWidget

class RegisterActivity : BaseActivityWithViewModel<RegisterViewModel>() {

    private var refresh: ImageView? = null
    private var next: Button? = null

    /**
     * The fragments are created once as fields, so the same instances go to the pager adapter and
     * are later read directly for their entered values and validation.
     */
    private val nameFragment = RegNameFragment.newInstance()
    private val physicalFragment = RegPhysicalFragment.newInstance()
    private val tempFragment = RegTempFragment.newInstance()


    /**
     * The button is re-enabled only when the user is on the last page, because that is the only
     * page where goNextIfNeeded disables it before a network call.
     */
    override fun onInternetError() {
        // The accept button, turned off while registering, is turned on again for a retry.
        if (viewPager?.currentItem == 2) nextButtonEnabled(true)
        InternetErrorDialog.displayInternetErrorDialog(this.supportFragmentManager, null, false)
    }


    /**
     * This is assigned in onCreate before super.onCreate runs.
     */
    override lateinit var viewModel: RegisterViewModel
    private var bgView: CoordinatorLayout? = null
    private var toolbarTitle: TextView? = null
    private var bgImage: ImageView? = null
    private var viewPager: NotScrollableViewPager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_register)

        viewModel = ViewModelProvider(this).get(RegisterViewModel::class.java)
        // Every extra is read as null when it is absent, or when the intent itself is null. The
        // provider type falls back to -1 when only that extra is missing.
        viewModel.fellRegister(
            intent?.getStringExtra("bundle_id"),
            intent?.getIntExtra("bundle_provider_type", -1),
            intent?.getStringExtra("bundle_email"),
            intent?.getStringExtra("bundle_phone"),
            intent?.getStringExtra("bundle_code"),
            intent?.getStringExtra("bundle_country_code"),
            intent?.getStringExtra("bundle_imagee")
        )
        // Only true does anything here; false values are ignored.
        viewModel.success.observe(this, Observer { isRegistered ->
            if (isRegistered) {
                cancelProgramPush()
                openMainActivity()
            }
        })
        viewModel.nextButtonSetEnable.observe(this, Observer { isEnable ->
            nextButtonEnabled(isEnable)
        })
        // Any non-null error turns the next button back on, undoing the disable done before
        // register.
        viewModel.getError().observe(this, Observer {
            if (it != null) {
                nextButtonEnabled(true)
            }
        })
        // super.onCreate is called after the layout is set and all three observers are attached.
        super.onCreate(savedInstanceState)

        toolbarTitle = findViewById(R.id.toolbar_title)

        bgImage = findViewById(R.id.bg_image)

        bgView = findViewById(R.id.bg_view)

        viewPager = findViewById(R.id.viewPager)
        viewPager?.let {
            it.setPagingEnabled(false)
            val frasmentList = mutableListOf<Fragment>(nameFragment, physicalFragment, tempFragment)
            it.adapter = PagerAdapter(supportFragmentManager, frasmentList)
            it.currentItem = 0
            it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // There is no case for page 0. On page 1 the soft input mode is set to adjust
                // nothing, and nothing here resets it afterwards.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        // Arriving on the last page enables the button without any validation. The
                        // accept check happens only when it is tapped.
                        2 -> {
                            refresh?.visibility = View.VISIBLE
                            next?.text = getString(R.string.accept)
                            nextButtonEnabled(true)
                            hideKeyboard(this@RegisterActivity)
                        }
                        1 -> {
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        }
                    }
                }
            })
        }

        // next and refresh are looked up after the page listener is attached, but before any page
        // change can call into them.
        next = findViewById(R.id.next)
        next?.setOnClickListener {
            goNextIfNeeded()
        }

        refresh = findViewById(R.id.refresh)
        refresh?.setOnClickListener {
            viewModel.loadTemp()
        }

        // The button starts disabled. It turns on when nextButtonSetEnable emits true, or when the
        // last page is selected.
        nextButtonEnabled(false)
    }

    private fun cancelProgramPush() {
        // cancelAllWork cancels every WorkManager job of the app, not only work of one kind.
        WorkManager.getInstance(application).cancelAllWork()
    }

    private fun openMainActivity() {
        sendBroadcastToWidget()
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        finish()
    }

    private fun sendBroadcastToWidget() {
        // Each widget provider receives an explicit intent with the same login action string.
        sendBroadcast(Intent(this, FitDataBigWidget::class.java).apply { action = "action_login_appwidget" })
        sendBroadcast(Intent(this, FitDataMediumWidget::class.java).apply { action = "action_login_appwidget" })
        sendBroadcast(Intent(this, FitDataMinWidget::class.java).apply { action = "action_login_appwidget" })
        sendBroadcast(Intent(this, TrainingWidget::class.java).apply { action = "action_login_appwidget" })
        sendBroadcast(Intent(this, TrainingMediumWidget::class.java).apply { action = "action_login_appwidget" })
        sendBroadcast(Intent(this, MusicMinWidget::class.java).apply { action = "action_login_appwidget" })
    }

    private fun hideKeyboard(activity: Activity) {
        val inputManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
        // fall back to a fresh view when nothing has focus
        val currentFocusedView: View = activity.currentFocus ?: View(activity)
        // Passing 0 as flags adds no extra conditions to hiding the keyboard.
        inputManager?.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
    }

    /**
     * On pages 0 and 1, a passing check disables the button and jumps to the next page without a
     * smooth scroll. For example, a valid name page disables the button and jumps to page 1, which
     * stays disabled until the view model enables it.
     */
    private fun goNextIfNeeded() {
        when (viewPager?.currentItem) {
            0 -> {
                if (isNameFelled()) {
                    nextButtonEnabled(false)
                    viewPager?.setCurrentItem(1, false)
                }
            }
            1 -> {
                if (isPhysicalFelled()) {
                    nextButtonEnabled(false)
                    viewPager?.setCurrentItem(2, false)
                }
            }
            2 -> {
                // A failed accept check leaves the button enabled so the user can tap again.
                if (!isAcceptedTemp()) return
                nextButtonEnabled(false)
                refresh?.visibility = View.VISIBLE
                viewModel.fellRegister(
                    nameFragment.name,
                    nameFragment.surname,
                    nameFragment.birthdayLong ?: 0L,
                    physicalFragment.gender,
                    physicalFragment.userHeight,
                    physicalFragment.userWeight,
                    physicalFragment.userActivity
                )
                // register is called right after the form values are handed to the view model in
                // the line above.
                viewModel.register()
            }
            else -> {
            }
        }
    }

    /**
     * Every change to the button's state goes through here, so its background always matches: blue
     * when enabled, dark grey when disabled.
     */
    private fun nextButtonEnabled(isEnabled: Boolean) {
        next?.isEnabled = isEnabled
        if (isEnabled) {
            next?.background = ContextCompat.getDrawable(this, R.drawable.button_blue)
        } else {
            next?.background = ContextCompat.getDrawable(this, R.drawable.button_dark_grey)
        }
    }

    /**
     * Each of the three gates simply delegates to its own fragment's allItemFelled.
     */
    private fun isNameFelled() = nameFragment.allItemFelled()

    private fun isPhysicalFelled() = physicalFragment.allItemFelled()

    private fun isAcceptedTemp() = tempFragment.allItemFelled()


    /**
     * Every finish, including those in openMainActivity and onBackPressed, ends with this
     * slide-out transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }

    /**
     * super is never called. If registerType matches none of the four values, pressing back does
     * nothing. Both phone types return to AuthActivity.
     */
    override fun onBackPressed() {
        when (viewModel.registerType) {
            "user_email" -> {
                startActivity(Intent(this, AuthEmailActivity::class.java))
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                finish()
            }
            "USER_SOCIAL" -> {
                startActivity(Intent(this, AuthGoogleActivity::class.java))
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                finish()
            }
            "user_phone" -> {
                startActivity(Intent(this, AuthActivity::class.java))
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                finish()
            }
            "user_phone_uz" -> {
                startActivity(Intent(this, AuthActivity::class.java))
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                finish()
            }
        }
    }
}
