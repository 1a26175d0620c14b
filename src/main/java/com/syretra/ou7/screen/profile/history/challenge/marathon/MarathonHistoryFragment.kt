/*
 * Shows marathon history in a list that loads more items as the user scrolls, backed by a
 * ChallengeHistoryViewModel scoped to the host activity. bind registers the observer, asks for a
 * refresh and then sets up the views. Scrolling near the end appends a loading row and requests
 * more data. Each list emitted by historyMarathon replaces the adapter data and allows loading
 * again. Tapping a row opens an item screen for that marathon's id.
 */
package com.syretra.ou7.screen.profile.history.challenge.marathon

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.Marathon
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.profile.history.challenge.ChallengeHistoryViewModel
import com.syretra.ou7.screen.profile.history.challenge.marathon.item.MarathonHistoryItemActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class MarathonHistoryFragment : BaseFragment<ChallengeHistoryViewModel>(), OnItemClickListener {
    override lateinit var viewModel: ChallengeHistoryViewModel
    private var back: ImageButton? = null
    private var emptyPlaceholder: LinearLayout? = null
    private var list: RecyclerView? = null
    private var manager: LinearLayoutManager? = null
    /**
     * Blocks further page requests until the ViewModel emits a new list. It is cleared when a
     * request starts and set again in the observer.
     */
    private var needLoadMore=true
    private var historyAdapter=MarathonHistoryAdapter(this)

    override fun getLayoutId(): Int = R.layout.fragment_marathone_history

    override fun bind() {
        // The ViewModel is scoped to the activity rather than the fragment, so its state outlives
        // this fragment's view.
        activity?.let { itActivity->
            ViewModelProvider(itActivity).get(ChallengeHistoryViewModel::class.java).let { vm->
                viewModel=vm
                vm.historyMarathon.observe(viewLifecycleOwner, Observer {
                    it?.let {
                        emptyPlaceholder?.visibility=if(it.isEmpty())View.VISIBLE else View.GONE
                        historyAdapter.itemList = it
                        historyAdapter.notifyDataSetChanged()
                        // Loading is allowed again only once fresh data arrives, so a burst of
                        // scroll events triggers one request.
                        needLoadMore=true
                    }
                })
            }
        }
        viewModel.refreshMarathonHistory()
        emptyPlaceholder=view?.findViewById(R.id.empty_placeholder)
        back=view?.findViewById(R.id.back)
        back?.setOnClickListener{activity?.finish()}
        manager=LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false)
        list=view?.findViewById(R.id.list)
        list?.let { itList->
            itList.layoutManager=manager
            itList.adapter=historyAdapter
            itList.addOnScrollListener(object :RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Append a loading placeholder and request the next page near the end of the list
                    if(needLoadMore&&historyAdapter.itemList.isNotEmpty()&&manager!=null&&manager!!.findLastVisibleItemPosition() >= historyAdapter.itemList.size-2){
                        needLoadMore=false
                        (historyAdapter.itemList as MutableList<Marathon>).add(Marathon())
                        historyAdapter.notifyDataSetChanged()
                        viewModel.getMarathonHistory()
                    }
                }
            })
        }
    }

    companion object{
        fun newInstance(): MarathonHistoryFragment {
            return MarathonHistoryFragment()
        }
    }

    /**
     * The position indexes the ViewModel's current list. A missing list or entry puts a null id in
     * the extra.
     */
    override fun onClick(position: Int) {
        Intent(activity, MarathonHistoryItemActivity::class.java)
            .let {
                it.putExtra("extra_id",
                    viewModel.historyMarathon.value?.get(position)?.id
                )
                startActivity(it)
            }
    }
}
