/*
 * Shows the result screen after a training: it loads the training by id and category through the
 * view model, fills the name, activity, time, level and image views, and plays the file named by
 * the first advice entry. The view model's LiveData drives the views. A MediaPlayer is created in
 * each onResume and released in each onPause, so a player exists only while the screen is in
 * front. The share button draws the logo to a bitmap and hands it to the view model, whose
 * resulting link opens a share sheet.
 */
package com.syretra.ou7.screen.training.item.playback.success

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
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.screen.base.BaseActivityWithBannerViewModel
import com.syretra.ou7.screen.dialogs.share.ShareImageDialog
import com.syretra.ou7.screen.training.item.TrainingItemActivity
import com.syretra.ou7.utils.addImageToView
import com.syretra.ou7.utils.getFullFileNameFromUrl

class TrainingSuccessActivity : BaseActivityWithBannerViewModel<TrainingSuccessViewModel>() {
    /**
     * Assigned first in onCreate, before super.onCreate runs.
     */
    override lateinit var viewModel: TrainingSuccessViewModel

    private var doneButton: Button? = null
    private var back: ImageView? = null
    private var shareButton: Button? = null
    private var shareAnim: AnimatedVectorDrawable? = null

    private var logo: ImageView? = null
    private var name: TextView? = null
    private var activityTextView: TextView? = null
    private var timeTextView: TextView? = null
    private var levelTextView: TextView? = null
    /**
     * Full file name built from the first advice entry's url when the training arrives; it stays
     * null until then, and onResume plays from it.
     */
    private var url: String? = null

    /**
     * A fresh player is created in each onResume and released in onPause, which is why the program
     * observer only touches it while the screen is RESUMED.
     */
    private lateinit var mp: MediaPlayer

    /**
     * Stays -1 when the launching intent lacks the extra; the done button passes both ids on to
     * TrainingItemActivity.
     */
    var trainingId = -1
    var categoryId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel =
            ViewModelProvider(this).get(TrainingSuccessViewModel::class.java).apply {
                // LiveData delivers only while the activity is at least STARTED, so these
                // observers first run after bind() has looked up the views they use.
                getProgress().observe(
                    this@TrainingSuccessActivity,
                    Observer {
                        it?.let {
                            // Alpha hides the progress container without changing the layout; a
                            // null value leaves it as it is.
                            if (it) {
                                progressContainer?.alpha = 1f
                            } else {
                                progressContainer?.alpha = 0f
                            }
                        }
                    })
                program.observe(
                    this@TrainingSuccessActivity,
                    Observer {

                        // A null training blanks all four texts rather than keeping old values.
                        name?.text = it?.name ?: ""
                        activityTextView?.text = it?.activity ?: ""
                        timeTextView?.text = it?.time ?: ""
                        levelTextView?.text = it?.levelText ?: ""

                        logo?.isDrawingCacheEnabled = true
                        // The training image goes into the logo view, which the share button later
                        // draws to a bitmap.
                        logo?.let { view -> addImageToView(it?.image, view, null) }
                        // Only the first advice entry is used; with no advice the empty string
                        // goes to getFullFileNameFromUrl.
                        url = getFullFileNameFromUrl(it?.advice?.firstOrNull()?.url ?: "")
                        Log.e("CDCAVAFV", "url = $url")
                        // The training loads after the first resume; a screen already in front
                        // plays its file now.
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) try {
                            mp.setDataSource(url)
                            mp.prepare()
                            mp.start()
                        } catch (t: Throwable) {
                            Log.e("CDCAVAFV", t.localizedMessage ?: t.message ?: "")
                        }
                    }
                )
            }
        viewModel.onSuccess.observe(this, Observer { })
        // The layout is set before super.onCreate and before bind(), which looks up views from it.
        setContentView(R.layout.activity_training_success)
        super.onCreate(savedInstanceState)
        trainingId = intent.getIntExtra("extra_id", -1)
        categoryId = intent.getIntExtra("extra_category_id", -1)

        // The result arrives through program; the ids must be read from the intent first.
        viewModel.getTrainings(trainingId, categoryId)
        bind()
    }

    companion object {
        /**
         * Uses the same extra keys that onCreate reads, so a caller only supplies the two ids.
         */
        fun openTrainingSuccessActivity(context: Context, trainingId: Int, categoryId: Int) {
            val intent = Intent(context, TrainingSuccessActivity::class.java).apply {
                putExtra("extra_id", trainingId)
                putExtra("extra_category_id", categoryId)

            }
            context.startActivity(intent)
        }
    }

    /**
     * Draws the view at its current laid-out size into an ARGB_8888 bitmap; a view with zero width
     * or height makes createBitmap throw, so it must already be measured.
     */
    fun getBitmapFromView(view: View): Bitmap {
        val returnedBitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)
        return returnedBitmap
    }

    fun bind() {
        doneButton = findViewById(R.id.done_button)
        // Starts TrainingItemActivity for the same training with a slide transition, leaving this
        // screen on the back stack.
        doneButton?.setOnClickListener {
            val intent = Intent(this, TrainingItemActivity::class.java)
            intent.putExtra("extra_id", trainingId)
            intent.putExtra("extra_category_id", categoryId)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
        }

        back = findViewById(R.id.back)
        back?.setOnClickListener {
            finish()
        }

        shareButton = findViewById(R.id.share_button)
        shareButton?.setOnClickListener {
            // Captures the logo as shown, including the loaded training image, and shares it with
            // the user's sex setting, or 0 when unset.
            val bitmap = getBitmapFromView(logo!!)
            bitmap?.let {
                viewModel.onShareTraining(this, bitmap, App.prefs.user?.settings?.sex ?: 0)
            }

        }

        // The view model posts the share link here once the share image is built.
        viewModel.openShareDialog.observe(this, Observer {
            openShareDialog(it)
        })

        shareButton?.setBackgroundResource(R.drawable.button_gradient_animated)
        // as? leaves shareAnim null when the background is not an AnimatedVectorDrawable, and then
        // no animation starts.
        shareAnim = shareButton?.background as? AnimatedVectorDrawable
        shareAnim?.start()
        logo = findViewById(R.id.logo)
        name = findViewById(R.id.name)
        activityTextView = findViewById(R.id.activity)
        timeTextView = findViewById(R.id.second)
        levelTextView = findViewById(R.id.level)
    }

    private fun openShareDialog(videoLink: String) {

        // The dialog gets the link and an empty callback, and it is shown under its own tag.
        val bottomSheetFragment = ShareImageDialog.getInstance(videoLink) {

        }
        bottomSheetFragment.show(
            supportFragmentManager,
            bottomSheetFragment.tag
        )
    }

    override fun onResume() {
        super.onResume()
        // A new player is needed on each resume because onPause released the previous one.
        mp = MediaPlayer()
        // Plays the file at url; failures are only logged
        try {
            val myUrl = Uri.parse(url)
            myUrl?.let {
                Log.e("CDCAVAFV", "uri = $it")
                // While url is still null because the training has not loaded, playback instead
                // starts from the program observer.
                mp.setDataSource(url)
                mp.prepare()
                mp.start()

            }
        } catch (t: Throwable) {
            Log.e("CDCAVAFV", t.localizedMessage ?: t.message ?: "")
        }
    }

    override fun onPause() {
        super.onPause()
        // stop() runs only while playing; any failure here is swallowed.
        try {
            if (mp.isPlaying) mp.stop()
            // reset then release frees the player; the next onResume builds a new one.
            mp.reset()
            mp.release()
        } catch (t: Throwable) {
        }
    }

    override fun finish() {
        super.finish()
        // Clears the in-training flag on every call of finish(), including the back button's.
        App.prefs.userInTraining = false
    }
}
