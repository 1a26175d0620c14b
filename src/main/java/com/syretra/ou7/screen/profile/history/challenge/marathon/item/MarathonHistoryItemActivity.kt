/*
 * Loads one marathon by the id in the "extra_id" intent extra and shows its cover, name and end
 * status above a list of rows drawn by MarathonStartedAdapter. onCreate registers three view-model
 * observers, binds the views and the adapter, then requests the marathon. Row clicks return here
 * through the listener interfaces and open info, calendar, profile, member-list or prize screens,
 * passing ids or the marathon as Gson JSON. A share click asks the view model to build an image,
 * and the link it posts back opens a ShareImageDialog that onDestroy dismisses.
 */
package com.syretra.ou7.screen.profile.history.challenge.marathon.item

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonDateType
import com.syretra.ou7.models.challenge.MarathonStartedItemLadder
import com.syretra.ou7.models.challenge.MarathonUserPrize
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.challenge.marathon.calendar.MarathonCalendarActivity
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonCalendarClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonInfoClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonLadderClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonPrizeShareClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonUsersListClickListener
import com.syretra.ou7.screen.challenge.marathon.item.started.adapter.MarathonStartedAdapter
import com.syretra.ou7.screen.challenge.marathon.item.started.info.MarathonInfoActivity
import com.syretra.ou7.screen.challenge.marathon.item.started.users.MarathonUsersListActivity
import com.syretra.ou7.screen.challenge.marathon.prize.MarathonPrizeActivity
import com.syretra.ou7.screen.dialogs.share.ShareImageDialog
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.screen.profile.other.OtherUserProfileActivity
import com.syretra.ou7.screen.utils.enforceSingleScrollDirection
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.createTimeHoursFromSecond
import com.syretra.ou7.utils.getPluralsDays
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MarathonHistoryItemActivity :
    BaseActivityWithViewModel<MarathonItemHistoryViewModel>(),
    MarathonCalendarClickListener,
    MarathonInfoClickListener,
    MarathonLadderClickListener,
    MarathonUsersListClickListener,
    MarathonPrizeShareClickListener {

    /**
     * Assigned in onCreate before any observer is registered, so every callback below can read it.
     */
    override lateinit var viewModel: MarathonItemHistoryViewModel
    private var back: ImageView? = null
    private var more: ImageView? = null
    private var logo: ImageView? = null
    private var list: RecyclerView? = null
    private var untilEnd: TextView? = null
    private var untilEndTitle: TextView? = null
    private var name: TextView? = null
    /**
     * Month names follow the app's language code, not the device locale.
     */
    private var formatter = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))
    /**
     * Stays null until onCreate builds it; LiveData delivers only once the activity is started, so
     * observers find it set.
     */
    private var rootAdapter: MarathonStartedAdapter? = null
    /**
     * Kept so onDestroy can dismiss a dialog that is still open.
     */
    private var bottomSheetFragment: ShareImageDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.fragment_marathon_started)
        viewModel = ViewModelProvider(this).get(MarathonItemHistoryViewModel::class.java)

        // Null emissions are ignored, so the header keeps its last values.
        viewModel.marathon.observe(this) {
            it?.let {
                displayMarathon(it)
            }
        }
        viewModel.refreshMembers.observe(this) {
            it?.let {
                // Replaces the adapter's rows; onLadderClick later indexes this same list by
                // adapter position.
                rootAdapter?.itemList = it
            }
        }
        viewModel.openShareDialog.observe(this) {
            it?.let {
                openShareDialog(it)
            }
        }
        super.onCreate(savedInstanceState)
        logo = findViewById(R.id.logo)
        back = findViewById(R.id.back)
        more = findViewById(R.id.more)
        name = findViewById(R.id.name)
        list = findViewById(R.id.list)
        untilEndTitle = findViewById(R.id.until_end_title)
        untilEnd = findViewById(R.id.until_end)
        // The first slot gets null; the five listener slots all point back to this activity.
        rootAdapter = MarathonStartedAdapter(
            null,
            this,
            this,
            this,
            this,
            this
        )
        (list?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // Vertical and not reversed, so rows read top to bottom.
        list?.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        list?.adapter = rootAdapter
        list?.enforceSingleScrollDirection()
        back?.setOnClickListener {
            finish()
        }
        // The overflow button is hidden here and never shown again.
        more?.visibility = View.GONE
        // A missing extra yields -1, which is passed to the view model unchanged.
        viewModel.getFullMarathon(intent.getIntExtra("extra_id", -1))
    }

    private fun displayMarathon(item: MarathonV2) {
        logo?.let { addImageToView(item.cover, it) }
        name?.text = item.name
        // Built in the app language and its upper-case country code, then overwritten with the
        // marathon's end time.
        val date: Calendar = Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        // end is in seconds: 86400 becomes 86,400,000 ms, one day after the epoch; a null end
        // becomes the epoch itself.
        date.timeInMillis = (item.end ?: 0L) * 1000
        // Any other date type leaves the title and value as the layout set them.
        when (item.getDateType()) {
            MarathonDateType.UNTIL_END -> {
                untilEndTitle?.text = resources.getString(R.string.before_graduation)
                untilEndTitle?.setTextColor(ContextCompat.getColor(this, R.color.shamrock_green))
                // Shows the count followed by the plural noun chosen for that same count by
                // getPluralsDays.
                untilEnd?.text =
                    "${item.getTimeUntil()} ${resources.getString(getPluralsDays(item.getTimeUntil()))}"
            }
            MarathonDateType.UNTIL_END_TIME -> {
                untilEndTitle?.text = resources.getString(R.string.before_graduation)
                untilEndTitle?.setTextColor(ContextCompat.getColor(this, R.color.shamrock_green))
                // The same getTimeUntil value is passed to createTimeHoursFromSecond instead of
                // being shown as days.
                untilEnd?.text = createTimeHoursFromSecond(item.getTimeUntil())
            }
            MarathonDateType.COMPLETED -> {
                untilEndTitle?.text = resources.getString(R.string.completed_semicolon)
                untilEndTitle?.setTextColor(ContextCompat.getColor(this, R.color.shamrock_green))
                // Shows the end date computed above, e.g. "05 March, 2024" in English.
                untilEnd?.text = formatter.format(date.time)
            }
            else -> {}
        }
    }

    private fun openShareDialog(videoLink: String) {
        // The close callback does nothing; only the stored reference tracks the dialog.
        bottomSheetFragment = ShareImageDialog.getInstance(videoLink) {}
        bottomSheetFragment?.show(supportFragmentManager, bottomSheetFragment?.tag)
    }

    override fun onDestroy() {
        // The state-loss variant avoids an IllegalStateException when the activity state has
        // already been saved.
        bottomSheetFragment?.dismissAllowingStateLoss()
        super.onDestroy()
    }

    override fun onInfoClick() {
        val intent = Intent(this, MarathonInfoActivity::class.java)
        // If the marathon has not loaded yet, Gson writes the string "null".
        intent.putExtra("extra_chalenge", Gson().toJson(viewModel.marathon.value))
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    override fun onCalendarClick() {
        val intent = Intent(this, MarathonCalendarActivity::class.java)
        intent.putExtra("extra_id", viewModel.marathon.value?.id)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun onLadderClick(position: Int) {
        // Rows that are not ladder items give a null user, so nothing opens.
        val user =
            (viewModel.refreshMembers.value?.get(position) as? MarathonStartedItemLadder)?.user
        val uID = user?.id
        val myID = App.prefs.userID
        // A null user id reaches the own-profile branch only when the stored user id is also null;
        // otherwise no screen opens.
        if (uID != myID) {
            if (uID != null) {
                val intent = Intent(this, OtherUserProfileActivity::class.java)
                intent.putExtra("extra_id", uID)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
            }
        } else {
            startActivity(Intent(this, ProfileActivity::class.java))
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }
    }

    override fun onRetry() {
        // Reloads with the same intent id used in onCreate.
        viewModel.getFullMarathon(intent.getIntExtra("extra_id", -1))
    }

    override fun finish() {
        // Runs on every close, including the back button, so the exit animation always plays.
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }

    override fun onMarathonUserClick() {
        val intent = Intent(this, MarathonUsersListActivity::class.java)
        // Uses the view model's own id field rather than the loaded marathon's id.
        intent.putExtra("extra_marathon_id", viewModel.id)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun onPrizeItemShareClick(prize: MarathonUserPrize) {
        // The view model builds the image and later posts a link to openShareDialog, which shows
        // the dialog.
        viewModel.createShareImage(this, prize)
    }

    override fun onPrizeItemClick(prize: MarathonUserPrize) {
        val intent = Intent(this, MarathonPrizeActivity::class.java)
        intent.putExtra("extra_category_id", viewModel.marathon.value?.id)
        intent.putExtra("extra_id", prize.reward?.id)
        // The current isActive value goes in as "extra_type"; it may be null if not yet set.
        intent.putExtra("extra_type", viewModel.isActive.value)
        intent.putExtra("extra_reward_type", viewModel.marathon.value?.rewardType)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }
}
