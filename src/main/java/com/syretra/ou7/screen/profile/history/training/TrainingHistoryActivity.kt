/*
 * Shows the user's training history as a paged list. The view model's history LiveData fills the
 * adapter. Scrolling near the end adds a loading row and asks the view model for the next page.
 * The needLoadMore flag lets only one page request start at a time: it is cleared when a page is
 * requested and set again when new history arrives. Tapping a row opens either the custom training
 * history or the training success screen, depending on which part of the item is set.
 */
package com.syretra.ou7.screen.profile.history.training

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.HistoryTrainingItem
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.training.custom.history.CustomTrainingHistoryActivity
import com.syretra.ou7.screen.training.item.playback.success.TrainingSuccessActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class TrainingHistoryActivity :
    BaseActivityWithViewModel<TrainingHistoryViewModel>(),
    OnItemClickListener {
    override lateinit var viewModel: TrainingHistoryViewModel

    private var back: ImageButton? = null
    private var list: RecyclerView? = null
    private var emptyPlaceholder: LinearLayout? = null

    private var manager: LinearLayoutManager? = null
    private var historyAdapter: TrainingHistoryAdapter =
        TrainingHistoryAdapter(this)

    /**
     * Stays false until the first history value arrives, so scrolling cannot request a page before
     * the first load.
     */
    private var needLoadMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_training_history)

        viewModel = ViewModelProvider(this).get(TrainingHistoryViewModel::class.java)
        // This observer is registered before the views are looked up. LiveData delivers values
        // only once the activity is started, so the views are bound by then.
        viewModel.history.observe(this, Observer {
            if (it != null) {
                // it is already non-null here, so this only checks whether the list is empty.
                emptyPlaceholder?.visibility = if (it.isNullOrEmpty()) View.VISIBLE else View.GONE
                (historyAdapter.itemList as MutableList<HistoryTrainingItem>).removeAll { item -> item.date == -1L }
                // Replaces the list with a copy of the whole emitted history instead of appending
                // to it.
                historyAdapter.itemList = it.toMutableList()
                needLoadMore = true
            }
        })

        super.onCreate(savedInstanceState)

        viewModel.loadHistory()

        emptyPlaceholder = findViewById(R.id.empty_placeholder)

        back = findViewById(R.id.back)
        back?.setOnClickListener { finish() }

        list = findViewById(R.id.root)
        list?.run {
            manager = LinearLayoutManager(context, RecyclerView.VERTICAL, false).also { layoutManager = it }
            adapter = historyAdapter
        }
        list?.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Fires when the last visible position is within five of the end. For example,
                // with 20 items it fires once position 15 or later is visible.
                if (needLoadMore && historyAdapter.itemList.isNotEmpty() && manager != null && manager!!.findLastVisibleItemPosition() >= historyAdapter.itemList.size - 5) {
                    needLoadMore = false
                    (historyAdapter.itemList as MutableList<HistoryTrainingItem>).add(HistoryTrainingItem(-1L, 0))
                    historyAdapter.notifyItemInserted(historyAdapter.itemList.size - 1)
                    viewModel.pagingHistory()
                }

            }
        })
    }

    override fun onClick(position: Int) {
        // Positions index viewModel.history directly. This lines up with the adapter because the
        // only extra row is the loading row at the end. The two checks are separate, so an item
        // with both custom and system set opens both screens.
        if (viewModel.history.value?.get(position)?.custom != null) {
            Intent(this, CustomTrainingHistoryActivity::class.java).apply {
                putExtra(
                    "extra_id",
                    viewModel.history.value?.get(position)?.custom?.id
                )
                putExtra("extra_type", true)
                startActivity(this)
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
            }
        }

        if (viewModel.history.value?.get(position)?.system != null) {
            TrainingSuccessActivity.openTrainingSuccessActivity(
                this,
                viewModel.history.value?.get(position)?.system?.id ?: -1,
                viewModel.history.value?.get(position)?.system?.category?.id ?: -1
            )
        }
    }
}
