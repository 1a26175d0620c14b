/*
 * Shows one challenge and places a not-started or started fragment in the root container, based on
 * the challenge's date type and whether the current user is active. The layout, view model and
 * observers are set up before super.onCreate, and the load from the launching intent starts only
 * after it returns. Each challenge emitted by the view model's LiveData re-runs the whole
 * observer, whether it came from the load or from a matching EventBus ChallengeEvent. A true
 * challengeAction closes the screen with a custom exit animation.
 */
package com.syretra.ou7.screen.challenge.challenge.item

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.ChallengeEvent
import com.syretra.ou7.models.challenge.ChallengeDateType
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.screen.base.BaseActivityWithBannerViewModel
import com.syretra.ou7.screen.challenge.challenge.rating.RatingDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChallengeItemActivityV2 : BaseActivityWithBannerViewModel<ChallengeItemViewModel>() {

    override lateinit var viewModel: ChallengeItemViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_challenge_item_v2)
        viewModel = ViewModelProvider(this).get(ChallengeItemViewModel::class.java)

        viewModel.challenge.observe(this, Observer {
            // For a nullable Int, `in 1..3` is false on null, so only positions 1, 2 or 3 open the
            // rating dialog; 0 or 4 do not.
            if (it.users?.currentUserPosition?.position in 1..3) {
                RatingDialog(this, R.style.MaterialDialogSheet).apply {
                    // Title and text fall back to empty strings, while the position is known to be
                    // non-null here.
                    initView(
                        it.users?.currentUserPosition?.title ?: "",
                        it.users?.currentUserPosition?.text ?: "",
                        it.users?.currentUserPosition?.position ?: 0,
                        it.shareLink
                    )
                    show()
                }
                // The viewed state is reported for the challenge that was loaded.
                viewModel.userViewedStateDialog(it.id)
            }
            // Every emission replaces the fragment in R.id.root, even if that fragment type is
            // already shown; any other date type leaves the current fragment in place.
            when (it.dateType) {
                ChallengeDateType.UNTIL_START, ChallengeDateType.UNTIL_START_TIME -> {
                    ChallengeItemNotStartedFragment.newInstance()
                        .replaceFragment(supportFragmentManager, R.id.root)
                }
                ChallengeDateType.UNTIL_END, ChallengeDateType.UNTIL_END_TIME -> {
                    // A null or false currentIsActive counts as not joined, so a running challenge
                    // still shows the not-started fragment.
                    if (it.users?.currentIsActive == true) {
                        ChallengeItemStartedFragment.newInstance()
                            .replaceFragment(supportFragmentManager, R.id.root)
                    } else {
                        ChallengeItemNotStartedFragment.newInstance()
                            .replaceFragment(supportFragmentManager, R.id.root)
                    }
                }
                ChallengeDateType.COMPLETED -> {
                    ChallengeItemStartedFragment.newInstance()
                        .replaceFragment(supportFragmentManager, R.id.root)
                }
                else -> Unit
            }
        })
        // A false value is ignored, so only true closes the screen.
        viewModel.challengeAction.observe(this, Observer {
            if (it) {
                finish()
            }
        })

        super.onCreate(savedInstanceState)
        initVereToGo()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    // Loads the challenge from a deep link, an id extra or a slack extra.
    private fun initVereToGo() {
        // A deep link takes priority, so extras are not read when data is present.
        if (intent?.data != null) {
            intent?.data?.let { uri ->
                try {
                    // A missing parameter sends -1 to getChallenge, while a non-numeric value
                    // throws, is caught, and sends no request.
                    viewModel.getChallenge(uri.getQueryParameter(App.const.CHALLENGE_ID)?.toInt() ?: -1)
                } catch (ignoring: NumberFormatException) {
                }
            }
        } else {
            if (intent?.getIntExtra("extra_id", -1) != -1) {
                val id = intent?.getIntExtra("extra_id", -1)
                id?.let { viewModel.getChallenge(it) }
                // The marathon push is reported only after the id load has been requested.
                if (intent?.getStringExtra("extra_type") == "marathon") {
                    id?.let { viewModel.pushReceived("marathon", it) }
                }
            } else {
                // This uses the String overload of getChallenge, and nothing loads if this extra
                // is absent.
                intent?.getStringExtra("extra_slack")?.let { viewModel.getChallenge(it) }
            }
        }
    }

    /**
     * Runs on the main thread, and a null event or a null challenge is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChallengeEvent(event: ChallengeEvent?) {
        event?.challenge?.let { challenge ->
            showChallengeIfNeeded(challenge)
        }
    }

    private fun showChallengeIfNeeded(challenge: ChallengeItems) {
        // Events are dropped while the view model has no id.
        val id = viewModel.id
        if (id != null && id == challenge.id) {
            // Users are sorted by result first, then positions follow the sorted order. If users
            // is null, nothing is assigned; if activeUsers is null, it becomes an empty list.
            challenge.users?.activeUsers =
                challenge.users?.activeUsers?.sortedByDescending { it.result }?.mapIndexed { index, activeUser ->
                    activeUser.position = index
                    // Positions start at 0: results 30, 50 and 10 become 50, 30 and 10 with
                    // positions 0, 1 and 2, and each user object is changed in place.
                    activeUser.resultType = challenge.type
                    activeUser
                }
                    ?: listOf()
            // This reruns the challenge observer, so the rating dialog check and the fragment
            // replacement happen again.
            viewModel.challenge.postValue(challenge)
        }
    }

    override fun onRetry() {
        // Retry uses extra_id when present; deep-link or slack launches repeat the original lookup.
        val id = intent.getIntExtra("extra_id", -1)
        // A deep link or a missing extra_id falls back to the same lookup used at launch.
        if (intent.data == null && id != -1) {
            this.viewModel.getChallenge(id)
        } else {
            initVereToGo()
        }
    }

    override fun finish() {
        super.finish()
        // Runs after every finish here, including the ones from back navigation and
        // challengeAction.
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }

}
