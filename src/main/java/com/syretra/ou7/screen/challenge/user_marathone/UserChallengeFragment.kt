/*
 * Shows the user's own marathons in a vertical list fed by an activity-scoped
 * MainChallengeViewModel, and starts the screens that add a phone, create a marathon or open one.
 * bind wires the adapter, the LiveData observers and the views; onResume asks the view model to
 * refresh. onActivityResult either reloads the whole list or swaps a newly created item into it in
 * place. View references and the adapter are dropped in onDestroyView.
 */
package com.syretra.ou7.screen.challenge.user_marathone

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.C
import com.syretra.ou7.base.firebaseAnalytics
import com.syretra.ou7.base.prefs
import com.syretra.ou7.models.marathon.MarathonItems
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.challenge.MainChallengeViewHolder
import com.syretra.ou7.screen.challenge.MainChallengeViewModel
import com.syretra.ou7.screen.challenge.add_new.AddChallengeActivity
import com.syretra.ou7.screen.challenge.add_phone.AddPhoneActivity
import com.syretra.ou7.screen.challenge.item.ChallengeItemActivityV2
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

/**
 * Lists the user's own marathons and opens, creates or refreshes them through the request codes
 * REQUEST_CHALLENGE_UPDATE and REQUEST_CHALLENGE_CREATE.
 */
class UserChallengeFragment : BaseFragment<MainChallengeViewModel>(), OnItemClickListener {

    companion object {
        fun newInstance(): UserChallengeFragment = UserChallengeFragment()
    }

    private var list: RecyclerView? = null
    /**
     * Public and nullable: it is set to null in onDestroyView, so every use goes through a safe
     * call.
     */
    var baseAdapter: BaseAdapter<MarathonItems, MainChallengeViewHolder>? = null
    private var add: ImageView? = null
    private var emptyPlaceholder: LinearLayout? = null
    override lateinit var viewModel: MainChallengeViewModel

    override fun getLayoutId(): Int = R.layout.fragment_marathone_user

    override fun bind() {
        firebaseAnalytics.onChallengeCreatingOpened()
        baseAdapter = BaseAdapter(
            R.layout.item_user_chellenge,
            { MainChallengeViewHolder(it) }, this
        )

        activity?.let {
            // Scoped to the activity, so the same instance is shared with other fragments of that
            // activity and outlives this fragment's view.
            viewModel = ViewModelProvider(it).get(MainChallengeViewModel::class.java).apply {
                // Observed with the view lifecycle, so these observers stop when the view is
                // destroyed.
                userMarathon.observe(viewLifecycleOwner) {
                    baseAdapter?.itemList = it
                }
                emptyUserMarathon.observe(viewLifecycleOwner) {
                    // A null value leaves the placeholder's visibility unchanged.
                    it?.let { emptyPlaceholder?.visibility = if(it) View.VISIBLE else View.GONE }
                }
            }
        }

        add = view?.findViewById(R.id.add)
        add?.setOnClickListener { openAddChallengeIfNeeded() }

        emptyPlaceholder = view?.findViewById(R.id.empty_placeholder)

        list = view?.findViewById(R.id.root)
        list?.apply {
            layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
            adapter = baseAdapter
        }

    }

    private fun openAddChallengeIfNeeded() {

        // Without a stored phone number the user is sent to add one first, with no result
        // expected; otherwise creation starts for a result handled in onActivityResult.
        if (prefs.getUser()?.phone.isNullOrEmpty()) {
            startActivity(Intent(activity, AddPhoneActivity::class.java))
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        } else {
            startActivityForResult(Intent(activity, AddChallengeActivity::class.java), C.REQUEST_CHALLENGE_CREATE)
            activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        }
    }

    override fun onClick(position: Int) {
        context?.let {
            // If the list is not loaded yet or the item has no id, the click does nothing.
            viewModel.userMarathon.value?.get(position)?.id?.let { openChallengeItemActivity(it) }
        }
    }

    private fun openChallengeItemActivity(id: Int) {
        val intent = Intent(activity, ChallengeItemActivityV2::class.java)
        intent.putExtra("extra_id", id)

        startActivityForResult(intent, C.REQUEST_CHALLENGE_UPDATE)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun onResume() {
        super.onResume()
        viewModel.refreshChallengeIfNeeded()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Reloads for every result code, including a cancel.
            C.REQUEST_CHALLENGE_UPDATE -> viewModel.getMarathonList()
            C.REQUEST_CHALLENGE_CREATE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The created marathon arrives as MarathonItems JSON under extra_chalenge; a
                    // missing extra makes fromJson return null.
                    val stringExtra = data?.getStringExtra("extra_chalenge")
                    val gson = Gson()
                    val item = gson.fromJson(stringExtra, MarathonItems::class.java)
                    val itemIndex =
                        viewModel.userMarathon.value?.indexOfFirst { !it.isInvaded }
                    if (itemIndex != null && itemIndex >= 0 && itemIndex < (viewModel.userMarathon.value?.size
                            ?: 0)
                    ) {
                        // The list is changed in place, which LiveData does not report to
                        // observers, so the adapter is told about the one changed row directly.
                        viewModel.userMarathon.value?.set(itemIndex, item)
                        baseAdapter?.notifyItemChanged(itemIndex)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Drops view-bound references before super so the fragment does not keep the destroyed
        // view hierarchy.
        baseAdapter = null
        list?.clearOnScrollListeners()
        list = null
        emptyPlaceholder = null
        add = null
        super.onDestroyView()
    }

}
