/*
 * Shows one marathon challenge and switches between a not-started and a started fragment each time
 * the view model's marathon LiveData emits. The view model is created and observed before the base
 * onCreate, and the intent is then read to start the load. While the screen is resumed, a
 * non-exported receiver puts updated marathon JSON for the same id back into that LiveData, so
 * live updates are drawn the same way as the first load. A true value from marathonAction closes
 * the screen.
 */
package com.syretra.ou7.screen.challenge.item

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.models.marathon.MarathonDateType
import com.syretra.ou7.models.push.UserMarathonPushBaseResponse
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.challenge.rating.RatingDialog

class ChallengeItemActivityV2 : BaseActivityWithViewModel<ChallengeItemViewModel>() {
    override lateinit var viewModel: ChallengeItemViewModel
    //region callbacks

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_challenge_item_v2)
        val vm = ViewModelProvider(this).get(ChallengeItemViewModel::class.java)
        vm.marathon.observe(this){
            // A null position fails the range check, so the dialog appears only for positions 1, 2
            // or 3.
            if (it.users?.currentUserPosition?.position in 1..3) {
                val ratingDialog = RatingDialog(this, R.style.MaterialDialogSheet)
                ratingDialog.initView(
                    it.users?.currentUserPosition?.title ?: "",
                    it.users?.currentUserPosition?.text ?: "",
                    it.users?.currentUserPosition?.position ?: 0,
                    ""
                )
                ratingDialog.show()
                // The viewed state is reported for the marathon that was loaded.
                viewModel.userViewedStateDialog(it.id)
            }
            // Every emission, including broadcast updates, replaces the page with a fragment chosen
            // by date type; during UNTIL_END the started screen needs the current user to be active.
            when(it.dateType) {
                MarathonDateType.UNTIL_START -> ChallengeItemNotStartedFragment.newInstance().replaceFragment(supportFragmentManager, R.id.root)
                MarathonDateType.UNTIL_START_TIME -> ChallengeItemNotStartedFragment.newInstance().replaceFragment(supportFragmentManager, R.id.root)
                MarathonDateType.UNTIL_END -> {
                    if (it.users?.currentIsActive == true) {
                        ChallengeItemStartedFragment.newInstance().replaceFragment(supportFragmentManager, R.id.root)
                    }else{
                        ChallengeItemNotStartedFragment.newInstance().replaceFragment(supportFragmentManager, R.id.root)
                    }
                }
                MarathonDateType.COMPLETED -> ChallengeItemStartedFragment.newInstance().replaceFragment(supportFragmentManager, R.id.root)
                else -> {}
            }
        }
        vm.marathonAction.observe(this){
            if (it) {
                finish()
            }
        }
        // The lateinit property must be set before initVereToGo reads it, or that read would throw
        // UninitializedPropertyAccessException.
        viewModel = vm
        super.onCreate(savedInstanceState)
        initVereToGo()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    //endregion

    override fun onResume() {
        super.onResume()
        // This pairs with the unregister in onPause, so updates arrive only while the screen is
        // resumed and broadcasts sent while paused are lost.
        ContextCompat.registerReceiver(
            this,
            challengeReceiver,
            IntentFilter("challenge_status_changed"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(challengeReceiver)
    }

    private fun initVereToGo() {
        if(intent.data != null) {
            try {
                // A missing parameter falls back to -1, and that id is still requested; a
                // non-numeric value such as "abc" throws, is caught, and loads nothing.
                val id = intent.data?.getQueryParameter("marathon_id")?.toInt() ?: -1
                viewModel.getChallenge(id)
            } catch (e: NumberFormatException) {
            }
        }else if(intent.getIntExtra("extra_id", -1) != -1){
            val id = intent.getIntExtra("extra_id", -1)
            viewModel.getChallenge(id)
            if(intent.getStringExtra("extra_type") == "marathon"){
                viewModel.pushReceived("marathon", id)
            }
        }else if(intent.getStringExtra("extra_slack") != null){
            val slack = intent.getStringExtra("extra_slack")
            // The non-null check above makes this assertion hold.
            viewModel.getChallenge(slack!!)
        }
    }

    private val challengeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val json = intent.getStringExtra("extra_chalenge")
            val response = Gson().fromJson(json, UserMarathonPushBaseResponse::class.java)
            val marathon = response.data.marathon
            // Broadcasts for other marathons are ignored.
            if (viewModel.id ==  marathon.id) {
                // Users are sorted by result first, then positions follow the sorted order.
                marathon.users?.activeUsers = marathon.users?.activeUsers?.sortedByDescending { it.result }?.mapIndexed { i, it ->
                    it.position = i
                    it.resultType = marathon.type
                    it
                } ?: listOf()
                // This reaches the marathon observer, which may show the rating dialog again and
                // replace the fragment.
                viewModel.marathon.postValue(marathon)
            }
        }
    }

    override fun onRetry() {
        if (intent.data == null && intent.getIntExtra("extra_id", -1) != -1) {
            // An id extra is reloaded without calling pushReceived again; every other case repeats
            // the full intent parsing.
            viewModel.getChallenge(intent.getIntExtra("extra_id", -1))
        } else {
            initVereToGo()
        }
    }

    override fun finish() {
        super.finish()
        // Every exit, whether by back press or marathonAction, uses this slide animation.
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }
}
