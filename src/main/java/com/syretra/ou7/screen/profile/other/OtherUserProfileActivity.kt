/*
 * Shows another user's profile as one vertical list. The activity reads the user id from its
 * launch intent and asks the view model to load that user. When the user LiveData emits, it copies
 * the profile, statistics and achievements into the single root adapter and turns progress off.
 * The adapter calls back through OnAchievementClickListener, and its more action opens the full
 * achievement list for the same id.
 */
package com.syretra.ou7.screen.profile.other

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.profile.achievement.list.UserAchievementListActivity
import com.syretra.ou7.screen.profile.other.adapter.OtherUserProfileRootAdapter
import com.syretra.ou7.screen.profile.other.listeners.OnAchievementClickListener
import com.syretra.ou7.screen.utils.enforceSingleScrollDirection
import java.io.Serializable

class OtherUserProfileActivity : BaseActivityWithViewModel<OtherUserProfileViewModel>(),
    OnAchievementClickListener {

    override lateinit var viewModel: OtherUserProfileViewModel

    private val rootAdapter = OtherUserProfileRootAdapter(this)

    private var rootList: RecyclerView? = null
    private var close: ImageView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(OtherUserProfileViewModel::class.java)
        // The observer only writes to the adapter, which exists from construction, so it does not
        // depend on the views looked up below; a user without statistics shows an empty statistics
        // list.
        viewModel.user.observe(this, Observer { user ->
            rootAdapter.profileInfo = user
            rootAdapter.listData = user.statisticList ?: ArrayList()
            rootAdapter.listAchievement = user.achievements
            viewModel.setProgress(false)
        })

        setContentView(R.layout.activity_user_achievement_list)
        super.onCreate(savedInstanceState)

        rootList = findViewById(R.id.root)
        (rootList?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        rootList?.apply {
            layoutManager = LinearLayoutManager(this@OtherUserProfileActivity, LinearLayoutManager.VERTICAL, false)
            adapter = rootAdapter
            enforceSingleScrollDirection()
        }
        close = findViewById(R.id.back)

        close?.setOnClickListener { finish() }

        // A missing extra gives -1, which is still passed on to getUser.
        viewModel.getUser(intent.getIntExtra("extra_id", -1))
    }


    override fun onItemClick(position: Int) {

    }

    override fun onMoreClick() {
        startActivity(
            Intent(this, UserAchievementListActivity::class.java).apply {
                // The cast selects the Serializable overload of putExtra for the nullable id that
                // getUser stored.
                putExtra("extra_id", viewModel.id as Serializable?)
            }
        )
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

}
