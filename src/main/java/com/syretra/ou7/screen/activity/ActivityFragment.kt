/*
 * Drives the activity screen: bind() connects each ActivityViewModel LiveData stream to a field of
 * the shared rootAdapter, then hands the view model to the base class and loads the main layout.
 * Step and calorie values from the server are raised to locally counted values when today is
 * shown. onResume moves the stored day forward and reloads today's history. It also checks
 * fitness-data permissions and refreshes the user's avatar and activity data. EventBus
 * registration spans onStart to onStop, so nutrition events reach the screen only while it is
 * started.
 */
package com.syretra.ou7.screen.activity

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.syretra.domain.device.isNotDeviceUpToDate
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.NutritionEvent
import com.syretra.ou7.models.activity.RingsState
import com.syretra.ou7.models.nutrition.NutritionProgram
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.profile.achievement.presentation.UserAchievementPresentationActivity
import com.samsung.android.sdk.healthdata.HealthDataStore
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActivityFragment : BaseActivityFragment() {

    private var healthDataStore: HealthDataStore? = null

    override fun bind() {
        val activityViewModel = ViewModelProvider(this)[ActivityViewModel::class.java]

        activityViewModel.ringListUpdate.observe(viewLifecycleOwner) {
            it?.let {
                rootAdapter?.listSteps = it.toMutableList()
            }
        }

        // For today only, the first data item is raised to the locally stored kcal value when that
        // is larger: local 350 and server "320" gives "350". If the item's text does not parse as
        // an integer, it is left as it is.
        activityViewModel.dataListUpdate.observe(viewLifecycleOwner) { list ->
            val pr = App.prefs.localKcallValue
            if(pr != null){
                val localValue = pr.value
                val dataValue = list[0].data.toIntOrNull()
                if(dataValue != null) {
                    if((viewModel.selectedDay == viewModel.today) && localValue > dataValue)
                        list[0].data = localValue.toString()
                }
            }

            rootAdapter?.listData = list.toMutableList()
        }

        activityViewModel.ringStepUpdate.observe(viewLifecycleOwner) {
            it?.let {
                // Same rule for steps: local 8000 against a server value of 7500 on today shows
                // 8000, while past days keep the server value.
                if (it.day == viewModel.today && viewModel.localSteps > it.steps)
                    it.steps = viewModel.localSteps
                rootAdapter?.steps = it
                rootAdapter?.ringState = RingsState.SHOW_RINGS
            }
        }
        activityViewModel.marathonItems.observe(viewLifecycleOwner) {
            it?.let {
                rootAdapter?.challengeItems = it.toMutableList()
            }
        }
        activityViewModel.todayTrainings.observe(viewLifecycleOwner) {
            it?.let {
                rootAdapter?.training = it.toMutableList()
            }
        }
        activityViewModel.todayNews.observe(viewLifecycleOwner) {
            it?.let {
                rootAdapter?.news = it.toMutableList()
            }
        }

        activityViewModel.nutritionProgram.observe(viewLifecycleOwner) {
            rootAdapter?.nutritionProgram = it
        }

        // Assigned before super.bind() and getMain() so both work against this ActivityViewModel.
        viewModel = activityViewModel

        super.bind()
        viewModel.getMain()

        // Each arrival of fitness data reloads today's history.
        viewModel.onReceiveFitData.observe(viewLifecycleOwner){
            viewModel.getActivityHistoryForDate(viewModel.today)
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so onNutritionEvent is delivered only while the
        // fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        val current = viewModel.currentDay()
        // If the day changed and an earlier day was selected, the selection moves to the stored
        // today before today advances: today 10, selected 8, current 11 gives selected 10 and
        // today 11.
        if (viewModel.today != current && viewModel.today > viewModel.selectedDay) {
            viewModel.selectedDay = viewModel.today
        }
        viewModel.today = current
        viewModel.getActivityHistoryForDate(viewModel.today)
        // Opens the achievement presentation on every resume while the stored achievement value is
        // non-empty.
        if(App.prefs.userAchievement.isNotEmpty()){
            val intent = Intent(activity, UserAchievementPresentationActivity::class.java)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_for_previous)
        }

        activateActivityApiReader()
        viewModel.refreshTodayIfNeeded()
        updateUserAvatar()
        viewModel.sendActivityData()
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }

    private fun activateActivityApiReader() {
        requestGoogleFitPermissions()
    }


    private fun requestGoogleFitPermissions() {
        // Does nothing when checkAllNeededPermissions() returns false. When the account lacks
        // access, the rings switch to the settings state and the permissions screen opens.
        if (checkAllNeededPermissions()) {
            if (viewModel.googleAccountHasPermissions()) {
                onGoogleAccountReceived()
            } else {
                rootAdapter?.ringState = RingsState.SETTINGS_VISIBLE
                openPermissionsActivity()
            }
        }
    }

    // Connect all data listeners and fill data
    private fun onGoogleAccountReceived() {
        viewModel.insertAndReadData()
        viewModel.createTodayDataChangeListener()
    }

    override fun onInternetError() {
        InternetErrorDialog.displayInternetErrorDialog(childFragmentManager,this,true)
    }

    override fun onRetry() {
        super.onRetry()
        viewModel.getMain()
        viewModel.getActivityHistoryForDate(viewModel.today)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result codes 81 and 82 both clear the nutrition program, whatever the request code.
        if(resultCode == 82) {
            viewModel.nutritionProgram.value = null
        }
        if(resultCode == 81) {
            viewModel.nutritionProgram.value = null
        }
        if (requestCode == C.REQUEST_OAUTH_REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    onGoogleAccountReceived()
                }
                else -> {
                    // On a refused OAuth request, an alert offers to run the permission check
                    // again.
                    context?.let { alertDialog(
                        it,
                        getString(R.string.select_for_work),
                        getString(R.string.provide)
                    ) { checkAllNeededPermissions() } }
                }
            }
        }

        if( requestCode == 80) {
            viewModel.getMain()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNutritionEvent(nutrition: NutritionEvent?) {
        // A null event still sets a program, with a null meal.
        viewModel.nutritionProgram.value = NutritionProgram(true,nutrition?.meal)
    }

    override fun onDestroyView() {
        // Glide's memory cache is cleared only when isNotDeviceUpToDate() is true. After that the
        // adapter is unbound and the health store released, all before the base teardown.
        if(isNotDeviceUpToDate()) {
            Glide.get(requireContext()).clearMemory()
        }

        unbind()
        healthDataStore = null
        super.onDestroyView()
    }
}
