/*
 * Shows the profile screen as a list and keeps it in step with a ProfileViewModel scoped to the
 * hosting activity, so this fragment and the activity share the same instance. When refreshUser
 * emits true, the fragment copies the view model's user, statistics and achievements into the
 * adapter, and it hides progress after every emission. The back button finishes the activity, and
 * the settings button is forwarded to profileInterface. View references are built in bind and
 * dropped in onDestroyView.
 */
package com.syretra.ou7.screen.profile.main

import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.syretra.ou7.R
import com.syretra.ou7.screen.base.BaseFragmentWithoutViewModel
import com.syretra.ou7.screen.profile.main.adapter.ProfileMainAdapter
import com.syretra.ou7.screen.utils.enforceSingleScrollDirection

class ProfileMainFragment : BaseFragmentWithoutViewModel() {


    private var viewModel: ProfileViewModel? = null
    /**
     * The adapter takes this value when bind creates it, so assign it before bind runs; the
     * settings click reads it again at click time.
     */
    var profileInterface: ProfileInterface? = null
    private var rootAdapter: ProfileMainAdapter? = null
    private var rootList: RecyclerView? = null
    private var close: ImageView? = null

    private var settings: Button? = null


    companion object {
        fun newInstance(): ProfileMainFragment {
            return ProfileMainFragment()
        }
    }

    override fun bind() {
        viewModel = activity?.let {
            ViewModelProvider(it).get(ProfileViewModel::class.java).apply {
                // The observer is tied to the view lifecycle, so it stops when the view is
                // destroyed; a false value only clears progress.
                refreshUser.observe(viewLifecycleOwner, Observer { show ->
                    if (show) {
                        // This reads the view model's user at the moment of the signal, not a
                        // value carried by the event.
                        rootAdapter?.profileInfo = user
                        user?.statisticList?.let { rootAdapter?.listData = it }
                        user?.achievements?.let { rootAdapter?.listAchievement = it }
                    }
                    setProgress(false)
                })
            }
        }
        rootAdapter = ProfileMainAdapter(profileInterface)
        rootList = view?.findViewById(R.id.root)
        (rootList?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations =
            false
        rootList?.itemAnimator = null
        rootList?.apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            itemAnimator = null
            adapter = rootAdapter
            enforceSingleScrollDirection()
        }
        close = view?.findViewById(R.id.back)
        close?.setOnClickListener {
            // Closing finishes the whole activity, not just this fragment.
            activity?.finish()
        }
        settings = view?.findViewById(R.id.settings)
        settings?.setOnClickListener {
            profileInterface?.onSettingClick()
        }
    }

    /**
     * Releases the view-bound references; bind recreates all of them when a new view is made.
     */
    override fun onDestroyView() {
        viewModel = null
        rootAdapter = null
        rootList = null
        close = null
        settings = null
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_profile_main
    }
}
