/*
 * Hosts the main screen, where a bottom navigation bar switches among four tab fragments
 * (activity, training, challenges, news) and incoming intents, push events and widget actions are
 * sent on to detail activities. On creation it observes MainViewModel LiveData to offer resuming
 * an interrupted system or custom training through dialogs, then opens the matching training
 * screen with the item serialized to JSON by Gson. selectedItem holds the current tab id; deep
 * links, calendar results and the navigation listener set it, and onResume applies it to the bar,
 * which in turn switches the fragment. When isDeviceUpToDate() is true the four fragments are
 * built once and then shown or hidden; otherwise only the visible one is kept and the others are
 * nulled. Badge counts come from App.prefs and are refreshed on resume and on bus events.
 */
package com.syretra.ou7.screen.main

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.syretra.domain.device.isDeviceUpToDate
import com.syretra.domain.device.isNotDeviceUpToDate
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.screen.banner.BannerActivity
import com.syretra.ou7.models.AchievementEvent
import com.syretra.ou7.models.NewChallengeEvent
import com.syretra.ou7.models.NewsEvent
import com.syretra.ou7.models.PushFromBackgroundEvent
import com.syretra.ou7.models.training.CustomTrainingDevice
import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.models.widget.TrainingTypeWidget
import com.syretra.ou7.player.screen.main.MusicMainActivity
import com.syretra.ou7.screen.activity.ActivityFragment
import com.syretra.ou7.screen.base.BaseActivityWithPlayerViewModel
import com.syretra.ou7.screen.challenge.challenge.item.ChallengeItemActivityV2
import com.syretra.ou7.screen.challenge.main.MainChallengeFragment
import com.syretra.ou7.screen.challenge.marathon.item.MarathonItemActivity
import com.syretra.ou7.screen.main.restored_training_dialog.RestoredCustomTrainingDialog
import com.syretra.ou7.screen.main.restored_training_dialog.RestoredSystemTrainingDialog
import com.syretra.ou7.screen.news.NewsListFragment
import com.syretra.ou7.screen.news.item.NewsItemActivity
import com.syretra.ou7.screen.nutrition.main.NutritionMainActivity
import com.syretra.ou7.screen.permissions.PermissionsActivity
import com.syretra.ou7.screen.profile.achievement.presentation.UserAchievementPresentationActivity
import com.syretra.ou7.screen.training.custom.chooser.CustomTypeChooserActivity
import com.syretra.ou7.screen.training.custom.chooser.polar.PolarChooserDialog
import com.syretra.ou7.screen.training.custom.training.CustomTrainingActivity
import com.syretra.ou7.screen.training.item.playback.prepare.TrainingPreparingActivity
import com.syretra.ou7.screen.training.main.MainTrainingFragment
import com.syretra.ou7.widget.fit_data_big.FitDataBigWidget
import com.syretra.ou7.widget.fit_data_medium.FitDataMediumWidget
import com.syretra.ou7.widget.min.FitDataMinWidget
import com.syretra.ou7.widget.music.MusicMinWidget
import com.syretra.ou7.widget.training.TrainingWidget
import com.syretra.ou7.widget.training_medium.TrainingMediumWidget
import com.syretra.ou7.widget.training_medium.getTrainingMidWidgetTypeFromAction

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivityWithPlayerViewModel<MainViewModel>() {

    companion object {
        /**
         * Window for the double back press: a second press within 2000 ms of the first finishes
         * the activity.
         */
        private const val TIME_INTERVAL = 2000 // ms
    }

    private var bottomNavigation: BottomNavigationView? = null

    override lateinit var viewModel: MainViewModel
    /**
     * Id of the tab this activity treats as current; it starts on the activity tab, and the
     * navigation listener compares it with the tapped item to tell a reselect (scroll to start)
     * from a switch.
     */
    private var selectedItem: Int = R.id.navigation_activity

    private var badgeMarathon: BadgeDrawable? = null
    private var badgeNews: BadgeDrawable? = null

    /**
     * These fragments are built at construction only when isDeviceUpToDate(); otherwise they stay
     * null until the matching open*Fragment method creates a fresh one and nulls the others.
     */
    private var activityFragment: ActivityFragment? =
        if (isDeviceUpToDate()) ActivityFragment() else null
    private var mainTrainingFragment: MainTrainingFragment? =
        if (isDeviceUpToDate()) MainTrainingFragment.newInstance() else null
    private var mainChallengeFragment: MainChallengeFragment? =
        if (isDeviceUpToDate()) MainChallengeFragment.newInstance() else null
    private var newsFragment: NewsListFragment? =
        if (isDeviceUpToDate()) NewsListFragment.newInstance() else null
    /**
     * Kept so the observers can dismiss a restore dialog once its training is ready; both are set
     * to null in onDestroy.
     */
    private var customTrainingDialog: RestoredCustomTrainingDialog? = null
    private var systemTrainingDialog: RestoredSystemTrainingDialog? = null

    /**
     * Time in ms of the last back press that showed the exit toast; 0 means there has been none
     * yet.
     */
    private var mBackPressed: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Marks the user as not in a training every time the main screen is created.
        App.prefs.userInTraining = false
        viewModel = ViewModelProvider(this)[MainViewModel::class.java].apply {
            // Fires after viewModel.getSystemTraining. While the item is not loaded, the open
            // dialog switches to its loading state; once it is loaded, the preparing screen opens
            // and the dialog is dismissed and dropped.
            restoredSystemTraining.observe(this@MainActivity) {
                if (it.trainingIsLoaded()) {
                    openSystemTrainingFromRestored(it)
                    systemTrainingDialog?.dismiss()
                    systemTrainingDialog = null
                } else {
                    openLoadingStateDialog(trainingItem = it)
                }
            }
            // Any other platform opens the custom training directly, while Polar first goes
            // through the device chooser, which attaches the device before opening.
            restoredCustomTraining.observe(this@MainActivity) {
                // platform 3 is Polar: the device has to be chosen first
                if (it.platform != 3) {
                    customTrainingDialog?.dismiss()
                    customTrainingDialog = null
                    openCustomTrainingFromRestored(it)
                } else {
                    openPolarSelectedDialog(it)
                    customTrainingDialog?.dismiss()
                    customTrainingDialog = null
                }
            }
            refreshNewsBadge.observe(this@MainActivity) {
                showNewsBadgeIfNeeded()
            }
            refreshChallengeBadge.observe(this@MainActivity) {
                showChallengeBadgeIfNeeded()
            }
            // An item can carry both a custom id and a system id, and in that case both restore
            // dialogs are shown.
            restoredTraining.observe(this@MainActivity) { restoredTraining ->
                restoredTraining.customId?.let { showRestoredCustomTrainingDialog(it) }
                restoredTraining.systemId?.let { showRestoredSystemTrainingDialog(it) }
            }
        }
        setContentView(R.layout.activity_main)

        super.onCreate(savedInstanceState)

        // Routes the launch intent's deep link, widget action or banner before any tab is chosen;
        // this step may set selectedItem.
        intent?.let { openItemActivityIfNeeded(it) }

        App.socket.startListener()

        viewModel.registerDevice()
        viewModel.getTrainingTime()
        // The answer reaches the restoredTraining observer above, which shows the resume dialogs.
        viewModel.haveRestoredTraining()

        // If either location permission is missing, the permissions screen is pushed on top of
        // this one.
        checkPermissions()

        // Shows the activity tab first; displayView may then select another tab based on the
        // navigation_type_push extra.
        openActivityFragment()

        displayView()
    }

    private fun openLoadingStateDialog(trainingItem: TrainingItem) {
        systemTrainingDialog?.openLoadingStateDialog(item = trainingItem)
    }

    /**
     * The chooser cannot be cancelled by back or an outside touch. Connecting a device stamps the
     * item with the Polar device id and platform 3 and opens the training; closing returns to the
     * restore dialog so the user can try again or discard.
     */
    private fun openPolarSelectedDialog(item: HistoryCustomTrainingItem) {
        PolarChooserDialog.getInstance(
            onConnected = { polarDevice ->
                customTrainingDialog?.dismiss()
                item.setDevice(CustomTrainingDevice.POLAR, polarDevice.id, 3)
                openCustomTrainingFromRestored(item)
            },
            onClose = {
                showRestoredCustomTrainingDialogFromPolar(item)
            }
        ).apply {
            isCancelable = false
            show(
                supportFragmentManager, tag
            )
        }
    }

    private fun showRestoredCustomTrainingDialogFromPolar(historyCustomTrainingItem: HistoryCustomTrainingItem) {
        // The dialog is built only when the item has an id; with a null id customTrainingDialog
        // becomes null and nothing is shown. Choosing open here goes back to the Polar chooser
        // instead of asking the view model again.
        customTrainingDialog = historyCustomTrainingItem.id?.let { it1 ->
            RestoredCustomTrainingDialog.getInstance(
                id = it1,
                onOpen = {
                    openPolarSelectedDialog(historyCustomTrainingItem)
                },
                onClose = {
                    historyCustomTrainingItem.id?.let { getWeatherFromLocation(it) }
                }
            )

        }

        customTrainingDialog?.show(
            supportFragmentManager, customTrainingDialog?.tag
        )

    }

    private fun showRestoredCustomTrainingDialog(it: Int) {
        // Open asks the view model for the training, and the result reaches the
        // restoredCustomTraining observer; close discards it through getWeatherFromLocation.
        customTrainingDialog = RestoredCustomTrainingDialog.getInstance(
            id = it,
            onOpen = {
                viewModel.getCustomTraining(it)
            },
            onClose = {
                getWeatherFromLocation(it)
            }
        )
        customTrainingDialog?.show(
            supportFragmentManager, customTrainingDialog?.tag
        )
    }

    private fun openCustomTrainingFromRestored(it: HistoryCustomTrainingItem) {
        val intent = Intent(this, CustomTrainingActivity::class.java)
        intent.putExtra("extra_id", it.id)
        // The location list is dropped before serializing, so the JSON extra carries none; this
        // also changes the item that was passed in.
        it.locations = null
        intent.putExtra(
            "extra_training",
            Gson().toJson(it)
        )

        startActivity(intent)

        overridePendingTransition(
            R.anim.slide_out_for_previous,
            R.anim.slide_out_for_previous
        )
    }

    private fun showRestoredSystemTrainingDialog(it: Int) {
        // Close clears the restored system training in the view model directly, with no location
        // lookup.
        systemTrainingDialog = RestoredSystemTrainingDialog.getInstance(
            id = it,
            onOpen = {
                viewModel.getSystemTraining(it)
            },
            onClose = {
                viewModel.clearRestoredSystemTraining(it)
            }
        )
        systemTrainingDialog?.show(
            supportFragmentManager, systemTrainingDialog?.tag
        )
    }

    private fun openSystemTrainingFromRestored(it: TrainingItem) {
        val intent = Intent(
            this,
            TrainingPreparingActivity::class.java
        )
        val item = Gson().toJson(it)
        intent.putExtra(
            "extra_training",
            item
        )
        startActivity(
            intent
        )
        overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_for_previous
        )
    }

    private fun checkPermissions() {
        // Both fine and coarse location must be granted; missing either one opens the permissions
        // screen.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            openPermissionsActivity()
        }
    }

    private fun openPermissionsActivity() {
        val intent = Intent(this, PermissionsActivity::class.java)
        startActivity(intent)

        overridePendingTransition(
            R.anim.slide_in_up,
            R.anim.slide_out_for_previous
        )
    }

    // Clears the restored custom training using the last known location.
    private fun getWeatherFromLocation(it: Int) {

        // Does nothing unless both location permissions are granted, so without them the restored
        // custom training is left as it is.
        if (ActivityCompat.checkSelfPermission(
                App.context, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            &&
            ActivityCompat.checkSelfPermission(
                App.context, Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            val fusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(App.context)

            // The callback unregisters itself on its first result, so the request below delivers
            // at most one batch of updates.
            val locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    super.onLocationResult(locationResult)
                    fusedLocationProviderClient.removeLocationUpdates(this)
                }
            }

            // Asks for updates every 1000 ms, never faster than 500 ms, and lets them be batched
            // for up to 5000 ms before delivery.
            val locationRequest = LocationRequest().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                fastestInterval = 500
                interval = 1000
                maxWaitTime = 5000
            }

            // Updates arrive on the looper of the calling thread.
            fusedLocationProviderClient?.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.myLooper()
            )

            // lastLocation is read separately from the update request. A null location (none
            // cached) skips the clearing, and a failure is only logged.
            fusedLocationProviderClient?.lastLocation
                ?.addOnFailureListener { exception ->
                    Log.v("DCAVAFVE", exception.localizedMessage.toString())
                }
                ?.addOnSuccessListener { location ->
                    location?.let { it1 ->
                        viewModel.clearRestoredCustomTrainingFrom(
                            it1.latitude,
                            it1.longitude,
                            it
                        )
                    }
                }
        }
    }

    override fun onNewIntent(intent: Intent) {

        // Handles pushes and widget actions that arrive while the activity already exists. The
        // activity's own intent is not replaced here, so the intent property still returns the
        // launch intent.
        intent?.let { openItemActivityIfNeeded(it) }

        super.onNewIntent(intent)
    }

    private fun openItemActivityIfNeeded(intentNew: Intent) {

        // A missing slack becomes an empty string; id is parsed from its string form and is null
        // when absent.
        val slack = intentNew.extras?.get("slack")?.toString() ?: ""
        val id = intentNew.extras?.get("id")?.toString()?.toInt()
        val type = intentNew.extras?.get("type")?.toString()

        // The first matching branch wins. Widget actions are checked before the push type, so a
        // widget intent ignores any type extra. Contest types also preselect the challenge
        // fragment's inner tab: 1 for tournaments, 0 for marathons.
        when {
            intentNew.action?.contains("open_widget_training") == true -> {
                openTrainingActivity(intentNew)
            }
            intentNew.action == "open_widget_music" -> {
                openMusicActivity()
            }
            type == "tournament" ||
                    type == "deep_link_marathon_tournament" -> {
                selectedItem = R.id.navigation_contest
                mainChallengeFragment?.selectedItem = 1
                id?.let { openMarathonItemActivity(it, slack, type) }
            }
            type == "marathon" ||
                    type == "deep_link_marathon" -> {
                selectedItem = R.id.navigation_contest
                mainChallengeFragment?.selectedItem = 0
                id?.let { openChallengeItemActivity(it, slack, type) }
            }
            type == "news" ||
                    type == "deep_link_news" -> {
                selectedItem = R.id.navigation_news
                id?.let { openNewsItemActivity(it, slack, type) }
            }
            type == "nutrition" -> {
                selectedItem = R.id.navigation_activity
                openNutritionProgram()
            }
        }

        // A push banner (image and link, put by LaunchActivity) opens the banner screen.
        intentNew.getStringExtra("banner")?.let {
            startActivity(Intent(this, BannerActivity::class.java)
                .putExtra(C.EXTRA_IMAGE, it).putExtra(C.EXTRA_URL, intentNew.getStringExtra("link")))
        }

        // Clearing the action and type on both the handled intent and the activity's intent keeps
        // the same intent from being routed a second time.
        intentNew.action = ""
        intentNew.putExtra("type", "")

        intent.action = ""
        intent.putExtra("type", "")
    }

    private fun openNutritionProgram() {
        val intent = Intent(
            App.context,
            NutritionMainActivity::class.java
        )
        startActivity(intent)

        overridePendingTransition(
            R.anim.slide_in_up,
            R.anim.slide_out_for_previous
        )
    }

    /**
     * Bus-event variant: the same type routing, but with no widget actions or banner, and slack
     * passed as an empty string. A null type only clears the activity's intent.
     */
    private fun openItemActivityIfNeeded(type: String?, id: Int?) {

        if (type != null) {

            when (type) {
                "tournament", "deep_link_marathon_tournament" -> {

                    selectedItem = R.id.navigation_contest
                    mainChallengeFragment?.selectedItem = 1

                    id?.let { openMarathonItemActivity(it, "", type) }
                }
                "marathon", "deep_link_marathon" -> {

                    selectedItem = R.id.navigation_contest
                    mainChallengeFragment?.selectedItem = 0

                    id?.let { openChallengeItemActivity(it, "", type) }
                }
                "news", "deep_link_news" -> {

                    selectedItem = R.id.navigation_news

                    id?.let { openNewsItemActivity(it, "", type) }
                }
                "nutrition" -> {
                    selectedItem = R.id.navigation_activity
                    openNutritionProgram()
                }
            }
        }

        intent.action = ""
        intent.putExtra("type", "")
    }

    private fun displayView() {
        rootMarginNormal = resources.getDimension(R.dimen.root_margin_normal_main).toInt()
        rootMarginToggle = resources.getDimension(R.dimen.root_margin_toggle_main).toInt()

        bottomNavigation = findViewById(R.id.bottom_navigation)
        // Reselecting the current tab scrolls its fragment to the start instead of opening it
        // again. selectedItem is updated after the branch, so the comparison still sees the
        // previous tab. Returning true lets the bar mark the item as selected.
        bottomNavigation?.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.navigation_activity -> {
                    if (selectedItem == R.id.navigation_activity) {
                        activityFragment?.scrollToStart()
                    } else {
                        openActivityFragment()
                    }
                }
                R.id.navigation_training -> {
                    if (selectedItem == R.id.navigation_training) {
                        mainTrainingFragment?.scrollToStart()
                    } else
                        openTrainingFragment()
                }
                R.id.navigation_contest -> {
                    if (selectedItem == R.id.navigation_contest) {
                        mainChallengeFragment?.scrollToStart()
                    } else
                        openChallengeFragment()
                }
                R.id.navigation_news -> {
                    if (selectedItem == R.id.navigation_news) {
                        newsFragment?.scrollToStart()
                    } else
                        openNewsFragment()
                }
            }

            selectedItem = it.itemId
            true
        }

        // This push extra chooses the starting tab, and a missing, unknown or nutrition value
        // gives the activity tab. Example: "news" selects the news tab, which fires the listener
        // above and opens the news fragment.
        val navigationTypePush = intent.extras?.get(
            "navigation_type_push"
        )?.toString()
        openNavigationItemFromType(navigationTypePush)
    }

    private fun showChallengeBadgeIfNeeded() {
        // getOrCreateBadge attaches a badge on every call; a zero count then removes it, so the
        // bar shows nothing.
        badgeMarathon = bottomNavigation?.getOrCreateBadge(R.id.navigation_contest)
        if (App.prefs.newChallengeBadge > 0) {
            badgeMarathon?.number = App.prefs.newChallengeBadge
            badgeMarathon?.isVisible = true
        } else {
            badgeMarathon?.isVisible = false
            bottomNavigation?.removeBadge(R.id.navigation_contest)
        }
    }

    private fun showNewsBadgeIfNeeded() {
        badgeNews = bottomNavigation?.getOrCreateBadge(R.id.navigation_news)
        // The number shown is the count of entries in the stored array; for example, three unseen
        // entries show 3.
        if (App.prefs.newNewsBadge.isNotEmpty()) {
            badgeNews?.number = App.prefs.newNewsBadge.size
            badgeNews?.isVisible = true
        } else {
            badgeNews?.isVisible = false
            bottomNavigation?.removeBadge(R.id.navigation_news)
        }
    }

    private fun openActivityFragment() {
        // On devices that are not up to date only one tab fragment exists at a time: the others
        // are nulled and a new ActivityFragment replaces the container's contents.
        if (isNotDeviceUpToDate()) {
            mainTrainingFragment = null
            newsFragment = null
            mainChallengeFragment = null
            activityFragment = ActivityFragment()
        }

        // Not null here, because the fragment was either built at construction or created just
        // above.
        replaceFragment(activityFragment!!)

        // getMain runs only once the fragment's view model has been initialized.
        if (activityFragment!!.isViewModelInitialized())
            activityFragment!!.viewModel.getMain()

        // The activity and training tabs use the toggle margin and show the music button; the
        // challenge and news tabs use the normal margin, hide the button and set the bottom sheet
        // peek height.
        playerToggleValue = resources.getDimension(R.dimen.root_margin_toggle_main).toInt()

        musicButtonVisibility = View.VISIBLE
        displayPlayer(
            App.playableModel.getPlayableSongValue(),
            App.playableModel.playerType
        )
    }

    private fun openTrainingFragment() {
        if (isNotDeviceUpToDate()) {
            activityFragment = null
            newsFragment = null
            mainChallengeFragment = null
            mainTrainingFragment = MainTrainingFragment.newInstance()
        }
        replaceFragment(mainTrainingFragment!!)

        playerToggleValue = resources.getDimension(R.dimen.root_margin_toggle_main).toInt()

        musicButtonVisibility = View.VISIBLE
        displayPlayer(
            App.playableModel.getPlayableSongValue(),
            App.playableModel.playerType
        )
    }

    private fun openChallengeFragment() {
        if (isNotDeviceUpToDate()) {
            activityFragment = null
            newsFragment = null
            mainTrainingFragment = null
            mainChallengeFragment = MainChallengeFragment.newInstance()
        }

        replaceFragment(mainChallengeFragment!!)

        musicButtonVisibility = View.GONE

        playerToggleValue = resources.getDimension(R.dimen.root_margin_normal).toInt()
        setBottomSheetPeekHeight(resources.getDimension(R.dimen.root_margin_normal).toInt())

        // Opening the challenge tab resets the stored count to 0, so the following call removes
        // the badge.
        App.prefs.newChallengeBadge = 0
        showChallengeBadgeIfNeeded()
    }

    private fun openNewsFragment() {
        if (isNotDeviceUpToDate()) {
            activityFragment = null
            mainChallengeFragment = null
            mainTrainingFragment = null
            newsFragment = NewsListFragment.newInstance()
        }

        replaceFragment(newsFragment!!)

        playerToggleValue = resources.getDimension(R.dimen.root_margin_normal).toInt()

        musicButtonVisibility = View.GONE

        setBottomSheetPeekHeight(resources.getDimension(R.dimen.root_margin_normal).toInt())

        // An empty array clears the stored unseen news, so the following call removes the badge.
        App.prefs.newNewsBadge = IntArray(0)
        showNewsBadgeIfNeeded()
    }

    private fun replaceFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // A fragment that is already added is only shown, so it keeps its state. A new one is
        // added beside the others when isDeviceUpToDate(); otherwise it replaces the container's
        // contents.
        if (fragment.isAdded) {
            fragmentTransaction.show(fragment)
        } else {
            if (isDeviceUpToDate())
                fragmentTransaction.add(R.id.root, fragment)
            else
                fragmentTransaction.replace(R.id.root, fragment)
        }

        // Every other added fragment is hidden in the same transaction, so the hiding and the
        // showing apply together.
        val fragments = supportFragmentManager.fragments
        for (f in fragments) {
            if (f !== fragment && f.isAdded) {
                fragmentTransaction.hide(f)
            }
        }
        // commit does not run at once; the transaction is applied in a later pass on the main
        // thread.
        fragmentTransaction.commit()
    }

    /**
     * Setting selectedItemId fires the navigation listener, which opens the tab's fragment. If no
     * fragment exists yet, the item is set again even when it is already selected, so its fragment
     * still opens.
     */
    private fun setNavigationSelectedItem(itemId: Int) {
        // Skip reselecting when the item is already shown with its fragment
        if (bottomNavigation?.selectedItemId == itemId &&
            supportFragmentManager.fragments.isNotEmpty()
        ) {
            return
        }
        bottomNavigation?.selectedItemId = itemId
    }

    private fun openTrainingActivity(intentNew: Intent) {
        intentNew.action?.let {
            // The widget's action string decides the training type passed to the chooser, together
            // with the last stored coordinates.
            val trainingTypeWidget: TrainingTypeWidget = getTrainingMidWidgetTypeFromAction(it)
            val intent = Intent(this, CustomTypeChooserActivity::class.java)
            intent.putExtra("extra_type", trainingTypeWidget.type)
            intent.putExtra("extra_latitude", App.prefs.latitude)
            intent.putExtra("extra_longitude", App.prefs.longitude)
            startActivity(intent)
            overridePendingTransition(
                R.anim.slide_out_for_previous,
                R.anim.slide_out_for_previous
            )
        }
    }

    private fun openMusicActivity() {
        startActivity(
            Intent(
                this,
                MusicMainActivity::class.java
            )
        )
        overridePendingTransition(
            R.anim.slide_out_for_previous,
            R.anim.slide_out_for_previous
        )
    }

    private fun openChallengeItemActivity(
        id: Int, slack: String, type: String
    ) {

        val intent = Intent(
            this,
            ChallengeItemActivityV2::class.java
        )
        intent.putExtra("extra_type", type)
        intent.putExtra("extra_slack", slack)
        intent.putExtra("extra_id", id)
        startActivity(intent)

        overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_for_previous
        )
    }

    private fun openMarathonItemActivity(
        id: Int, slack: String, type: String
    ) {

        val intent = Intent(
            this,
            MarathonItemActivity::class.java
        )
        intent.putExtra("extra_type", type)
        intent.putExtra("extra_slack", slack)
        intent.putExtra("extra_id", id)
        startActivity(intent)

        overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_for_previous
        )
    }

    private fun openNewsItemActivity(
        id: Int, slack: String, type: String
    ) {

        val intent = Intent(
            this,
            NewsItemActivity::class.java
        )
        intent.putExtra("extra_type", type)
        intent.putExtra("extra_slack", slack)
        intent.putExtra("extra_id", id)
        startActivity(intent)

        overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_for_previous
        )
    }

    override fun onBackPressed() {
        // Example: a press at 10000 ms stores 10000. A second press at 11500 ms falls within 10000
        // + 2000 and exits; one at 12500 ms only shows the toast again and restarts the window.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed()
            finish()
            return
        } else {
            Toast.makeText(baseContext, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT)
                .show()
        }

        mBackPressed = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen: it refreshes both badges, applies selectedItem to
        // the bar (which can switch tabs after a deep link or a calendar result) and asks all six
        // widgets to refresh.
        showChallengeBadgeIfNeeded()
        showNewsBadgeIfNeeded()
        setNavigationSelectedItem(selectedItem)
        resetBadgeCounterOfPushMessages()
        sendBroadcastToWidget()
        // If there is no activity fragment or no view model, the value passed is null.
        App.userActivityService.insertAndReadData(activityFragment?.viewModel?.onReceiveFitData)
    }

    /**
     * Each widget provider gets its own explicit broadcast with the same action.
     */
    private fun sendBroadcastToWidget() {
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
        intent.action = "action_login_appwidget"
        sendBroadcast(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 23455 is handled; its result code picks the tab.
            23455 -> {
                onClickCalendar(resultCode)
            }
        }
    }

    /**
     * Result 23456 selects the activity tab and 23457 the training tab; any other code leaves
     * selectedItem unchanged. Without forceResume, the change only takes effect on the next
     * onResume.
     */
    fun onClickCalendar(resultCode: Int, forceResume: Boolean = false) {
        when (resultCode) {
            23456 -> {
                selectedItem = R.id.navigation_activity
            }
            23457 -> {
                selectedItem = R.id.navigation_training
            }
        }
        if (forceResume) {
            setNavigationSelectedItem(selectedItem)
        }
    }

    /**
     * Every branch selects a tab, so a starting tab is always chosen, even for a null or unknown
     * type.
     */
    private fun openNavigationItemFromType(type: String?) {
        if (type != null) {
            when (type) {
                "tournament", "deep_link_marathon_tournament",
                "marathon", "deep_link_marathon" -> {
                    setNavigationSelectedItem(R.id.navigation_contest)
                }
                "news", "deep_link_news" -> {
                    setNavigationSelectedItem(R.id.navigation_news)
                }
                "training" -> {
                    setNavigationSelectedItem(R.id.navigation_training)
                }
                "nutrition" -> {
                    setNavigationSelectedItem(R.id.navigation_activity)
                }
                else -> {
                    setNavigationSelectedItem(R.id.navigation_activity)
                }
            }
        } else {
            setNavigationSelectedItem(R.id.navigation_activity)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushFromBackgroundEvent(event: PushFromBackgroundEvent?) {
        // Runs on the main thread; a null event passes a null type and id, which only clears the
        // activity's intent.
        openItemActivityIfNeeded(event?.type, event?.id)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewsEvent(event: NewsEvent) {
        showNewsBadgeIfNeeded()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChallengeEvent(event: NewChallengeEvent) {
        // No badge is shown while the challenge tab is open, because opening that tab resets the
        // count.
        if (selectedItem != R.id.navigation_contest) {
            showChallengeBadgeIfNeeded()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAchievementEvent(event: AchievementEvent) {
        (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
            ?.cancel(C.ACHIEVEMENT_PUSH_ID)
        // The achievement notification is cancelled first, and then the achievement screen slides
        // up.
        startActivity(
            Intent(
                App.context,
                UserAchievementPresentationActivity::class.java
            )
        )
        overridePendingTransition(
            R.anim.slide_in_up,
            R.anim.slide_out_for_previous
        )
    }

    override fun onDestroy() {
        // Drops the references to the restore dialogs; the dialogs are not dismissed here.
        customTrainingDialog = null
        systemTrainingDialog = null
        super.onDestroy()
    }
}
