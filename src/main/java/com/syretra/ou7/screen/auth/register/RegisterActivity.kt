/*
 * Runs a three-page registration flow: name, physical data, then a final page whose data the view
 * model can reload. Sign-in values from the launching intent go to RegisterViewModel first, and
 * the filled form fields are sent when the last page is confirmed. The view model's LiveData
 * drives the Next button's enabled state and, on success, the move to MainActivity and the widget
 * broadcasts. Back navigation picks the sign-in screen from the view model's register type.
 */
package com.syretra.ou7.screen.auth.register

import android.app.Activity
import android.content.Context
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
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.syretra.ou7.R
import com.syretra.ou7.base.getFirebaseAnalytics
import com.syretra.ou7.screen.auth.email.AuthEmailActivity
import com.syretra.ou7.screen.auth.google.AuthGoogleActivity
import com.syretra.ou7.screen.auth.phone.AuthActivity
import com.syretra.ou7.screen.auth.register.name.RegNameFragment
import com.syretra.ou7.screen.auth.register.physical.RegPhysicalFragment
import com.syretra.ou7.screen.auth.register.temp.RegTempFragment
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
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
    override lateinit var viewModel: RegisterViewModel

    /**
     * The fragments are created once with the activity, so goNextIfNeeded can read their fields
     * directly when building the registration.
     */
    private val nameFragment = RegNameFragment.newInstance()
    private val physicalFragment = RegPhysicalFragment.newInstance()
    private val tempFragment = RegTempFragment.newInstance()

    private var toolbarTitle: TextView? = null
    private var bgView: CoordinatorLayout? = null
    private var bgImage: ImageView? = null
    private var viewPager: NotScrollableViewPager? = null
    private var next: Button? = null
    private var refresh: ImageView? = null

    /**
     * setContentView runs before super.onCreate so the views exist, and viewModel is assigned
     * before super.onCreate so the lateinit is already set when the base class's onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_register)

        val model = ViewModelProvider(this).get(RegisterViewModel::class.java)

        // Each extra is null when it is missing or the intent is null, and the nulls are passed
        // through to fellRegister unchanged.
        val bundleId = intent?.getStringExtra("bundle_id")
        val bundleEmail = intent?.getStringExtra("bundle_email")
        val bundlePhone = intent?.getStringExtra("bundle_phone")
        val bundleCode = intent?.getStringExtra("bundle_code")
        val bundleCountryCode = intent?.getStringExtra("bundle_country_code")
        val bundleImage = intent?.getStringExtra("bundle_imagee")

        model.fellRegister(bundleId, bundleEmail, bundlePhone, bundleCode, bundleCountryCode, bundleImage)

        // Observers are registered before the views are looked up; nextButtonEnabled uses safe
        // calls on next, so a value that arrives earlier changes nothing.
        model.success.observe(this, {
            if (it) {
                getFirebaseAnalytics().onRegister()
                openMainActivity()
            }
        })
        model.nextButtonSetEnable.observe(this, {
            nextButtonEnabled(it)
        })
        // Any non-null error turns Next back on, so the user can retry after the button was turned
        // off by a submit.
        model.error.observe(this, {
            if (it != null)
                nextButtonEnabled(true)
        })

        viewModel = model

        super.onCreate(savedInstanceState)

        toolbarTitle = findViewById(R.id.toolbar_title)
        bgImage = findViewById(R.id.bg_image)
        bgView = findViewById(R.id.bg_view)

        viewPager = findViewById(R.id.viewPager)
        // Paging by swipe is off, so pages change only through setCurrentItem in goNextIfNeeded.
        viewPager?.apply {
            setPagingEnabled(false)
            val fList = mutableListOf<Fragment>(nameFragment, physicalFragment, tempFragment)
            adapter = PagerAdapter(supportFragmentManager, fList)
            setCurrentItem(0)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Position 0 has no branch, so the soft input mode set on page 1 stays in place
                // after that.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        1 -> {
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                        }
                        // The last page shows the refresh button and hides the keyboard left open
                        // from text entry on earlier pages.
                        2 -> {
                            refresh?.visibility = View.VISIBLE
                            hideKeyboard(this@RegisterActivity)
                        }
                    }
                }
            })
        }

        next = findViewById(R.id.next)
        next?.setOnClickListener { goNextIfNeeded() }

        refresh = findViewById(R.id.refresh)
        refresh?.setOnClickListener { viewModel.loadTemp() }

        // Next starts turned off and is turned on again only by a nextButtonSetEnable or error
        // value from the view model.
        nextButtonEnabled(false)
    }

    /**
     * Widgets are told about the login before MainActivity starts, and this activity is then
     * finished so Back does not return to registration.
     */
    private fun openMainActivity() {
        sendBroadcastToWidget()
        val i = Intent(this, MainActivity::class.java)
        startActivity(i)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous);
        finish()
    }

    /**
     * Sends one explicit broadcast with the same action to each of six widget provider classes, so
     * each widget is reached directly by class.
     */
    private fun sendBroadcastToWidget() {

        sendBroadcast(
            Intent(
                this,
                FitDataBigWidget::class.java
            ).setAction("action_login_appwidget")
        )
        sendBroadcast(
            Intent(
                this,
                FitDataMediumWidget::class.java
            ).setAction("action_login_appwidget")
        )
        sendBroadcast(
            Intent(
                this,
                FitDataMinWidget::class.java
            ).setAction("action_login_appwidget")
        )
        sendBroadcast(
            Intent(
                this,
                TrainingWidget::class.java
            ).setAction("action_login_appwidget")
        )
        sendBroadcast(
            Intent(
                this,
                TrainingMediumWidget::class.java
            ).setAction("action_login_appwidget")
        )
        sendBroadcast(
            Intent(
                this,
                MusicMinWidget::class.java
            ).setAction("action_login_appwidget")
        )
    }

    private fun hideKeyboard(activity: Activity) {
        // The safe cast yields null if the service is not an InputMethodManager, and the later
        // safe call then skips hiding.
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        // The flag value 0 passes no extra hide options.
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Each step goes forward only when the current fragment reports all its items filled, and it
     * turns Next off so the next page must enable it again. A null viewPager gives a null
     * currentItem, which matches no branch.
     */
    private fun goNextIfNeeded() {
        when (viewPager?.currentItem) {
            0 -> if (isNameFelled()) {
                nextButtonEnabled(false)
                viewPager?.setCurrentItem(1, false)
            }
            1 -> if (isPhysicalFelled()) {
                nextButtonEnabled(false)
                viewPager?.setCurrentItem(2, false)
            }
            // On the last page the form values are passed to the view model before register is
            // called, so register works with the complete data. A missing birthday is sent as 0L.
            2 -> if (isAcceptedTemp()) {
                refresh?.visibility = View.VISIBLE
                nextButtonEnabled(false)
                viewModel.fellRegister(
                    nameFragment.getName(),
                    nameFragment.getSurname(),
                    nameFragment.getBirthdayLong() ?: 0L,
                    physicalFragment.getGender(),
                    physicalFragment.getUserHeight(),
                    physicalFragment.getUserWeight(),
                    physicalFragment.getUserActivity()
                )
                viewModel.register()
            }
        }
    }

    /**
     * Both the enabled flag and the background drawable change, so a blue button is clickable and
     * a dark grey one is not.
     */
    private fun nextButtonEnabled(isEnabled: Boolean) {
        next?.isEnabled = isEnabled
        if (isEnabled)
            next?.background = ContextCompat.getDrawable(this, R.drawable.button_blue)
        else
            next?.background = ContextCompat.getDrawable(this, R.drawable.button_dark_grey)
    }

    private fun isNameFelled(): Boolean {
        return nameFragment.allItemFelled()
    }
    private fun isPhysicalFelled(): Boolean {
        return physicalFragment.allItemFelled()
    }
    private fun isAcceptedTemp(): Boolean {
        return tempFragment.allItemFelled()
    }

    /**
     * setNeedButton is passed false before the dialog is shown.
     */
    override fun onInternetError() {
        val dialog = InternetErrorDialog(this, R.style.MaterialDialogSheet)
        dialog.setNeedButton(false)
        dialog.show()
    }

    /**
     * Every finish path, including openMainActivity and onBackPressed, runs this exit transition
     * after super.finish.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left);
    }

    /**
     * super.onBackPressed is never called, so a null register type or one not listed below leaves
     * Back with no effect. For example, a type of user_phone_uz opens AuthActivity, the same as
     * user_phone.
     */
    override fun onBackPressed() {
        viewModel.getRegisterType()?.let {
            when (it) {
                "user_phone_uz", "user_phone" -> {
                    startActivity(Intent(this, AuthActivity::class.java))
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                    finish()
                }
                "USER_GOOGLE" -> {
                    startActivity(Intent(this, AuthGoogleActivity::class.java))
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                    finish()
                }
                "user_email" -> {
                    startActivity(Intent(this, AuthEmailActivity::class.java))
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                    finish()
                }
            }
        }
    }
}
