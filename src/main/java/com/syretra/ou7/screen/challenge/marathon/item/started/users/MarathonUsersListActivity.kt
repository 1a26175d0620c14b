/*
 * A screen showing a marathon's participant ladder, reloaded every 15 seconds while it lives.
 * onCreate obtains the view model, binds refreshMembers to the adapter and starts the timer before
 * calling super.onCreate. It then reads the marathon id from the intent, builds the RecyclerView
 * and requests the first load. Tapping a row looks up the user in the latest refreshMembers value
 * and opens either the own-profile screen or another user's profile.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.users

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseActivityWithBannerViewModel
import com.syretra.ou7.screen.challenge.marathon.item.preview.adapter.listeners.MarathonLadderClickListener
import com.syretra.ou7.screen.challenge.marathon.item.started.users.adapters.MarathonUsersListAdapter
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.screen.profile.other.OtherUserProfileActivity
import com.syretra.ou7.screen.utils.enforceSingleScrollDirection

class MarathonUsersListActivity :
    BaseActivityWithBannerViewModel<MarathonUsersLisViewModel>(), MarathonLadderClickListener {

    override lateinit var viewModel: MarathonUsersLisViewModel

    private var rootAdapter: MarathonUsersListAdapter? = null
    private var list: RecyclerView? = null
    private var back: ImageButton? = null

    /**
     * Stays -1 until it is read from the intent. It is also the fallback when the extra is absent,
     * in which case -1 is the id requested.
     */
    private var marathonId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_marathon_users_list)
        viewModel = ViewModelProvider(this).get(MarathonUsersLisViewModel::class.java).apply {

            refreshMembers.observe(this@MarathonUsersListActivity, Observer {
                // rootAdapter is created in initViews later in this same onCreate, and LiveData
                // delivers only once the activity is started, so the first load reaches a non-null
                // adapter.
                rootAdapter?.itemList = it
            })

            // The lambda reads the marathonId field on each tick, so it uses the intent value
            // assigned below even though the timer starts first.
            refreshLadders {
                viewModel.getMarathonUsers(marathonId)
                // Here this is the view model (the apply receiver). Clearing progress right after
                // the periodic request starts keeps the refresh from showing a spinner.
                this.setProgress(false)
            }
        }
        super.onCreate(savedInstanceState)

        marathonId = intent.getIntExtra(App.const.EXTRA_MARATHON_ID, -1)
        initViews()
        viewModel.getMarathonUsers(marathonId)
    }

    private fun initViews() {
        rootAdapter = MarathonUsersListAdapter(this)

        list = findViewById(R.id.list)
        (list?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        list?.apply {
            this.layoutManager = LinearLayoutManager(this@MarathonUsersListActivity, RecyclerView.VERTICAL, false)
            this.adapter = rootAdapter

            enforceSingleScrollDirection()
        }

        back = findViewById(R.id.back)
        back?.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onLadderClick(position: Int) {
        // The position indexes the view model's current list. A null list or user yields a null
        // id, and nothing opens.
        val userID = viewModel.refreshMembers.value?.get(position)?.user?.id
        if (userID == App.prefs.userID) {
            startActivity(Intent(this, ProfileActivity::class.java))
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        } else {
            // Reached for any id that differs from the stored own id; a null id falls through
            // without navigating.
            userID?.let {
                val intent = Intent(this, OtherUserProfileActivity::class.java)
                intent.putExtra(App.const.EXTRA_ID, userID)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
            }
        }
    }

    override fun onDestroy() {
        // onCleared does not run on rotation, so the timer is disposed here. The recreated
        // activity's refreshLadders call then finds interval null and starts a new one.
        viewModel.refreshLaddersStop()
        super.onDestroy()
    }

}
