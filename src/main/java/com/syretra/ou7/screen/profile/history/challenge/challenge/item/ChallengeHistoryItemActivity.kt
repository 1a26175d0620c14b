/*
 * Shows the details of one finished challenge, which it loads through
 * ChallengeItemHistoryViewModel using the id in the "extra_id" intent extra. onCreate registers
 * observers first, then inflates the layout, looks up the views and sets up the top-list
 * RecyclerView, and only then starts loading. Each challenge value fills the header, goal,
 * duration and dates, and hands the active users to the list. Member updates replace only the
 * list. Tapping a member opens either the current user's profile or another user's profile.
 */
package com.syretra.ou7.screen.profile.history.challenge.challenge.item

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.challenge.challenge.rating.RatingDialog
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.screen.profile.other.OtherUserProfileActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import com.syretra.ou7.utils.getPluralsDays
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ChallengeHistoryItemActivity :
    BaseActivityWithViewModel<ChallengeItemHistoryViewModel>(),
    OnItemClickListener {

    override lateinit var viewModel: ChallengeItemHistoryViewModel


    private var logo: ImageView? = null
    private var name: TextView? = null
    private var untilEndTitle: TextView? = null
    private var untilEnd: TextView? = null
    private var description: TextView? = null
    private var topGradient: View? = null
    private var toolbar: Toolbar? = null
    private var toolbarTitle: TextView? = null
    private var back: ImageView? = null
    private var appBarLayout: AppBarLayout? = null

    private var goalTitle: TextView? = null
    private var goal: TextView? = null

    private var durationTitle: TextView? = null
    private var duration: TextView? = null

    private var completionTitle: TextView? = null
    private var completion: TextView? = null

    /**
     * Formats dates as the day, the full month name and the year, with month names in the app's
     * language from getLanguageCode.
     */
    private var formatter = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))

    private var topList: RecyclerView? = null
    private var topListAdapter: BaseAdapter<UserBasicInformation, ChallengeTopListViewHolderV2>? = null

    /**
     * Limits the rating dialog to one showing per screen. The flag is saved in onSaveInstanceState
     * and read back in onCreate, so a rotation does not show the dialog again.
     */
    private var ratingDialogShown = false

    override fun onCreate(savedInstanceState: Bundle?) {

        viewModel = ViewModelProvider(this).get(ChallengeItemHistoryViewModel::class.java)
        ratingDialogShown = savedInstanceState?.getBoolean("rating_dialog_shown") ?: false


        // A missing position counts as 0, which is outside 1..3, so no dialog appears. A null
        // challenge is still checked for the dialog but is never displayed.
        viewModel.challenge.observe(this) { challenge ->
            // A top-3 finish shows the rating dialog once
            if (!ratingDialogShown && (challenge?.users?.currentUserPosition?.position ?: 0) in 1..3) {
                ratingDialogShown = true
                val dialog = RatingDialog(this, R.style.MaterialDialogSheet).apply {
                    initView(
                        challenge?.users?.currentUserPosition?.title ?: "",
                        challenge?.users?.currentUserPosition?.text ?: "",
                        challenge?.users?.currentUserPosition?.position ?: 0, challenge?.shareLink ?: ""
                    )
                }
                dialog.show()

                // Reports the viewed dialog for the same id the screen loaded, or -1 when the
                // extra is absent.
                viewModel.userViewedStateDialog(intent.getIntExtra("extra_id", -1))
            }
            if (challenge != null) {
                displayChallenge(challenge)
            }
        }

        viewModel.refreshMembers.observe(this) { list ->
            list?.let {
                topListAdapter?.itemList = it.toMutableList()
            }
        }

        // The layout is set before initView and initTopList so that their findViewById calls find
        // the inflated views.
        setContentView(R.layout.activity_challenge_history_item)
        super.onCreate(savedInstanceState)


        initView()

        initTopList()

        // Loading starts last, after every view and the adapter exist, so displayChallenge has
        // targets to fill.
        viewModel.getChallenge(intent.getIntExtra("extra_id", -1))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("rating_dialog_shown", ratingDialogShown)
    }

    private fun initView() {

        logo = findViewById(R.id.logo)
        name = findViewById(R.id.name)
        untilEndTitle = findViewById(R.id.until_end_title)
        untilEnd = findViewById(R.id.until_end)
        description = findViewById(R.id.description)
        topGradient = findViewById(R.id.top_gradient)
        toolbar = findViewById(R.id.toolbar)
        toolbarTitle = findViewById(R.id.toolbar_title)
        appBarLayout = findViewById(R.id.app_bar)
        // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
        // collapses. For example, at -300 the toolbar title and the header text are both at alpha
        // 0.5, and at -600 the title is at 1 and the header text is at 0.
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            toolbarTitle?.alpha = verticalOffset / -600f
            name?.alpha = 1 - verticalOffset / -600f
            untilEndTitle?.alpha = 1 - verticalOffset / -600f
            untilEnd?.alpha = 1 - verticalOffset / -600f
            description?.alpha = 1 - verticalOffset / -600f

        })
        back = findViewById(R.id.back)
        back?.setOnClickListener {
            finish()
        }

        goalTitle = findViewById(R.id.goal_title)
        goal = findViewById(R.id.goal)

        durationTitle = findViewById(R.id.duration_title)
        duration = findViewById(R.id.duration)

        completionTitle = findViewById(R.id.completion_title)
        completion = findViewById(R.id.completion)
    }

    private fun initTopList() {
        // The activity is passed as the click listener, so a tap on a row reaches onClick with
        // that row's position.
        topListAdapter = BaseAdapter(R.layout.item_challenge_top_list_v2, { itemView ->
            ChallengeTopListViewHolderV2(itemView)
        }, this)

        topList = findViewById(R.id.top_list)
        topList?.let {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.adapter = topListAdapter
        }
    }


    private fun displayChallenge(challenge: ChallengeItems) {
        logo?.let {
            addImageToView(challenge.covers.firstOrNull()?.url, it)
        }
        name?.text = challenge.name
        toolbarTitle?.text = challenge.name
        description?.text = challenge.description

        if (challenge.description.isNullOrEmpty())
            description?.visibility = View.GONE

        val cal: Calendar =
            Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps()))
        // end is in seconds and is multiplied by 1000 to get milliseconds; for example, 86400
        // becomes 86,400,000 ms, one day after the epoch. A null end gives 0, the epoch itself.
        cal.timeInMillis = (challenge.end ?: 0L) * 1000

        // The goal reads as the goal amount followed by the localized unit chosen by
        // getGoalTypeDescString, and the duration as the day count followed by the day word picked
        // by getPluralsDays.
        goal?.text =
            "${challenge.typeDetails?.data} ${(resources.getString(challenge.getGoalTypeDescString()))}"
        duration?.text =
            "${challenge.duration} ${resources.getString(getPluralsDays(challenge.duration))}"

        completion?.text = "${
            formatter.format(cal.time)
        }"

        // A null user list, or one that fails the MutableList cast, leaves the adapter with an
        // empty list.
        topListAdapter?.itemList =
            (challenge.users?.activeUsers as? MutableList<UserBasicInformation>) ?: mutableListOf()

        untilEndTitle?.text = resources.getString(R.string.completed_semicolon)

        untilEnd?.text = formatter.format(cal.time)
    }

    /**
     * The position indexes the loaded challenge's activeUsers. A match with App.prefs.userID opens
     * the user's own profile; any other user opens OtherUserProfileActivity with that id passed as
     * extra_id.
     */
    override fun onClick(position: Int) {
        if (viewModel.challenge.value?.users?.activeUsers?.let { it[position].id == App.prefs.userID } == true){
            startActivity(Intent(this, ProfileActivity::class.java))
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)

        } else {
            val intent = Intent(this, OtherUserProfileActivity::class.java)
            intent.putExtra(
                "extra_id",
                viewModel.challenge.value?.users?.activeUsers?.get(position)?.id as Serializable?
            )
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }
    }
}
