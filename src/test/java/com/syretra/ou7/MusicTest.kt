/*
 * Tests the music screens under Robolectric with a media session path that acts as it does on a
 * device. SystemMediaSession records each session and its flags, and the controller and
 * transport-control shadows hand every command to the callback stub of the session whose token
 * shares its binder. MusicTest installs these shadows and serves the device's songs from
 * DeviceMusic under the media authority, each row pointing at one silent WAV file built once. It
 * then taps lists, buttons, sliders and the player sheet. Checks read App.playableModel right
 * after a click, before the looper runs, and poll the session's playback state for queue item,
 * state and position.
 */
package com.syretra.ou7

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.media.session.ISessionCallback
import android.media.session.MediaController
import android.media.session.MediaSession
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.ResultReceiver
import android.provider.MediaStore.Audio.Media
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.apple.android.sdk.authentication.AuthenticationManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.syretra.ou7.base.App
import com.syretra.ou7.player.screen.albums.AlbumListActivity
import com.syretra.ou7.player.screen.albums.album.AlbumActivity
import com.syretra.ou7.player.screen.main.MusicMainActivity
import com.syretra.ou7.player.screen.radios.RadioListActivity
import com.syretra.ou7.player.screen.view.buttons.PlayerButton
import com.syretra.ou7.player.screen.view.buttons.PlayerType
import com.syretra.ou7.player.screen.view.buttons.Playing
import com.syretra.ou7.screen.main.MainActivity
import com.syretra.ou7.screen.permissions.PermissionsActivity
import com.syretra.ou7.utils.createTimeMinutsFrom
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.shadows.ShadowTransportControls
import org.robolectric.util.ReflectionHelpers.getField
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * The system's media session service, which Robolectric leaves out (its controllers only record
 * transport controls): what an app's controller sends goes to the callback of the session its
 * token names, as the service does on a device.
 */
@Implements(MediaSession::class)
class SystemMediaSession : ShadowMediaSession() {
    @RealObject lateinit var session: MediaSession

    @Implementation fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        // Only the first time a session is seen adds its entry, so setting a callback again keeps
        // flags set earlier.
        if (session !in flags) flags[session] = 0L
        reflector(Original::class.java, session).setCallback(callback, handler)
    }

    /**
     * Stores the flags as a Long, the type getFlags returns below, then applies them to the real
     * session.
     */
    @Implementation fun setFlags(value: Int) {
        flags[session] = value.toLong()
        reflector(Original::class.java, session).setFlags(value)
    }

    @ForType(MediaSession::class) interface Original {
        @Direct fun setCallback(callback: MediaSession.Callback?, handler: Handler?)
        @Direct fun setFlags(value: Int)
    }

    companion object {
        /** The sessions this process made, with the flags each set, as the service keeps them. */
        val flags = LinkedHashMap<MediaSession, Long>()
        /**
         * Matches sessions by the identity of the binder inside their tokens. The last match in
         * insertion order wins, so the newest such session is used, and last throws when no
         * recorded session matches.
         */
        fun of(token: MediaSession.Token): MediaSession =
            flags.keys.last { getField<Any>(it.sessionToken, "mBinder") === getField<Any>(token, "mBinder") }
        /** Calls [of]'s session callback as the service does, for this app's process. */
        fun call(token: MediaSession.Token, send: ISessionCallback.(String, Int, Int) -> Unit) =
            getField<ISessionCallback>(of(token), "mCbStub").send(App.context.packageName, Process.myPid(), Process.myUid())
    }
}

@Implements(MediaController::class)
class SystemMediaController : ShadowMediaController() {
    @RealObject lateinit var controller: MediaController

    /**
     * A controller's custom command reaches the session callback's onCommand with its args and
     * result receiver.
     */
    @Implementation fun sendCommand(command: String, args: Bundle?, cb: ResultReceiver?) =
        SystemMediaSession.call(controller.sessionToken) { p, pid, uid -> onCommand(p, pid, uid, command, args, cb) }

    /**
     * Reads the flags that setFlags recorded for the session behind this controller's token.
     */
    @Implementation fun getFlags(): Long = SystemMediaSession.flags[SystemMediaSession.of(controller.sessionToken)] ?: 0L
}

@Implements(MediaController.TransportControls::class)
class SystemTransportControls : ShadowTransportControls() {
    /**
     * realTransportControls is an inner-class instance whose this$0 field holds the
     * MediaController it belongs to; that controller's token names the target session.
     */
    private fun send(call: ISessionCallback.(String, Int, Int) -> Unit) =
        SystemMediaSession.call(getField<MediaController>(realTransportControls, "this\$0").sessionToken, call)

    /**
     * prepare and playFromMediaId only forward to the session, while the overrides below first let
     * the base shadow record the call and then forward it.
     */
    @Implementation fun prepare() = send { p, pid, uid -> onPrepare(p, pid, uid) }
    @Implementation fun playFromMediaId(id: String?, extras: Bundle?) = send { p, pid, uid -> onPlayFromMediaId(p, pid, uid, id, extras) }
    @Implementation override fun play() { super.play(); send { p, pid, uid -> onPlay(p, pid, uid) } }
    @Implementation override fun pause() { super.pause(); send { p, pid, uid -> onPause(p, pid, uid) } }
    @Implementation override fun stop() { super.stop(); send { p, pid, uid -> onStop(p, pid, uid) } }
    @Implementation override fun seekTo(pos: Long) { super.seekTo(pos); send { p, pid, uid -> onSeekTo(p, pid, uid, pos) } }
    @Implementation override fun skipToNext() { super.skipToNext(); send { p, pid, uid -> onNext(p, pid, uid) } }
    @Implementation override fun skipToPrevious() { super.skipToPrevious(); send { p, pid, uid -> onPrevious(p, pid, uid) } }
    @Implementation override fun sendCustomAction(action: String?, args: Bundle?) {
        super.sendCustomAction(action, args); send { p, pid, uid -> onCustomAction(p, pid, uid, action, args) }
    }
}

/** Music home, radio, playlists and albums, Apple Music sign-in, the player sheet. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SystemMediaSession::class, SystemMediaController::class, SystemTransportControls::class])
class MusicTest {
    companion object {
        /**
         * Reads AppHost.backend once before the first test of the class; only what that read sets
         * up counts.
         */
        @BeforeClass @JvmStatic fun backend() { AppHost.backend }

        /** A song on the device: a minute of 8 kHz 8-bit mono silence as a WAV file. */
        val track: String by lazy {
            // n = 8000 × 62 = 496 000 one-byte samples, which is 62 s at 8000 Hz, as long as the
            // longest DURATION the provider reports (62 000 ms).
            val n = 8000 * 62
            // This is the standard 44-byte little-endian RIFF/WAVE header. It holds a RIFF size of
            // 36 + n and a 16-byte fmt chunk: PCM format 1, one channel, 8000 Hz, 8000 bytes/s,
            // 1-byte blocks and 8 bits per sample. The data chunk of n bytes follows.
            val wav = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + n)
                .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1)
                .putShort(8).put("data".toByteArray()).putInt(n).apply { repeat(n) { put(0x80.toByte()) } }
            // The property is lazy, so the file is written once per process, to a temp file
            // removed when the JVM exits; its path fills every DATA column.
            File.createTempFile("song", ".wav").apply { deleteOnExit(); writeBytes(wav.array()) }.path
        }
    }

    /** The device's music as MediaStore holds it: five albums, the first of two tracks. */
    class DeviceMusic : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the URI, selection and order, so every query gets the same six rows. Ids 11 and
         * 12 share album 7, and the loop adds ids 13 to 16 in albums 8 to 11, named Album 2 to
         * Album 5.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(Media._ID, Media.ALBUM_ID, Media.ALBUM, Media.ARTIST, Media.DISPLAY_NAME, Media.DATA, Media.DURATION)).apply {
                addRow(arrayOf(11, 7, "Road Album", "Driver", "First Mile", track, 61_000))
                addRow(arrayOf(12, 7, "Road Album", "Driver", "Last Mile", track, 62_000))
                for (n in 2..5) addRow(arrayOf(11 + n, 6 + n, "Album $n", "Driver", "Song $n", track, 60_000))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before fun signedIn() {
        // The setup runs in order: fresh install and sign-in, then storage permissions, then the
        // provider registered under the media authority so the app's audio queries reach
        // DeviceMusic, and last the bound media services.
        AppHost.freshInstall()
        AppHost.signIn()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION)
        Robolectric.buildContentProvider(DeviceMusic::class.java).create(ProviderInfo().apply { authority = "media" })
        AppHost.bindMediaServices()
    }

    /** Animations back on (the Apple Music tests turn them off; the scale is process-wide). */
    @After fun animationsOn() = android.animation.ValueAnimator.setDurationScale(1f)

    private fun lay(list: RecyclerView) {
        // An exact 4000 × 4000 px layout makes the list place its rows whatever the screen size.
        val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        list.measure(spec(4000), spec(4000)); list.layout(0, 0, 4000, 4000)
    }

    /** The text of the first [count] rows of [list] on [a], once it holds them. */
    private fun rows(a: Activity, list: Int, count: Int): List<String> {
        val rv = a.findViewById<RecyclerView>(list)
        // Only the item count is awaited: the holders below are made and bound by hand through the
        // adapter, so rows need not be laid out or on screen, and the list's own views are
        // untouched.
        assertTrue(AppHost.waitFor { rv.adapter!!.itemCount >= count })
        // The adapter's holder type is unknown here, and the unchecked cast lets bindViewHolder
        // take any holder.
        @Suppress("UNCHECKED_CAST") val ad = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        // The texts come out in row order, and within a row depth first through its TextViews and
        // nested groups.
        return (0 until count).flatMap { i -> texts(ad.createViewHolder(rv, ad.getItemViewType(i)).also { ad.bindViewHolder(it, i) }.itemView) }
    }

    /** Taps a row; the looper is not run, so what the tap set is seen before any playback event. */
    private fun click(list: RecyclerView, position: Int) {
        // Scrolls, then lays out, so the holder at position exists before it is clicked.
        list.scrollToPosition(position); lay(list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Unlike click, the settle runs whatever the click queued.
     */
    private fun tap(list: RecyclerView, position: Int) { click(list, position); AppHost.settle() }

    /** From the launcher to the main screen, then its player sheet's music button. */
    private fun musicHome(): MusicMainActivity {
        // The main screen's music button opens the music home, which AppHost.opened returns.
        val main = AppHost.followTo(AppHost.launch(), MainActivity::class.java)
        main.findViewById<View>(R.id.music_button).performClick()
        return AppHost.opened(main, MusicMainActivity::class.java)
    }

    /**
     * Checks for an exact whole text among the visible texts, not a substring.
     */
    private fun loaded(a: Activity, text: String) = AppHost.waitFor { text in AppHost.visibleText(a) }

    /**
     * Buffering counts as playing, because a stream or file may still be loading when the check
     * polls.
     */
    private val playing = intArrayOf(PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_PLAYING)

    /** Waits until the session the player controls reports [item] of its queue in one of [states] (any if none). */
    private fun assertSession(item: Long, vararg states: Int, from: Long? = null) {
        // The state is read afresh on each poll, and the same lambda gives the failure message its
        // value at assertion time.
        val state = { App.playableModel.getMediaControllerCompat()?.playbackState }
        assertTrue("${state()}", AppHost.waitFor {
            state()?.let {
                // The position must lie in from..from + 2000 ms, so from = 5 000 accepts 5 000 to
                // 7 000 while playback moves on.
                it.activeQueueItemId == item && (states.isEmpty() || it.state in states) && (from == null || it.position in from..from + 2000)
            } == true
        })
    }

    @Test fun musicHomeShowsPlaylistsRadioAndTheDevicesAlbums() {
        val home = musicHome()
        val shown = rows(home, R.id.list_my_music, 5) + rows(home, R.id.list_playlists, 5) + rows(home, R.id.list_radio, 5)
        // The three home lists together must hold device albums, training playlists and radio
        // stations.
        assertTrue(shown.toString(), shown.containsAll(listOf("Road Album", "Album 5", "Workout mix 5", "Power FM", "Sea Breeze")))
        for (more in listOf(R.id.more_playlists_training, R.id.more_radio, R.id.more_my_music)) assertTrue(home.findViewById<View>(more).isShown)
    }

    @Test fun withoutStorageAccessAsksForIt() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Without storage access, the music home starts the permissions screen.
        val asked = shadowOf(musicHome()).nextStartedActivity
        assertEquals(PermissionsActivity::class.java.name, asked.component!!.className)
    }

    @Test fun playARadioStationFromTheRadioList() {
        val home = musicHome()
        home.findViewById<View>(R.id.more_radio).performClick()
        val radios = AppHost.opened(home, RadioListActivity::class.java)
        val shown = rows(radios, R.id.list, 7)
        assertTrue(shown.toString(), shown.containsAll(listOf("Energy", "Calm", "Yoga Waves", "Sea Breeze")))
        click(radios.findViewById(R.id.list), 5) // titles count too: Energy, 3 stations, Calm, Yoga Waves
        // click does not settle, so these values were set by the tap itself.
        assertEquals(PlayerType.RADIO, App.playableModel.playerType)
        assertEquals("Yoga Waves", App.playableModel.getPlayableSongValue()?.name)
        assertEquals(Playing.PLAY, App.playableModel.getPlayingStateValue())
        assertEquals("Yoga Waves", radios.findViewById<TextView>(R.id.toggle_song_name).text.toString())
        // The music service's session plays the station's stream from the backend.
        val song = App.playableModel.getPlayableSongListValue()!!.indexOfFirst { it.name == "Yoga Waves" }
        assertSession(song.toLong(), *playing)
    }

    @Test fun trainingPlaylistsArePagedAndLocalAlbumsListed() {
        val home = musicHome()
        home.findViewById<View>(R.id.more_playlists_training).performClick()
        val lists = AppHost.opened(home, AlbumListActivity::class.java)
        // The first page holds at least 30 playlists, up to Workout mix 30.
        assertTrue(rows(lists, R.id.list, 30).contains("Workout mix 30"))
        val list = lists.findViewById<RecyclerView>(R.id.list)
        // Scrolling to the last loaded row and laying out asks for the next page, after which the
        // count must reach exactly 32.
        list.scrollToPosition(29); lay(list)
        assertTrue(AppHost.waitFor { list.adapter!!.itemCount == 32 })
        // Walks from the launcher to the music home a second time, now to open the device albums.
        val again = musicHome()
        again.findViewById<View>(R.id.more_my_music).performClick()
        val mine = AppHost.opened(again, AlbumListActivity::class.java)
        assertTrue(rows(mine, R.id.list, 5).containsAll(listOf("Road Album", "Album 5")))
    }

    /** Plays the MusicKit sign-in screen: hands back a subscriber's user token. */
    private fun signInToAppleMusic(home: MusicMainActivity, userToken: String?) {
        // Pops the intent the screen started and checks that it is MusicKit's sign-in action
        // carrying the developer token the app stored.
        val signIn = shadowOf(home).nextStartedActivity
        assertEquals(AuthenticationManager.ACTION_SIGN_IN, signIn.action)
        assertEquals(App.prefs.appleMusicAuthToken, signIn.getStringExtra(AuthenticationManager.EXTRA_DEVELOPER_TOKEN))
        // A null userToken sends RESULT_OK without the user token extra.
        val result = android.content.Intent().apply { userToken?.let { putExtra(AuthenticationManager.EXTRA_MUSIC_USER_TOKEN, it) } }
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, result)
    }

    @Test fun playlistTapSignsInToAppleMusic() {
        val home = musicHome()
        assertTrue(loaded(home, "Workout mix 1"))
        // The first playlist tap makes the app get a developer token; the settle lets the sign-in
        // screen start before it is read.
        tap(home.findViewById(R.id.list_playlists), 0)
        assertTrue(AppHost.waitFor { App.prefs.appleMusicAuthToken != null })
        AppHost.settle()
        // The token is added to the backend's Apple Music users so that it is accepted later.
        signInToAppleMusic(home, "mut-h4".also { AppHost.backend.state.appleMusicUsers += it })
        assertEquals("mut-h4", App.prefs.appleMusicToken)
    }

    @Test fun cancelledSignInStoresNoToken() {
        val home = musicHome()
        assertTrue(loaded(home, "Workout mix 1"))
        tap(home.findViewById(R.id.list_playlists), 0)
        assertTrue(AppHost.waitFor { App.prefs.appleMusicAuthToken != null })
        AppHost.settle()
        signInToAppleMusic(home, null)
        // Without the extra, the stored user token stays null.
        assertNull(App.prefs.appleMusicToken)
    }

    /** From the hub, signed in to Apple Music, to the first Apple Music playlist's screen. */
    private fun applePlaylist(): AlbumActivity {
        // Animations off, as on a test device: Robolectric's frames advance the clock, so the player
        // sheet's progress animation would run a playing song to its end in one looper pass.
        android.animation.ValueAnimator.setDurationScale(0f)
        val home = musicHome()
        assertTrue(loaded(home, "Workout mix 1"))
        tap(home.findViewById(R.id.list_playlists), 0)
        assertTrue(AppHost.waitFor { App.prefs.appleMusicAuthToken != null }); AppHost.settle()
        signInToAppleMusic(home, "mut-h5".also { AppHost.backend.state.appleMusicUsers += it })
        // After sign-in, the same playlist row opens the playlist screen.
        click(home.findViewById(R.id.list_playlists), 0)
        val album = AppHost.opened(home, AlbumActivity::class.java)
        val shown = rows(album, R.id.list, 3)
        assertTrue(shown.toString(), shown.contains("Sprint"))
        return album
    }

    @Test fun openAndPlayAnAppleMusicPlaylist() {
        val album = applePlaylist()
        // The play control is the button's first child.
        val play = album.findViewById<PlayerButton>(R.id.play_album).getChildAt(0)
        // Signed out of Apple Music since the playlist loaded: without a user token MusicKit's player doesn't play.
        App.prefs.appleMusicToken = null
        play.performClick()
        assertEquals(Playing.PLAY, App.playableModel.getPlayingStateValue())
        // The model already says PLAY, but the session reports queue item 0 as stopped, and still
        // does after settling.
        assertSession(0, PlaybackStateCompat.STATE_STOPPED)
        AppHost.settle()
        assertEquals(PlaybackStateCompat.STATE_STOPPED, App.playableModel.getMediaControllerCompat()?.playbackState?.state)
        App.prefs.appleMusicToken = "mut-h5"
        play.performClick()
        assertEquals(PlayerType.APPLE_MUSSIC, App.playableModel.playerType)
        assertEquals("Warm Up", App.playableModel.getPlayableSongValue()?.name)
        // Apple Music plays through its own media session, on MusicKit's player: the playlist is its queue, from the first track.
        assertSession(0, PlaybackStateCompat.STATE_PLAYING)
        // Five seconds later, paused: the position has run on with them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        album.findViewById<ViewGroup>(R.id.button_play_custom_k).getChildAt(0).performClick()
        assertEquals(Playing.PAUSE, App.playableModel.getPlayingStateValue())
        // The pause keeps the moved-on position, between 5 000 and 7 000 ms.
        assertSession(0, PlaybackStateCompat.STATE_PAUSED, from = 5_000)
        val slide = album.findViewById<SeekBar>(R.id.music_slide)
        slide.progress = 30_000
        // The user's release is played by calling the listener's stop-tracking method after the
        // progress is set.
        shadowOf(slide).onSeekBarChangeListener.onStopTrackingTouch(slide)
        assertSession(0, PlaybackStateCompat.STATE_PAUSED, from = 30_000)

        // Next starts item 1 from 0, and previous returns to item 0 from 0; both keep playing.
        album.findViewById<View>(R.id.button_next).performClick()
        assertEquals("Sprint", App.playableModel.getPlayableSongValue()?.name)
        assertSession(1, PlaybackStateCompat.STATE_PLAYING, from = 0)
        album.findViewById<View>(R.id.button_previous).performClick()
        assertEquals("Warm Up", App.playableModel.getPlayableSongValue()?.name)
        assertSession(0, PlaybackStateCompat.STATE_PLAYING, from = 0)
        // Tapping the song that plays, in the list, pauses it.
        click(album.findViewById(R.id.list), 0)
        assertEquals(Playing.PAUSE, App.playableModel.getPlayingStateValue())
        assertSession(0, PlaybackStateCompat.STATE_PAUSED)
    }

    /**
     * Both tokens are put in prefs directly, and the user token is one the backend has never
     * registered.
     */
    @Test fun unknownUserTokenSendsBackToSignIn() {
        App.prefs.appleMusicAuthToken = "dev-forged"
        App.prefs.appleMusicToken = "mut-unknown"
        val home = musicHome()
        assertTrue(loaded(home, "Workout mix 1"))
        click(home.findViewById(R.id.list_playlists), 0)
        val album = AppHost.opened(home, AlbumActivity::class.java)
        // The app drops the unknown user token and sends the user back to the music home.
        assertTrue(AppHost.waitFor { App.prefs.appleMusicToken == null })
        assertEquals(MusicMainActivity::class.java.name, shadowOf(album).nextStartedActivity.component!!.className)
    }

    @Test fun playALocalAlbumAndControlItFromThePlayerSheet() {
        val home = musicHome()
        assertTrue(loaded(home, "Road Album"))
        // The first my-music row is Road Album, the only album with two tracks.
        click(home.findViewById(R.id.list_my_music), 0)
        val album = AppHost.opened(home, AlbumActivity::class.java)
        val shown = rows(album, R.id.list, 2)
        assertTrue(shown.toString(), shown.containsAll(listOf("First Mile", "Last Mile")))
        click(album.findViewById(R.id.list), 0)
        assertEquals(PlayerType.MY_MUSSIC, App.playableModel.playerType)
        assertEquals(Playing.PLAY, App.playableModel.getPlayingStateValue())
        assertEquals("First Mile", album.findViewById<TextView>(R.id.toggle_song_name).text.toString())
        assertSession(0, *playing)

        val volume = album.findViewById<SeekBar>(R.id.volume_seek_bar)
        // From 10, the quieter button must lower the volume without reaching 0; the size of the
        // step is left open.
        volume.progress = 10
        album.findViewById<View>(R.id.button_voice_quieter).performClick()
        assertTrue("${volume.progress}", volume.progress in 1..9)
        album.findViewById<ViewGroup>(R.id.button_play_custom_k).getChildAt(0).performClick()
        assertEquals(Playing.PAUSE, App.playableModel.getPlayingStateValue())
        assertSession(0, PlaybackStateCompat.STATE_PAUSED)
        // The user drags the mini player up: the full player opens and settles (paused, so the song stays where it is).
        val sheet = BottomSheetBehavior.from(album.findViewById<View>(R.id.player_bottom_sheet))
        // The expanded state is requested and awaited, then checked again after settling so the
        // sheet did not fall back.
        sheet.state = BottomSheetBehavior.STATE_EXPANDED
        assertTrue("${sheet.state}", AppHost.waitFor { sheet.state == BottomSheetBehavior.STATE_EXPANDED })
        AppHost.settle()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        assertTrue(album.findViewById<View>(R.id.button_next).isShown)
        // Dragging the song slider shows the new position; releasing it seeks in the session.
        val slide = album.findViewById<SeekBar>(R.id.music_slide)
        slide.progress = 30_000
        shadowOf(slide).onSeekBarChangeListener.onStopTrackingTouch(slide)
        // The time label shows 30 000 ms in the format createTimeMinutsFrom gives, right after the
        // release.
        assertEquals(createTimeMinutsFrom(30_000 as Int?), album.findViewById<TextView>(R.id.time_left).text.toString())
        // Paused first, so the silent placeholder can't run to its end here; the position is what counts.
        assertSession(0, from = 30_000)

        album.findViewById<View>(R.id.button_next).performClick()
        assertEquals("Last Mile", App.playableModel.getPlayableSongValue()?.name)
        assertSession(1)
        // Next from the last of the two tracks wraps to position 0, and previous from 0 goes back
        // to 1.
        album.findViewById<View>(R.id.button_next).performClick()
        assertEquals(0, App.playableModel.playableSongPosition) // wraps around
        album.findViewById<View>(R.id.button_previous).performClick()
        assertEquals(1, App.playableModel.playableSongPosition)
        assertSession(1)
        // The track changes leave the expanded sheet as it was.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)

        // Back to the mini player: a swipe left on it, then right, and the app goes on.
        sheet.state = BottomSheetBehavior.STATE_COLLAPSED
        assertTrue("${sheet.state}", AppHost.waitFor { sheet.state == BottomSheetBehavior.STATE_COLLAPSED })
        val mini = album.findViewById<View>(R.id.player_toggle)
        // The first swipe must leave the mini player's motion layout in its end_for_close_swipe
        // state; the swipe back must neither finish the screen nor hide the song name.
        AppHost.swipe(album, mini, 0.9f, 0.3f)
        assertEquals(R.id.end_for_close_swipe, album.findViewById<MotionLayout>(R.id.toggle_player_motion_layout).currentState)
        AppHost.swipe(album, mini, 0.3f, 0.95f)
        assertFalse(album.isFinishing)
        assertTrue(album.findViewById<View>(R.id.toggle_song_name).isShown)
    }
}
