/*
 * Shows training categories as a scrolling list fed by TrainingCategoryViewModel.programs, asking
 * the view model for the next page as the user nears the end. It runs in two modes, chosen by
 * whether the launching intent has an "extra_position" extra. Without one, tapping a category
 * opens TrainingForYouActivity. With one, tapping opens ProgramChooserActivity for a result, and
 * the chosen training is copied onto this activity's intent and returned to its own caller. The
 * needLoadMore flag is shared by the scroll listener and the programs observer, so only one page
 * is requested per list update.
 */
package com.syretra.ou7.screen.training.category

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.TrainingCategoryItem
import com.syretra.ou7.player.screen.main.MusicMainActivity
import com.syretra.ou7.screen.base.BaseActivityWithPlayerViewModel
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.profile.achievement.presentation.UserAchievementPresentationActivity
import com.syretra.ou7.screen.training.filter.TrainingFilterViewModel
import com.syretra.ou7.screen.training.for_you.TrainingForYouActivity
import com.syretra.ou7.screen.training.main.adapter.TrainingCategoryViewHolder
import com.syretra.ou7.screen.training.program.chooser.ProgramChooserActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class TrainingCategoryActivity : BaseActivityWithPlayerViewModel<TrainingCategoryViewModel>(), OnItemClickListener {

    private var list: RecyclerView? = null
    private var baseAdapter: BaseAdapter<TrainingCategoryItem, TrainingCategoryViewHolder>? = null

    private var manager: LinearLayoutManager? = null
    private var needLoadMore = true

    private var appBarLayout : AppBarLayout? = null
    private var back : ImageView? = null
    private var musicButton : ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        setContentView(R.layout.activity_traning_category_list)
        // The view model is assigned and the first load is started before super.onCreate, so the
        // lateinit viewModel is already set when the base class's onCreate runs.
        viewModel = ViewModelProvider(this).get(TrainingCategoryViewModel::class.java)
        viewModel.programs.observe(this, Observer {
            // LiveData delivers values only once the activity is started, which is after bind()
            // has created the adapter, so the latest list reaches it.
            baseAdapter?.itemList = it as MutableList<TrainingCategoryItem>
            needLoadMore = true
        })
        viewModel.refreshList()
        filterViewModel = ViewModelProvider(this).get(TrainingFilterViewModel::class.java)
        filterViewModel.filters
        super.onCreate(savedInstanceState)
        bind()

    }

    fun bind(){
        manager = LinearLayoutManager(App.context, LinearLayoutManager.VERTICAL, false)
        baseAdapter = BaseAdapter(R.layout.item_training_category_big,{ TrainingCategoryViewHolder(it)},this)
        manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        
        list = findViewById<RecyclerView>(R.id.root)?.apply {
            layoutManager = manager
            this.adapter = baseAdapter

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // request the next page once the last items come into view
                    baseAdapter?.let { baseAdapter ->
                        if(needLoadMore && baseAdapter.itemList.isNotEmpty() && manager != null
                            && manager!!.findLastVisibleItemPosition() >= baseAdapter.itemList.size - 2){
                            // Example: with 10 items loaded, showing index 8 triggers a request
                            // because 8 >= 10 - 2. The flag stays false until programs emits
                            // again, so further scrolling does not repeat the call.
                            needLoadMore = false
                            baseAdapter.notifyItemInserted(baseAdapter.itemList.size)
                            viewModel.pagingList()
                        }
                    }
                }

            })
        }

        appBarLayout = findViewById(R.id.app_bar)

        back = findViewById(R.id.back)
        back?.setOnClickListener {
            finish()
        }

        musicButton = findViewById(R.id.music_button)
        musicButton?.setOnClickListener {
            val intent = Intent(this, MusicMainActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }

    }

    override fun onResume() {
        super.onResume()

        // The music button shows only in browse mode, and only while no song is being presented.
        val visibility =
            if (viewModel.presentableSong.value == null && intent.getIntExtra("extra_position", -1) == -1) View.VISIBLE else View.GONE
        musicButton?.visibility = visibility
        // In browse mode, a non-empty stored achievement opens the presentation screen on every
        // resume for as long as it stays non-empty, including returns from other screens.
        if (App.prefs.userAchievement.isNotEmpty() && intent.getIntExtra("extra_position", -1) == -1){
            val intent = Intent(this, UserAchievementPresentationActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }
    }

    override fun onClick(position: Int) {
        // -1 is the default when the launching intent carried no position, and that value selects
        // browse mode.
        val extraPosition = intent.getIntExtra("extra_position", -1)
        if (extraPosition != -1) openProgramChooserActivity(
            extraPosition,
            position
        ) else {
            // position indexes the view model's current list, which is the same list the adapter
            // shows. A null list or a null item id opens nothing.
            viewModel.programs.value?.get(position)?.id?.let { categoryId ->
                openTrainingForYouActivity(categoryId)
            }
        }
    }

    private fun openTrainingForYouActivity(id: Int) {
        val intent = Intent(this, TrainingForYouActivity::class.java)
            .apply {
                putExtra("extra_id", id)
            }
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left,
            R.anim.slide_out_for_previous
        )
    }

    private fun openProgramChooserActivity(intentPosition: Int, position: Int) {
        val intent = Intent(this, ProgramChooserActivity::class.java)
            .apply {
                putExtra("extra_position", intentPosition)
                // ProgramChooserActivity receives the caller's position together with the id of
                // the tapped category.
                putExtra("extra_category_id", viewModel.programs.value?.get(position)?.id)
            }
        // 91 is the request code that onActivityResult checks for.
        startActivityForResult(intent,
            91
        )
        overridePendingTransition(R.anim.slide_in_left,
            R.anim.slide_out_for_previous
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 91 && resultCode == Activity.RESULT_OK) {
            val position = data?.getIntExtra("extra_position", -1)
            val trainingName = data?.getStringExtra("extra_training")
            val trainingTime = data?.getIntExtra("extra_training_time", -1)
            // Only a result carrying a valid position is passed on. The name and time are
            // forwarded as received, so a missing time arrives as -1 and a missing name as null.
            if (position != null && position != -1) {
                intent.putExtra("extra_training_time", trainingTime)
                intent.putExtra("extra_training", trainingName)
                intent.putExtra("extra_position", position)
                // The activity's own launching intent is reused as the result, so the caller also
                // gets back any extras it originally sent.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onRetry() {
        // A retry restarts from the first page rather than repeating the failed page request.
        viewModel.refreshList()
    }

    override fun finish() {
        // This runs after every finish, including the back button and the result path, so every
        // exit uses the same slide-out animation.
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }

    private lateinit var filterViewModel : TrainingFilterViewModel

    override lateinit var viewModel: TrainingCategoryViewModel }
