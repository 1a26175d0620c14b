/*
 * Shows the training programs of one category as a vertical list fed by the view model's programs
 * LiveData, with the category id taken from the launching intent. Scrolling near the end appends
 * an empty row and asks the view model for another page, and needLoadMore keeps that from
 * repeating until programs emits again. The filter icon opens TrainingFilterDialog on a copy of
 * the filters held by TrainingFilterViewModel. The dialog's apply callback stores the choice there
 * and reloads the list with it, and tapping a row opens TrainingItemActivity for that row's id.
 */
package com.syretra.ou7.screen.training.for_you.old

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.Const
import com.syretra.ou7.models.training.Filters
import com.syretra.ou7.models.training.TrainingListItem
import com.syretra.ou7.screen.base.BasePlayerActivityWithViewModel
import com.syretra.ou7.screen.training.filter.TrainingFilterDialog
import com.syretra.ou7.screen.training.filter.TrainingFilterDialogListener
import com.syretra.ou7.screen.training.filter.TrainingFilterViewModel
import com.syretra.ou7.screen.training.for_you.adapter.TrainingForYouAdapter
import com.syretra.ou7.screen.training.item.TrainingItemActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class TrainingForYouOldActivity :
    BasePlayerActivityWithViewModel<TrainingForYouOldViewModel>(),
    OnItemClickListener, TrainingFilterDialogListener {
    private var baseAdapter: TrainingForYouAdapter? = null

    private var list: RecyclerView? = null

    override lateinit var viewModel: TrainingForYouOldViewModel

    /**
     * Guards pagination: it is cleared when an empty row is appended on scroll and set again by
     * each programs emission in the observer.
     */
    private var needLoadMore = true

    private var manager: LinearLayoutManager? = null

    private var back: ImageView? = null
    private var filter: ImageView? = null

    private var filterViewModel: TrainingFilterViewModel? = null

    private var filterDialog: ConstraintLayout? = null

    private var sheetBehavior: BottomSheetBehavior<*>? = null

    private var appBarLayout: AppBarLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_traning_for_you)
        // The observer below touches baseAdapter, which bind creates later in this method;
        // LiveData delivers only once the activity is started, so the adapter exists by the time a
        // value arrives.
        viewModel = ViewModelProvider(this@TrainingForYouOldActivity)[TrainingForYouOldViewModel::class.java]
        viewModel.apply {
            programs.observe(this@TrainingForYouOldActivity, Observer { list -> baseAdapter?.setItemList(list as MutableList<TrainingListItem>); needLoadMore = true })
            // A missing extra yields -1, so categoryId is null only when there is no intent.
            categoryId = intent?.getIntExtra(Const.EXTRA_ID, -1)
            refreshList()
        }
        filterViewModel = ViewModelProvider(this@TrainingForYouOldActivity)[TrainingFilterViewModel::class.java]
        // Filters are fetched only once; an activity-scoped view model keeps them across
        // configuration changes, so a recreated screen reuses them.
        if (filterViewModel?.filters == null) filterViewModel?.getFilters()
        super.onCreate(savedInstanceState)
        bind()
    }

    fun bind() {
        manager = LinearLayoutManager(App.context, RecyclerView.VERTICAL, false)
        baseAdapter = TrainingForYouAdapter(this)
        manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        list = findViewById<RecyclerView>(R.id.root)?.apply {
            layoutManager = manager
            adapter = baseAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    baseAdapter?.let { adapter ->
                        if (needLoadMore && adapter.itemList.isNotEmpty() && manager != null && (manager ?: return@let).findLastVisibleItemPosition() >= adapter.itemList.size - 2) {
                            needLoadMore = false
                            adapter.itemList.add(TrainingListItem())
                            adapter.notifyItemInserted(adapter.itemList.size - 1)
                            viewModel.pagingList()
                        }
                    }
                }
            })
        }
        appBarLayout = findViewById(R.id.app_bar)
        filterDialog = findViewById(R.id.bottom_sheet)
        sheetBehavior = filterDialog?.let { BottomSheetBehavior.from(it) }
        sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        back = findViewById(R.id.back)
        back?.setOnClickListener {
            finish()
        }
        filter = findViewById(R.id.filter)
        filter?.setOnClickListener {
            // The dialog works on a copy rather than the instance held by filterViewModel; before
            // filters have loaded, or when they have no levels, the click does nothing.
            val filters = filterViewModel?.filters?.copy() ?: return@setOnClickListener
            if (filters.levels.isNullOrEmpty()) return@setOnClickListener
            val dialog = TrainingFilterDialog.getInstance(filters, this@TrainingForYouOldActivity)
            dialog.show(supportFragmentManager, dialog.tag)
        }
    }

    override fun onClick(position: Int) {
        // Positions index programs as emitted, header rows included; a missing list, item or id
        // opens nothing.
        openTrainingItemActivity(viewModel.programs.value?.get(position)?.id?.toInt() ?: return)
    }

    private fun openTrainingItemActivity(id: Int) {
        Intent(this, TrainingItemActivity::class.java).apply {
            putExtra(Const.EXTRA_ID, id)
            startActivity(this)
        }
            .also {
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
            }
    }

    private fun applyFilter(filter: Filters) {
        // setFilter must run before refreshList so the new types and level go with the reload.
        viewModel.setFilter(filter)
        viewModel.refreshList()
    }

    override fun onRetry() {
        viewModel.refreshList()
    }

    /**
     * A copy is stored for the next time the dialog opens, while the view model receives the
     * dialog's instance and reloads from the first page.
     */
    override fun onApplyClick(filter: Filters) {
        filterViewModel?.setFilters(filter.copy())
        applyFilter(filter)
    }

    /**
     * The closing animation runs on every finish, including the one from the back icon.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }
}
