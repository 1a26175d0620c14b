/*
 * Shows a two-column grid of albums or playlists, whose kind comes from the "extra_type" intent
 * extra, and loads more pages as the user scrolls. AlbumListViewModel owns the data: its list
 * LiveData fills AlbumListAdapter, and scrolling near the end appends a progress row and asks the
 * view model for the next page. Tapping a cell opens AlbumActivity with the item's details as
 * extras. A playlist tap with no saved Apple Music user token instead loads a developer token, and
 * its arrival starts the Apple Music sign-in. The user token that sign-in returns is saved to
 * App.prefs, so later taps go through.
 */
package com.syretra.ou7.player.screen.albums

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.apple.android.sdk.authentication.AuthenticationFactory
import com.apple.android.sdk.authentication.AuthenticationManager
import com.apple.android.sdk.authentication.TokenResult
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.base.C
import com.syretra.ou7.models.UserWarningThrowable
import com.syretra.ou7.models.music.MusicMainItems
import com.syretra.ou7.models.music.SongsListCover
import com.syretra.ou7.player.screen.albums.album.AlbumActivity
import com.syretra.ou7.player.screen.main.MusicMainActivity
import com.syretra.ou7.screen.base.BaseActivityWithPlayerViewModel
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

import java.util.ArrayList

class AlbumListActivity : BaseActivityWithPlayerViewModel<AlbumListViewModel>(), OnItemClickListener {
    override lateinit var viewModel: AlbumListViewModel
    private val authenticationManager: AuthenticationManager = AuthenticationFactory.createAuthenticationManager(this)

    private val adapterAlbum = AlbumListAdapter(this)

    private var listAlbum: RecyclerView? = null

    private var toolbarTitle: TextView? = null
    private var back: ImageView? = null
    private var close: ImageView? = null

    private var manager: GridLayoutManager? = null
    /**
     * Set by each list update and cleared when a page request starts, so a burst of scroll events
     * sends at most one pagingAlbumList call per page.
     */
    private var needLoadMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_radio_list)

        // viewModel is lateinit, so assigning it before super.onCreate means any use during the
        // base class's onCreate sees a set value instead of throwing
        // UninitializedPropertyAccessException.
        viewModel = ViewModelProvider(this).get(AlbumListViewModel::class.java).apply {
            list.observe(this@AlbumListActivity, { frequencyList ->
                frequencyList?.let {
                    // A fresh mutable copy replaces the adapter's list. This also drops any
                    // progress row appended below, because that row was added only to the copy and
                    // not to the view model's list.
                    adapterAlbum.itemList = it.toMutableList()
                    needLoadMore = true
                }
            })
            devToken.observe(this@AlbumListActivity, { token ->
                token?.let {
                    // A developer token arrives after loadDevToken in onClick and starts the
                    // Apple Music sign-in flow.
                    signIn(it.token)
                }
            })
        }

        super.onCreate(savedInstanceState)
        viewModel.type = intent.getIntExtra("extra_type", -1)
        initListAlbum()
        toolbarTitle = findViewById(R.id.toolbar_title)
        toolbarTitle?.text = resources.getString(viewModel.getTitle())
        back = findViewById(R.id.back)
        back?.setOnClickListener { onBackPressed() }
        close = findViewById(R.id.close)
        close?.setOnClickListener { finish() }
        viewModel.getAlbumList()
    }

    override fun onBackPressed() {
        // Back always opens MusicMainActivity rather than returning to whatever screen lay
        // underneath.
        startActivity(Intent(this, MusicMainActivity::class.java))
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_for_previous)
        finish()
    }

    private fun initListAlbum() {
        manager = GridLayoutManager(this, 2)
        manager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Span sizes are keyed on the layout ids the adapter uses as view types: titles fill
            // both columns and album cells take one.
            override fun getSpanSize(position: Int): Int = when (adapterAlbum.getItemViewType(position)) {
                R.layout.item_title_radio -> 2
                R.layout.item_radio -> 1
                else -> 0
            }
        }
        listAlbum = findViewById(R.id.list)
        listAlbum?.let { rv ->
            rv.layoutManager = manager
            rv.adapter = adapterAlbum
            rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val adapter = adapterAlbum
                    if (needLoadMore && adapter.itemList.isNotEmpty())
                        manager?.let { mManager ->
                            if (mManager.findLastVisibleItemPosition() >= adapter.itemList.size - 2) {
                                // Cleared before the request, so later scroll events add no second
                                // placeholder or request until the list observer sets it again.
                                needLoadMore = false
                                // Progress placeholder row shown while the next page loads
                                (adapter.itemList as MutableList<MusicMainItems>).add(MusicMainItems(-1, null, null, null, null, null, null, null, null, ArrayList()))
                                adapter.notifyItemInserted(adapter.itemList.size - 1)
                                viewModel.pagingAlbumList()
                            }
                        }
                }
            })
        }
    }

    override fun onClick(position: Int) {
        // Non-playlist types always open directly. Playlists need a stored Apple Music user token;
        // without one a developer token is requested, and the devToken observer then starts
        // sign-in.
        if (viewModel.type != C.TYPE_PLAYLIST || App.prefs.appleMusicToken != null) {
            val intent = Intent(this, AlbumActivity::class.java)
            // Details are read from the view model's list at the tapped position. The adapter's
            // copy matches it except for a trailing progress row, which has no click handler.
            intent.putExtra("extra_id", viewModel.list.value?.get(position)?.appleMusicId)
            intent.putExtra("extra_type", viewModel.type)
            intent.putExtra("extra_image", viewModel.list.value?.get(position)?.cover)
            intent.putExtra("extra_name", viewModel.list.value?.get(position)?.name)
            intent.putExtra("extra_author", viewModel.list.value?.get(position)?.author)
            intent.putExtra("extra_list", true)
            intent.putExtra("extra_position", position)
            // The songs travel as Gson JSON of a SongsListCover, holding a null list if the item
            // or its songs are missing.
            intent.putExtra("extra_song", Gson().toJson(SongsListCover(
                    viewModel.list.value?.get(position)?.songs?.toList()
            )))
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
            finish()
        } else viewModel.loadDevToken()

    }

    /**
     * Apple music
     */

    private fun signIn(tokenDev: String) {
        // setHideStartScreen(false) keeps the SDK's start screen, which shows the
        // download_apple_music message.
        val intent: Intent = authenticationManager.createIntentBuilder(tokenDev)
                .setStartScreenMessage(getString(R.string.download_apple_music))
                .setHideStartScreen(false)
                .build()

        // The outcome comes back through onActivityResult under this request code.
        startActivityForResult(intent, C.REQUEST_CODE_APPLE_MUSIC_AUTH)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == C.REQUEST_CODE_APPLE_MUSIC_AUTH) {
            val tokenResult: TokenResult = authenticationManager.handleTokenResult(data)
            if (tokenResult.isError) {
                val error = tokenResult.error
                // Only the missing-subscription error is shown to the user; any other error leaves
                // the screen as it was, with no token saved.
                if (error.name == "NO_SUBSCRIPTION") {
                    onFailure(UserWarningThrowable(getString(R.string.apple_music_no_subscription)))
                }
            } else {
                val musicUserToken: String = tokenResult.musicUserToken
                // Once saved, the token lets the next playlist tap pass the check in onClick
                // instead of asking for sign-in again.
                saveToken(musicUserToken)
                App.playableModel.initAppleMusicBrowserConnection()
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The user token provided by the MusicKit SDK
     */
    private fun saveToken(musicUserToken: String) {
        App.prefs.appleMusicToken = musicUserToken
    }

    override fun finish() {
        super.finish()
        // Back, the close button and opening an album all end in finish, so each of them gets this
        // exit transition.
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }
}
