/*
 * Runs the profile screen. It swaps a main, an info and an edit fragment inside the root
 * container, and routes their callbacks through ProfileInterface into a shared ProfileViewModel.
 * Avatar photos come from EasyImage (camera or gallery), after a runtime permission check. Each
 * picked file is compressed to JPEG and handed to the view model, and then the edit screen is
 * reopened. Logout is driven by the view model's logOut LiveData and clears Google, WorkManager,
 * widget and player state before restarting at Google auth. While the activity is resumed, a
 * socket listener for account-deletion codes runs, and its events arrive through EventBus.
 */
package com.syretra.ou7.screen.profile.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkManager

import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.syretra.domain.device.isNotDeviceUpToDate
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.DeleteUserEvent
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.player.screen.view.buttons.Playing
import com.syretra.ou7.screen.base.BaseActivityWithPermission
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleActivity
import com.syretra.ou7.screen.profile.achievement.item.UserAchievementActivity
import com.syretra.ou7.screen.profile.achievement.list.UserAchievementListActivity
import com.syretra.ou7.screen.profile.edit_auth.email.EditEmailActivity
import com.syretra.ou7.screen.profile.history.challenge.MainChallengeHistoryActivity
import com.syretra.ou7.screen.profile.history.training.TrainingHistoryActivity
import com.syretra.ou7.screen.profile.terms.TermsActivity
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.widget.fit_data_big.FitDataBigWidget
import com.syretra.ou7.widget.fit_data_medium.FitDataMediumWidget
import com.syretra.ou7.widget.min.FitDataMinWidget
import com.syretra.ou7.widget.music.MusicMinWidget
import com.syretra.ou7.widget.training.TrainingWidget
import com.syretra.ou7.widget.training_medium.TrainingMediumWidget

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import id.zelory.compressor.Compressor

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pl.aprilapps.easyphotopicker.ChooserType
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class ProfileActivity : BaseActivityWithPermission<ProfileViewModel>(), ProfileInterface {

    /**
     * Holds the subscription of the photo compression in flight. It is disposed before a new one
     * starts and in onStop, and set back to null each time.
     */
    var compressor: Disposable? = null
    override lateinit var viewModel: ProfileViewModel

    /**
     * The three fragment instances are created once per activity and reused by every navigation
     * call. Showing a screen again attaches the same object rather than a fresh one.
     */
    private var infoFragment: ProfileInfoFragment = ProfileInfoFragment.newInstance()
    private var editFragment: ProfileEditFragment = ProfileEditFragment.newInstance()
    private var mainFragment: ProfileMainFragment = ProfileMainFragment.newInstance()

    private val CAMERA_REQUEST_CODE = 7500
    private val GALLERY_REQUEST_CODE = 7502

    private var easyImage: EasyImage? = null
    private var account: GoogleSignInAccount? = null

    /**
     * Both observers are registered and viewModel is assigned before super.onCreate, so any use of
     * the lateinit viewModel from the base onCreate finds it set. The main fragment is added last,
     * as the first screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(com.syretra.ou7.R.layout.activity_profile)

        val model = ViewModelProvider(this).get(ProfileViewModel::class.java)
        model.logOut.observe(this, Observer {

            // Logout runs in a fixed order: sign out of Google, clear the fit account, cancel all
            // scheduled work, notify the widgets, stop the player, then replace the whole task
            // with the auth screen.
            if (it) {

                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build()
                GoogleSignIn.getClient(this@ProfileActivity, gso)
                    ?.signOut()
                App.googleFitManager.clearGoogleAccount()
                cancelProgramPush()
                sendBroadcatToWidget()
                // The player is first paused and then hidden, so playback stops before its
                // controls disappear.
                App.playableModel.setPlayingState(Playing.PAUSE)
                App.playableModel.setPlayingState(Playing.HIDE)

                val intent = Intent(this, AuthGoogleActivity::class.java)
                    .apply {
                        // CLEAR_TASK together with NEW_TASK removes every activity of the task, so
                        // Back from the auth screen can't return to the profile.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                finish()
            }
        })

        model.editingSuccess.observe(this, Observer {
            if (it) {
                onBackPressed()
            }
        })

        viewModel = model

        super.onCreate(savedInstanceState)

        viewModel.getUser()
        mainFragment.addFragment(supportFragmentManager, com.syretra.ou7.R.id.root)
    }

    private fun cancelProgramPush() {
        // Cancels all WorkManager work for the app, not only program reminders.
        WorkManager.getInstance(application).cancelAllWork()
    }

    /**
     * Sends the same logout action to each of the six widget providers by explicit component, one
     * broadcast per widget class.
     */
    private fun sendBroadcatToWidget() {
        Intent(this, FitDataBigWidget::class.java).let {
            it.action = "action_logout_appwidget"
            sendBroadcast(it)
        }

        Intent(this, FitDataMediumWidget::class.java).let {
            it.action = "action_logout_appwidget"
            sendBroadcast(it)
        }

        Intent(this, FitDataMinWidget::class.java).let {
            it.action = "action_logout_appwidget"
            sendBroadcast(it)
        }

        Intent(this, TrainingWidget::class.java).let {
            it.action = "action_logout_appwidget"
            sendBroadcast(it)
        }

        Intent(this, TrainingMediumWidget::class.java).let {
            it.action = "action_logout_appwidget"
            sendBroadcast(it)
        }

        Intent(this, MusicMinWidget::class.java).let {
            it.action = "action_logout_appwidget"
            sendBroadcast(it)
        }
    }

    /**
     * Reattaches profileInterface whenever the main or info fragment is attached, including after
     * recreation. The edit fragment gets its interface in goToEdit instead.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        when (fragment) {
            is ProfileMainFragment -> fragment.profileInterface = this
            is ProfileInfoFragment -> fragment.profileInterface = this
            is ProfileEditFragment -> {
            }
        }
    }

    override fun goToEdit() {
        editFragment.addFragment(supportFragmentManager, com.syretra.ou7.R.id.root)
        editFragment.profileInterface = this
    }

    /**
     * The title comes from resources, and the page address is built with the current language code
     * inside its path. TermsActivity shows the page.
     */
    override fun goToPrivacyPolicy() {
        val title = resources.getString(com.syretra.ou7.R.string.privacy_policy)
        openLink(title, "https://exampleapp.example/" + getLanguageCode() + "/privacy_policy.html")
    }

    override fun goToTermsUse() {
        val title = resources.getString(com.syretra.ou7.R.string.terms_use)
        openLink(title, "https://exampleapp.example/" + getLanguageCode() + "/terms_of_use.html")
    }

    /**
     * TermsActivity reads the title and address from the extras "extra_title" and "extra_url".
     */
    private fun openLink(title: String, url: String) {
        val intent = Intent(this, TermsActivity::class.java)
        intent.putExtra("extra_title", title)
        intent.putExtra("extra_url", url)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun goToContactUs() {
        openEmail()
    }

    /**
     * Builds an ACTION_SEND mail with fixed recipient, subject and an HTML body. The body is
     * followed by the device maker and model, the OS release and SDK level, the app name and an
     * app version line, all wrapped in small paragraphs.
     */
    private fun openEmail() {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
        }
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@exampleapp.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Сообщение о проблеме")

        val deviceInfo =
            "<small><p>Device Model: " + Build.MANUFACTURER + " " + Build.MODEL + "</p></small>"
        val osInfo = "<small><p>System Version:  " + Build.VERSION.RELEASE + " SDK(" + Build.VERSION.SDK_INT + ")</p></small>"
        val appInfo = "<small><p>App Name: "+ getString(com.syretra.ou7.R.string.app_name) +"</p></small>"

        emailIntent.putExtra(
            Intent.EXTRA_TEXT,
            Html.fromHtml(
                """<p><b>Привет, разработчики! У меня такая проблема:</b></b></b></p> <br></br><br></br><br></br><small><p>Вот информация, которая вам может понадобиться:</p></small><br></br><br></br><br></br><br></br>$deviceInfo$osInfo$appInfo<small><p>App version: 3.5</p></small>"""
            )
        )

        // restrict the chooser to e-mail apps
        emailIntent.selector = intent

        startActivity(Intent.createChooser(emailIntent, "Send feedback to ExampleApp"))
    }

    /**
     * A new EasyImage is built on every chooser opening. It copies nothing to the public gallery
     * and asks for a single file.
     */
    fun restartEasyImageBuilder() {
        easyImage = EasyImage.Builder(this)
            .setCopyImagesToPublicGalleryFolder(false)
            .setChooserType(ChooserType.CAMERA_AND_GALLERY)
            .allowMultiple(false)
            .build()
    }

    /**
     * If the device has no app that can handle the gallery, the method returns silently and no
     * dialog appears.
     */
    override fun openPhotoChooser() {
        restartEasyImageBuilder()
        if (checkGalleryAppAvailability()) {
            createChooserAlert()
        }
    }

    private fun createChooserAlert() {
        val builder = AlertDialog.Builder(this, com.syretra.ou7.R.style.MyDialogTheme)
        builder.setTitle(resources.getString(com.syretra.ou7.R.string.choose_image_dialog_title))

        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        adapter.add(resources.getString(com.syretra.ou7.R.string.camera))
        adapter.add(resources.getString(com.syretra.ou7.R.string.gallery))

        builder.setNegativeButton(resources.getString(com.syretra.ou7.R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
        }

        // The positions in which are tied to the adapter order above: 0 is camera and 1 is
        // gallery. Reordering the add calls needs the same change here.
        builder.setAdapter(adapter) { dialog, which ->
            when (which) {
                0 -> openCamera()
                1 -> openGallery()
            }
            dialog.dismiss()
        }

        builder.show()
    }

    private fun openGallery() {
        // Progress is switched on before the permission check. When permission must be asked
        // first, onPermissionsGranted or onPermissionsRejected switches it off again.
        viewModel.setProgress(true)

        // On Android 10 and later, the gallery also needs ACCESS_MEDIA_LOCATION. Both permissions
        // must already be granted to skip the request.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            arrayOf(
                Manifest.permission.ACCESS_MEDIA_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        else
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

        if (arePermissionsGranted(permissions)) {
            easyImage?.openGallery(this)
        } else {
            requestPermissionsCompat(
                permissions,
                GALLERY_REQUEST_CODE
            )
        }
    }

    /**
     * Glide's memory cache is cleared only when isNotDeviceUpToDate returns true, and this happens
     * before the base teardown.
     */
    override fun onDestroy() {
        if (isNotDeviceUpToDate()) {
            Glide.get(this).clearMemory()
        }
        super.onDestroy()
    }

    /**
     * Unlike openGallery, progress is switched on only once permission is already held and the
     * camera is actually opened.
     */
    private fun openCamera() {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        if (arePermissionsGranted(permissions)) {
            viewModel.setProgress(true)
            easyImage?.openCameraForImage(this)
        } else {
            requestPermissionsCompat(permissions, CAMERA_REQUEST_CODE)
        }
    }

    /**
     * Returns false when easyImage has not been built yet.
     */
    private fun checkGalleryAppAvailability(): Boolean {
        return easyImage?.canDeviceHandleGallery() ?: false
    }

    override fun onBackPressed() {

        // The fragment shown in root decides the Back step: info saves the user and returns to
        // main, edit returns to info, main closes the activity. (The manager's last fragment may
        // be Glide's headless one, added when an image first loads.)
        val fragment = supportFragmentManager.findFragmentById(com.syretra.ou7.R.id.root)

        when (fragment) {
            is ProfileInfoFragment -> {
                viewModel.editUser()
                mainFragment.addFragment(supportFragmentManager, com.syretra.ou7.R.id.root)
            }
            is ProfileEditFragment -> {
                infoFragment.addFragment(supportFragmentManager, com.syretra.ou7.R.id.root)
            }
            is ProfileMainFragment -> {
                finish()
            }
            else -> super.onBackPressed()
        }
    }

    /**
     * Every result also goes to EasyImage, whatever the request code. If easyImage is null (for
     * example after the activity was recreated), a picker result is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Google sign-in result
        if (requestCode == C.REQUEST_SIGN_IN) {
            // The stored fit account is cleared before the new sign-in result is read.
            App.googleFitManager.clearGoogleAccount()
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }

        easyImage?.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {

                override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                    // Only the first file is used, which matches allowMultiple(false) in the
                    // builder.
                    val file = imageFiles.first().file

                    // Any compression still running is disposed first, so only the latest picked
                    // photo reaches viewModel.setPhotosReturned.
                    compressor?.dispose()
                    compressor = null
                    // Example: a picked photo is recompressed as JPEG at quality 50 on the
                    // computation scheduler. setPhotosReturned runs inside map on that background
                    // thread, before the switch to the main thread.
                    compressor = Compressor(this@ProfileActivity)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setQuality(50)
                        .compressToFileAsFlowable(file)
                        .subscribeOn(Schedulers.computation())
                        .map {
                            viewModel.setPhotosReturned(it)
                            it
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            it?.let {
                                // Steps back one screen and then reopens the edit screen, so that
                                // screen is shown again after setPhotosReturned has stored the
                                // compressed file.
                                onBackPressed()
                                goToEdit()
                            }
                            // Progress is switched off on success and on error alike, whether or
                            // not a file came back.
                            viewModel.setProgress(false)
                        }, {
                            Log.e("Compressor", it.localizedMessage ?: it.toString())
                            viewModel.setProgress(false)
                        })
                }

                override fun onCanceled(source: MediaSource) {
                    super.onCanceled(source)
                    viewModel.setProgress(false)

                }

                override fun onImagePickerError(error: Throwable, source: MediaSource) {
                    super.onImagePickerError(error, source)
                    viewModel.setProgress(false)
                }
            })
    }

    /**
     * getResult throws ApiException when sign-in failed. The account is then sent to the view
     * model only if it has an id, and its email may be null.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {

            //get account information
            account = completedTask.getResult(ApiException::class.java)
            account?.id?.let { viewModel.addGoogleAccount(it, account?.email) }

        } catch (e: ApiException) {
            // On failure, the error logger receives this screen's tag, progress is stopped, and a
            // user-facing sign-in error is shown.
            App.errorLogCreator.chooseGoogleAc("USER_PROFILE_SETTINGS_LAYOUT")
            viewModel.setProgress(false)
            viewModel.onError(UserWarningThrowable(com.syretra.ou7.R.string.error_sign_in_google))
        }
    }

    private fun onPhotosReturned(imageFilesName: String) {
        editFragment.userAvatar?.let { addImageToView(imageFilesName, it) }
        editFragment.userAvatar?.visibility = View.VISIBLE
    }

    /**
     * Stops at the first permission that is not granted. An empty array yields true.
     */
    private fun arePermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun requestPermissionsCompat(permissions: Array<String>, requestCode: Int) {
        askForPermissions(permissions.toList(), getString(com.syretra.ou7.R.string.access_required_for_application_work_correctly))
    }

    override fun onPermissionsRejected(name: List<String>) {
        viewModel.setProgress(false)
    }

    /**
     * The when checks CAMERA first. If the list names both the camera and storage permissions,
     * only the camera opens. Progress is cleared here, and the reopened picker sets it again as
     * needed.
     */
    override fun onPermissionsGranted(name: List<String>) {
        viewModel.setProgress(false)
        when {
            name.contains(Manifest.permission.CAMERA) -> openCamera()
            name.contains(Manifest.permission.ACCESS_MEDIA_LOCATION) -> openGallery()
            name.contains(Manifest.permission.READ_EXTERNAL_STORAGE) -> openGallery()
        }
    }


    override fun onInternetError() {
        InternetErrorDialog.displayInternetErrorDialog(supportFragmentManager, null, false)
    }

    /**
     * The user is reloaded after the internet error dialog's retry.
     */
    override fun onRetry() {
        super.onRetry()
        viewModel.getUser()
    }

    /**
     * Each resume starts the delete-code socket listener, reloads the user from prefs and sets
     * refreshUser to true, so changes made on other screens are picked up.
     */
    override fun onResume() {
        super.onResume()
        App.socket.startDeleteCodeListener()
        viewModel.user = App.prefs.user
        viewModel.refreshUser.value = true
    }

    override fun onPause() {
        // Stops the delete-code listener, which is paired with onResume, so codes are listened for
        // only while the screen is in the foreground.
        super.onPause()
        App.socket.stopDeleteCodeListeners()
    }

    override fun onStop() {
        super.onStop()
        // Disposing here drops a compression still running when the screen stops. Its subscriber
        // then never reopens the edit screen, and progress is not reset by it.
        compressor?.dispose()
        compressor = null
    }

    /**
     * Every finish from this activity, including the Back exit from the main fragment, applies the
     * slide-out-up animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.slide_out_up,
            R.anim.slide_out_up
        )
    }

    override fun onTrainingClick() {
        startActivity(Intent(this, TrainingHistoryActivity::class.java))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    override fun onChallengeClick() {
        startActivity(Intent(this, MainChallengeHistoryActivity::class.java))
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun onSettingClick() {
        infoFragment.addFragment(supportFragmentManager, com.syretra.ou7.R.id.root)
        infoFragment.profileInterface = this
    }

    override fun onAchievementClick(position: Int) {
        val intent = Intent(this, UserAchievementActivity::class.java)
        // The achievement at position is sent as JSON under "extra_name". A position outside the
        // list throws, and a null user or achievement list serializes as the JSON null.
        intent.putExtra("extra_name", Gson().toJson(viewModel.user?.achievements?.get(position)))
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun onMoreAchievementClick() {
        val intent = Intent(this, UserAchievementListActivity::class.java)
        intent.putExtra("extra_author", true)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    /**
     * Uses the same path as onSettingClick: it opens the info fragment and wires its interface.
     */
    override fun onPhoneClick() {
        infoFragment.addFragment(supportFragmentManager, com.syretra.ou7.R.id.root)
        infoFragment.profileInterface = this
    }

    override fun onEmailEditClick() {
        startActivity(Intent(this, EditEmailActivity::class.java))
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    /**
     * EventBus delivers this on the main thread. A null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCodeEvent(event: DeleteUserEvent?) {
        if (event != null) {
            showCodeInNeeded(event.code)
        }
    }

    /**
     * The code is stored as text on the current user only when a user is loaded. The codeForDelete
     * flag is posted regardless.
     */
    private fun showCodeInNeeded(code: Int) {
        viewModel.user?.codeForDelete = code.toString()
        viewModel.codeForDelete.postValue(true)
    }
}
