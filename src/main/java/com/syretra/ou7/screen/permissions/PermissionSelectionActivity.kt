/*
 * Runs a paged onboarding flow that asks the user, one page at a time, for each health, sensor,
 * location and media access not yet held, then closes itself. onCreate builds the fragments list
 * from the stored activity API and from permission checks, hands it to a pager that cannot be
 * swiped, and hides the indicator dots it does not need. The list order is the page order, and a
 * list index is the pager position. The give-access button reads the current page's permission
 * list and routes to the Google account request, the Samsung Health request or the base class's
 * runtime permission request. Runtime permission results, granted or rejected, and a fully granted
 * Google or Samsung request move to the next page, or finish on the last one.
 */
package com.syretra.ou7.screen.permissions

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.syretra.ou7.R
import com.syretra.ou7.base.C
import com.syretra.ou7.base.firebaseAnalytics
import com.syretra.ou7.base.prefs
import com.syretra.ou7.google_fit.GoogleFitManager
import com.syretra.ou7.models.UserActivityApiEnum
import com.syretra.ou7.screen.base.BasePermissionActivity
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.utils.PagerAdapter
import com.syretra.ou7.screen.utils.view.NotScrollableViewPager
import com.syretra.ou7.widget.fit_data_big.FitDataBigWidget
import com.syretra.ou7.widget.fit_data_medium.FitDataMediumWidget
import com.syretra.ou7.widget.min.FitDataMinWidget
import com.syretra.ou7.widget.music.MusicMinWidget
import com.syretra.ou7.widget.training.TrainingWidget
import com.syretra.ou7.widget.training_medium.TrainingMediumWidget
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult
import com.samsung.android.sdk.healthdata.HealthDataStore
import com.samsung.android.sdk.healthdata.HealthPermissionManager
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionKey
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionType
import com.samsung.android.sdk.healthdata.HealthResultHolder

class PermissionSelectionActivity : BasePermissionActivity<PermissionSelectionViewModel>() {

    /**
     * A lateinit override, so onCreate assigns it before super.onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var viewModel: PermissionSelectionViewModel
    private val googleFitHelper = GoogleFitManager()
    /**
     * Pages in display order. Pager positions index straight into this list, and the button
     * handler casts each entry to PermissionFragment, so only such fragments may be added.
     */
    private var fragments: MutableList<Fragment> = ArrayList()
    private var pagerAdapter: PagerAdapter? = null
    private var healthDataStore: HealthDataStore? = null

    /**
     * Five page indicators. Pages beyond the fifth get no dot of their own.
     */
    private var dot1: ImageView? = null
    private var dot2: ImageView? = null
    private var dot3: ImageView? = null
    private var dot4: ImageView? = null
    private var dot5: ImageView? = null
    private var viewPager: NotScrollableViewPager? = null
    private var progress: ProgressBar? = null
    private var nextButton: Button? = null
    private var joinButton: Button? = null

    /**
     * A sentinel stored in a page's permission list in place of a real Android permission name.
     * The button handler compares the list's first entry against it to pick the Google account
     * flow.
     */
    private var GOOGLE_FIT_PERMISSION = "permission.google_fit_permission"
    /**
     * A sentinel like the one above, but it selects the Samsung Health request instead of a
     * runtime permission prompt.
     */
    private var SUMSUNG_HEALTH_PERMISSION = "permission.sumsung_health_permission"

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model, layout and base setup all run before any view lookup or page building
        // below.
        viewModel = ViewModelProvider(this).get(PermissionSelectionViewModel::class.java)
        setContentView(R.layout.activity_permission_selection)
        super.onCreate(savedInstanceState)
        dot1 = findViewById(R.id.dot1)
        dot2 = findViewById(R.id.dot2)
        dot3 = findViewById(R.id.dot3)
        dot4 = findViewById(R.id.dot4)
        dot5 = findViewById(R.id.dot5)
        viewPager = findViewById(R.id.viewPager)

        nextButton = findViewById(R.id.give_access)
        nextButton?.setOnClickListener {
            // With no pager, the click does nothing.
            val currentItem = viewPager?.currentItem ?: return@setOnClickListener
            // Only the first entry decides the route. A page that lists real permissions, such as
            // fine and coarse location, falls to the else branch and passes its whole list.
            val permission = (fragments[currentItem] as PermissionFragment).permission.firstOrNull()
            when (permission) {
                GOOGLE_FIT_PERMISSION -> {
                    requestGoogleAccount()
                }
                SUMSUNG_HEALTH_PERMISSION -> {
                    requestSHealthPermission()
                }
                else -> {
                    val permission = (fragments[currentItem] as PermissionFragment).permission
                    askForPermissions(
                        permission,
                        getString(R.string.access_required_for_application_work_correctly)
                    )
                }
            }
        }

        // Adds the Google Fit page only when Google Fit is not the stored API. When it is the
        // stored API, isPermissionGrantedFor adds the page instead, so at most one Google Fit page
        // is built.
        if (prefs.activityApi != UserActivityApiEnum.GOOGLE_FIT && checkGoogleAccountLacksPermissions()) {
            fragments.add(
                PermissionFragment.newInstance(
                    arrayListOf(GOOGLE_FIT_PERMISSION),
                    getString(R.string.permission_google_fit_title),
                    R.drawable.ic_google_fit
                )
            )
        }
        // Pages are appended in a fixed order: Google Fit, Samsung Health, activity recognition,
        // body sensors, location, then media and camera.
        isPermissionGrantedFor()
        // The pager is set up even when the list is empty; displayDot then finishes the activity.
        displayPager()
        displayDot()
    }

    private fun displayPager() {
        nextButton?.visibility = View.VISIBLE
        // The adapter holds the same list object, so the list must not change after this point
        // without notifying the adapter.
        pagerAdapter = PagerAdapter(supportFragmentManager, fragments)
        viewPager?.apply {
            // Swiping is turned off, so pages change only when code sets currentItem after a
            // request outcome.
            setPagingEnabled(false)
            adapter = pagerAdapter
            // This is set before the listener is added, so selecting page 0 here does not call
            // setDotPosition.
            currentItem = 0
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Each programmatic page change re-marks the dots. For example, moving from page 1
                // to page 2 makes dot3 the selected image.
                override fun onPageSelected(position: Int) {
                    setDotPosition(position)
                }
            })
        }
    }

    private fun displayDot() {
        // Hides the dots past the page count. With three pages, dots 4 and 5 are gone. Five or
        // more pages leave all five dots visible.
        when (fragments.size) {
            // With nothing left to ask, the screen closes straight from onCreate.
            0 -> finish()
            1 -> {
                dot2?.visibility = View.GONE
                dot3?.visibility = View.GONE
                dot4?.visibility = View.GONE
                dot5?.visibility = View.GONE
            }
            2 -> {
                dot3?.visibility = View.GONE
                dot4?.visibility = View.GONE
                dot5?.visibility = View.GONE
            }
            3 -> {
                dot4?.visibility = View.GONE
                dot5?.visibility = View.GONE
            }
            4 -> {
                dot5?.visibility = View.GONE
            }
            else -> {

            }
        }
    }

    private fun showConnectionFailureDialog(error: HealthConnectionErrorResult) {
        // The stored API is reset to EMPTY before the finishing check, so the reset happens even
        // when no dialog is shown.
        prefs.activityApi = UserActivityApiEnum.EMPTY
        if (isFinishing) {
            return
        }
        val alert = AlertDialog.Builder(this)
        // Only resolvable errors get a message for their specific cause, an OK button that calls
        // resolve, and a Cancel button. An unresolvable error gets the generic message, and its OK
        // button just closes.
        if (error.hasResolution()) {
            when (error.errorCode) {
                HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED -> alert.setMessage(
                    R.string.msg_req_install
                )
                HealthConnectionErrorResult.OLD_VERSION_PLATFORM -> alert.setMessage(
                    R.string.msg_req_upgrade
                )
                HealthConnectionErrorResult.PLATFORM_DISABLED -> alert.setMessage(R.string.msg_req_enable)
                HealthConnectionErrorResult.USER_AGREEMENT_NEEDED -> alert.setMessage(R.string.msg_req_agree)
                else -> alert.setMessage(R.string.msg_req_available)
            }
        } else alert.setMessage(R.string.msg_conn_not_available)
        alert.setPositiveButton(
            R.string.ok
        ) { dialog, _ ->
            if (error.hasResolution()) error.resolve(this@PermissionSelectionActivity)
        }
        if (error.hasResolution()) {
            alert.setNegativeButton(R.string.cancel, null)
        }
        alert.show()
    }

    private fun isPermissionGrantedFor() {
        // A null stored API skips this block, and so does any value other than Google Fit or
        // Samsung Health. The runtime permission pages below are still considered.
        prefs.activityApi?.let {
            when (it) {
                UserActivityApiEnum.GOOGLE_FIT -> {
                    if (checkGoogleAccountLacksPermissions()) {
                        fragments.add(
                            PermissionFragment.newInstance(
                                arrayListOf(GOOGLE_FIT_PERMISSION),
                                getString(R.string.permission_google_fit_title),
                                R.drawable.ic_google_fit
                            )
                        )
                    }
                }
                UserActivityApiEnum.SAMSUNG_HEALTH -> {
                    if (checkSamsungHealthLacksPermissions()) {
                        fragments.add(
                            PermissionFragment.newInstance(
                                arrayListOf(SUMSUNG_HEALTH_PERMISSION),
                                getString(R.string.permission_google_fit_title),
                                R.drawable.ic_samsung_health
                            )
                        )
                    }
                }
                else -> {
                }
            }
        }

        // Activity recognition and body sensors are only checked on API levels above P. On P and
        // below, these pages are never added.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            fragments.add(
                PermissionFragment.newInstance(
                    arrayListOf(Manifest.permission.ACTIVITY_RECOGNITION),
                    getString(R.string.permission_activity_title),
                    R.drawable.ic_permission_activity
                )
            )
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(this, Manifest.permission.BODY_SENSORS) != PackageManager.PERMISSION_GRANTED) {
            fragments.add(
                PermissionFragment.newInstance(
                    arrayListOf(Manifest.permission.BODY_SENSORS),
                    getString(R.string.permission_body_sensors_title),
                    R.drawable.ic_permission_heart
                )
            )
        }

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Only fine location is checked, but the page requests both fine and coarse location.
            fragments.add(
                PermissionFragment.newInstance(
                    arrayListOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    getString(R.string.permission_location_weather_title),
                    R.drawable.ic_permission_weather_location
                )
            )
        }
        // One page covers storage, camera and media location. It is added if any one of them is
        // missing; media location only counts above P. The page always lists all three names.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED ||
            Build.VERSION.SDK_INT > Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_MEDIA_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            fragments.add(
                PermissionFragment.newInstance(
                    arrayListOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_MEDIA_LOCATION,
                        Manifest.permission.CAMERA
                    ),
                    getString(R.string.permission_music_title),
                    R.drawable.ic_permission_music
                )
            )
        }

    }


    private fun setDotPosition(position: Int) {

        // Exactly one dot gets the selected image and the other four get the unselected one.
        // Positions outside 0 to 4 change no dot.
        when (position) {
            0 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot5?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
            }
            1 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot5?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
            }
            2 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot5?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
            }
            3 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot5?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
            }
            4 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot5?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
            }
            else -> {
            }
        }
    }

    private fun checkGoogleAccountLacksPermissions(): Boolean {
        // A true result decides whether a Google Fit page is added, in onCreate or in
        // isPermissionGrantedFor.
        return googleFitHelper.googleAccountLacksPermissions()
    }


    // True when any of the required Samsung Health read permissions is not yet granted.
    private fun checkSamsungHealthLacksPermissions(): Boolean {
        // If the permission query throws, the flag stays false. The store is then treated as fully
        // granted and no Samsung page is added.
        var lacksPermissions = false
        val pmsManager = HealthPermissionManager(healthDataStore)
        try {
            // isPermissionAcquired returns a map from key to granted flag. For example, exercise
            // true and step_count false contains false, so the result is true.
            lacksPermissions =
                pmsManager.isPermissionAcquired(generatePermissionKeySet()).values.contains(false)
        } catch (e: Exception) {
        }
        return lacksPermissions
    }

    private fun generatePermissionKeySet(): MutableSet<PermissionKey> {
        // A single set builder shared by the check and the request, so both always cover the same
        // four READ keys.
        val pmsKeySet: MutableSet<PermissionKey> = HashSet()
        pmsKeySet.add(PermissionKey("com.samsung.health.exercise", PermissionType.READ))
        pmsKeySet.add(PermissionKey("com.samsung.health.step_count", PermissionType.READ))
        pmsKeySet.add(PermissionKey("com.samsung.shealth.step_daily_trend", PermissionType.READ))
        pmsKeySet.add(PermissionKey("com.samsung.health.heart_rate", PermissionType.READ))
        return pmsKeySet
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles only the Google OAuth result; other request codes are ignored here.
        if (requestCode == C.REQUEST_OAUTH_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                firebaseAnalytics.onGoogleFitAccepted()
                onGoogleAccountReceived()
            } else {
                // A declined account request shows a dialog whose callback asks again, so the
                // Google page is not left until the request succeeds.
                alertDialog(this, getString(R.string.select_for_work), getString(R.string.provide)) {
                    requestGoogleAccount()
                }
            }
        }
    }

    private fun requestGoogleAccount() {
        googleFitHelper.requestGoogleAccount(this)
    }

    private fun onGoogleAccountReceived() {
        sendBroadcastToWidget()
        // The shared advance rule: with 3 pages and the pager at index 2, 2 + 1 < 3 is false, so
        // the activity finishes instead of moving on.
        if ((viewPager?.currentItem ?: return) + 1 < fragments.size) {
            viewPager?.currentItem = (viewPager?.currentItem ?: return) + 1
        } else {
            finish()
        }
    }


    private fun requestSHealthPermission() {
        val pmsManager = HealthPermissionManager(healthDataStore)
        try {
            pmsManager.requestPermissions(generatePermissionKeySet(), this)
                .setResultListener(object :
                    HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> {
                    override fun onResult(result: HealthPermissionManager.PermissionResult) {
                        val resultMap =
                            result.resultMap
                        // If any requested key comes back false, a dialog is shown and the pager
                        // stays on this page, so the button can be pressed again.
                        if (resultMap.values.contains(false)) {
                            showPermissionAlarmDialog()
                        } else {
                            sendBroadcastToWidget()
                            if ((viewPager?.currentItem ?: return) + 1 < fragments.size) {
                                viewPager?.currentItem = (viewPager?.currentItem ?: return) + 1
                            } else {
                                finish()
                            }
                        }
                    }
                })
        } catch (e: Exception) {
            // If requesting throws, the store's service is connected and the page does not change.
            healthDataStore?.connectService()
        }
    }

    private fun showPermissionAlarmDialog() {
        // Guards against showing a dialog on an activity that is closing.
        if (isFinishing) {
            return
        }
        AlertDialog.Builder(this).setMessage(R.string.msg_perm_acquired)
            .setPositiveButton(R.string.ok, null).show()
    }

    override fun onPermissionsRejected(name: List<String>) {
        // A rejection still advances, so a denied runtime permission never blocks the rest of the
        // flow.
        if ((viewPager?.currentItem ?: return) + 1 < fragments.size) {
            viewPager?.currentItem = (viewPager?.currentItem ?: return) + 1
        } else {
            finish()
        }
    }


    override fun onPermissionsGranted(name: List<String>) {
        val currentItem = viewPager?.currentItem ?: return
        // Widgets are notified only when the granted names include the Google Fit sentinel. Plain
        // runtime permissions advance silently.
        if (name.contains(GOOGLE_FIT_PERMISSION)) {
            sendBroadcastToWidget()
        }
        if (currentItem + 1 < fragments.size) {
            viewPager?.currentItem = currentItem + 1
        } else {
            finish()
        }
    }

    private fun sendBroadcastToWidget() {
        // Sends explicit broadcasts, one per widget class, each addressed to that widget's own
        // receiver.
        var intent = Intent(this, FitDataBigWidget::class.java)
        intent.action = "action_login_appwidget"
        sendBroadcast(intent)

        intent = Intent(this, FitDataMediumWidget::class.java)
        intent.action = "action_login_appwidget"
        sendBroadcast(intent)

        intent = Intent(this, FitDataMinWidget::class.java)
        intent.action = "action_login_appwidget"
        sendBroadcast(intent)

        intent = Intent(this, TrainingWidget::class.java)
        intent.action = "action_login_appwidget"
        sendBroadcast(intent)

        intent = Intent(this, TrainingMediumWidget::class.java)
        intent.action = "action_login_appwidget"
        sendBroadcast(intent)

        intent = Intent(this, MusicMinWidget::class.java)
        // The music widget alone receives the logout action; the other five get the login action.
        intent.action = "action_logout_appwidget"
        sendBroadcast(intent)
    }

    override fun finish() {
        // The slide animation runs on every finish, including the early finish from displayDot
        // during onCreate.
        super.finish()
        overridePendingTransition(
            R.anim.slide_out_for_previous,
            R.anim.slide_out_up
        )
    }

    override fun onDestroy() {
        // The Samsung store is disconnected before the base teardown; if no store is held, the
        // safe call skips this.
        healthDataStore?.disconnectService()
        super.onDestroy()
    }

    /**
     * Back is swallowed, so the screen only closes through the request flow reaching its last page
     * or finding no pages.
     */
    override fun onBackPressed() {
    }
}
