/*
 * Shows the end-of-training summary: the training arrives as JSON with the completed exercise ids
 * and a completion flag as intent extras, is stored in the view model, and fills the name,
 * activity, time, level and logo views. While the screen is resumed, it plays the audio of the
 * training's first advice entry. The share button renders the logo view to a bitmap and hands it
 * to the view model, which posts a link that opens a share dialog. Leaving through finish clears
 * the user's in-training flag.
 */
package com.syretra.ou7.screen.training.item.playback.done

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AnimatedVectorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.screen.base.BaseActivityWithBannerViewModel
import com.syretra.ou7.screen.dialogs.share.ShareImageDialog
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getFullFileNameFromUrl

class TrainingDoneActivity : BaseActivityWithBannerViewModel<TrainingDoneViewModel>() {

    private var doneButton: Button? = null
    private var shareButton: Button? = null
    private var shareAnim: AnimatedVectorDrawable? = null
    private var logo: ImageView? = null
    private var name: TextView? = null
    private lateinit var mp: MediaPlayer
    private var activityTextView: TextView? = null
    private var timeTextView: TextView? = null
    private var levelTextView: TextView? = null
    private var url: String? = null

    companion object {
        /**
         * The training goes in as a Gson JSON string, and the extra keys must match the ones read
         * back in onCreate and bind.
         */
        fun openTrainingDoneActivity(
            context: Context,
            training: TrainingItem?,
            completedExercises : IntArray,
            completeTraining: Boolean
        ) {
            Intent(context, TrainingDoneActivity::class.java).apply {
                putExtra("extra_training", Gson().toJson(training))
                putExtra("extra_list", completedExercises)
                putExtra("extra_complete_training", completeTraining)
            }.let {
                context.startActivity(it)
            }

        }
    }

    override lateinit var viewModel: TrainingDoneViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel =
            ViewModelProvider(this).get(TrainingDoneViewModel::class.java).also {
                // A null value is ignored; true shows the progress container and false makes it
                // fully transparent.
                it.getProgress().observe(this, { show ->
                    show?.let {
                        if (show) progressContainer?.alpha = 1f
                        else progressContainer?.alpha = 0f
                    }
                })
            }.also {
                it.onSuccess.observe(this, {

                })
            }
        // The layout must be inflated before bind looks up its views.
        setContentView(R.layout.fragment_training_done)
        super.onCreate(savedInstanceState)
        // program is set before bind runs, because bind reads its fields to fill the views.
        viewModel.program = Gson().fromJson(
            this.intent.getStringExtra("extra_training"),
            TrainingItem::class.java
        )
        // If the extra is missing, completedExercises keeps its empty default list.
        this.intent.getIntArrayExtra("extra_list")?.let {
            viewModel.completedExercises = it.toMutableList()
        }

        bind()
    }

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap; Bitmap.createBitmap
     * throws if the width or height is zero, so the view must already be measured.
     */
    fun getBitmapFromView(view: View): Bitmap? {
        //Define a bitmap with the same size as the view
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        //Bind a canvas to it
        val canvas = Canvas(returnedBitmap)
        // draw the view on the canvas
        view.draw(canvas)
        //return the bitmap
        return returnedBitmap
    }

    fun bind() {
        doneButton = findViewById(R.id.done_button)
        doneButton?.setOnClickListener { finish() }
        shareButton = findViewById(R.id.share_button)
        // logo is assigned further down in bind, before any click can run, and sex falls back to 0
        // when the user or settings are absent.
        shareButton?.setOnClickListener {
            val bitmap: Bitmap? = getBitmapFromView(logo!!)
            bitmap?.let {
                viewModel.onShareTraining(this, it, App.prefs.user?.settings?.sex ?: 0)

            }
        }
        // The share button is shown and animated only for a completed training; the safe cast
        // leaves shareAnim null if the background is not an AnimatedVectorDrawable.
        if (intent.getBooleanExtra("extra_complete_training", false)) {
            shareButton?.visibility = View.VISIBLE
            shareButton?.setBackgroundResource(R.drawable.button_gradient_animated)
            shareAnim = (shareButton?.background as? AnimatedVectorDrawable)
            shareAnim?.start()
        }
        // Each link posted by the view model opens a new share dialog.
        viewModel.openShareDialog.observe(this, { openShareDialog(it) })
        logo = findViewById(R.id.logo)
        name = findViewById(R.id.name)
        activityTextView = findViewById(R.id.activity)
        timeTextView = findViewById(R.id.second)
        levelTextView = findViewById(R.id.level)
        // A missing program or missing field shows as empty text.
        name?.text = viewModel.program?.name ?: ""
        activityTextView?.text = viewModel.program?.activity ?: ""
        timeTextView?.text = viewModel.program?.time ?: ""
        levelTextView?.text = viewModel.program?.levelText ?: ""
        logo?.isDrawingCacheEnabled = true
        logo?.let {
            addImageToView(viewModel.program?.image, it, null)
        }

        // Audio advice for the training, played on resume
        url =
            getFullFileNameFromUrl(viewModel.program?.advice?.firstOrNull()?.url ?: "")
        Log.e("CDCAVAFV", "url = $url")

    }

    private fun openShareDialog(videoLink: String) {
        val dialog =
            ShareImageDialog.getInstance(
                videoLink
            ) {

            }
        dialog.show(supportFragmentManager, dialog.tag)
    }

    override fun onResume() {
        super.onResume()
        // A new player is created on every resume because onPause releases the previous one.
        // Errors from setting the source or preparing are caught and logged, so the screen stays
        // open without audio.
        mp = MediaPlayer()
        try {
            Uri.parse(url)?.let {
                Log.e("CDCAVAFV", "uri = $it")
                mp.setDataSource(url)
                mp.prepare()
                mp.start()
            }
        } catch (t: Throwable) {
            Log.e("CDCAVAFV", t.localizedMessage ?: t.message ?: "")
        }
    }

    /**
     * The player is stopped only if it is playing, then reset and released; any exception here is
     * swallowed.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (mp.isPlaying) mp.stop()
            mp.reset()
            mp.release()
        } catch (t: Throwable) {
        }
    }

    override fun finish() {
        super.finish()
        // The flag is cleared after the activity finishes, so every path through finish, including
        // the done button, resets it.
        App.prefs.userInTraining = false
    }
}
