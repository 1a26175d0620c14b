/*
 * Shows the current user's challenges in a vertical list fed by the activity-scoped
 * MainChallengeViewModel, and toggles an empty placeholder and a progress view from its LiveData.
 * Tapping a row opens either the live challenge screen or the history screen, depending on the
 * item's active flag. The add button goes to phone entry first when the stored user has no phone.
 * Returned results either reload the whole list or splice a newly created challenge, sent back as
 * JSON, into the view model's list in place. bind sets up the view model and views, and
 * onDestroyView drops the view references.
 */
package com.syretra.ou7.screen.challenge.challenge.user_challenge

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.challenge.ChallengeItems
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.challenge.add_phone.AddPhoneActivity
import com.syretra.ou7.screen.challenge.challenge.add_new.AddChallengeActivity
import com.syretra.ou7.screen.challenge.challenge.item.ChallengeItemActivityV2
import com.syretra.ou7.screen.challenge.main.MainChallengeViewModel
import com.syretra.ou7.screen.profile.history.challenge.challenge.item.ChallengeHistoryItemActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class UserChallengeFragment : BaseFragment<MainChallengeViewModel>(),
    OnItemClickListener {
    override lateinit var viewModel: MainChallengeViewModel

    override fun getLayoutId(): Int = R.layout.fragment_challenge_user
    /**
     * Built in bind with this fragment as click listener, so a row tap arrives in onClick as an
     * adapter position.
     */
    var baseAdapter: BaseAdapter<ChallengeItems, MainChallengeViewHolder>? = null
    private var list: RecyclerView? = null
    private var emptyPlaceholder: LinearLayout? = null
    private var add: ImageView? = null

    override fun bind() {
        baseAdapter = BaseAdapter(R.layout.item_user_chellenge,
            { view -> MainChallengeViewHolder(view) }, this)
        activity?.let {
            // Scoped to the activity, so the same view model instance and its lists are returned
            // to anything else fetching it from that activity.
            viewModel = ViewModelProvider(it).get(MainChallengeViewModel::class.java).apply {
                // Each emission replaces the adapter's whole item list; observers stop with the
                // view lifecycle.
                userChallenge.observe(viewLifecycleOwner, Observer<List<ChallengeItems>> { userChallenges ->
                    baseAdapter?.itemList = userChallenges
                })
                // Null emissions are ignored, leaving the placeholder as it was.
                emptyUserChallenge.observe(viewLifecycleOwner, Observer<Boolean?> { aBoolean ->
                    aBoolean?.let {
                        emptyPlaceholder?.visibility = if (aBoolean) View.VISIBLE else View.GONE
                    }
                })
                progressChallenge?.observe(viewLifecycleOwner, Observer { aBoolean ->
                    aBoolean?.let { show ->
                        if (show) {
                            progressView?.visibility = View.VISIBLE
                        } else {
                            progressView?.visibility = View.GONE
                        }
                    }
                })
            }
        }
        add = view?.findViewById(R.id.add)
        add?.setOnClickListener(View.OnClickListener { openAddChallengeIfNeeded() })
        emptyPlaceholder = view?.findViewById(R.id.empty_placeholder)
        list = view?.findViewById<RecyclerView>(R.id.root)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = baseAdapter
        }
    }

    private fun openAddChallengeIfNeeded() {
        val user = App.prefs.user
        // isNullOrEmpty is true both when no user is stored and when the phone is empty. The phone
        // screen is started without a request code, so no result comes back here.
        if (user?.phone.isNullOrEmpty()) {
            startActivity(
                Intent(activity,
                    AddPhoneActivity::class.java))
            activity?.overridePendingTransition(R.anim.slide_in_up,
                R.anim.slide_out_for_previous)
        } else {
            val intent = Intent(activity,
                AddChallengeActivity::class.java)
            // request code for adding a new challenge
            startActivityForResult(intent, C.REQUEST_CHALLENGE_CREATE)
            activity?.overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_for_previous)
        }
    }

    override fun onClick(position: Int) {
        if (context != null) {
            // The position indexes the view model's list directly, so it relies on the adapter
            // showing that same list in the same order. A null active flag opens nothing.
            val challengeItems = viewModel.userChallenge.value?.get(position)
            challengeItems?.active?.let {
                if (it) {
                    openChallengeItemActivity(challengeItems.id)
                } else if (!it) {
                    openChallengeHistoryItemActivity(challengeItems.id)
                }
            }
        }
    }

    private fun openChallengeItemActivity(id: Int) {
        val intent = Intent(activity,
            ChallengeItemActivityV2::class.java)
        // Both detail screens read the challenge id under the same "extra_id" key.
        intent.putExtra("extra_id", id)
        // request code after which the challenge list is reloaded
        startActivityForResult(intent, C.REQUEST_CHALLENGE_UPDATE)
        activity?.overridePendingTransition(R.anim.slide_in_up,
            R.anim.slide_out_for_previous)
    }

    private fun openChallengeHistoryItemActivity(id: Int) {
        val intent = Intent(activity,
            ChallengeHistoryItemActivity::class.java)
        intent.putExtra("extra_id", id)
        startActivityForResult(intent, C.REQUEST_CHALLENGE_UPDATE)
        activity?.overridePendingTransition(R.anim.slide_in_up,
            R.anim.slide_out_for_previous)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the fragment; whether a reload happens is decided by the view
        // model.
        viewModel.refreshChallengeIfNeeded()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Any result from a detail screen, including cancel, reloads the full list.
            C.REQUEST_CHALLENGE_UPDATE -> viewModel.getChallengeList()
            C.REQUEST_CHALLENGE_CREATE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val challengeString = data?.getStringExtra("extra_chalenge")
                    val challengeFromAdd = Gson().fromJson(challengeString,
                        ChallengeItems::class.java)
                    // insert the new challenge before the first one that is not invaded, or at
                    // the end when there is none
                    val index = viewModel.userChallenge.value?.indexOfFirst { it?.isInvaded == false }
                        ?.let { if (it < 0) viewModel.userChallenge.value?.size ?: 0 else it }
                    // Example: isInvaded flags [true, true, false] give index 2, so the new item
                    // lands third; [true, true] gives -1, mapped to size 2, so it is appended. A
                    // null list yields a null index and nothing is inserted.
                    if (index != null && index >= 0 && index <= viewModel.userChallenge.value?.size ?: 0) {
                        // Adding to the list in place does not emit a LiveData update, hence the
                        // manual placeholder change and adapter refresh below.
                        viewModel.userChallenge.value?.add(index, challengeFromAdd)
                        viewModel.emptyUserChallenge.value = false
                        baseAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Clears view-bound references so the fragment does not keep the destroyed view hierarchy
        // alive between onDestroyView and a later bind.
        baseAdapter = null
        list?.clearOnScrollListeners()
        list = null
        emptyPlaceholder = null
        add = null
        super.onDestroyView()
    }

    /**
     * Does nothing when the view is not present.
     */
    fun scrollToStart() {
        list?.scrollToPosition(0)
    }

    companion object {
        fun newInstance(): UserChallengeFragment {
            return UserChallengeFragment()
        }
    }
}
