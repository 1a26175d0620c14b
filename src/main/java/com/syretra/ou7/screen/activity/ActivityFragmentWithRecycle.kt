/*
 * Drives a home screen that shows today's activity rings, data cards and today's trainings in a
 * single vertical RecyclerView. bind builds an ActivityAdapter, feeds it view model LiveData and
 * passes ring progress through a ReplaySubject, so values emitted before the adapter subscribes
 * still reach it. Before activity data is read, runtime permissions are checked. A missing
 * permission or account puts the adapter in a settings state and opens the permissions screen;
 * otherwise the adapter shows a loading state while the view model reads Google Fit or Samsung
 * Health data. onResume repeats the read and refreshes the avatar, and onDestroyView releases
 * views and the Samsung Health connection.
 */
package com.syretra.ou7.screen.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.C
import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.UserActivityApiEnum
import com.syretra.ou7.models.activity.RingsState
import com.syretra.ou7.screen.activity.adapter.ActivityAdapter
import com.syretra.ou7.screen.activity.adapter.OnStatisticClickListener
import com.syretra.ou7.screen.activity.adapter.OnStepsClickListener
import com.syretra.ou7.screen.activity.step_selecting.ActivityStepSelectorDialog
import com.syretra.ou7.screen.activity.step_selecting.StepChooserListener
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.permissions.PermissionSelectionActivity
import com.syretra.ou7.screen.profile.achievement.presentation.UserAchievementPresentationActivity
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.screen.statistic.StatisticActivity
import com.syretra.ou7.screen.training.custom.history.CustomTrainingHistoryActivity
import com.syretra.ou7.screen.utils.enforceSingleScrollDirection
import com.syretra.ou7.utils.languageCode
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult
import com.samsung.android.sdk.healthdata.HealthDataStore
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Implements the step chooser, statistic and steps callbacks so that the adapter and the step
 * selector dialog report user actions back to this fragment.
 */
class ActivityFragmentWithRecycle : BaseFragment<ActivityViewModelWithSumsungAndGoogle>(), StepChooserListener,
    OnStatisticClickListener, OnStepsClickListener {

    private var rootList: RecyclerView? = null
    private var rootAdapter: ActivityAdapter? = null

    private var userAvatarContainer: CardView? = null
    private var userAvatarName: TextView? = null

    override lateinit var viewModel: ActivityViewModelWithSumsungAndGoogle
    override fun getLayoutId(): Int = R.layout.fragment_main_activity_with_recycle

    private var userAvatar: ImageView? = null
    private var appBarLayout: AppBarLayout? = null
    private var toolbarSecondTitle: TextView? = null
    /**
     * Captured when the fragment is constructed and taken again in bind, so the header date
     * reflects the moment the view was built.
     */
    private var today = Calendar.getInstance().time
    private var dateText: TextView? = null
    /**
     * Formats the day, the full month name and a four-digit year, with month names in the app's
     * language code rather than the device default.
     */
    private val formatter = SimpleDateFormat("dd MMMM, yyyy", Locale(languageCode))

    /**
     * Created in bind and handed to the adapter. Being a ReplaySubject, it delivers every earlier
     * ring value to a late subscriber. It is null after onDestroyView.
     */
    private var updateFirstRing: Subject<Int>? = null
    /**
     * Set only on the Samsung Health path and kept so the view model can read through it and
     * onDestroyView can disconnect it.
     */
    private var healthDataStore : HealthDataStore? = null

    override fun bind() {
        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        // They use ?. on rootAdapter because they are registered before the adapter exists.
        viewModel = ViewModelProvider(this).get(ActivityViewModelWithSumsungAndGoogle::class.java)
        viewModel.ringListUpdate.observe(viewLifecycleOwner, Observer {
            it?.let {
                // A non-null ring list replaces the loading or settings state with the rings.
                rootAdapter?.setListSteps(it)
                rootAdapter?.setRingState(RingsState.SHOW_RINGS)
            }
        })
        viewModel.dataListUpdate.observe(viewLifecycleOwner, Observer {
            // Ignores the emitted value and rereads viewModel.dataList, then redraws only the
            // first adapter row.
            rootAdapter?.setListData(viewModel.dataList)
            rootAdapter?.notifyItemChanged(0)
        })
        viewModel.ringUpdate.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Ring values reach the adapter only through this subject, never through a list
                // update.
                updateFirstRing?.onNext(it)
            }
        })
        viewModel.todayTrainings.observe(viewLifecycleOwner, Observer {
            it?.let {
                rootAdapter?.setListTraining(it.toMutableList())
            }
        })
        // Must exist before setRingUpdate below, or the adapter would get null.
        updateFirstRing = ReplaySubject.create()
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        // Half of the screen width left over beside the rings. For example, a 1080 px wide screen
        // with a 600 px rings_size gives (1080 - 600) / 2 = 240 px.
        val rightPadding = ((metrics.widthPixels - resources.getDimension(R.dimen.rings_size )) / 2).toInt()
        rootAdapter = ActivityAdapter(this, this, rightPadding)
        // Seeds the adapter with whatever the view model already holds, so rows render before the
        // next LiveData emission.
        rootAdapter?.setListSteps(viewModel.ringListUpdate.value ?: arrayListOf())
        rootAdapter?.setRingUpdate(updateFirstRing)
        rootAdapter?.setListData(viewModel.dataList.toMutableList())
        rootList = view?.findViewById(R.id.list_root)
        (rootList?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        rootList?.let {
            it.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            it.adapter = rootAdapter
            it.enforceSingleScrollDirection()
        }
        userAvatarContainer = view?.findViewById(R.id.user_avatar_container)
        userAvatarContainer?.setOnClickListener { openProfileActivity() }
        userAvatarName = view?.findViewById(R.id.user_avatar_name)
        userAvatar = view?.findViewById(R.id.user_avatar)
        dateText = view?.findViewById(R.id.date)
        today = Calendar.getInstance().time
        // Updates the header date text.
        dateText?.text = formatter.format(today)
        appBarLayout = view?.findViewById(R.id.app_bar)
        // The alpha comes from integer division of the offset by -100. An offset of -99 gives 0,
        // and -150 gives 1, so it changes only in whole steps.
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            toolbarSecondTitle?.alpha = (verticalOffset/-100).toFloat()
        })
        // Runs the permission check on every bind, so a missing permission sends the user to the
        // permissions screen as soon as the view is built.
        activateActivityApiReader()
    }

    override fun onResume() {
        super.onResume()
        // A stored achievement triggers its full-screen presentation before anything else on
        // resume.
        if(!prefs.userAchievement.isEmpty()){
            //open achievement activity
            activity?.startActivity(Intent(activity, UserAchievementPresentationActivity::class.java))
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }
        // Starts the Google data read on every resume without going through the permission check
        // done in bind.
        onGoogleAccountReceived()
        viewModel.refreshTodayIfNeeded()
        viewModel.loadTodayTrainings()
        userAvatar?.let { avatar ->
            userAvatarName?.let {
                // Builds initials from the first character of the name and of the surname. For
                // example, "Ann" and "Bo" give "AB", and a missing part adds nothing.
                it.text = StringBuilder().append(prefs.user?.name?.firstOrNull() ?: "")
                    .append(prefs.user?.surname?.firstOrNull() ?: "").toString()
            }
            // The avatar image is shown only when an avatar value exists. Otherwise it is hidden,
            // leaving the initials text.
            avatar.visibility = if (prefs.user?.avatar != null) {
                Glide.with(this@ActivityFragmentWithRecycle).load(prefs.user?.avatar)
                    .into(avatar)
                View.VISIBLE
            } else View.GONE
        }
    }

    private fun activateActivityApiReader(){
        // Only the Google Fit path is started here.
        requestGoogleFitPermissions()
    }

    /**
     * Stores the chosen API in prefs.activityApi before requesting that API's permissions, so the
     * choice persists even if permission is then refused.
     */
    private fun createActivityApiChooserDialog(){
        activity?.let {
            alertDialog(it,
                getString(R.string.what_api_prefer_for_activity_data_read),
                getString(R.string.google_fit),
                getString(R.string.samsung_health),
                {
                    prefs.activityApi = UserActivityApiEnum.GOOGLE_FIT
                    requestGoogleFitPermissions()
                },
                {
                    prefs.activityApi = UserActivityApiEnum.SAMSUNG_HEALTH
                    requestSumsungHealthPermissions()
                }
            )
        }
    }

    private fun requestGoogleFitPermissions(){
        // When permissions are missing, hasAllNeadedPermissions has already switched the rings to
        // settings and opened the permissions screen, so nothing more happens here.
        if(hasAllNeadedPermissions()){
            if(viewModel.googleAccountLacksPermissions()){
                rootAdapter?.setRingState(RingsState.SETTINGS_VISIBLE)
                openPermissionsActivity()
            }
            else{
                onGoogleAccountReceived()
            }
        }
    }

    private fun requestSumsungHealthPermissions(){
        if(hasAllNeadedPermissions()){
            checkSamsungHealthPermissions()
        }
    }

    /**
     * The store connects asynchronously, so reading starts only in onConnected, after permissions
     * are confirmed and the helper is initialised with this store.
     */
    private fun checkSamsungHealthPermissions(){
        healthDataStore = HealthDataStore(activity, object : HealthDataStore.ConnectionListener {
            override fun onConnected() {
                if(viewModel.checkSamsungHealthHasPermissions(healthDataStore)){
                    viewModel.initSamsungHealthHelper(healthDataStore)
                    onSumsungHealthAccountReceived()
                }
                else openPermissionsActivity()
            }

            // Any connection failure is sent to the permissions screen; the error is not
            // inspected.
            override fun onConnectionFailed(error: HealthConnectionErrorResult?) {
                openPermissionsActivity()
            }

            override fun onDisconnected() {
                // Reconnects after a disconnect unless the hosting activity is finishing.
                if (activity?.isFinishing != true) {
                    healthDataStore?.connectService()
                }
            }
        })
        // Starts the connection. The listener above handles the outcome.
        healthDataStore?.connectService()
    }

    private fun openProfileActivity(){
        startActivity(Intent(activity, ProfileActivity::class.java))
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    private fun openPermissionsActivity(){
        startActivity(Intent(activity, PermissionSelectionActivity::class.java))
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    private fun openCustomTrainingHistory(position: Int){
        val intent = Intent(activity, CustomTrainingHistoryActivity::class.java)
        // Sends the selected custom training as JSON. The position must be a valid index in
        // viewModel.todayCustomTrainings, or the lookup throws.
        intent.putExtra("extra_training", Gson().toJson(viewModel.todayCustomTrainings[position]))
        intent.putExtra("extra_type", true)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }


    /**
     * Besides returning true only when nothing is missing, it switches the rings to the settings
     * state and opens the permissions screen as a side effect.
     */
    private fun hasAllNeadedPermissions(): Boolean{
        val missingPermissions = getMissingPermissions().toList()
        if(missingPermissions.isNotEmpty()){
            rootAdapter?.setRingState(RingsState.SETTINGS_VISIBLE)
            openPermissionsActivity()
        }
        return missingPermissions.isEmpty()
    }
    
    private fun onGoogleAccountReceived(){
        // Shows loading, reads today's data, then registers a listener for further changes of
        // today's data.
        rootAdapter?.setRingState(RingsState.LOADING)
        viewModel.insertAndReadData()
        viewModel.createTodayDataChangeListener()
    }

    private fun onSumsungHealthAccountReceived(){
        // Same sequence as the Google path, but reading through healthDataStore, which must
        // already be connected.
        rootAdapter?.setRingState(RingsState.LOADING)
        viewModel.insertAndReadDataFromSamsungHealth(healthDataStore)
        viewModel.createTodayDataChangeListener()
    }

    /**
     * Returns the permissions that are not yet granted. An empty list means all are granted.
     */
    private fun getMissingPermissions(): List<String> {
        val permissionsToRequest = mutableListOf<String>()
        // Only above API level 28 are these four permissions checked. On level 28 or lower the
        // list stays empty, so everything counts as granted.
        if (Build.VERSION.SDK_INT > 28) {
            // Without an attached context nothing is checked, and an empty list is returned.
            context?.let {
                if ((ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.ACTIVITY_RECOGNITION
                    ) != PackageManager.PERMISSION_GRANTED)
                ) {
                    permissionsToRequest.add(Manifest.permission.ACTIVITY_RECOGNITION)
                }
                if ((ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED)
                ) {
                    permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION)
                }
                if ((ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED)
                ) {
                    permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                }
                if ((ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.BODY_SENSORS
                    ) != PackageManager.PERMISSION_GRANTED)
                ) {
                    permissionsToRequest.add(Manifest.permission.BODY_SENSORS)
                }
            }
        }
        return permissionsToRequest
    }

    override fun onAccept(step: Int) {
        // Rereads the ring list from the view model instead of using step, then redraws only the
        // adapter row at position 1.
        rootAdapter?.setListSteps(viewModel.ringListUpdate.value ?: arrayListOf())
        rootAdapter?.notifyItemChanged(1)
    }

    override fun onSettingsClick() {
        val dialog = ActivityStepSelectorDialog()
        // Registers this fragment so the dialog can call back onAccept.
        dialog.setListener(this)
        dialog.show(childFragmentManager, dialog.tag)
    }

    override fun onGetPermissionsClick() {
        // Rerunning the check opens the permissions screen again if anything is still missing, and
        // does nothing otherwise.
        hasAllNeadedPermissions()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results for REQUEST_OAUTH_REQUEST_CODE are handled. RESULT_OK restarts the read, and
        // any other result shows a dialog whose action re-runs the permission check.
        if(requestCode == C.REQUEST_OAUTH_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK) {
                onGoogleAccountReceived()
            }
            else{
                context?.let {
                    alertDialog(
                        it,
                        getString(R.string.select_for_work),
                        getString(R.string.provide)
                    ) {
                        // Tapping the dialog's action repeats the runtime permission check.
                        hasAllNeadedPermissions()
                    }
                }
            }
        }
    }

    override fun onButtonClick() {
        // Opens the statistics screen without extras.
        startActivity(Intent(activity, StatisticActivity::class.java))
    }

    companion object {
        fun newInstance(): ActivityFragmentWithRecycle {
            // The arguments bundle is empty; the fragment reads no arguments.
            val args = Bundle()
            val fragment = ActivityFragmentWithRecycle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        rootAdapter = null
        userAvatar = null
        userAvatarContainer = null
        userAvatarName = null
        rootList = null
        userAvatar = null
        userAvatarContainer = null
        userAvatarName = null
        appBarLayout = null
        toolbarSecondTitle = null
        dateText = null
        // Disconnects the Samsung Health service before clearing the reference. Once the reference
        // is cleared, the reconnect in onDisconnected has no store to act on.
        healthDataStore?.disconnectService()
        healthDataStore = null
        updateFirstRing = null
        healthDataStore = null
        // All view references are cleared before the superclass call, so the adapter and views are
        // not held after the view is destroyed.
        super.onDestroyView()
    }
}
