/*
 * Shows the paged news feed, connecting NewsViewModel's LiveData to a NewsAdapter and to the
 * header views for avatar, initials and refresh. bind() looks views up through the fragment's
 * view, so it needs the view to exist. Each emission of the news LiveData replaces the adapter
 * list and re-arms needLoadMore. The scroll listener then disarms it, appends a placeholder row
 * and requests the next page. While the fragment is resumed, news posted over EventBus is merged
 * into the view model's list, and onDestroyView drops every view reference.
 */
package com.syretra.ou7.screen.news

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syretra.domain.device.isNotDeviceUpToDate
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.NewsEvent
import com.syretra.ou7.models.news.NewsItem
import com.syretra.ou7.screen.base.BaseFragment
import com.syretra.ou7.screen.main.MainViewModel
import com.syretra.ou7.screen.news.item.NewsItemActivity
import com.syretra.ou7.screen.profile.achievement.presentation.UserAchievementPresentationActivity
import com.syretra.ou7.screen.profile.main.ProfileActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import com.syretra.ou7.utils.addImageToView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewsListFragment : BaseFragment<NewsViewModel>(), OnItemClickListener {

    companion object {
        fun newInstance() = NewsListFragment()
    }

    /**
     * Assigned in bind(); onClick, onRetry and showNewsIfNeeded read it, so they rely on bind()
     * having run first.
     */
    override lateinit var viewModel: NewsViewModel
    private var viewModelMain: MainViewModel? = null

    private var newsAdapter: NewsAdapter? = null
    private var list: RecyclerView? = null
    private var userAvatar: ImageView? = null
    private var refresh: ImageView? = null
    private var userAvatarContainer: CardView? = null
    private var userAvatarName: TextView? = null
    private var manager: LinearLayoutManager? = null
    /**
     * Lets only one page request start at a time: false until the first list arrives, set back to
     * true on each news emission, cleared when a load starts.
     */
    private var needLoadMore: Boolean = false

    override fun bind() {
        manager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // Scoped to the activity, so the instance is shared with the host activity; here it is
        // used only to clear the new-news badge.
        viewModelMain = activity?.let {
            ViewModelProvider(it).get(MainViewModel::class.java)
        }
        viewModel = ViewModelProvider(this).get(NewsViewModel::class.java).apply {
            // Any newsLoaded emission clears the badge, and the emitted value itself is ignored.
            newsLoaded.observe(viewLifecycleOwner, Observer {
                viewModelMain?.let { viewModel ->
                    viewModel.clearNewNewsBadge()
                }
            })
            news.observe(viewLifecycleOwner, Observer {
                // The cast needs the emitted list to be mutable, because the scroll listener later
                // appends the placeholder to it.
                newsAdapter?.itemList = it as MutableList<NewsItem>
                needLoadMore = true
            })
        }
        list = view?.findViewById(R.id.root)
        list?.layoutManager = manager
        newsAdapter = NewsAdapter(this)
        list?.adapter = newsAdapter
        list?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                newsAdapter?.let {
                    if (needLoadMore && it.itemList.isNotEmpty()) {
                        // Loads more once the last visible row is within two of the end: with 10
                        // items, reaching position 8 or 9 triggers it.
                        if (manager?.run { findLastVisibleItemPosition() >= it.itemList.size - 2 } == true) {
                            // Show a loading placeholder and request the next page
                            needLoadMore = false
                            (it.itemList as MutableList<NewsItem>).add(NewsItem(-1, "", "", true, null, null, null, 0L, null, null, null, null))
                            it.notifyItemInserted(it.itemList.size - 1)
                            viewModel.getNews()
                        }
                    }
                }
            }
        })
        userAvatarContainer = view?.findViewById(R.id.user_avatar_container)
        userAvatarContainer?.setOnClickListener {
            openProfileActivity()
        }
        userAvatarName = view?.findViewById(R.id.user_avatar_name)
        userAvatar = view?.findViewById(R.id.user_avatar)
        refresh = view?.findViewById(R.id.refresh)
        refresh?.setOnClickListener {
            viewModel.refreshNews()
            viewModelMain?.clearNewNewsBadge()
        }
        viewModel.refreshNewsListIfNeeded()
    }

    private fun openProfileActivity() {
        startActivity(Intent(activity, ProfileActivity::class.java))
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun getLayoutId() = R.layout.fragment_main_news_list

    override fun onResume() {
        super.onResume()
        // Registered only between onResume and onPause, so onNewsEvent receives events only while
        // the fragment is resumed.
        EventBus.getDefault().register(this)
        // Any stored achievement opens the presentation screen on every resume while it stays
        // non-empty.
        if (App.prefs.userAchievement.isNotEmpty()) {
            val intent = Intent(activity, UserAchievementPresentationActivity::class.java)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
        }
        userAvatar?.let { imageView ->
            userAvatarName?.let { textView ->
                textView.text = ""+(App.prefs.user?.name?.firstOrNull() ?: "")+(App.prefs.user?.surname?.firstOrNull() ?: "")
            }
            // Without an avatar the image is hidden and only the initials remain visible.
            if (App.prefs.user?.avatar != null) {
                addImageToView(App.prefs.user?.avatar, imageView)
                imageView.visibility = View.VISIBLE
            } else {
                imageView.visibility = View.GONE
            }
        }
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(position: Int) {
        // Looks the tapped position up in the view model's list and opens that item by its id.
        viewModel.news.value?.get(position)?.let {
            openNewsItemActivity(it.id)
        }
    }

    private fun openNewsItemActivity(id: Int) {
        val intent = Intent(context, NewsItemActivity::class.java).apply {
            // The item id is the only data passed to the detail screen.
            putExtra("extra_id", id)
        }
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    override fun onRetry() {
        super.onRetry()
        // A retry requests the next page again instead of refreshing from the first one.
        viewModel.getNews()
    }

    override fun onDestroyView() {
        if (isNotDeviceUpToDate()) {
            Glide.get(requireContext()).clearMemory()
        }
        newsAdapter = null
        // Removing the scroll listener stops the RecyclerView from calling back into this fragment
        // after its view is gone.
        list?.clearOnScrollListeners()
        list = null
        userAvatar = null
        refresh = null
        userAvatarContainer = null
        userAvatarName = null
        manager = null
        newsAdapter = null
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewsEvent(event: NewsEvent?) {
        // Null events, and events without news, are ignored.
        event?.let{
            event.news?.let {
                showNewsIfNeeded(it)
            }
        }
    }

    // Replaces an already listed news item or puts a new one on top
    @SuppressLint("NotifyDataSetChanged")
    private fun showNewsIfNeeded(news: NewsItem) {
        val newsList: MutableList<NewsItem>? = viewModel.news.value
        // indexOfFirst returns -1 when no item has this id; the range check sends that case to the
        // insert branch.
        val index = newsList?.indexOfFirst { it.id == news.id }
        if (index != null && index in 0 until (newsList?.size ?: 0)) {
            newsList?.set(index, news)
            newsAdapter?.notifyDataSetChanged()
        } else {
            // Inserting at the top shifts every position, so the whole list is redrawn.
            newsList?.add(0, news)
            newsAdapter?.notifyDataSetChanged()
        }
        viewModelMain?.clearNewNewsBadge()
    }

    fun scrollToStart() {
        // Jumps straight to the first row without animating.
        list?.scrollToPosition(0)
    }

}
