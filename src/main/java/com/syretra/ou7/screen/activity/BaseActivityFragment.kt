/*
 * Drives the activity home screen: a vertical RecyclerView fed by ActivityAdapter, a collapsing
 * app bar header with user initials, avatar, date and a fading background image, and the routing
 * of every adapter click to other screens. bind() must run once the fragment view exists, since
 * every view is found through view?.findViewById; unbind() drops the adapter and most view
 * references again. Click handlers look up news and training items in the viewModel's LiveData
 * lists by the position the adapter reports, so those positions must match the lists. Step-ring
 * actions first gather the denied runtime permissions; if any is missing, the adapter's ring state
 * changes and the permissions screen opens.
 */
package com.syretra.ou7.screen.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.appbar.AppBarLayout
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.activity.RingsState
import com.syretra.ou7.models.challenge.MarathonCalendarItem
import com.syretra.ou7.models.challenge.MarathonCalendarItemType
import com.syretra.ou7.models.training.HistoryTrainingItemCustom
import com.syretra.ou7.models.training.HistoryTrainingItemSystem
import com.syretra.ou7.momentz.StoriesActivity
import com.syretra.ou7.screen.activity.adapter.ActivityAdapter
import com.syretra.ou7.screen.activity.adapter.listeners.OnMarathonClickListener
import com.syretra.ou7.screen.activity.adapter.listeners.OnNewsClickListener
import com.syretra.ou7.screen.activity.adapter.listeners.OnNutritionClickListener
import com.syretra.ou7.screen.activity.adapter.listeners.OnStatisticClickListener
import com.syretra.ou7.screen.activity.adapter.listeners.OnStepsClickListener
import com.syretra.ou7.screen.activity.adapter.listeners.OnTrainingClickListener
import com.syretra.ou7.screen.activity.step_selecting.ActivityStepSelectorDialog
import com.syretra.ou7.screen.activity.step_selecting.StepChooserListener
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.challenge.marathon.calendar.MarathonCalendarItemActivity
import com.syretra.ou7.screen.challenge.marathon.item.MarathonItemActivity
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonCurrentDayClickListener
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.news.item.NewsItemActivity
import com.syretra.ou7.screen.nutrition.main.NutritionMainActivity
import com.syretra.ou7.screen.permissions.PermissionsActivity
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.screen.statistic.StatisticActivity
import com.syretra.ou7.screen.training.custom.history.CustomTrainingHistoryActivity
import com.syretra.ou7.screen.training.for_you.TrainingForYouActivity
import com.syretra.ou7.screen.training.item.playback.success.TrainingSuccessActivity
import com.syretra.ou7.screen.utils.enforceSingleScrollDirection
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * The fragment implements all the adapter listener interfaces itself, so the same instance fills
 * each listener slot of ActivityAdapter in bind().
 */
abstract class BaseActivityFragment:BaseFragment<ActivityViewModel>(),StepChooserListener, OnNewsClickListener,
    OnTrainingClickListener, OnStatisticClickListener, OnStepsClickListener, OnNutritionClickListener,
    OnMarathonClickListener, MarathonCurrentDayClickListener {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, which is why
     * isViewModelInitialized exists for outside callers.
     */
    override lateinit var viewModel: ActivityViewModel

    private var rootList:RecyclerView? = null
    protected var rootAdapter:ActivityAdapter? = null
    private var userAvatar:ImageView? = null
    private var userAvatarName:TextView? = null
    private var userAvatarContainer:CardView? = null
    private var appBarLayout:AppBarLayout? = null
    private var dateText:TextView? = null
    /**
     * The month is spelled out in full in the app's language locale, because MMMM is the full
     * month name.
     */
    private val formatter = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))
    /**
     * Captured once when the fragment instance is created and never refreshed, so each later
     * bind() shows this same moment.
     */
    private var today = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps())).time
    private var bgImage:ImageView? = null

    fun isViewModelInitialized():Boolean{
        return this::viewModel.isInitialized
    }

    override fun bind() {
        // If the fragment is detached, activity is null, the metrics stay at their defaults and
        // the width passed to the adapter is 0.
        val screenWidth = DisplayMetrics().also { activity?.windowManager?.defaultDisplay?.getMetrics(it) }.widthPixels

        rootAdapter = ActivityAdapter(this, this, this, this, this, this, this,screenWidth)

        rootList = view?.findViewById(R.id.list_root)

        rootList?.let {
            (it.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            it.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            it.adapter = rootAdapter

            it.enforceSingleScrollDirection()
        }

        userAvatarContainer = view?.findViewById(R.id.user_avatar_container)
        userAvatarContainer?.setOnClickListener {
            openProfileActivity()
        }

        userAvatarName = view?.findViewById(R.id.user_avatar_name)
        userAvatar = view?.findViewById(R.id.user_avatar)

        dateText = view?.findViewById(R.id.date)
        dateText?.text = formatter.format(today)

        bgImage = view?.findViewById(R.id.bg_image)

        // verticalOffset goes from 0 when expanded to -totalScrollRange when collapsed, so with a
        // range of 300 an offset of -150 gives alpha 1 - 0.5 = 0.5 and full collapse gives 0; the
        // ?: 1 fallback applies only when the listener is handed a null layout.
        appBarLayout = view?.findViewById(R.id.app_bar)
        // Fade the background image out as the app bar collapses
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
            bgImage?.alpha = 1f + verticalOffset.toFloat() / (layout?.totalScrollRange ?: 1)
        })
    }

    /**
     * Does nothing at all until bind() has found the avatar view; the initials are the first
     * letter of name and surname, so name "Ann" with a null surname shows "A", and a missing user
     * shows an empty string.
     */
    fun updateUserAvatar(){
        userAvatar?.let { avatarView ->
            userAvatarName?.text = StringBuilder()
                .append(App.prefs.user?.name?.firstOrNull() ?: "")
                .append(App.prefs.user?.surname?.firstOrNull() ?: "")

            // With an avatar URL the image is loaded at width 40 and shown; without one the image
            // view is hidden.
            App.prefs.user?.avatar?.let { avatar ->
                addImageToView(avatar, avatarView, width = 40)
                avatarView.visibility = View.VISIBLE
            } ?: run { avatarView.visibility = View.GONE }
        }
    }

    /**
     * Both steps are needed because collapsing the app bar and scrolling the list are separate
     * states; scrolling alone could leave the header collapsed.
     */
    fun scrollToStart(){
        appBarLayout?.setExpanded(true)

        rootList?.scrollToPosition(0)
    }

    /**
     * After this the list and header are unusable until bind() runs again; bgImage is not cleared
     * here.
     */
    fun unbind() {
        rootAdapter = null

        userAvatar = null
        userAvatarContainer = null
        userAvatarName = null
        rootList = null

        userAvatarContainer = null
        userAvatarName = null

        appBarLayout = null
        dateText = null
    }

    private fun openProfileActivity(){
        startActivity(Intent(activity, ProfileActivity::class.java))
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun onChallengeClick(id: Int) {
        viewModel.sendLogToServer(2, id)
        // MarathonItemActivity receives the challenge id under "extra_id".
        val intent = Intent(activity, MarathonItemActivity::class.java).apply {
            putExtra("extra_id", id)
        }
        // This is started through the activity, so request code 23455 reaches the host activity's
        // onActivityResult, not this fragment's.
        activity?.startActivityForResult(intent, 23455)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    /**
     * news click listeners
     */

    override fun onNewsClick(position: Int) {
        // ?.get only guards against a null list; a position outside the list still throws
        // IndexOutOfBoundsException, and with a null list the intent carries no id.
        val intent = Intent(context, NewsItemActivity::class.java).apply {
            viewModel.todayNews.value?.get(position)?.let {
                putExtra("extra_id", it.id)
            }
        }
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    /**
     * Training click listeners
     */

    override fun onTrainingClick(position: Int) {
        // The when below has no else, so a null item or any other history type is ignored.
        val trainingItem = viewModel.todayTrainings.value?.get(position)

        activity?.let { activity ->
            when (trainingItem) {
                is HistoryTrainingItemCustom -> {
                    val intent = Intent(activity, CustomTrainingHistoryActivity::class.java)
                    // "extra_type" is set to true for custom history entries.
                    intent.putExtra("extra_id", trainingItem.id)
                        .putExtra("extra_type", true)
                    startActivity(intent)
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
                }
                is HistoryTrainingItemSystem -> {
                    // Null ids are passed as -1 rather than skipping the launch.
                    TrainingSuccessActivity.openTrainingSuccessActivity(
                        requireContext(),
                        trainingItem.id ?: -1,
                        trainingItem.categoryId ?: -1
                    )
                }
            }
        }
    }

    /**
     * Statistic click listeners
     */

    override fun onButtonClick() {
        startActivity(Intent(activity, StatisticActivity::class.java))
    }

    /**
     * Step click listeners
     */

    protected fun checkAllNeededPermissions(): Boolean {
        getMissingPermissions().let { list ->
            return when {
                list.isNotEmpty() -> {
                    rootAdapter?.ringState = RingsState.SETTINGS_VISIBLE
                    openPermissionsActivity()
                    false
                }
                else -> true
            }
        }
    }

    private fun getMissingPermissions(): List<String> {
        val list = mutableListOf<String>()
        // On API 28 and below, or with no context, the list stays empty and
        // checkAllNeededPermissions passes; ACTIVITY_RECOGNITION became a runtime permission in
        // API 29.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            context?.let {
                if(ContextCompat.checkSelfPermission(it, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED)
                    list.add(Manifest.permission.ACTIVITY_RECOGNITION)
                if(ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    list.add(Manifest.permission.ACCESS_FINE_LOCATION)
                if(ContextCompat.checkSelfPermission(it, Manifest.permission.BODY_SENSORS) != PackageManager.PERMISSION_GRANTED)
                    list.add(Manifest.permission.BODY_SENSORS)
            }
        }
        return list
    }

    protected fun openPermissionsActivity(){
        startActivity(Intent(activity, PermissionsActivity::class.java))
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun onSettingsClick() {
        // The dialog reports the chosen step back through onAccept on this fragment.
        val dialogFragment = ActivityStepSelectorDialog().apply {
            listener = this@BaseActivityFragment
        }
        dialogFragment.show(childFragmentManager, dialogFragment.tag)
    }

    override fun onGetPermissionsClick() {
        checkAllNeededPermissions()
    }

    override fun onStepClick(position: Int) {
        viewModel.onStepClick(position)
    }

    /**
     * The fragment's own startActivityForResult is used, so the result for request code 80 returns
     * to this fragment's onActivityResult rather than only the host activity's.
     */
    override fun onCreateClick() {
        viewModel.onNutritionCreateClick()
        val intent = Intent(context, StoriesActivity::class.java)

        startActivityForResult(intent, 80)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun onShowClick() {
        // Shares request code 80 with onCreateClick, so a result handler cannot tell which of the
        // two screens returned.
        startActivityForResult(Intent(context, NutritionMainActivity::class.java), 80)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    /**
     * The step argument is unused; the adapter is refilled from ringListUpdate (empty when it has
     * no value), and only adapter position 1 is refreshed, so the steps row must stay at that
     * position.
     */
    override fun onAccept(step: Int) {
        rootAdapter?.listSteps = viewModel.ringListUpdate.value?.toMutableList() ?: mutableListOf()
        rootAdapter?.notifyItemChanged(1)
    }

    override fun onCurrentDayTitleClick(name: String, description: String) {
        // The calendar item screen gets the day's name and description as "extra_title" and
        // "extra_text".
        Intent(activity, MarathonCalendarItemActivity::class.java).apply {
            putExtra("extra_title", name)
            putExtra("extra_text", description)
            startActivity(this)
        }
    }

    /**
     * ACTIVITY and FREE items confirm and then call MainActivity.onClickCalendar with 23456;
     * CUSTOM items, and VIDEO items whose condition is 0, use 23457; a VIDEO item with any other
     * condition opens TrainingForYouActivity with that condition as "extra_id"; other types do
     * nothing. The casts throw ClassCastException if the host is not MainActivity.
     */
    override fun onCurrentDayItemClick(item: MarathonCalendarItem) {
        activity?.let {
            when (item.getCalendarItemType()) {
                MarathonCalendarItemType.ACTIVITY, MarathonCalendarItemType.FREE -> {
                    alertDialog(
                        it,
                        getString(R.string.do_you_want_go_to_activity),
                        getString(R.string.yes),
                        getString(R.string.no)
                    ) {
                        (activity as MainActivity).onClickCalendar(23456, true)
                    }
                }
                MarathonCalendarItemType.CUSTOM -> {
                    alertDialog(
                        it,
                        getString(R.string.do_you_want_go_to_training),
                        getString(R.string.yes),
                        getString(R.string.no)
                    ) {
                        (activity as MainActivity).onClickCalendar(23457, true)
                    }
                }
                MarathonCalendarItemType.VIDEO -> {
                    alertDialog(
                        it,
                        getString(R.string.do_you_want_go_to_training),
                        getString(R.string.yes),
                        getString(R.string.no)
                    ) {
                        if (item.condition == 0) {
                            (activity as MainActivity).onClickCalendar(23457, true)
                        } else {
                            Intent(activity, TrainingForYouActivity::class.java).let {
                                it.putExtra("extra_id", item.condition)
                                startActivity(it)
                            }
                            activity?.overridePendingTransition(
                                R.anim.slide_in_left,
                                R.anim.slide_out_for_previous
                            )
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * bind() expects list_root, user_avatar_container, user_avatar_name, user_avatar, date,
     * bg_image and app_bar in this layout; any it cannot find stays null and its setup is skipped.
     */
    override fun getLayoutId(): Int = R.layout.fragment_main_activity_with_recycle
}
