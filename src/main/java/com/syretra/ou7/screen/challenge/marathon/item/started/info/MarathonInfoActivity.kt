/*
 * Shows a marathon's details from a JSON string carried in the launching intent, and routes taps
 * from the list rows to other screens or to external links. onCreate registers an observer on the
 * view model's marathon LiveData and then asks the view model to parse the extra. LiveData
 * delivers the value once the activity is started, when the header views and the adapter are
 * already assigned, and displayMarathon fills both. The activity implements all four
 * click-listener interfaces and passes itself to the adapter. Prize, sponsor and rules taps read
 * the current marathon back from the view model to build their intents.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.info

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.syretra.ou7.R
import com.syretra.ou7.base.C
import com.syretra.ou7.models.challenge.MarathonV2
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonPrizeClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonSocialMediaClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonSponsorClickListener
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonTempClickListener
import com.syretra.ou7.screen.challenge.marathon.prize.MarathonPrizeActivity
import com.syretra.ou7.screen.challenge.marathon.sponsor.MarathonSponsorActivity
import com.syretra.ou7.screen.profile.terms.TermsActivity
import com.syretra.ou7.screen.utils.enforceSingleScrollDirection

class MarathonInfoActivity : BaseActivityWithViewModel<MarathonInfoViewModel>(),
    MarathonPrizeClickListener, MarathonSocialMediaClickListener, MarathonSponsorClickListener,
    MarathonTempClickListener {
    private var rootAdapter: MarathonInfoAdapter? = null
    private var back: ImageView? = null
    private var name: TextView? = null
    private var description: TextView? = null
    private var list: RecyclerView? = null
    override lateinit var viewModel: MarathonInfoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // ViewModelProvider keeps the same view model across configuration changes; a null
        // marathon is ignored, so the header and list stay as they were.
        viewModel = ViewModelProvider(this)[MarathonInfoViewModel::class.java].apply {
            marathon.observe(this@MarathonInfoActivity, {
                marathon -> marathon?.let { displayMarathon(marathon) }
            })
        }
        setContentView(R.layout.activity_marathon_info)
        super.onCreate(savedInstanceState)
        back = findViewById(R.id.back)
        name = findViewById(R.id.name)
        description = findViewById(R.id.description)

        back?.setOnClickListener { finish() }
        // The same activity fills the prize, sponsor, social-media and temp listener slots, in the
        // adapter's constructor order.
        rootAdapter = MarathonInfoAdapter(this, this, this, this)
        list = findViewById(R.id.list)
        list?.apply {
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            layoutManager = LinearLayoutManager(this@MarathonInfoActivity, RecyclerView.VERTICAL, false)
            adapter = rootAdapter
            enforceSingleScrollDirection()
        }

        // The key must match the sender's spelling exactly; a missing extra gives a null string,
        // Gson returns null for it, and the observer then skips display.
        viewModel.getMarathonFromIntent(intent.getStringExtra("extra_chalenge"))
    }

    /**
     * Header texts and list rows come from the same object, so setting the adapter's marathon here
     * keeps them in step.
     */
    private fun displayMarathon(marathon: MarathonV2) {
        name?.text = marathon.name
        description?.text = marathon.description
        rootAdapter?.marathon = marathon
    }

    /**
     * The exit animation runs after every finish, including the back arrow and the default back
     * press.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }

    /**
     * The ids are read from the view model at tap time, so they are null if no marathon was
     * parsed; isActive is false unless something else sets it.
     */
    override fun onPrizeItemClick(prizeId: Int) {
        val intent = Intent(this, MarathonPrizeActivity::class.java)
        intent.putExtra("extra_category_id", viewModel.marathon.value?.id)
        intent.putExtra("extra_id", prizeId)
        intent.putExtra("extra_type", viewModel.isActive.value)
        intent.putExtra("extra_reward_type", viewModel.marathon.value?.rewardType)
        startActivity(intent)
    }

    /**
     * position is an index into the marathon's sponsors list, not an adapter position; a null
     * marathon or null sponsors sends a null id.
     */
    override fun onSponsorItemClick(position: Int) {
        val intent = Intent(this, MarathonSponsorActivity::class.java)
        intent.putExtra("extra_id", viewModel.marathon.value?.sponsors?.get(position)?.id)
        startActivity(intent)
    }

    /**
     * The fixed profile links open in whatever app handles ACTION_VIEW for the URI.
     */
    override fun onOu7Click() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_training/")))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    override fun onBeFitClick() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/example_fitness")))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    override fun onTelegramHelpClick() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://t.me/example_help_bot")))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    /**
     * A null link from the adapter is ignored, so no intent is started.
     */
    override fun onClick(link: String?) {
        link?.let {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        }
    }

    /**
     * The rules URL comes from the marathon, and the terms screen's result comes back under
     * C.REQUEST_TERM_OPENED.
     */
    override fun onTempItemClick() {
        val intent = Intent(this, TermsActivity::class.java)
        intent.putExtra("extra_title", getString(R.string.challenge_creation_rules))
        intent.putExtra("extra_url", viewModel.marathon.value?.rules)
        startActivityForResult(intent, C.REQUEST_TERM_OPENED)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    /**
     * This screen takes no action on the terms checkbox.
     */
    override fun onTempCheckBoxClick() {}
}
