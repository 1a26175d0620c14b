/*
 * Routes each app start to the right screen and, when no route applies, shows an onboarding pager
 * over a looping background video. The case* overrides answer from App.prefs, and every handle*
 * override except handleIfDefaultCase ends by finishing this activity; handleIfDefaultCase builds
 * the onboarding layout instead. onCreate cancels scheduled program alarms and then runs
 * openNextActivity, which onNewIntent repeats for a new intent. The ExoPlayer is built in onResume
 * and released in onPause, so each visible period gets its own player, while the pager's
 * page-change listener keeps the dots, the next button and the first-start flag in step.
 */
package com.syretra.ou7.screen.launch

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.syretra.domain.C
import com.syretra.domain.device.isDeviceUpToDate
import com.syretra.domain.launch.LaunchActivityUtils
import com.syretra.domain.models.Language
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.broadcast_receiver.PushBroadcastReceiver
import com.syretra.ou7.models.PushFromBackgroundEvent
import com.syretra.ou7.screen.base.BaseActivity
import com.syretra.ou7.screen.language.LanguageActivity
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleActivity
import com.syretra.ou7.screen.launch.auth.main.AuthGoogleFragment
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.utils.PagerAdapter
import com.syretra.ou7.screen.utils.view.NotScrollableViewPager
import org.greenrobot.eventbus.EventBus

class LaunchActivity : BaseActivity(), LaunchActivityUtils {

    override val constant: C get() = App.const

    override fun caseLanguageEmpty(): Boolean = App.prefs.language == Language.EMPTY

    override fun caseIsLogged(): Boolean = App.prefs.isLogged

    /**
     * Becomes true once the user reaches the auth page of the pager, where onPageSelected clears
     * isFirstStart.
     */
    override fun caseIsNotFirstTime(): Boolean = !App.prefs.isFirstStart

    override fun handleIfActionIsMain() {
        // A push payload arrives as extras; it is posted over EventBus only when a "type" extra is
        // present, and the activity finishes either way.
        if (intent.extras?.get("type") != null) {
            val mainType = intent.getStringExtra("type")
            // A missing id extra yields null; a present one must parse as an Int.
            val mainId = intent.getStringExtra("id")?.toInt()
            EventBus.getDefault().post(PushFromBackgroundEvent(mainType, mainId))
        }
        finish()
    }

    override fun handleIfLanguageIsEmpty() {
        startActivityForResult(Intent(this, LanguageActivity::class.java), com.syretra.ou7.base.C.REQUEST_LANGUAGE)
        finish()
    }

    override fun handleIfLinkIsNews(slack: String?) {
        // A link without the news id parameter still opens MainActivity, with id -1; slack passes
        // through unchanged.
        val newsId = intent.data?.getQueryParameter(constant.NEWS_ID)?.toInt() ?: -1
        openMainActivity(this, id = newsId, type = "deep_link_news", slack = slack)
        finish()
    }

    override fun handleIfLinkIsMarathon(slack: String?) {
        val marathonId = intent.data?.getQueryParameter(constant.CHALLENGE_ID)?.toInt() ?: -1
        openMainActivity(this, id = marathonId, type = "deep_link_marathon", slack = slack)
        finish()
    }

    override fun handleIfLinkIsTournament(slack: String?) {
        // Same pattern as the news and marathon links but keyed by TOURNAMENT_ID; the local keeps
        // the marathonId name.
        val marathonId = intent.data?.getQueryParameter(constant.TOURNAMENT_ID)?.toInt() ?: -1
        openMainActivity(this, id = marathonId, type = "deep_link_marathon_tournament", slack = slack)
        finish()
    }

    override fun handleIfNotification(
        id: Int?,
        type: String?,
        banner: String?,
        bannerText: String?,
        link: String?
    ) {
        openMainActivity(this, id, type, banner, bannerText, link)
        finish()
    }

    override fun handleIfLogged() {
        openMainActivity(this)
        finish()
    }

    override fun handleIfNotFirstTime() {
        startActivity(Intent(this, AuthGoogleActivity::class.java))
        finish()
    }

    /**
     * This is the only branch that stays on this activity; the theme is set before setContentView
     * so that the inflated views pick it up.
     */
    override fun handleIfDefaultCase() {
        setTheme(R.style.AppTheme_NoToolBar)
        setContentView(R.layout.activity_launch)
        support?.visibility = View.GONE
        displayLaunchView()
    }

    /**
     * Every extra is written even when its value is null, so MainActivity gets the keys with null
     * values; type is stored under both "type" and "navigation_type_push".
     */
    private fun openMainActivity(
        context: Context,
        id: Int? = null,
        type: String? = null,
        banner: String? = null,
        bannerText: String? = null,
        link: String? = null,
        slack: String? = null
    ) {
        context.startActivity(
            Intent(context, MainActivity::class.java).apply {
                putExtra("slack", slack)
                putExtra("id", id)

                putExtra("type", type)
                putExtra("banner", banner)
                putExtra("banner_text", bannerText)
                putExtra("link", link)

                putExtra("navigation_type_push", type)
            }
        )
        // Called on this activity right after startActivity so the slide animations apply to that
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    /**
     * These views stay null until displayLaunchView runs, which happens only on the default route,
     * hence the safe calls throughout.
     */
    private var launch: ImageView? = null
    private var support: TextView? = null

    private var dotLayout: Group? = null
    private var dot1: ImageView? = null
    private var dot2: ImageView? = null
    private var dot3: ImageView? = null
    private var viewPager: NotScrollableViewPager? = null

    private var videoView: PlayerView? = null
    private var nextButton: Button? = null

    private fun displayLaunchView() {
        // Launch Image
        launch = findViewById(R.id.launch)

        support = findViewById(R.id.support)

        // View Pager
        dotLayout = findViewById(R.id.dot_group)
        dot1 = findViewById(R.id.dot1)
        dot2 = findViewById(R.id.dot2)
        dot3 = findViewById(R.id.dot3)
        viewPager = findViewById(R.id.viewPager)
        viewPager?.let {
            // With swiping disabled, pages change only through nextButton, one step at a time.
            it.setPagingEnabled(false)
            val firstTitle = it.resources.getString(R.string.launch_title1)
            val firstMessage = it.resources.getString(R.string.launch_message1)
            val secondTitle = it.resources.getString(R.string.launch_title2)
            val secondMessage = it.resources.getString(R.string.launch_message2)
            // The list order fixes the positions that onPageSelected and setDotPosition test: 0
            // and 1 are text pages, 2 is the auth page.
            val list: MutableList<Fragment> = mutableListOf(
                LaunchFragment.newInstance(firstTitle, firstMessage),
                LaunchFragment.newInstance(secondTitle, secondMessage),
                AuthGoogleFragment()
            )
            it.adapter = PagerAdapter(supportFragmentManager, list)
            it.currentItem = 0
            it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) = Unit

                override fun onPageSelected(position: Int) {
                    setDotPosition(position)
                    when {
                        // Page 2 is the auth fragment; the pager controls are hidden there, and the
                        // next start goes straight to sign-in.
                        position == 2 -> {
                            nextButton?.visibility = View.GONE
                            support?.visibility = View.GONE
                            dotLayout?.visibility = View.GONE
                            App.prefs.isFirstStart = false
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) = Unit
            })
        }

        // Exo Player
        videoView = findViewById(R.id.exo_play)

        nextButton = findViewById(R.id.next)
        nextButton?.setOnClickListener {
            // Moves one page forward, for example from page 1 to page 2; the button is hidden once
            // page 2 is selected.
            viewPager?.setCurrentItem(viewPager?.currentItem!!.plus(1))
        }
    }

    /**
     * For positions 0 to 2, exactly one dot gets the selected drawable; any other position leaves
     * the dots as they were.
     */
    private fun setDotPosition(position: Int) {
        when (position) {
            0 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
            }
            1 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
            }
            2 -> {
                dot1?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot2?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_unselected))
                dot3?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dot_selected))
            }
        }
    }

    private lateinit var exoPlayer: ExoPlayer

    private fun initializePlayer() {
        // Builds a new player on each call; onResume calls this every time, and onPause has
        // released the previous one.
        exoPlayer = SimpleExoPlayer.Builder(this).build()
        exoPlayer.addListener(
            object : Player.Listener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    // The still launch image covers the video view until the player first reports
                    // STATE_READY.
                    if (playbackState == Player.STATE_READY) launch?.visibility = View.GONE
                }
            }
        )
    }

    private fun cancelProgramPush() {
        val intent = Intent(App.context, PushBroadcastReceiver::class.java)
        // ProgramCreatorActivity keeps one alarm per week day (Sunday 1 to Saturday 7).
        for (weekDay in 1..7) {
            // FLAG_NO_CREATE returns an existing matching PendingIntent or null, so nothing new is
            // created and only alarms that were set get cancelled; request codes run from
            // PUSH_PI_CODE + 1 to PUSH_PI_CODE + 7.
            val pendingIntent = PendingIntent.getBroadcast(
                App.context,
                com.syretra.ou7.base.C.PUSH_PI_CODE + weekDay,
                intent,
                PendingIntent.FLAG_NO_CREATE
            )
            if (pendingIntent != null) {
                val alarmManager = getSystemService(Context.ALARM_SERVICE) as? AlarmManager
                alarmManager?.cancel(pendingIntent)
            }
        }
    }

    /**
     * isDeviceUpToDate chooses between the full and the minimized raw video, turned into a
     * raw-resource URI for ExoPlayer; initializePlayer must have run first, since exoPlayer is
     * lateinit.
     */
    fun play() {
        val dataSourceUri = RawResourceDataSource.buildRawResourceUri(
            if (isDeviceUpToDate()) R.raw.p
            else R.raw.p_minimized
        )
        val mediaItem = MediaItem.fromUri(dataSourceUri)
        exoPlayer.setMediaItem(mediaItem)
        exoPlayer.prepare()
        exoPlayer.play()
    }

    lateinit var viewModel: LaunchViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The observer is tied to this activity's lifecycle, so LiveData delivers errors only
        // while it is at least started; each error goes to both onErrorReceived and onFailure.
        viewModel = ViewModelProvider(this).get(LaunchViewModel::class.java)
        viewModel.getError().observe(this) {
            onErrorReceived(it)
            onFailure(it)
        }
        super.onCreate(savedInstanceState)

        // Program alarms are cleared on every creation, before routing, whichever screen follows.
        cancelProgramPush()

        openNextActivity()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Reruns the launch routing, on the new intent, when it reaches an existing instance.
        setIntent(intent)
        openNextActivity()
    }

    override fun onPause() {
        super.onPause()
        // Releases the player built in onResume; the next resume builds a fresh one.
        releasePlayer()
    }

    private fun releasePlayer() {
        exoPlayer.stop()
        exoPlayer.release()
    }

    override fun onResume() {
        super.onResume()

        // Check banner
        viewModel.checkBannerInFirstStart()

        // Exo Player
        initializePlayer()
        // videoView is null unless displayLaunchView ran; RESIZE_MODE_ZOOM fills the view by
        // cropping, and REPEAT_MODE_ALL loops the single media item.
        videoView?.let {
            it.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            it.useController = false
            it.player = exoPlayer
            it.player?.repeatMode = Player.REPEAT_MODE_ALL
        }
        play()
        // Elvis binds tighter than <, so this reads (currentItem ?: 0) < 2: after a resume, pages
        // 0 and 1 show the button again while page 2 keeps it hidden.
        if (viewPager?.currentItem ?: 0 < 2)
            nextButton?.visibility = View.VISIBLE

        resetBadgeCounterOfPushMessages()
    }

}
