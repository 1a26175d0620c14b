/*
 * Shows a user's achievements in a two-column grid with full-width group titles, and lets a tap
 * open one achievement. onCreate first registers an observer that copies each emitted list into
 * the adapter. It then builds the grid and asks the view model to load by the id from the intent,
 * so results arrive only after the observer exists. The adapter reports taps back through onClick,
 * which reads the same view model list by position.
 */
package com.syretra.ou7.screen.profile.achievement.list

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.profile.achievement.item.UserAchievementActivity
import com.syretra.ou7.screen.utils.enforceSingleScrollDirection
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class UserAchievementListActivity : BaseActivityWithViewModel<UserAchievementListViewModel>(),
                                    OnItemClickListener{
    override lateinit var viewModel: UserAchievementListViewModel
    private var rootAdapter= UserAchievementListAdapter(this)
    private lateinit var manager: GridLayoutManager
    private  var rootList: RecyclerView?=null
    private  var close: ImageView?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel =
            ViewModelProvider(this).get(UserAchievementListViewModel::class.java).apply {
                achievement.observe(
                    this@UserAchievementListActivity, Observer {
                        rootAdapter.itemList = it.toMutableList()
                    }
                )
            }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_user_profile)
        manager = GridLayoutManager(this, 2)
        // Titles fill both columns and achievement cells take one, so achievements sit two per
        // row. For example, a title followed by three achievements takes three rows.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (rootAdapter.getItemViewType(position)) {
                    R.layout.item_user_achieved_big -> 1
                    R.layout.item_title_radio -> 2
                    else -> 0
                }
            }
        }
        rootList=findViewById(R.id.root)
        (rootList?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        rootList?.apply {
            layoutManager=manager
            adapter=rootAdapter
            enforceSingleScrollDirection()
        }
        close=findViewById(R.id.back)
        close?.setOnClickListener {
            finish()
        }
        // The id defaults to -1 when the intent carries none.
        viewModel.getAchievement(intent.getIntExtra("extra_id",-1))

    }

    override fun onClick(position: Int) {
        // A tap opens the detail screen only when the intent flags extra_author; otherwise it does
        // nothing. The position indexes the view model list, which lines up with the adapter's
        // copy because both hold the same entries in the same order.
        if(intent.getBooleanExtra("extra_author", false)) {
            val intent = Intent(this, UserAchievementActivity::class.java)
            intent.putExtra("extra_name", Gson().toJson(viewModel.achievement.value?.get(position)))
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }
    }
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_up, R.anim.slide_out_for_previous)
    }
}
