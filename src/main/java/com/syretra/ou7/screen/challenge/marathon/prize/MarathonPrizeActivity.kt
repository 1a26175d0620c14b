/*
 * Shows one marathon prize as a header with logo, name, place and HTML description, above a list
 * driven by MarathonPrizeAdapter. The adapter raises calendar, participate, share and checkbox
 * callbacks back into this activity. The category id, prize id and active flag come from the
 * intent. The view model loads the prize, and its LiveData passes the prize to displayPrize and
 * the active flag to the adapter. Participating needs a stored phone number and a ticked terms
 * checkbox; otherwise the user is sent to add a phone or is warned.
 */
package com.syretra.ou7.screen.challenge.marathon.prize

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.models.challenge.MarathonPrize
import com.syretra.ou7.screen.base.BaseActivityWithBannerViewModel
import com.syretra.ou7.screen.challenge.add_phone.AddPhoneActivity
import com.syretra.ou7.screen.challenge.marathon.calendar.MarathonCalendarActivity
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonCalendarClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonParticipateClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonTempClickListener
import com.syretra.ou7.screen.utils.enforceSingleScrollDirection
import com.syretra.ou7.utils.addImageToView

class MarathonPrizeActivity :
    BaseActivityWithBannerViewModel<MarathonPrizeViewModel>(),
    MarathonCalendarClickListener,
    MarathonParticipateClickListener,
    MarathonTempClickListener {

    override lateinit var viewModel: MarathonPrizeViewModel

    private var logo: ImageView? = null
    private var name: TextView? = null
    private var place: TextView? = null
    private var description: TextView? = null
    private var back: ImageView? = null
    private var list: RecyclerView? = null
    private var rootAdapter: MarathonPrizeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model and its observers are set up before super.onCreate, so viewModel is
        // initialized when the base class's onCreate runs. The observers read rootAdapter, which
        // is still null here. LiveData delivers values only once the activity is started, which
        // happens after onCreate has created the adapter.
        viewModel = ViewModelProvider(this).get(MarathonPrizeViewModel::class.java)
            .apply {
                prize.observe(this@MarathonPrizeActivity) { prize ->
                    prize?.let { displayPrize(prize) }
                }
                isActive.observe(this@MarathonPrizeActivity) { isActive ->
                    rootAdapter?.isActive = isActive
                }
            }
        setContentView(R.layout.activity_marathon_prize)
        super.onCreate(savedInstanceState)

        logo = findViewById(R.id.logo)
        name = findViewById(R.id.name)
        place = findViewById(R.id.place)
        description = findViewById(R.id.description)
        back = findViewById(R.id.back)

        back?.setOnClickListener { finish() }

        rootAdapter = MarathonPrizeAdapter(
            this,
            this,
            this
        )
        list = findViewById(R.id.list)

        list?.apply {
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            layoutManager = LinearLayoutManager(
                this@MarathonPrizeActivity ,
                LinearLayoutManager.VERTICAL, false
            )
            adapter = rootAdapter
            enforceSingleScrollDirection()
        }

        viewModel.apply {
            // Missing extras fall back to -1 for both ids and to false for the active flag.
            getPrize(intent.getIntExtra("extra_category_id", -1), intent.getIntExtra("extra_id", -1))
            isActive.value = intent.getBooleanExtra("extra_type", false)
        }
    }

    private fun displayPrize(marathonPrize: MarathonPrize) {
        logo?.let { addImageToView(marathonPrize.image, it) }
        name?.text = marathonPrize.name

        // Reward type 2 hides the place line; any other value, including the default 1 when the
        // extra is absent, leaves it visible.
        if (intent.getIntExtra("extra_reward_type", 1) == 2) place?.visibility = View.GONE

        place?.text = getString(R.string.for_prize_place, marathonPrize.place)

        description?.let {
            // API 24 and later use the overload that takes flags. trim drops the trailing blank
            // lines that paragraph tags produce, and LinkMovementMethod makes the anchors
            // clickable.
            val fromHtml = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(marathonPrize.description ?: "", Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(marathonPrize.description ?: "")
            }
            it.text = fromHtml.trim()
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        rootAdapter?.marathonDesc = marathonPrize.description
        // A null active value counts as inactive.
        rootAdapter?.isActive = viewModel.isActive.value == true
    }

    /**
     * Every finish, including the one from the back arrow, plays the same exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }

    override fun onCalendarClick() {
        // Passes the view model's tournamentId as extra_id to the calendar screen.
        startActivity(
            Intent(
                this,
                MarathonCalendarActivity::class.java
            ).apply { putExtra("extra_id", viewModel.tournamentId) })
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun onParticipateClick() {
        val phone = App.prefs.user?.phone
        // A missing user and an empty phone both count as no phone.
        if (phone.isNullOrEmpty()) {
            startActivity(Intent(this, AddPhoneActivity::class.java))
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        } else {
            // onTempCheckBoxClick sets termChooser to true. Until then, a participate click logs
            // the rules error and shows the fill_marathon_creation_rules warning.
            if (rootAdapter?.termChooser == true) {
                viewModel.applyMarathon()
            } else {
                App.errorLogCreator.marathonCreateRules()
                viewModel.onError(UserWarningThrowable(R.string.fill_marathon_creation_rules))
            }
        }
    }

    override fun onShareClick() {
        val sendIntent = Intent()
        sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "ссылка которую должен дать Борис"
        )
        sendIntent.type = "text/plain"
        startActivity(sendIntent)
    }

    override fun onTempItemClick() {

    }

    override fun onTempCheckBoxClick() {
        rootAdapter?.termChooser = true
    }

}
