/*
 * Shows three horizontal lists (playlists, radio and the user's own music), all filled from the
 * view model's musicItems LiveData, and hides each section's title and "more" link by its item
 * count. Every onResume re-checks storage permissions and either asks the view model to load music
 * or opens PermissionsActivity. A playlist tap with no stored user token asks the view model for a
 * developer token; the devToken observer then starts the sign-in intent, and onActivityResult
 * decodes the result with the same authenticationManager and saves the user token in App.prefs.
 * Moving on to any list or album screen finishes this activity, and the overridden finish adds the
 * exit animation.
 */
package com.syretra.ou7.player.screen.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.syretra.ou7.player.screen.albums.AlbumListActivity
import com.syretra.ou7.player.screen.albums.album.AlbumActivity
import com.syretra.ou7.player.screen.radios.RadioListActivity
import com.syretra.ou7.screen.base.BaseActivityWithPlayerViewModel
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.permissions.PermissionsActivity
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class MusicMainActivity : BaseActivityWithPlayerViewModel<MusicMainViewModel>() {

    /**
     * Assigned inside onCreate from the ViewModelProvider block, before super.onCreate runs.
     */
    override lateinit var viewModel: MusicMainViewModel
    private var listPlaylists: RecyclerView? = null
    private var listRadio: RecyclerView? = null
    private var listMyMusic: RecyclerView? = null
    private var moreMyMusic: TextView? = null
    private var titleMyMusic: TextView? = null
    private var morePlaylistsTraining: TextView? = null
    private var titlePlaylists: TextView? = null
    private var moreRadio: TextView? = null
    private var titleRadio: TextView? = null
    private var back: ImageView? = null


    private var adapterPlaylists: MusicMainPlaylistAdapter? = null
    private var adapterRadio: BaseAdapter<MusicMainItems, MusicMainRadioViewHolder>? = null
    private var adapterMyMusic: BaseAdapter<MusicMainItems, MusicMainPlaylistViewHolder>? = null
    /**
     * Built with the activity as context when the activity is constructed; one instance both
     * builds the sign-in intent and decodes its result, so they must share it.
     */
    private val authenticationManager: AuthenticationManager = AuthenticationFactory.createAuthenticationManager(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_music_main)
        // Observers are registered and viewModel is assigned before super.onCreate, so viewModel
        // is already set when the base class's onCreate runs.
        with(ViewModelProvider(this).get(MusicMainViewModel::class.java)) {
            // LiveData delivers only once the activity is at least STARTED, after the adapters
            // below are created; the safe calls still guard against null adapters.
            musicItems.observe(this@MusicMainActivity, {
                if (it != null) {
                    adapterMyMusic?.itemList = getMyMusic()
                    adapterRadio?.itemList = getRadio()
                    adapterPlaylists?.itemList = getPlaylists()

                    // A "more" link appears only at five or more items, e.g. 4 radios hide it and
                    // 5 show it.
                    moreRadio?.visibility = if (getRadio().size >= 5) View.VISIBLE else View.GONE
                    morePlaylistsTraining?.visibility = if (getPlaylists().size >= 5) View.VISIBLE else View.GONE
                    moreMyMusic?.visibility = if (getMyMusic().size >= 5) View.VISIBLE else View.GONE

                    // A section title shows as soon as its list has at least one item.
                    titleMyMusic?.visibility = if (getMyMusic().size > 0) View.VISIBLE else View.GONE
                    titleRadio?.visibility = if (getRadio().size > 0) View.VISIBLE else View.GONE
                    titlePlaylists?.visibility = if (getPlaylists().size > 0) View.VISIBLE else View.GONE
                }
            })

            // Emits after getDevToken is called from a playlist tap, which starts the interactive
            // sign-in.
            devToken.observe(this@MusicMainActivity, {
                if (it != null) {
                    signIn(it.token, it.appleMusicId)
                }
            })

            viewModel = this
        }
        super.onCreate(savedInstanceState)

        back = findViewById(R.id.back)
        back?.setOnClickListener { finish() }

        titleMyMusic = findViewById(R.id.title_my_music)
        titleRadio = findViewById(R.id.title_radio)
        titlePlaylists = findViewById(R.id.title_playlists_training)

        moreRadio = findViewById(R.id.more_radio)
        // Each "more" link opens the full list and closes this screen, so Back from there does not
        // come here.
        moreRadio?.setOnClickListener {
            startActivity(Intent(this@MusicMainActivity, RadioListActivity::class.java))
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
            finish()
        }

        morePlaylistsTraining = findViewById(R.id.more_playlists_training)
        morePlaylistsTraining?.setOnClickListener {
            with(Intent(this@MusicMainActivity, AlbumListActivity::class.java)) {
                // 44 = playlists
                putExtra("extra_type", C.TYPE_PLAYLIST)
                startActivity(this)
            }

            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
            finish()
        }

        moreMyMusic = findViewById(R.id.more_my_music)
        moreMyMusic?.setOnClickListener {
            with(Intent(this@MusicMainActivity, AlbumListActivity::class.java)) {
                // 45 = local music
                putExtra("extra_type", C.TYPE_MY_MUSIC)
                startActivity(this)
            }
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
            finish()
        }

        initListPlaylists()
        initListRadio()
        initListMyMusic()
    }

    /**
     * Checking on every resume means returning from PermissionsActivity re-runs the check and
     * loads music once access is granted.
     */
    override fun onResume() {
        super.onResume()
        checkPermissions()
    }

    private fun checkPermissions() {
        // On Q and later, both permissions being granted is enough; otherwise it falls through to
        // the storage-only check, so READ_EXTERNAL_STORAGE alone still leads to loading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                onPermissionsGranted()
                return
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted()
        } else {
            openPermissionsActivity()
        }
    }

    private fun onPermissionsGranted() {
        // Called on every resume where access is granted, so music is requested again each time.
        viewModel.getMusic()
    }

    private fun openPermissionsActivity() {
        startActivity(Intent(this, PermissionsActivity::class.java))
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    private fun initListPlaylists() {
        adapterPlaylists = MusicMainPlaylistAdapter(object : OnItemClickListener {
            override fun onClick(position: Int) {
                // With no saved user token, the tap only starts sign-in (nothing happens if the
                // item has no appleMusicId); after sign-in succeeds, a second tap opens the album.
                if (App.prefs.appleMusicToken == null) {
                    viewModel.getPlaylists()[position].appleMusicId?.let { viewModel.getDevToken(it) }
                } else {
                    with(Intent(this@MusicMainActivity, AlbumActivity::class.java)) {
                        // The position indexes viewModel.getPlaylists(), the same list given to
                        // adapterPlaylists, so it matches the tapped row.
                        putExtra("extra_id", viewModel.getPlaylists()[position].appleMusicId)
                        putExtra("extra_type", C.TYPE_PLAYLIST)
                        putExtra("extra_image", viewModel.getPlaylists()[position].cover)
                        putExtra("extra_name", viewModel.getPlaylists()[position].name)
                        putExtra("extra_author", viewModel.getPlaylists()[position].author)
                        startActivity(this)
                    }

                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
                    finish()
                }
            }
        })
        listPlaylists = findViewById(R.id.list_playlists)
        listPlaylists?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = adapterPlaylists
        }
    }

    private fun signIn(tokenDev: String, contextId: String) {
        // The developer token starts the sign-in intent, with the start screen kept visible and
        // showing the download message.
        val authenticationRequest = authenticationManager.createIntentBuilder(tokenDev)
            .setStartScreenMessage(getString(R.string.download_apple_music))
            .setHideStartScreen(false)
            .build()
        // The request code is how onActivityResult recognises this result.
        startActivityForResult(authenticationRequest, C.REQUEST_CODE_APPLE_MUSIC_AUTH)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == C.REQUEST_CODE_APPLE_MUSIC_AUTH) {
            val result: TokenResult = authenticationManager.handleTokenResult(data)
            // Only a NO_SUBSCRIPTION error shows a warning; any other error ends silently and no
            // token is saved.
            if (result.isError) {
                if (result.error.name == "NO_SUBSCRIPTION") {
                    onFailure(UserWarningThrowable(R.string.apple_music_no_subscription))
                }
            } else {
                // Once stored, later playlist taps skip sign-in and open AlbumActivity directly.
                saveToken(result.musicUserToken)
                App.playableModel.initAppleMusicBrowserConnection()
            }
        } else {
            // Results for other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun saveToken(token: String) {
        App.prefs.appleMusicToken = token
    }

    private fun initListRadio() {
        // Radio taps pass only the position; the view model decides what to play.
        adapterRadio = BaseAdapter(R.layout.item_music_main_radio, { MusicMainRadioViewHolder(it) }, object : OnItemClickListener {
            override fun onClick(position: Int) {
                viewModel.onRadioClicked(position)
            }
        })
        listRadio = findViewById(R.id.list_radio)
        listRadio?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = adapterRadio
        }
    }
    private fun initListMyMusic() {
        adapterMyMusic = BaseAdapter(R.layout.item_music_main_my_music, { MusicMainPlaylistViewHolder(it) }, object : OnItemClickListener {
            override fun onClick(position: Int) {
                with(Intent(this@MusicMainActivity, AlbumActivity::class.java)) {
                    // The numeric id is sent as a string under the same key that playlists use.
                    putExtra("extra_id", viewModel.getMyMusic()[position].id.toString())
                    putExtra("extra_type", C.TYPE_MY_MUSIC)
                    putExtra("extra_image", viewModel.getMyMusic()[position].cover)
                    putExtra("extra_name", viewModel.getMyMusic()[position].name)
                    putExtra("extra_author", viewModel.getMyMusic()[position].author)
                    // The album's songs travel in the intent as Gson JSON wrapped in
                    // SongsListCover.
                    putExtra("extra_song", Gson().toJson(SongsListCover(viewModel.getMyMusic()[position].songs.toList())))
                    startActivity(this)
                }

                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_for_previous)
                finish()
            }
        })
        listMyMusic = findViewById(R.id.list_my_music)
        listMyMusic?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = adapterMyMusic
        }
    }

    /**
     * Every finish, including those after opening another screen, applies the slide-out animation
     * here.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }
}
