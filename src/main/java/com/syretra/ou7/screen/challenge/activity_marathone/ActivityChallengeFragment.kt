/*
 * Shows a list of marathon challenges backed by an activity-scoped MainChallengeViewModel, so its
 * state is shared with other fragments of the same activity. bind builds the adapter, observes the
 * active list and its empty flag, wires a button that opens a fixed web page, and sets up the
 * RecyclerView. Tapping a row opens ChallengeItemActivityV2 for that challenge's id. onDestroyView
 * drops every view and adapter reference.
 */
package com.syretra.ou7.screen.challenge.activity_marathone

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.base.firebaseAnalytics
import com.syretra.ou7.models.marathon.MarathonItems
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.challenge.MainChallengeViewHolder
import com.syretra.ou7.screen.challenge.MainChallengeViewModel
import com.syretra.ou7.screen.challenge.item.ChallengeItemActivityV2
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class ActivityChallengeFragment : BaseFragment<MainChallengeViewModel>(), OnItemClickListener {

    override fun getLayoutId() = R.layout.fragment_marathone_activity

    override lateinit var viewModel: MainChallengeViewModel

    private var instagramBtn: AppCompatButton? = null
    private var emptyPlaceholder: ConstraintLayout? = null

    private var list: RecyclerView? = null
    private var baseAdapter: BaseAdapter<MarathonItems, MainChallengeViewHolder>? = null

    override fun bind() {

        firebaseAnalytics.onEventOpen()

        baseAdapter = BaseAdapter(R.layout.item_user_chellenge, { MainChallengeViewHolder(it) }, this)

        // The view model is requested from the activity rather than the fragment, so its instance
        // and LiveData outlive this fragment's view. If activity is null here, viewModel stays
        // uninitialized.
        activity?.let { act ->
            viewModel = ViewModelProvider(act).get(MainChallengeViewModel::class.java).apply {

                // Observers are tied to viewLifecycleOwner, so they are removed when the view is
                // destroyed and registered again on the next bind.
                activeMarathon.observe(viewLifecycleOwner, { baseAdapter?.setItemList(it) })
                emptyActiveMarathon.observe(viewLifecycleOwner, {
                    // A null value leaves the placeholder's visibility unchanged.
                    it?.let { empty ->
                        emptyPlaceholder?.visibility = if (empty) View.VISIBLE else View.GONE
                    }
                })

            }
        }

        // The click opens the URL with ACTION_VIEW, letting the system choose an app that can
        // handle it.
        instagramBtn = view?.findViewById<AppCompatButton>(R.id.start)?.apply {
            setOnClickListener {
                val uri = Uri.parse("https://www.instagram.com/example.account/")
                val likeIng = Intent(Intent.ACTION_VIEW, uri)
                startActivity(likeIng)
                activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
            }
        }

        emptyPlaceholder = view?.findViewById(R.id.empty_placeholder)

        list = view?.findViewById<RecyclerView>(R.id.root)?.apply {
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = baseAdapter
        }
    }

    override fun onClick(position: Int) {
        // position indexes the list currently held in activeMarathon. An index past its end makes
        // get throw instead of returning null.
        context?.let { viewModel.activeMarathon.value?.get(position)?.let { openChallengeItemActivity(it.id) } }
    }

    private fun openChallengeItemActivity(id: Int) {
        startActivity(Intent(activity, ChallengeItemActivityV2::class.java).apply {
            // The id is passed under the key extra_id, so the opened activity has to read it with
            // the same key.
            putExtra("extra_id", id)
        })
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    /**
     * The fragment can outlive its view, so the views and adapter are released here. Keeping them
     * would hold the old view hierarchy in memory.
     */
    override fun onDestroyView() {

        list?.clearOnScrollListeners()
        list = null

        emptyPlaceholder = null
        instagramBtn = null
        baseAdapter = null

        super.onDestroyView()
    }

    companion object {

        fun newInstance() = ActivityChallengeFragment()

    }

}
