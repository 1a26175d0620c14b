/*
 * Shows one finished marathon from the profile history. onCreate binds the views, builds the
 * leaderboard adapter, then decodes the marathon sent as JSON in the intent and fills the screen
 * from it. The adapter has to exist before displayMarathon hands it the user list. The decoded
 * marathon stays in a field so that leaderboard taps, delivered back through onClick, can find the
 * tapped user and open either the own profile or another user's profile.
 */
package com.syretra.ou7.screen.profile.history.maraphone.item

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.const as C
import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.marathon.MarathonItems
import com.syretra.ou7.models.user.UserBasicInformation
import com.syretra.ou7.screen.base.BaseActivity
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.challenge.item.ChallengeTopListViewHolderV2
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.screen.profile.other.OtherUserProfileActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import com.syretra.ou7.utils.getPluralsDays
import com.syretra.ou7.utils.languageCode
import com.syretra.ou7.utils.languageCodeAllCaps
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The activity is its own leaderboard click listener; initTopList passes it to the adapter.
 */
class MarathonHistoryItemActivity : BaseActivity(),OnItemClickListener {

    /**
     * Holds the marathon decoded in onCreate; stays null when the extra is absent, and then the
     * screen is left unfilled and onClick finds no user.
     */
    private var challenge: MarathonItems? = null
    private var logo: ImageView? = null
    private var name: TextView? = null
    private var untilEndTitle: TextView? = null
    private var untilEnd: TextView? = null
    private var completionTitle: TextView? = null
    private var completion: TextView? = null
    private var description: TextView? = null
    private var toolbar: Toolbar? = null
    private var toolbarTitle: TextView? = null
    private var appBarLayout: AppBarLayout? = null
    private var topGradient: View? = null
    private var back: ImageView? = null
    private var topListAdapter: BaseAdapter<UserBasicInformation, ChallengeTopListViewHolderV2>? =
        null
    private var topList: RecyclerView? = null
    private var goalTitle: TextView? = null
    private var goal: TextView? = null
    private var durationTitle: TextView? = null
    private var duration: TextView? = null

    /**
     * Formats as day, full month name and year in the app's language; used for both the completion
     * and the until-end fields.
     */
    private var formatter = SimpleDateFormat("dd MMMM, yyyy", Locale(languageCode))

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_marathone_history_item)
        super.onCreate(savedInstanceState)

        // Both setup calls must come before displayMarathon, because it writes through nullable
        // view and adapter fields that would otherwise be skipped.
        initView()
        initTopList()

        val e = intent.getStringExtra(C.EXTRA_CHALENGE)
        // Gson returns null for a null string, so a missing extra leaves challenge null.
        challenge = Gson().fromJson(e, MarathonItems::class.java)
        challenge?.let { displayMarathon(it) }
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
        // Fade the header views as the app bar collapses
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            topGradient?.alpha = i.toFloat() / -600
            // The offset is 0 when expanded and grows negative while collapsing; at -300 the
            // gradient is at 0.5 and each text at 0.5, at -600 the gradient is at 1 and the text
            // at 0.
            name?.alpha = (1 - (i.toFloat() / -600))
            untilEndTitle?.alpha = (1 - (i.toFloat() / -600))
            untilEnd?.alpha = (1 - (i.toFloat() / -600))
            description?.alpha = (1 - (i.toFloat() / -600))
        })
        back = findViewById(R.id.back)
        // The back arrow only closes this screen.
        back?.setOnClickListener { finish() }
        goalTitle = findViewById(R.id.goal_title)
        goal = findViewById(R.id.goal)
        durationTitle = findViewById(R.id.duration_title)
        duration = findViewById(R.id.duration)
        completionTitle = findViewById(R.id.completion_title)
        completion = findViewById(R.id.completion)
    }

    private fun initTopList() {
        // Passing this as the listener routes row taps into onClick with the row position.
        topListAdapter = BaseAdapter(
            R.layout.item_challenge_top_list_v2,
            { itemView -> ChallengeTopListViewHolderV2(itemView) },
            this
        )

        topList = findViewById(R.id.top_list)
        topList?.let {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.adapter = topListAdapter
        }
    }

    private fun displayMarathon(marathon: MarathonItems) {
        // Only the first cover is loaded; with no covers Glide receives a null model.
        logo?.let { Glide.with(this).load(marathon.covers.firstOrNull()?.url).into(it) }
        name?.text = marathon.name
        toolbarTitle?.text = marathon.name
        description?.text = marathon.description
        // Joins the type details data and the goal type's description string with a space.
        goal?.text = "${marathon.typeDetails?.data} ${
            resources.getString(
                marathon.goalTypeDescString
            )
        }"
        // The day word comes from getPluralsDays for this count, so the noun agrees with the
        // number.
        duration?.text = "${marathon.duration} ${resources.getString(getPluralsDays(marathon.duration))}"
        // If the active users are null or not a MutableList, an empty list is set and the
        // leaderboard is cleared.
        topListAdapter?.setItemList(marathon.users?.activeUsers as? MutableList ?: arrayListOf())

        // Only the locale is chosen here; the calendar keeps the default time zone.
        val end = Calendar.getInstance(Locale(languageCode, languageCodeAllCaps))
        // marathon.end is in seconds and Calendar needs milliseconds, e.g. 1_700_000_000 s becomes
        // 1_700_000_000_000 ms. A missing end shows the epoch.
        end.timeInMillis = (marathon.end ?: 0L) * 1000

        completion?.text = formatter.format(end.time)
        // A finished marathon has no time left, so the until-end slot is relabeled as completed
        // and repeats the end date.
        untilEndTitle?.text = resources.getString(R.string.completed_semicolon)
        untilEnd?.text = formatter.format(end.time)
    }

    override fun onClick(position: Int) {
        // Positions index activeUsers directly, the same list the adapter was given.
        val idUser = challenge?.users?.activeUsers?.get(position)?.id
        // A tap on the signed-in user's row opens the own profile with no extra, and any other row
        // opens the other-user screen with that user's id.
        if (idUser == prefs.userID)
            startActivity(
                Intent(
                    this,
                    ProfileActivity::class.java
                )
            ).also { overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous) }
        else
            startActivity(
                Intent(
                    this,
                    OtherUserProfileActivity::class.java
                ).putExtra(C.EXTRA_ID, challenge?.users?.activeUsers?.get(position)?.id)
            ).also { overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous) }
    }

}
