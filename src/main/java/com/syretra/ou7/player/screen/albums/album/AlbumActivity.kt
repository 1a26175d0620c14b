/*
 * Shows one album or playlist and lets the user play all of it or a single song, with
 * AlbumViewModel doing the loading and playback. onCreate copies the intent extras onto the view
 * model and subscribes to its events before super.onCreate. It then wires the views and calls
 * loadAlbumSongs, whose results come back through refreshSongList and changeStatusForSongAt. A
 * song tap passes the adapter position to the view model, and the play button forwards its own
 * state.
 */
package com.syretra.ou7.player.screen.albums.album

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.models.music.SongsListCover
import com.syretra.ou7.player.screen.albums.AlbumListActivity
import com.syretra.ou7.player.screen.main.MusicMainActivity
import com.syretra.ou7.player.screen.view.buttons.PlayerButton
import com.syretra.ou7.screen.base.BaseActivityWithPlayerViewModel
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import com.syretra.ou7.utils.addImageToView

/**
 * One playlist (extra_type 44, Apple Music, loaded by id) or local album (45, songs passed as
 * SongsListCover JSON in "extra_song"): cover, name, author, a play button and the song list.
 */
class AlbumActivity : BaseActivityWithPlayerViewModel<AlbumViewModel>() {

    override lateinit var viewModel: AlbumViewModel

    private var listSongs: RecyclerView? = null
    private var playAlbum: PlayerButton? = null
    /**
     * The adapter is created with the activity but reads viewModel only at click time, after
     * onCreate has assigned it.
     */
    private val adapterSongs = AlbumSongAdapter(object : OnItemClickListener {
        override fun onClick(position: Int) {
            viewModel.changePlayingSongStateFromList(position)
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_album)

        // ViewModelProvider hands back the same instance after a configuration change, so the
        // extras are copied onto it again on every onCreate.
        viewModel = ViewModelProvider(this).get(AlbumViewModel::class.java).apply {
            type = intent.getIntExtra("extra_type", -1)
            albumId = intent.getStringExtra("extra_id") ?: ""
            cover = intent.getStringExtra("extra_image")
            name = intent.getStringExtra("extra_name")
            author = intent.getStringExtra("extra_author")
            // This is null when the extra is missing or the parsed cover has no songs.
            songs = intent.getStringExtra("extra_song")?.let { Gson().fromJson(it, SongsListCover::class.java)?.songs }

            // The event carries no data. The adapter takes the view model's presentableSongList at
            // the moment the event fires.
            refreshSongList.observe(this@AlbumActivity) {
                adapterSongs.itemList = presentableSongList
            }
            // -1 redraws every row; a position redraws that row.
            changeStatusForSongAt.observe(this@AlbumActivity) { position ->
                if (position == null || position < 0) adapterSongs.notifyDataSetChanged()
                else adapterSongs.notifyItemChanged(position)
            }
            changePlayButtonStatus.observe(this@AlbumActivity) { playAlbum?.setState(it) }
            // The Apple Music token was cleared: the music screen signs in again on the next tap.
            appleMusicNeedLogin.observe(this@AlbumActivity) { if (it == true) onBackPressed() }
        }
        // super.onCreate runs only after the view model and its observers exist.
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.back)?.setOnClickListener { onBackPressed() }
        // Close only finishes, while back first opens the previous screen through onBackPressed.
        findViewById<ImageView>(R.id.close)?.setOnClickListener { finish() }
        findViewById<ImageView>(R.id.logo)?.let {
            addImageToView(viewModel.cover, it, R.drawable.ic_preview_music)
        }
        findViewById<TextView>(R.id.name)?.text = viewModel.name
        findViewById<TextView>(R.id.author)?.text = viewModel.author
        playAlbum = findViewById(R.id.play_album)
        // The button hands its current state to the view model, which decides whether to play or
        // pause the album.
        playAlbum?.setOnButtonClickListener = { state -> viewModel.onAlbumPlayButtonClick(state) }

        listSongs = findViewById(R.id.list)
        listSongs?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = adapterSongs
        }
        // This is called last, after the adapter is attached, so the first refresh has a list to
        // fill.
        viewModel.loadAlbumSongs()
    }

    /**
     * Back returns to the album list it came from ("extra_list"), else to the music screen.
     */
    override fun onBackPressed() {
        if (intent.getBooleanExtra("extra_list", false)) {
            // Opens a new AlbumListActivity with the same type, or -1 when the type is null.
            startActivity(Intent(this, AlbumListActivity::class.java).putExtra("extra_type", viewModel.type ?: -1))
        } else {
            startActivity(Intent(this, MusicMainActivity::class.java))
        }
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_for_previous)
        finish()
    }

    /**
     * Every finish, from close, back or the view model's login event, ends with this slide-down
     * transition. It is set after the one chosen in onBackPressed.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_up)
    }
}
