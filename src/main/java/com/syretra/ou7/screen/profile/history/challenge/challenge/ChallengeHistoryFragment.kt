/*
 * Shows paged challenge history in a vertical list, with an empty placeholder, a back button and a
 * loading row while the next page is fetched. bind connects the history LiveData of an
 * activity-scoped ChallengeHistoryViewModel to the adapter. It also adds a scroll listener that
 * asks the view model for more rows, and onResume asks it to reload from the first page. The
 * needLoadMore flag is cleared when a page is requested and set again on each history emission, so
 * scrolling asks for at most one page until the next emission. Tapping a row opens
 * ChallengeHistoryItemActivity for that item's id.
 */
package com.syretra.ou7.screen.profile.history.challenge.challenge

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.profile.history.challenge.ChallengeHistoryViewModel
import com.syretra.ou7.screen.profile.history.challenge.challenge.item.ChallengeHistoryItemActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class ChallengeHistoryFragment : BaseFragment<ChallengeHistoryViewModel>(), OnItemClickListener {

    private var emptyPlaceholder: LinearLayout? = null
    private var back: ImageButton? = null
    private var list: RecyclerView? = null
    private var manager: LinearLayoutManager? = null
    override lateinit var viewModel: ChallengeHistoryViewModel
    /**
     * Paging gate: it is false from the moment a page is requested until the view model next
     * publishes history.
     */
    private var needLoadMore: Boolean = true
    private var historyAdapter = ChallengeHistoryAdapter(this)

    companion object {
        fun newInstance(): ChallengeHistoryFragment {
            return ChallengeHistoryFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_marathone_history
    }

    override fun bind() {
        activity?.let {
            // Scoped to the activity, so the view model and its loaded history outlive this
            // fragment's view.
            viewModel = ViewModelProvider(it).get(ChallengeHistoryViewModel::class.java)

            viewModel.apply {
                history.observe(viewLifecycleOwner, Observer {
                    it?.let {
                        emptyPlaceholder?.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                        // Replacing the list and then re-enabling paging is what lets the scroll
                        // listener request again.
                        historyAdapter.itemList = it
                        needLoadMore = true
                    }
                })
            }
        }

        emptyPlaceholder = view?.findViewById(R.id.empty_placeholder)

        back = view?.findViewById(R.id.back)
        back?.setOnClickListener {
            activity?.finish()
        }

        manager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        list = view?.findViewById(R.id.list)
        list?.let {
            with(it) {
                // The scroll listener below pages by this manager's last visible row.
                layoutManager = manager
                adapter = historyAdapter
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Triggers when the last visible row is one of the final two; with 15
                        // items, a last visible position of 13 or 14 qualifies. The empty check
                        // means an empty history never pages.
                        if (needLoadMore && historyAdapter.itemList.isNotEmpty() && manager != null && manager!!.findLastVisibleItemPosition() >= historyAdapter.itemList.size - 2) {
                            needLoadMore = false
                            (historyAdapter.itemList as MutableList<ChallengeItems>).add(ChallengeItems())
                            historyAdapter.notifyDataSetChanged()
                            viewModel.getChallengeHistory()
                        }
                    }
                })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.refreshChallengeHistory()
    }

    override fun onClick(position: Int) {
        val intent = Intent(activity, ChallengeHistoryItemActivity::class.java)

        // The id is read from the view model's current history, indexed by the adapter position
        // that the adapter's click listener passed in.
        intent.putExtra("extra_id", viewModel.history.value?.get(position)?.id)
        startActivity(intent)
    }
}
