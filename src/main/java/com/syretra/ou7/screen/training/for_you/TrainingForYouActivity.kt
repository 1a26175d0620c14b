/*
 * Shows a refreshable list of trainings for one category, loaded through TrainingForYouViewModel,
 * and lets the user narrow it with a filter dialog. The filter options come from a second view
 * model, TrainingFilterViewModel. The dialog gets a copy of them, and on apply the choice is saved
 * back there and passed to the list view model, which reloads. Tapping a row opens
 * TrainingItemActivity with the category and training ids.
 */
package com.syretra.ou7.screen.training.for_you

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.Filters
import com.syretra.ou7.screen.base.BaseActivityWithPlayerViewModel
import com.syretra.ou7.screen.profile.achievement.presentation.UserAchievementPresentationActivity
import com.syretra.ou7.screen.training.filter.TrainingFilterDialog
import com.syretra.ou7.screen.training.filter.TrainingFilterDialogListener
import com.syretra.ou7.screen.training.filter.TrainingFilterViewModel
import com.syretra.ou7.screen.training.for_you.adapter.TrainingForYouAdapter
import com.syretra.ou7.screen.training.item.TrainingItemActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import java.io.Serializable

class TrainingForYouActivity: BaseActivityWithPlayerViewModel<TrainingForYouViewModel>(), OnItemClickListener,
    TrainingFilterDialogListener {

    override lateinit var viewModel: TrainingForYouViewModel

    private var filterViewModel: TrainingFilterViewModel? = null

    private var refresh: SwipeRefreshLayout? = null
    private var list: RecyclerView? = null
    private var baseAdapter: TrainingForYouAdapter? = null

    private var filter: ImageView? = null
    private var back: ImageView? = null
    private var appBarLayout: AppBarLayout? = null

    private var manager: LinearLayoutManager? = null
    private var sheetBehavior: BottomSheetBehavior<*>? = null
    private var filterDialog: ConstraintLayout? = null

    private var needLoadMore = true

    /**
     * Clears every held view, adapter, behavior and filter view model reference before the base
     * class teardown runs.
     */
    override fun onDestroy() {
        refresh = null
        list = null
        baseAdapter = null
        filter = null
        back = null
        appBarLayout = null
        manager = null
        sheetBehavior = null
        filterDialog = null
        filterViewModel = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_traning_for_you)
        // The apply block runs on every onCreate, including after recreation when the provider
        // returns the retained instance, so the observer is registered again and the list reloads
        // each time.
        viewModel =
            ViewModelProvider(this).get(TrainingForYouViewModel::class.java).apply {
                programs.observe(
                    this@TrainingForYouActivity,
                    androidx.lifecycle.Observer {
                        // Each emitted list replaces the adapter's items as a whole.
                        baseAdapter?.itemList = it
                        needLoadMore = true
                    })

                // A missing "extra_id" extra gives -1 as the category id.
                categoryId = intent?.getIntExtra("extra_id", -1)

                refreshList()
            }

        // Filters are fetched only while none are held, so a retained model keeps its loaded or
        // applied selection across recreation.
        filterViewModel =
            ViewModelProvider(this).get(TrainingFilterViewModel::class.java).apply {
                if (filters == null) getFilters()
            }

        // The view model is assigned before super.onCreate, so the overridden lateinit property is
        // already set when the base class's onCreate runs, and bind runs after both.
        super.onCreate(savedInstanceState)
        bind()
    }

    fun bind() {
        manager = LinearLayoutManager(App.context, LinearLayoutManager.VERTICAL, false)
        baseAdapter = TrainingForYouAdapter(this)
        manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        list = findViewById<RecyclerView>(R.id.root)?.apply {
            layoutManager = manager
            adapter = baseAdapter
        }
        appBarLayout = findViewById(R.id.app_bar)
        filterDialog = findViewById(R.id.bottom_sheet)
        // The behavior is taken from the bottom_sheet layout and starts hidden.
        sheetBehavior = filterDialog?.let { BottomSheetBehavior.from(it) }
        sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

        refresh = findViewById<SwipeRefreshLayout>(R.id.refresh)?.apply {
            setOnRefreshListener {
                viewModel.refreshList()
                // The spinner is cleared as soon as the reload starts, not when the results
                // arrive.
                refresh?.isRefreshing = false
            }
        }

        back = findViewById<ImageView>(R.id.back)?.apply {
            setOnClickListener {
                finish()
            }
        }

        filter = findViewById<ImageView>(R.id.buttonFilter)?.apply {
            setOnClickListener {
                // The dialog opens only once filters have loaded and hold at least one level, and
                // it gets a copy of the held Filters object rather than that object itself.
                val filter = filterViewModel?.filters?.copy()
                if (filter != null && !filter.levels.isNullOrEmpty()) {
                    val dialog = TrainingFilterDialog.getInstance(filter, this@TrainingForYouActivity)
                    dialog.show(supportFragmentManager, dialog.tag)
                }
            }
        }
    }

    override fun onClick(position: Int) {
        // Nothing opens when programs has no value or the row has no id.
        viewModel.programs.value?.get(position)?.id?.let {
            openTrainingItemActivity(it)
        }
    }

    private fun openTrainingItemActivity(trainingId: Int) {
        val intent = Intent(this, TrainingItemActivity::class.java)
        // The nullable category id goes in through the Serializable overload, so the extra is
        // written even when the id is null.
        intent.putExtra("extra_category_id", viewModel.categoryId as Serializable?)
        intent.putExtra("extra_id", trainingId)
        startActivity(intent)

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    /**
     * Stores the selection on the list view model first, then reloads the list.
     */
    private fun applyFilter(filter: Filters) {
        viewModel.setFilter(filter)

        viewModel.refreshList()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the presentation screen opens again each time the stored
        // achievement is still non-empty.
        if (App.prefs.userAchievement?.isNotEmpty() == true) {
            val intent = Intent(this, UserAchievementPresentationActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }
    }

    override fun onRetry() {
        viewModel.refreshList()
    }

    override fun onApplyClick(filter: Filters) {
        // The filter view model keeps its own copy, so the next dialog opens with the applied
        // selection.
        filterViewModel?.filters = filter.copy()
        applyFilter(filter)
    }

    /**
     * Adds the slide-out transition to every finish, including the one from the back arrow.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }
}
