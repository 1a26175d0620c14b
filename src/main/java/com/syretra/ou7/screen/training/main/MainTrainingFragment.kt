/*
 * Builds the main training screen: a vertical list whose adapter gets weather, suggested
 * trainings, custom trainings and the user's program from an activity-scoped view model, with an
 * avatar, a date and an app bar above it. bind() registers observers that copy each LiveData into
 * the adapter, then seeds the adapter with the values already present. onResume() asks for GPS and
 * location permission, then requests a location and passes the last known coordinates to the view
 * model for weather. Program data drives WorkManager reminders, enqueued when a program arrives
 * and cancelled when the program becomes empty. Click callbacks from the adapter open other
 * activities, two of them for a result handled in onActivityResult.
 */
package com.syretra.ou7.screen.training.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.bumptech.glide.Glide
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.syretra.domain.device.isNotDeviceUpToDate
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.training.CustomProgram
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.main.MainViewModel
import com.syretra.ou7.screen.permissions.PermissionsActivity
import com.syretra.ou7.screen.profile.achievement.presentation.UserAchievementPresentationActivity
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.screen.training.category.TrainingCategoryActivity
import com.syretra.ou7.screen.training.custom.chooser.CustomTypeChooserActivity
import com.syretra.ou7.screen.training.for_you.TrainingForYouActivity
import com.syretra.ou7.screen.training.main.adapter.MainTrainingRootAdapter
import com.syretra.ou7.screen.training.main.adapter.OnCustomTrainingClickListener
import com.syretra.ou7.screen.training.main.adapter.OnProgramClickListener
import com.syretra.ou7.screen.training.main.adapter.OnTrainingClickListener
import com.syretra.ou7.screen.training.main.adapter.OnWeatherClickListener
import com.syretra.ou7.screen.training.program.UserProgramsActivity
import com.syretra.ou7.screen.training.program.creator.ProgramCreatorActivity
import com.syretra.ou7.screen.utils.enforceSingleScrollDirection
import com.syretra.ou7.utils.GpsUtils
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import com.syretra.ou7.workers.CustomProgramPushWorker

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Acts as the listener for all four adapter callback interfaces and for Play services connection
 * callbacks. Both view models come from the activity's provider, so their data outlives this
 * fragment's view. View references are nulled in onDestroyView, and bind() must run before
 * onResume, which reads viewModel and viewModelMain.
 */
class MainTrainingFragment : BaseFragment<MainTrainingViewModelV2>(),
    OnWeatherClickListener,
    OnTrainingClickListener,
    OnCustomTrainingClickListener,
    OnProgramClickListener,
    GoogleApiClient.ConnectionCallbacks {
    companion object {
        fun newInstance() = MainTrainingFragment()
    }

    override fun getLayoutId() = R.layout.fragment_main_traning_with_recycler
    private var rootList: RecyclerView? = null
    private var userAvatarContainer: CardView? = null
    private var userAvatarName: TextView? = null
    private var userAvatar: ImageView? = null
    private var appBarLayout: AppBarLayout? = null
    private var toolbarSecondTitle: TextView? = null
    private var dateText: TextView? = null
    private var rootAdapter: MainTrainingRootAdapter? = null

    override lateinit var viewModel: MainTrainingViewModelV2
    private lateinit var viewModelMain: MainViewModel

    /**
     * Uses the app language for month names; the pattern gives text such as "05 March, 2024" in
     * English.
     */
    private val formatter = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))
    private var usedLocationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null

    /**
     * Calendar.time returns an instant, so the GMT+5 zone does not change the value; only the
     * formatter's own time zone decides the date shown.
     */
    private var today = Calendar.getInstance(
        TimeZone.getTimeZone("GMT+5"),
        Locale(getLanguageCode(), getLanguageCodeAllCaps())
    ).time

    /**
     * Observers are attached before rootAdapter exists, so early emissions hit a null adapter; the
     * adapter is then built from whatever the LiveData already holds.
     */
    override fun bind() {
        activity?.let {
            viewModel = ViewModelProvider(it).get(MainTrainingViewModelV2::class.java).apply {
                // Copies the loading flag onto the first weather item and pushes a fresh list so
                // the adapter sees a new instance; nothing happens to the flag when the list is
                // empty.
                weatherProgress.observe(viewLifecycleOwner, {
                    weather.value?.firstOrNull()?.loading = it
                    rootAdapter?.listWeather = weather.value?.toMutableList() ?: mutableListOf()
                })
                // An empty program means no reminders are needed, so pending pushes are removed.
                emptyProgram.observe(viewLifecycleOwner, { if (it) cancelProgramPush() })
                programs.observe(viewLifecycleOwner, {
                    rootAdapter?.customProgram = it
                    createProgramPushIfNeeded(it)
                })
                // Only the first non-empty delivery is kept; later training lists are ignored
                // while the adapter already has items.
                trainings.observe(viewLifecycleOwner, {
                    if (rootAdapter?.listTrainingItem?.isEmpty() == true)
                        rootAdapter?.listTrainingItem = it.toMutableList()
                })
                weather.observe(viewLifecycleOwner, {
                    rootAdapter?.listWeather = (it.toMutableList())
                })
                updateCustomProgram.observe(viewLifecycleOwner, {
                    if (it) rootAdapter?.listCustomTraining = viewModel.customTrainingList
                })
            }

            viewModelMain = ViewModelProvider(it).get(MainViewModel::class.java).apply {
                // Training times from the main view model feed the custom training list, which
                // reaches the adapter through updateCustomProgram.
                historyTrainingsTimes.observe(viewLifecycleOwner, {
                    viewModel.updateCustomTrainings(it.items)
                })
            }
        }

        rootAdapter = MainTrainingRootAdapter(this, this, this, this).apply {
            customProgram = viewModel.programs.value
            listWeather = viewModel.weather.value?.toMutableList() ?: mutableListOf()
            listTrainingItem = viewModel.trainings.value?.toMutableList() ?: mutableListOf()
            listCustomTraining = viewModel.customTrainingList
        }

        rootList = view?.findViewById<RecyclerView>(R.id.root)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = rootAdapter
            // With no item animator, replacing whole lists does not animate every row.
            itemAnimator = null
            enforceSingleScrollDirection()
        }

        userAvatarContainer = view?.findViewById<CardView>(R.id.user_avatar_container)?.apply {
            setOnClickListener { openProfileActivity() }
        }

        userAvatarName = view?.findViewById(R.id.user_avatar_name)

        userAvatar = view?.findViewById<ImageView>(R.id.user_avatar)?.apply {
            // Builds initials from the first letters of name and surname; a missing part adds
            // nothing, so a user with neither gets empty text.
            userAvatarName?.text =
                buildString {
                    append(App.prefs.user?.name?.firstOrNull() ?: "")
                    append(App.prefs.user?.surname?.firstOrNull() ?: "")
                }
            // The avatar view is shown only when the stored user has an avatar value; otherwise it
            // is removed from layout.
            visibility = if (App.prefs.user?.avatar != null) {
                addImageToView(App.prefs.user?.avatar, this, width = 40)
                View.VISIBLE
            } else View.GONE
        }

        dateText = view?.findViewById(R.id.date)
        today = Calendar.getInstance(
            TimeZone.getTimeZone("GMT+5"),
            Locale(getLanguageCode(), getLanguageCodeAllCaps())
        ).time
        dateText?.text = formatter.format(today)

        appBarLayout = view?.findViewById<AppBarLayout>(R.id.app_bar)?.apply {
            addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    // Integer division first: an offset of -250 gives 250/100 = 2 as alpha, -50
                    // gives 0, so alpha changes in whole steps every 100 pixels.
                    toolbarSecondTitle?.alpha = (verticalOffset / -100).toFloat()
                }
            })
        }
    }

    /**
     * WorkInfos are looked up by the same tag that createNotification adds, so reminders from an
     * earlier call block a second set. get() waits for the result on the calling thread.
     */
    private fun createProgramPushIfNeeded(programs: CustomProgram?) {
        activity?.let {
            val workInfos = WorkManager.getInstance(it.application)
                .getWorkInfosByTag("CustomProgramPushWorker")
            // Enqueues only when no tagged work is still scheduled and a program exists.
            if (programs != null && workInfos.get().all { it.state.isFinished })
                createNotificationsFrom(programs)
        }
    }

    /**
     * Only schedule entries with a positive startTime get a reminder. The delay is the entry's
     * date, in seconds, turned into milliseconds minus now: a date one hour ahead gives 3,600,000
     * ms. With no date the delay is 0.
     */
    private fun createNotificationsFrom(programs: CustomProgram) {
        programs.schedule.filter { it.startTime ?: 0 > 0 }.forEach {
            val next = Calendar.getInstance(
                TimeZone.getTimeZone("GMT+5"),
                Locale(getLanguageCode(), getLanguageCodeAllCaps())
            )
            val currentTimeInMillis = next.timeInMillis
            it.date?.let { date -> next.timeInMillis = date * 1000 }
            createNotification(
                next.timeInMillis - currentTimeInMillis,
                it.training?.id,
                it.training?.categoryId
            )
        }
    }

    /**
     * Each reminder repeats every 7 days after its first delay and carries the training id and
     * category id only when they are non-null, so the worker must cope with missing keys.
     */
    private fun createNotification(delayTime: Long, trainingId: Int?, trainingCategoryId: Int?) {
        activity?.let {
            val currentRequest = PeriodicWorkRequest.Builder(CustomProgramPushWorker::class.java, 7, TimeUnit.DAYS)
                .setInitialDelay(delayTime, TimeUnit.MILLISECONDS)
                .setInputData(
                    Data.Builder().apply {
                        trainingId?.let { putInt("extra_id", it) }
                        trainingCategoryId?.let { putInt("extra_category_id", it) }
                    }.build()
                )
                .addTag("CustomProgramPushWorker")
                .build()
            WorkManager.getInstance(it.application).enqueue(currentRequest)
        }
    }

    /**
     * cancelAllWork removes every request in the app's WorkManager, not only the ones tagged for
     * program pushes.
     */
    private fun cancelProgramPush() {
        activity?.let { WorkManager.getInstance(it.application).cancelAllWork() }
    }

    private fun openTrainingForYouActivity(id: Int) {
        val trainingForYouIntent = Intent(activity, TrainingForYouActivity::class.java).apply {
            putExtra("extra_id", id)
        }
        startActivity(trainingForYouIntent)
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    /**
     * Permissions are checked only after GpsUtils reports GPS enabled; when it reports disabled,
     * nothing more happens here.
     */
    private fun askForLocationPermission() {
        activity?.let {
            GpsUtils(it).turnGPSOn(object : GpsUtils.OnGpsListener {
                override fun gpsStatus(isGPSEnable: Boolean) {
                    if (isGPSEnable) checkPermissions()
                }
            })
        }
    }

    /**
     * Both fine and coarse location must be granted; if either is missing the permissions screen
     * opens instead of requesting weather.
     */
    private fun checkPermissions() {
        activity?.let {
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                onPermissionsGranted()
            } else {
                openPermissionsActivity()
            }
        }
    }

    private fun onPermissionsGranted() {
        getWeatherFromLocation()
    }

    /**
     * Returns silently without either permission, so callers such as onAskForPermissionClick can
     * call it at any time. The previous callback is removed before a new one is registered,
     * keeping at most one active update request per fragment.
     */
    private fun getWeatherFromLocation() {
        context?.let { it ->
            if (ActivityCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) return

            LocationServices.getFusedLocationProviderClient(it).apply {
                stopLocationUpdates()
                usedLocationClient = this
                // Updates run on the current thread's looper; Looper.myLooper() is the main looper
                // when called from lifecycle methods.
                requestLocationUpdates(
                    LocationRequest().apply {
                        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                        fastestInterval = 500
                        interval = 1000
                        maxWaitTime = 5000
                    },
                    object : LocationCallback() {
                        override fun onLocationResult(locationResult: LocationResult) {
                            super.onLocationResult(locationResult)
                        }
                    }.also { callback -> locationCallback = callback },
                    Looper.myLooper()
                )
                // Weather uses the last known location, not the update stream; a null location,
                // for example right after GPS is turned on, means no weather request this time.
                lastLocation
                    .addOnFailureListener { Log.v("DCAVAFVE", it.localizedMessage.toString()) }
                    .addOnSuccessListener(object : OnSuccessListener<Location?> {
                        override fun onSuccess(location: Location?) {
                            if (location != null)
                                viewModel.getWeather(location.latitude, location.longitude)
                        }
                    })
            }
        }
    }

    /**
     * Needs usedLocationClient from the same request that set locationCallback; once onDestroyView
     * clears the client while a callback remains, removal is skipped but the callback is still
     * dropped.
     */
    private fun stopLocationUpdates() {
        locationCallback?.let { usedLocationClient?.removeLocationUpdates(it) }
        locationCallback = null
    }

    private fun openPermissionsActivity() {
        startActivity(Intent(activity, PermissionsActivity::class.java))
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }


    private fun openProfileActivity() {
        startActivity(Intent(activity, ProfileActivity::class.java))
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    /**
     * Passes the view model's current coordinates, which hold whatever weather lookup last stored,
     * along with the chosen training type.
     */
    private fun openCustomTrainingActivity(type: Int) {
        startActivity(Intent(activity, CustomTypeChooserActivity::class.java).apply {
            putExtra("extra_type", type)
            putExtra("extra_latitude", viewModel.latitude)
            putExtra("extra_longitude", viewModel.longitude)
        })
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    /**
     * Each resume may start the achievement screen when stored achievements are not empty, then
     * restarts the location flow, scrolls to the top and reloads non-weather data and training
     * times.
     */
    override fun onResume() {
        super.onResume()
        if (!App.prefs.userAchievement.isNullOrEmpty()) {
            activity?.startActivity(Intent(activity, UserAchievementPresentationActivity::class.java))
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }
        askForLocationPermission()
        rootList?.scrollToPosition(0)
        viewModel.getWithoutWeather()
        viewModelMain.getTrainingTime()
    }

    /**
     * Location updates stop before the fragment leaves the foreground, and onResume registers them
     * again.
     */
    override fun onPause() {
        stopLocationUpdates()
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Branch order matters: the completed request with RESULT_OK clears the program, while any
        // other result for that request reloads it from the view model.
        when {
            // A program created in ProgramCreatorActivity is read back
            // from JSON, then the program screen opens at once.
            requestCode == C.REQUEST_CREATOR_CODE && resultCode == Activity.RESULT_OK -> {
                // Setting emptyProgram to false does not trigger the cancel branch, whose observer
                // acts only on true.
                viewModel.emptyProgram.value = false
                val training = data?.getStringExtra("extra_training")
                // A missing extra gives a null JSON string, which Gson returns as a null program;
                // the program screen still opens with null extras.
                val customProgramTraining = Gson().fromJson(training, CustomProgram::class.java)

                viewModel.programs.value = customProgramTraining
                onOpenProgramClick()
            }
            requestCode == C.REQUEST_COMPLETED_CODE && resultCode == Activity.RESULT_OK -> {
                // Clearing programs and flagging emptyProgram makes the observers cancel reminders
                // and hide the program card.
                viewModel.programs.value = null
                viewModel.emptyProgram.value = true
            }
            requestCode == C.REQUEST_COMPLETED_CODE -> viewModel.getUserProgram()
            requestCode == C.GPS_REQUEST && resultCode == Activity.RESULT_OK -> getWeatherFromLocation()
        }
    }

    override fun onConnected(p0: Bundle?) {
        getWeatherFromLocation()
    }

    override fun onConnectionSuspended(p0: Int) {
    }

    override fun onMoreTrainingClick() {
        openTrainingCategoryActivity()
    }

    private fun openTrainingCategoryActivity() {
        startActivity(Intent(activity, TrainingCategoryActivity::class.java))
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    /**
     * The position indexes the view model's list directly, so it must match the adapter's order;
     * an out-of-range position throws.
     */
    override fun onItemTrainingClick(position: Int) {
        viewModel.trainings.value?.get(position)?.id?.let { openTrainingForYouActivity(it) }
    }

    /**
     * Assumes the adapter's custom list is this same list, since the position is used as an index
     * into it.
     */
    override fun onItemCustomTrainingClick(position: Int) {
        openCustomTrainingActivity((viewModel.customTrainingList[position]).type)
    }

    override fun onStartProgramClick() {
        startActivityForResult(Intent(activity, ProgramCreatorActivity::class.java), C.REQUEST_CREATOR_CODE)
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    /**
     * The program's done-training count and creation time go as extras; with no program both are
     * null.
     */
    override fun onOpenProgramClick() {
        activity?.let {
            startActivityForResult(
                Intent(context, UserProgramsActivity::class.java).apply {
                    putExtra("extra_training", viewModel.programs.value?.countOfDoneTrainings)
                    putExtra("extra_training_time", viewModel.programs.value?.createdAt)
                },
                C.REQUEST_COMPLETED_CODE
            )
            it.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }
    }

    override fun onAskForPermissionClick() {
        getWeatherFromLocation()
    }

    /**
     * Views and the adapter are released so this fragment keeps no references to a destroyed view
     * hierarchy. locationCallback is not cleared here; onPause already removed the updates.
     */
    override fun onDestroyView() {
        if (isNotDeviceUpToDate())
            Glide.get(requireContext()).clearMemory()
        rootList = null
        rootAdapter = null
        appBarLayout = null
        toolbarSecondTitle = null
        userAvatar = null
        userAvatarContainer = null
        userAvatarName = null
        dateText = null
        usedLocationClient = null
        super.onDestroyView()
    }

    /**
     * Expands the app bar and jumps the list to its first item, for callers outside this fragment.
     */
    fun scrollToStart() {
        appBarLayout?.setExpanded(true)
        rootList?.scrollToPosition(0)
    }
}
