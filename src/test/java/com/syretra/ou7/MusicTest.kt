package com.syretra.ou7

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore.Audio.Media
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.apple.android.sdk.authentication.AuthenticationManager
import com.syretra.ou7.base.App
import com.syretra.ou7.player.media2.MusicService
import com.syretra.ou7.player.media_apple_mussic.MediaPlaybackService
import com.syretra.ou7.player.screen.albums.AlbumListActivity
import com.syretra.ou7.player.screen.albums.album.AlbumActivity
import com.syretra.ou7.player.screen.main.MusicMainActivity
import com.syretra.ou7.player.screen.radios.RadioListActivity
import com.syretra.ou7.player.screen.view.buttons.PlayerButton
import com.syretra.ou7.player.screen.view.buttons.PlayerType
import com.syretra.ou7.player.screen.view.buttons.Playing
import com.syretra.ou7.screen.permissions.PermissionsActivity
import com.syretra.ou7.utils.createTimeMinutsFrom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs H1 to H6: music home, radio, playlists and albums, Apple Music sign-in, the player sheet. */
@RunWith(RobolectricTestRunner::class)
class MusicTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }
    }

    /** The device's music as MediaStore holds it: two tracks of one album. */
    class DeviceMusic : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(Media._ID, Media.ALBUM_ID, Media.ALBUM, Media.ARTIST, Media.DISPLAY_NAME, Media.DATA, Media.DURATION)).apply {
                addRow(arrayOf(11, 7, "Road Album", "Driver", "First Mile", "/sdcard/Music/1.mp3", 61_000))
                addRow(arrayOf(12, 7, "Road Album", "Driver", "Last Mile", "/sdcard/Music/2.mp3", 62_000))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before fun signedIn() {
        AppHost.freshInstall()
        AppHost.signIn()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION)
        Robolectric.buildContentProvider(DeviceMusic::class.java).create(ProviderInfo().apply { authority = "media" })
        AppHost.bindMediaServices()
    }

    private fun lay(list: RecyclerView) {
        val spec = { px: Int -> android.view.View.MeasureSpec.makeMeasureSpec(px, android.view.View.MeasureSpec.EXACTLY) }
        list.measure(spec(4000), spec(4000)); list.layout(0, 0, 4000, 4000)
    }

    /** The text of the first [count] rows of [list] on [a], once it holds them. */
    private fun rows(a: android.app.Activity, list: Int, count: Int): List<String> {
        val rv = a.findViewById<RecyclerView>(list)
        assertTrue(AppHost.waitFor { rv.adapter!!.itemCount >= count })
        @Suppress("UNCHECKED_CAST") val ad = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        fun texts(v: android.view.View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        return (0 until count).flatMap { i -> texts(ad.createViewHolder(rv, ad.getItemViewType(i)).also { ad.bindViewHolder(it, i) }.itemView) }
    }

    /** Taps a row; the looper is not run, so what the tap set is seen before any playback event. */
    private fun click(list: RecyclerView, position: Int) {
        list.scrollToPosition(position); lay(list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun tap(list: RecyclerView, position: Int) { click(list, position); AppHost.settle() }

    private fun musicHome(): MusicMainActivity =
        AppHost.start(Intent(app, MusicMainActivity::class.java)) as MusicMainActivity

    private fun loaded(a: android.app.Activity, text: String) = AppHost.waitFor { text in AppHost.visibleText(a) }

    @Test fun h1MusicHomeShowsPlaylistsRadioAndTheDevicesAlbums() {
        val home = musicHome()
        val shown = rows(home, R.id.list_my_music, 1) + rows(home, R.id.list_playlists, 5) + rows(home, R.id.list_radio, 4)
        assertTrue(shown.toString(), shown.containsAll(listOf("Road Album", "Workout mix 5", "Power FM", "Yoga Waves")))
        assertTrue(home.findViewById<android.view.View>(R.id.more_playlists_training).isShown)
        assertTrue(!home.findViewById<android.view.View>(R.id.more_radio).isShown)
    }

    @Test fun h1WithoutStorageAccessAsksForIt() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val asked = shadowOf(musicHome()).nextStartedActivity
        assertEquals(PermissionsActivity::class.java.name, asked.component!!.className)
    }

    @Test fun h2PlayARadioStationFromTheRadioList() {
        val radios = AppHost.start(Intent(app, RadioListActivity::class.java))
        val shown = rows(radios, R.id.list, 6)
        assertTrue(shown.toString(), shown.containsAll(listOf("Energy", "Calm", "Yoga Waves")))
        click(radios.findViewById(R.id.list), 5) // titles count too: Energy, 3 stations, Calm, Yoga Waves
        assertEquals(PlayerType.RADIO, App.playableModel.playerType)
        assertEquals("Yoga Waves", App.playableModel.getPlayableSongValue()?.name)
        assertEquals(Playing.PLAY, App.playableModel.getPlayingStateValue())
        assertEquals("Yoga Waves", radios.findViewById<TextView>(R.id.toggle_song_name).text.toString())
        // The player is connected to the music service's session (Robolectric's MediaController
        // does not pass transport controls on to the session, so the stream itself is not fetched).
        assertTrue(AppHost.waitFor { App.playableModel.getMediaControllerCompat() != null })
    }

    @Test fun h3TrainingPlaylistsArePagedAndLocalAlbumsListed() {
        val lists = AppHost.start(Intent(app, AlbumListActivity::class.java).putExtra("extra_type", 44))
        assertTrue(rows(lists, R.id.list, 30).contains("Workout mix 30"))
        val list = lists.findViewById<RecyclerView>(R.id.list)
        list.scrollToPosition(29); lay(list)
        assertTrue(AppHost.waitFor { list.adapter!!.itemCount == 32 })
        val mine = AppHost.start(Intent(app, AlbumListActivity::class.java).putExtra("extra_type", 45))
        assertTrue(rows(mine, R.id.list, 1).contains("Road Album"))
    }

    /** Plays the MusicKit sign-in screen: hands back a subscriber's user token. */
    private fun signInToAppleMusic(home: MusicMainActivity, userToken: String?) {
        val signIn = shadowOf(home).nextStartedActivity
        assertEquals(AuthenticationManager.ACTION_SIGN_IN, signIn.action)
        assertEquals(App.prefs.appleMusicAuthToken, signIn.getStringExtra(AuthenticationManager.EXTRA_DEVELOPER_TOKEN))
        val result = Intent().apply { userToken?.let { putExtra(AuthenticationManager.EXTRA_MUSIC_USER_TOKEN, it) } }
        shadowOf(home).receiveResult(signIn, android.app.Activity.RESULT_OK, result)
    }

    @Test fun h4PlaylistTapSignsInToAppleMusic() {
        val home = musicHome()
        assertTrue(loaded(home, "Workout mix 1"))
        tap(home.findViewById(R.id.list_playlists), 0)
        assertTrue(AppHost.waitFor { App.prefs.appleMusicAuthToken != null })
        AppHost.settle()
        signInToAppleMusic(home, "mut-h4".also { AppHost.backend.state.appleMusicUsers += it })
        assertEquals("mut-h4", App.prefs.appleMusicToken)
    }

    @Test fun h4CancelledSignInStoresNoToken() {
        val home = musicHome()
        assertTrue(loaded(home, "Workout mix 1"))
        tap(home.findViewById(R.id.list_playlists), 0)
        assertTrue(AppHost.waitFor { App.prefs.appleMusicAuthToken != null })
        AppHost.settle()
        signInToAppleMusic(home, null)
        assertNull(App.prefs.appleMusicToken)
    }

    private fun openPlaylist(): AlbumActivity {
        val home = musicHome()
        assertTrue(loaded(home, "Workout mix 1"))
        tap(home.findViewById(R.id.list_playlists), 0)
        assertTrue(AppHost.waitFor { App.prefs.appleMusicAuthToken != null }); AppHost.settle()
        signInToAppleMusic(home, "mut-h5".also { AppHost.backend.state.appleMusicUsers += it })
        tap(home.findViewById(R.id.list_playlists), 0)
        return AppHost.follow(home) as AlbumActivity
    }

    @Test fun h5OpenAndPlayAnAppleMusicPlaylist() {
        val album = openPlaylist()
        val shown = rows(album, R.id.list, 3)
        assertTrue(shown.toString(), shown.contains("Sprint"))
        album.findViewById<PlayerButton>(R.id.play_album).getChildAt(0).performClick()
        assertEquals(PlayerType.APPLE_MUSSIC, App.playableModel.playerType)
        assertEquals("Warm Up", App.playableModel.getPlayableSongValue()?.name)
        assertEquals(Playing.PLAY, App.playableModel.getPlayingStateValue())
        // Apple Music plays through its own media browser service.
        assertTrue(AppHost.waitFor { App.playableModel.getMediaControllerCompat() != null })
    }

    @Test fun h5UnknownUserTokenSendsBackToSignIn() {
        App.prefs.appleMusicAuthToken = "dev-forged"
        App.prefs.appleMusicToken = "mut-unknown"
        val album = AppHost.start(Intent(app, AlbumActivity::class.java).putExtra("extra_type", 44).putExtra("extra_id", "pl.ou7-1"))
        assertTrue(AppHost.waitFor { App.prefs.appleMusicToken == null })
        assertTrue(AppHost.follow(album) is MusicMainActivity)
    }

    @Test fun h5AndH6PlayALocalAlbumAndControlItFromThePlayerSheet() {
        val home = musicHome()
        assertTrue(loaded(home, "Road Album"))
        tap(home.findViewById(R.id.list_my_music), 0)
        val album = AppHost.follow(home) as AlbumActivity
        val shown = rows(album, R.id.list, 2)
        assertTrue(shown.toString(), shown.containsAll(listOf("First Mile", "Last Mile")))
        click(album.findViewById(R.id.list), 0)
        assertEquals(PlayerType.MY_MUSSIC, App.playableModel.playerType)
        assertEquals(Playing.PLAY, App.playableModel.getPlayingStateValue())
        assertEquals("First Mile", album.findViewById<TextView>(R.id.toggle_song_name).text.toString())

        album.findViewById<ViewGroup>(R.id.button_play_custom_k).getChildAt(0).performClick()
        assertEquals(Playing.PAUSE, App.playableModel.getPlayingStateValue())
        album.findViewById<android.view.View>(R.id.button_next).performClick()
        assertEquals(1, App.playableModel.playableSongPosition)
        assertEquals("Last Mile", App.playableModel.getPlayableSongValue()?.name)
        album.findViewById<android.view.View>(R.id.button_next).performClick()
        assertEquals(0, App.playableModel.playableSongPosition) // wraps around
        album.findViewById<android.view.View>(R.id.button_previous).performClick()
        assertEquals(1, App.playableModel.playableSongPosition)

        val volume = album.findViewById<SeekBar>(R.id.volume_seek_bar)
        volume.progress = 10
        album.findViewById<android.view.View>(R.id.button_voice_quieter).performClick()
        assertTrue("${volume.progress}", volume.progress in 1..9)
        // Dragging the song slider shows the new position; releasing it seeks in the session.
        val slide = album.findViewById<SeekBar>(R.id.music_slide)
        slide.progress = 30_000
        shadowOf(slide).onSeekBarChangeListener.onStopTrackingTouch(slide)
        assertEquals(createTimeMinutsFrom(30_000 as Int?), album.findViewById<TextView>(R.id.time_left).text.toString())
    }
}
