/*
 * Shows one news article. The id comes from a deep-link query parameter or from intent extras, the
 * view model loads it, and the observed result fills the header views and the body adapter. Likes
 * go from the adapter through onLike to the view model and come back through likeIt to the
 * adapter. Back opens MainActivity when this screen is the root of its task, and every finish
 * plays a slide-out animation.
 */
package com.syretra.ou7.screen.news.item

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.news.NewsBody
import com.syretra.ou7.screen.base.BaseActivityWithBannerViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.utils.addImageToView

class NewsItemActivity :
    BaseActivityWithBannerViewModel<NewsItemViewModel>(),
    NewsLiked {

    override lateinit var viewModel: NewsItemViewModel

    private var newsAdapter = NewsItemAdapter(this@NewsItemActivity)

    private var topGradient: View? = null
    private var toolbar: Toolbar? = null
    private var appBarLayout: AppBarLayout? = null
    private var logo: ImageView? = null
    private var name: TextView? = null
    private var desc: TextView? = null
    private var time: TextView? = null
    private var back: ImageButton? = null
    private var share: ImageButton? = null
    private var list: RecyclerView? = null

    /**
     * True when the activity was opened with a data URI, which is treated as a deep link.
     */
    private var fromDeepLink = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_news_item)

        viewModel = ViewModelProvider(this@NewsItemActivity)[NewsItemViewModel::class.java]

        // The observers are registered before the views are looked up. LiveData only delivers once
        // the activity is started, and by then onCreate has assigned the view fields.
        viewModel.news.observe(
            this@NewsItemActivity,
            Observer {
                newsAdapter.like = it.likes?.like ?: false
                // A body that is not a MutableList leaves the adapter with an empty list.
                newsAdapter.itemList = (it.body as? MutableList<NewsBody>) ?: mutableListOf()

                logo?.let { logoView -> addImageToView(it.image, logoView) }
                desc?.text = it.description ?: ""
                name?.text = it.name ?: ""
                time?.text = it.getCreatedTime(this@NewsItemActivity)
            }
        )

        viewModel.likeIt.observe(
            this@NewsItemActivity,
            Observer {
                newsAdapter.like = it
                // Only a true value redraws the last row; an unlike just updates the adapter flag.
                if (it == true) {
                    newsAdapter.notifyItemChanged(newsAdapter.itemList.size - 1)
                }
            }
        )

        super.onCreate(savedInstanceState)

        // Loading starts here, after both observers above are in place.
        initVereToGo()

        topGradient = findViewById(R.id.top_gradient)
        toolbar = findViewById(R.id.toolbar)
        appBarLayout = findViewById(R.id.app_bar)
        appBarLayout?.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { _, _ ->

            }
        )

        logo = findViewById(R.id.logo)
        name = findViewById(R.id.name)
        desc = findViewById(R.id.description)
        time = findViewById(R.id.second)

        back = findViewById(R.id.back)
        back?.setOnClickListener {
            onBackPressed()
        }

        share = findViewById(R.id.share)
        share?.setOnClickListener {
            // The share is reported to the view model first. Then a plain-text intent is sent
            // carrying the article uri, or an empty string when no article is loaded.
            viewModel.shareIt()
            val shareIntent = Intent()
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, viewModel.news.value?.uri ?: "")
            shareIntent.type = "text/plain"
            startActivity(shareIntent)
        }

        list = findViewById(R.id.root)
        list?.apply {
            this@apply.layoutManager =
                LinearLayoutManager(this@apply.context, RecyclerView.VERTICAL, false)
            this@apply.adapter = newsAdapter
        }
    }

    private fun initVereToGo() {
        var newsId = -1

        intent.apply {
            fromDeepLink = data != null
            if (fromDeepLink) {
                try {
                    // A missing or non-numeric parameter loads id -1.
                    newsId = intent.data?.getQueryParameter(App.const.NEWS_ID)?.toIntOrNull() ?: -1
                    viewModel.getNews(newsId)
                } catch (e: NumberFormatException) {
                }
            } else {
                newsId = getIntExtra("extra_id", -1)
                val slackId = getStringExtra("extra_slack")

                // The second argument is 1 when an extra_slack string is present and -1 otherwise;
                // the string's content is not read.
                viewModel.getNews(
                    newsId,
                    if (slackId == null) -1 else 1
                )

                val type = getStringExtra("extra_type")
                // Only pushes of type news are reported, using the same id that was loaded.
                if (type == "news") {
                    viewModel.pushReceived("news", newsId)
                }
            }
        }
    }

    override fun onBackPressed() {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // When the bottom activity of the first returned task is this screen, nothing lies behind
        // it. MainActivity is then started with the news navigation extra instead of simply
        // closing the screen.
        val taskInfo = activityManager.getRunningTasks(10)
        if (taskInfo.firstOrNull()?.baseActivity?.className == NewsItemActivity::class.java.name) {
            val i = Intent(this, MainActivity::class.java)
            i.putExtra("navigation_type_push", "news")
            startActivity(i)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onLike(like: Boolean) {
        viewModel.likeIt(like)
    }

    override fun onInternetError() {
        InternetErrorDialog.displayInternetErrorDialog(supportFragmentManager, null, false)
    }

    override fun finish() {
        super.finish()
        // This runs after every finish, including the one in onBackPressed, so both exits play the
        // same slide-out animation.
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }

}
