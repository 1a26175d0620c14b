/*
 * Runs a setup screen where the user grants five kinds of access: a Google account for fitness
 * data, activity recognition, body sensors, location and media storage. Tapping an unchecked row
 * either starts the Google account flow or asks the base class for Android runtime permissions.
 * Answers come back through onActivityResult, onPermissionsGranted and onPermissionsRejected, and
 * onResume re-reads the current grants. Each answer or check sets one of five observable flags.
 * Every flag assignment updates its checkbox and re-evaluates whether the next button is enabled.
 * While the screen is resumed, a MotionLayout carousel loops through titles and subtitles with a
 * row of position dots.
 */
package com.syretra.ou7.screen.permissions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.screen.base.BaseActivityWithPermission
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.widget.fit_data_big.FitDataBigWidget
import com.syretra.ou7.widget.fit_data_medium.FitDataMediumWidget
import com.syretra.ou7.widget.min.FitDataMinWidget
import com.syretra.ou7.widget.music.MusicMinWidget
import com.syretra.ou7.widget.training.TrainingWidget
import com.syretra.ou7.widget.training_medium.TrainingMediumWidget
import com.samsung.android.sdk.healthdata.HealthDataStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class PermissionsActivity : BaseActivityWithPermission<PermissionSelectionViewModel>() {
    private var dot1: ImageView? = null
    private var dot2: ImageView? = null
    private var dot3: ImageView? = null
    private var dot4: ImageView? = null
    private var dot5: ImageView? = null
    private var dot6: ImageView? = null
    private var motionLayout: MotionLayout? = null
    /**
     * Counts completed carousel transitions and is never reset. The title, subtitle and dot shown
     * are taken from this value modulo 5.
     */
    private var sliderCount = 0

    private var title: TextView? = null
    private var subtitle: TextView? = null
    /**
     * These checkboxes only display state; the observable flags below write to them. Each row's
     * click handler reads isChecked to decide whether a request is still needed, so the checkbox
     * must stay in step with its flag.
     */
    var checkBoxPermissionGoogleFit: CheckBox? = null
    var checkBoxPermissionActivity: CheckBox? = null
    var checkBoxPermissionHeart: CheckBox? = null
    var checkBoxPermissionLocation: CheckBox? = null
    var checkBoxPermissionMusic: CheckBox? = null
    private var containerPermissionGoogleFit: ConstraintLayout? = null
    private var containerPermissionActivity: ConstraintLayout? = null
    private var containerPermissionHeart: ConstraintLayout? = null
    private var containerPermissionLocation: ConstraintLayout? = null
    private var containerPermissionMusic: ConstraintLayout? = null
    private var nextButton: Button? = null

    override lateinit var viewModel: PermissionSelectionViewModel

    /**
     * Every assignment, even of an unchanged value, pushes the new value into the checkbox and
     * calls showNextButton. If a flag were set before onCreate binds the views, the safe calls
     * would simply do nothing.
     */
    private var permissionGoogleFit: Boolean by Delegates.observable(false) { _, _, new ->
        checkBoxPermissionGoogleFit?.isChecked = new
        showNextButton()
    }

    private var permissionActivity: Boolean by Delegates.observable(false) { _, _, new ->
        checkBoxPermissionActivity?.isChecked = new
        showNextButton()
    }

    private var permissionHeart: Boolean by Delegates.observable(false) { _, _, new ->
        checkBoxPermissionHeart?.isChecked = new
        showNextButton()
    }

    private var permissionLocation: Boolean by Delegates.observable(false) { _, _, new ->
        checkBoxPermissionLocation?.isChecked = new
        showNextButton()
    }

    private var permissionMusic: Boolean by Delegates.observable(false) { _, _, new ->
        checkBoxPermissionMusic?.isChecked = new
        showNextButton()
    }
    /**
     * Only read in onDestroy, where it is disconnected if it holds a store.
     */
    private var healthDataStore: HealthDataStore? = null
    private var slideDisposable: Disposable? = null

    /**
     * This name is compared against the lists passed to onPermissionsGranted and
     * onPermissionsRejected, alongside the Android permission names, so the Google account result
     * can travel through the same callbacks.
     */
    private var GOOGLE_FIT_PERMISSION = "permission.google_fit_permission"
    private var SUMSUNG_HEALTH_PERMISSION = "permission.sumsung_health_permission"

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model and the content view are set before super.onCreate, so both already exist
        // while the base class's onCreate runs.
        viewModel = ViewModelProvider(this)[PermissionSelectionViewModel::class.java]
        setContentView(R.layout.activity_permissions)
        super.onCreate(savedInstanceState)
        dot1 = findViewById(R.id.dot1)
        dot2 = findViewById(R.id.dot2)
        dot3 = findViewById(R.id.dot3)
        dot4 = findViewById(R.id.dot4)
        dot5 = findViewById(R.id.dot5)
        dot6 = findViewById(R.id.dot6)

        checkBoxPermissionGoogleFit = findViewById(R.id.check_box_google_fit)
        // This seeds the checkbox from the flag, which is still false on a fresh creation;
        // onResume sets the real value afterwards.
        checkBoxPermissionGoogleFit?.isChecked = permissionGoogleFit
        containerPermissionGoogleFit = findViewById(R.id.image_google_fit)
        // The container is disabled while the account request is open so repeated taps cannot
        // start a second request. REQUEST_OAUTH_REQUEST_CODE re-enables it whatever the result.
        containerPermissionGoogleFit?.setOnClickListener {
            // A request starts only while the row is unchecked, so tapping an item that is already
            // granted does nothing.
            if (checkBoxPermissionGoogleFit?.isChecked == false) {
                containerPermissionGoogleFit?.isEnabled = false
                containerPermissionGoogleFit?.isClickable = false
                requestGoogleAccount()
            }
        }

        checkBoxPermissionActivity = findViewById(R.id.check_box_permission_activity)
        checkBoxPermissionActivity?.isChecked = permissionActivity
        containerPermissionActivity = findViewById(R.id.image_permission_activity)
        containerPermissionActivity?.setOnClickListener {
            if (checkBoxPermissionActivity?.isChecked == false) {
                // askForPermissions comes from the base class and takes the permission names plus
                // a rationale text. The outcome reaches this screen through onPermissionsGranted
                // or onPermissionsRejected.
                askForPermissions(
                    listOf(Manifest.permission.ACTIVITY_RECOGNITION),
                    getString(R.string.access_required_for_application_work_correctly)
                )
            }
        }

        checkBoxPermissionHeart = findViewById(R.id.check_box_permission_heart)
        checkBoxPermissionHeart?.isChecked = permissionHeart
        containerPermissionHeart = findViewById(R.id.image_permission_heart)
        containerPermissionHeart?.setOnClickListener {
            if (checkBoxPermissionHeart?.isChecked == false) {
                askForPermissions(
                    listOf(Manifest.permission.BODY_SENSORS),
                    getString(R.string.access_required_for_application_work_correctly)
                )
            }
        }

        checkBoxPermissionLocation = findViewById(R.id.check_box_permission_location)
        checkBoxPermissionLocation?.isChecked = permissionLocation
        containerPermissionLocation = findViewById(R.id.image_permission_location)
        containerPermissionLocation?.setOnClickListener {
            if (checkBoxPermissionLocation?.isChecked == false) {
                // Both location permissions are asked for together because
                // isLocationPermissionGranted only reports true when both are held.
                askForPermissions(
                    arrayListOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    getString(R.string.access_required_for_application_work_correctly)
                )
            }
        }

        checkBoxPermissionMusic = findViewById(R.id.check_box_permission_music)
        checkBoxPermissionMusic?.isChecked = permissionMusic
        containerPermissionMusic = findViewById(R.id.image_permission_music)
        containerPermissionMusic?.setOnClickListener {
            if (checkBoxPermissionMusic?.isChecked == false) {
                // The storage pair depends on the API level. From Q (API 29) it is read plus media
                // location; below that it is read plus write. isStoragePermissionGranted uses the
                // same split, so the request and the check agree.
                askForPermissions(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        arrayListOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_MEDIA_LOCATION
                        )
                    } else {
                        arrayListOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    },
                    getString(R.string.access_required_for_application_work_correctly)
                )
            }
        }

        title = findViewById(R.id.title)
        subtitle = findViewById(R.id.subtitle)

        // Both arrays are indexed by carousel positions 0 to 4, so each must have at least five
        // entries, or the listener will throw when it reads them.
        val subtitleList = resources.getStringArray(R.array.permisions_list)
        val titleList = resources.getStringArray(R.array.permisions_list_title)

        // The first slide is shown right away, before the carousel has moved.
        setDotPosition(0)
        title?.text = titleList[0]
        subtitle?.text = subtitleList[0]

        motionLayout = findViewById(R.id.motion_layout)
        motionLayout?.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
            }

            // Each finished transition moves the text on by one slide. For example, after the
            // seventh completion sliderCount is 7 and position is 7 % 5 = 2, so the third title,
            // subtitle and dot are shown.
            override fun onTransitionCompleted(
                motionLayout: MotionLayout?,
                currentId: Int
            ) {
                sliderCount += 1
                val position = sliderCount % 5
                setDotPosition(position)
                title?.text = titleList[position]
                subtitle?.text = subtitleList[position]
                // Resetting progress to 0 and running the transition again makes the animation
                // repeat, and each repeat fires this callback again. That is what keeps the
                // carousel cycling.
                this@PermissionsActivity.motionLayout?.progress = 0f
                this@PermissionsActivity.motionLayout?.transitionToEnd()
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {
            }

        })

        nextButton = findViewById(R.id.give_access)
        nextButton?.setOnClickListener {
            // The button is enabled only when all five flags are true, so finishing here means
            // every item was granted. Back navigation is blocked, so this is the screen's way out.
            finish()
        }
        // All flags start false, so this first call disables the button and dims it to half alpha
        // until onResume reports the real grants.
        showNextButton()
    }

    /**
     * Each branch marks the dot for its index with the selected drawable. A position outside 0 to
     * 5 matches no branch and leaves the dots as they are.
     */
    private fun setDotPosition(position: Int) {
        when (position) {
            0 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot5?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot6?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
            }
            1 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot5?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot6?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
            }
            2 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot5?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot6?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
            }
            3 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot6?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot6?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
            }
            4 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot5?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot6?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
            }
            5 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot4?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot5?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot6?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // After a one-second delay on a new thread, the first transition is started on the main
        // thread. From then on, the transition listener keeps the loop going. The subscription is
        // kept so onPause can dispose of it.
        slideDisposable = Observable.just("")?.delay(1, TimeUnit.SECONDS)?.subscribeOn(Schedulers.newThread())
            ?.observeOn(AndroidSchedulers.mainThread(), true)?.subscribe {
                motionLayout?.transitionToEnd()
            }

        // Grants are re-read on every resume, so changes the user made in system settings while
        // the screen was paused are picked up. Each assignment also refreshes its checkbox and the
        // next button.
        permissionGoogleFit = checkGoogleAccountHasPermissions()
        // On API 28 (P) and below, activity recognition and body sensors are counted as granted
        // without checking.
        permissionActivity =
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || isPermissionGrantedFor(Manifest.permission.ACTIVITY_RECOGNITION)
        permissionHeart =
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || isPermissionGrantedFor(Manifest.permission.BODY_SENSORS)
        permissionLocation = isLocationPermissionGranted()
        permissionMusic = isStoragePermissionGranted()
    }

    override fun onPause() {
        // Disposing cancels the delayed start if the one-second wait has not yet passed. The field
        // is cleared so the next onResume starts a fresh subscription.
        slideDisposable?.dispose()
        slideDisposable = null
        super.onPause()
    }

    /**
     * The button is enabled at full opacity only when all five flags are true. Otherwise it is
     * disabled and drawn at 0.5 alpha.
     */
    fun showNextButton() {
        if (permissionGoogleFit && permissionActivity && permissionHeart && permissionLocation && permissionMusic) {
            nextButton?.isEnabled = true
            nextButton?.setAlpha(1f)
        } else {
            nextButton?.isEnabled = false
            nextButton?.setAlpha(0.5f)
        }
    }

    private fun isPermissionGrantedFor(permission: String) =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * The result is true only when both fine and coarse location are granted. One without the
     * other leaves the location row unchecked.
     */
    private fun isLocationPermissionGranted(): Boolean = checkSelfPermission(
        Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(
        Manifest.permission.ACCESS_COARSE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED

    private fun isStoragePermissionGranted(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isPermissionGrantedFor(Manifest.permission.READ_EXTERNAL_STORAGE) && isPermissionGrantedFor(
                Manifest.permission.ACCESS_MEDIA_LOCATION
            )
        } else {
            isPermissionGrantedFor(Manifest.permission.READ_EXTERNAL_STORAGE) && isPermissionGrantedFor(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

    /**
     * Whether the account holds the needed access is decided by the shared googleFitManager held
     * in App, not by this screen.
     */
    private fun checkGoogleAccountHasPermissions(): Boolean =
        App.googleFitManager.googleAccountHasPermissions()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the Google account request code is handled. Any other request code falls through
        // this when without effect.
        when (requestCode) {

            // Result of the Google account request
            C.REQUEST_OAUTH_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // On success the account is stored first. onGoogleAccountReceived then
                    // notifies the widgets and sets the flag.
                    App.googleFitManager.setGoogleAccaunt()
                    onGoogleAccountReceived()
                } else
                    alertDialog(this, getString(R.string.select_for_work), getString(R.string.provide)){
                        requestGoogleAccount()
                    }
                // The row is re-enabled in both branches, undoing the disable done by its click
                // handler.
                containerPermissionGoogleFit?.isEnabled = true
                containerPermissionGoogleFit?.isClickable = true
            }
        }
    }

    private fun requestGoogleAccount() {
            App.googleFitManager.requestGoogleAccount(this)
    }

    private fun onGoogleAccountReceived() {
        // The widgets are notified before the flag is set, so the broadcast goes out even though
        // the checkbox and button update just after.
        sendBroadcastToWidget()
        permissionGoogleFit = true
    }

    override fun onPermissionsRejected(name: List<String>) {
        // Only the first matching branch runs. For example, a list holding both
        // ACTIVITY_RECOGNITION and BODY_SENSORS clears only permissionActivity. Location is
        // matched on the fine permission alone, and storage on read alone.
        if (name.contains(GOOGLE_FIT_PERMISSION)) {
            permissionGoogleFit = false
            sendBroadcastToWidget()
        } else if (name.contains(Manifest.permission.ACTIVITY_RECOGNITION))
            permissionActivity = false
        else if (name.contains(Manifest.permission.BODY_SENSORS))
            permissionHeart = false
        else if (name.contains(Manifest.permission.ACCESS_FINE_LOCATION))
            permissionLocation = false
        else if (name.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionMusic = false
    }

    override fun onPermissionsGranted(name: List<String>) {
        // The branch order matches onPermissionsRejected, and only one flag is set per call. A
        // Google account grant also notifies the widgets, just as a rejection does.
        if (name.contains(GOOGLE_FIT_PERMISSION)) {
            permissionGoogleFit = true
            sendBroadcastToWidget()
        } else if (name.contains(Manifest.permission.ACTIVITY_RECOGNITION))
            permissionActivity = true
        else if (name.contains(Manifest.permission.BODY_SENSORS))
            permissionHeart = true
        else if (name.contains(Manifest.permission.ACCESS_FINE_LOCATION))
            permissionLocation = true
        else if (name.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionMusic = true
    }

    /**
     * Each broadcast is explicitly addressed to one widget class. All six widgets get the login
     * action.
     */
    private fun sendBroadcastToWidget() {
        Intent(this, FitDataBigWidget::class.java).also {
            it.action = "action_login_appwidget"
            sendBroadcast(it)
        }

        Intent(this, FitDataMediumWidget::class.java).also {
            it.action = "action_login_appwidget"
            sendBroadcast(it)
        }

        Intent(this, FitDataMinWidget::class.java).also {
            it.action = "action_login_appwidget"
            sendBroadcast(it)
        }

        Intent(this, TrainingWidget::class.java).also {
            it.action = "action_login_appwidget"
            sendBroadcast(it)
        }

        Intent(this, TrainingMediumWidget::class.java).also {
            it.action = "action_login_appwidget"
            sendBroadcast(it)
        }
        Intent(this, MusicMinWidget::class.java).also {
            it.action = "action_login_appwidget"
            sendBroadcast(it)
        }
    }

    /**
     * The exit animation is applied after every finish call, including the one from the next
     * button.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        // The health data store is disconnected before the base class tears down; the safe call
        // skips this when no store is held.
        healthDataStore?.disconnectService()
        super.onDestroy()
    }


}
