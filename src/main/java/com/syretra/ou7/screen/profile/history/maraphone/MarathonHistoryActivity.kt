/*
 * Shows marathon history pages in a RecyclerView that loads more entries as the user scrolls, and
 * opens a detail screen for a tapped entry. The view model's history LiveData feeds the adapter,
 * and each update toggles the empty placeholder and re-arms loading. When scrolling reaches the
 * last two rows, the activity appends a blank MarathonItems row and asks the view model for the
 * next page. Further requests wait until history emits again. A tap serializes the matching
 * history entry to JSON and passes it to MarathonHistoryItemActivity.
 */
package com.syretra.ou7.screen.profile.history.maraphone

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.models.marathon.MarathonItems
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.profile.history.maraphone.item.MarathonHistoryItemActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class MarathonHistoryActivity : BaseActivityWithViewModel<MarathonHistoryViewModel>(),
    OnItemClickListener {

    private var list: RecyclerView? = null
    private var emptyPlaceholder: TextView? = null
    private var toolbarTitle: TextView? = null
    private var back: ImageButton? = null

    private var manager: LinearLayoutManager? = null
    override lateinit var viewModel: MarathonHistoryViewModel
    private var needLoadMore = true
    private var historyAdapter: MarathonHistoryAdapter = MarathonHistoryAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_training_history)
        viewModel = ViewModelProvider(this).get(MarathonHistoryViewModel::class.java)

        // Null emissions are ignored. Any non-null list replaces the adapter's items and resets
        // needLoadMore, so the next scroll near the end can fetch another page.
        viewModel.history.observe(this, { list ->
            list?.let {
                emptyPlaceholder?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                historyAdapter.setItemList(it)
                needLoadMore = true
            }
        })

        super.onCreate(savedInstanceState)

        // Loads the first page.
        viewModel.refreshTrainingHistory()

        emptyPlaceholder = findViewById(R.id.empty_placeholder)
        emptyPlaceholder?.text = getString(R.string.marathon_history_empty)

        toolbarTitle = findViewById(R.id.toolbar_title)
        toolbarTitle?.text = resources.getString(R.string.marathon_history)

        back = findViewById(R.id.back)
        back?.setOnClickListener { finish() }

        manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        list = findViewById(R.id.root)
        list?.apply {
            layoutManager = manager
            adapter = historyAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int
                ) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Example: with 10 items, the check fires once the last visible position is 8
                    // or more. Clearing needLoadMore stops every later scroll pixel from starting
                    // another request before the next history update.
                    if (needLoadMore
                        && historyAdapter.itemList.isNotEmpty()
                        && manager != null
                        && manager!!.findLastVisibleItemPosition() >= historyAdapter.itemList.size - 2
                    ) {
                        needLoadMore = false
                        // The blank row is added only to the adapter's list, not to the view
                        // model's history.
                        historyAdapter.itemList.add(MarathonItems())
                        historyAdapter.notifyItemInserted(historyAdapter.itemList.size - 1)
                        viewModel.getTrainingHistory()
                    }
                }
            })
        }
    }

    /**
     * Looks up the entry by adapter position in the view model's history value. The extra key must
     * match the one the detail screen reads.
     */
    override fun onClick(position: Int) {
        val intent = Intent(this, MarathonHistoryItemActivity::class.java)

        val gson = Gson()
        val myJson: String = gson.toJson(viewModel.history.value?.get(position))
        intent.putExtra("extra_chalenge", myJson)
        startActivity(intent)
    }
}
