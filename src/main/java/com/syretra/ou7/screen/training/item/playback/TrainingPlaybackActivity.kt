/*
 * Runs a fullscreen training playback screen. It picks a background picture by training category
 * and watches the view model's playback type, which adds the player fragment, ends the training,
 * opens the done screen or asks for confirmation to cancel. onCreate registers these observers
 * before calling super.onCreate. It then fills the view model from the saved bundle and the intent
 * before startTraining runs. onSaveInstanceState writes the same four keys that onCreate reads
 * back. addImage serves exercise pictures from app-private files, or downloads and scales them on
 * a background thread.
 */
package com.syretra.ou7.screen.training.item.playback

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.screen.base.BaseActivityWithPlayerViewModel
import com.syretra.ou7.screen.dialogs.alertDialog
import com.syretra.ou7.screen.training.item.playback.done.TrainingDoneActivity
import com.syretra.ou7.screen.training.item.playback.player.TrainingPlayerFragmentPause
import com.syretra.ou7.utils.ConnectionStateMonitor
import com.syretra.ou7.utils.getFileNameFromUrl
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL
import org.jetbrains.anko.doAsync

class TrainingPlaybackActivity : BaseActivityWithPlayerViewModel<TrainingPlaybackViewModel>() {
    override lateinit var viewModel: TrainingPlaybackViewModel
    var playerFragment: TrainingPlayerFragmentPause = TrainingPlayerFragmentPause()
    /**
     * Nullable so that onDestroy can disable the monitor and drop the reference.
     */
    private var connectionStateMonitor: ConnectionStateMonitor? = ConnectionStateMonitor()
    private var imageBg: ImageView? = null
    /**
     * True while the cancel confirmation dialog is open; onSaveInstanceState uses it to choose
     * between saving CANCEL or PAUSE.
     */
    private var isCancelDialogShowed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        App.prefs.userInTraining = true
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_training_playback)
        imageBg = findViewById(R.id.bg_image)
        val tProgram = intent?.getStringExtra("extra_training")
        // Gson returns null for a null string, so a missing extra leaves program null and the
        // default background.
        val program: TrainingItem? = Gson().fromJson(tProgram, TrainingItem::class.java)
        val type = program?.category?.type
        var resourceId = R.drawable.ou

        // Category types 2, 3 and 4 select their own backgrounds; any other value, including null,
        // keeps R.drawable.ou.
        when (type) {
            2 -> resourceId = R.drawable.ou_women
            3 -> resourceId = R.drawable.ou_strech
            4 -> resourceId = R.drawable.ou_yoga
        }

        try {
            // On API 28 and above the picture decodes at full size; older versions use
            // inSampleSize 2, which halves each side. For example, 1080x1920 becomes 540x960, a
            // quarter of the pixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val source =
                    BitmapFactory.decodeResource(App.context.resources, resourceId)
                        .copy(
                            Bitmap.Config.ARGB_8888,
                            true
                        )
                imageBg?.setImageBitmap(source)
            } else {
                val options = BitmapFactory.Options()
                options.inSampleSize = 2
                val decodeResource =
                    BitmapFactory.decodeResource(App.context.resources,
                        resourceId,
                        options).copy(Bitmap.Config.ARGB_8888, true)
                imageBg?.setImageBitmap(decodeResource)

            }
        } catch (error: OutOfMemoryError) {
            // Ignore exception
        }

        viewModel = ViewModelProvider(this).get(TrainingPlaybackViewModel::class.java)
            .apply {
                // A true value removes the player fragment before the activity finishes.
                onFinishSuccess.observe(this@TrainingPlaybackActivity, Observer { isFinished ->
                    if (isFinished) runOnUiThread {
                        playerFragment?.removeFragment(supportFragmentManager)
                        finish()
                    }
                })
                this.type.observe(this@TrainingPlaybackActivity, Observer { type ->
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    )
                    type?.let {
                        when (it) {
                            TrainingPlaybackType.PLAY -> {
                                playerFragment.addFragment(
                                    supportFragmentManager,
                                    R.id.root
                                )
                            }
                            TrainingPlaybackType.DONE -> viewModel.onDone()
                            // The completed exercise list is passed as an int array, together with
                            // the program and the success flag.
                            TrainingPlaybackType.DONE_SUCCESS -> TrainingDoneActivity.openTrainingDoneActivity(
                                this@TrainingPlaybackActivity,
                                viewModel.program, viewModel.completedExercises.toIntArray(),
                                viewModel.isSuccess
                            )
                            // CANCEL opens the confirmation dialog; PAUSE and any other type take
                            // no action here.
                            TrainingPlaybackType.CANCEL -> cancelExercises()
                            else -> {
                            }
                        }
                    }
                })
            }

        super.onCreate(savedInstanceState)

        // Restores the saved type by name; on a fresh start the argument is null.
        viewModel.setTypeIfNeeded(savedInstanceState?.getString("extra_type"))
        // Falls back to an empty list when there is no saved state or no saved array.
        viewModel.completedExercises =
            savedInstanceState?.getIntArray("extra_list")?.toMutableList()
                ?: mutableListOf()
        viewModel.program =
            Gson().fromJson(intent.getStringExtra("extra_training"), TrainingItem::class.java)
        // Tells startTraining whether a song is already being presented.
        viewModel.startTraining(viewModel.presentableSong.value != null)
        if (savedInstanceState != null) {
            viewModel.currentPosition = savedInstanceState.getInt("extra_position")
        }

        if (savedInstanceState != null) {
            // This may restore -1, because onSaveInstanceState writes -1 when the id was null.
            viewModel.userTrainingId = savedInstanceState.getInt("extra_id")
        }

        connectionStateMonitor?.enable(this)

        // When the network comes back, the view model is told so it can react.
        connectionStateMonitor?.onAvailable = {
            viewModel.onInternetAvailable()
        }
    }

    override fun onResume() {
        super.onResume()
        // activityIsFinishing is set in onStop only for stops that are not configuration changes.
        // So coming back from the background switches playback to PAUSE.
        if (viewModel.activityIsFinishing)
            viewModel.setTypeIfNeeded(TrainingPlaybackType.PAUSE.name)
    }

    override fun onDestroy() {
        connectionStateMonitor?.disable()
        connectionStateMonitor = null
        imageBg = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {

            // CANCEL is saved only while its dialog is still open. If the user dismissed it with
            // "no", PAUSE is saved instead.
            if (viewModel.type.value == TrainingPlaybackType.CANCEL){
                if (isCancelDialogShowed)
                    outState.putString("extra_type", TrainingPlaybackType.CANCEL.name)
                else
                    outState.putString("extra_type", TrainingPlaybackType.PAUSE.name)
            } else outState.putString("extra_type", viewModel.type.value?.name)

        outState.putIntArray("extra_list", viewModel.completedExercises.toIntArray())
        outState.putInt("extra_position", viewModel.currentPosition)
        // A null id is stored as -1, because a Bundle cannot hold a null int.
        viewModel.userTrainingId?.let { outState.putInt("extra_id", it) } ?: kotlin.run {
            outState.putInt("extra_id", -1)
        }
        super.onSaveInstanceState(outState)
    }

    private fun doesFileExits(name: String): Boolean {
        // Looks only in the app's private files directory, where addImage reads its cached
        // pictures.
        val file = App.context.getFileStreamPath(name)
        return file.exists()
    }

    fun addImage(
        view: ImageView,
        link: String,
        pos: Int,
        width: Int = 100
    ) {
        // The file name taken from the URL serves as the cache key for both the lookup and
        // loadTrainingImages.
        val name = getFileNameFromUrl(link)
        if (doesFileExits(name)) {
            var inputStream: FileInputStream? = null
            try {
                inputStream = App.context.openFileInput(name)
                // Decodes the cached file on the calling thread. Any exception is swallowed and
                // leaves the view unchanged.
                view.setImageBitmap(BitmapFactory.decodeStream(inputStream))
            } catch (e: Exception) {
            } finally {
                inputStream?.close()
            }
        } else {
            // On a cache miss, the picture is downloaded off the main thread and scaled to a width
            // x width square (100x100 by default).
            doAsync {
                val url = URL(link)
                val connection: HttpURLConnection =
                    url.openConnection() as HttpURLConnection
                var bitmap: Bitmap? = null
                try {
                    val image = BitmapFactory.decodeStream(connection.inputStream)
                    bitmap = Bitmap.createScaledBitmap(image, width, width, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The finally block always disconnects and posts to the UI thread, but only a
                    // decoded bitmap reaches loadTrainingImages. Its callback refreshes the
                    // adapter row at pos rather than setting the view directly.
                    connection.disconnect()
                    runOnUiThread {
                        bitmap?.let {
                            viewModel.loadTrainingImages(name, it) {
                                playerFragment.baseAdapter?.notifyItemChanged(pos)
                            }
                        }
                    }
                }
            }
        }
    }



    override fun onStop() {
        super.onStop()
        // True only when the stop is not caused by a configuration change such as rotation.
        viewModel.activityIsFinishing = !isChangingConfigurations
    }

    /**
     * Left empty, so the back button does nothing during training.
     */
    override fun onBackPressed() {
    }

    private fun cancelExercises() {
        // The flag is set before the dialog appears. "Yes" ends the training through onDone, and
        // "no" clears the flag.
        isCancelDialogShowed = true
        alertDialog(
            this,
            resources.getString(R.string.cansel_traning_exercises),
            resources.getString(R.string.yes),
            resources.getString(R.string.no),
            { viewModel.onDone() },
            { isCancelDialogShowed = false })
    }

    override fun finish() {
        super.finish()
        // Every finish, including the one in the onFinishSuccess observer, plays this slide
        // animation.
        overridePendingTransition(R.anim.slide_out_for_previous,
            R.anim.slide_out_left)
    }

    override fun closePlayer() {
        super.closePlayer()
        // Once the player closes, the fragment's button margins are adjusted.
        playerFragment.changeButtonMargins()
    }
}
