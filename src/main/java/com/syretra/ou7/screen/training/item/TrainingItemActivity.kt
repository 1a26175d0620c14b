/*
 * Shows one training program and lets the user download its exercises and then start it. The
 * activity builds its ViewModel and attaches observers before the base onCreate runs. It then asks
 * the ViewModel to load the program using the ids from the launching intent, and binds views and
 * click handlers. Program data fills the header texts and the exercise list. The downloading state
 * and progress switch between the download button, a progress bar and the start button. Tapping an
 * exercise row opens a preview with a shared-element transition, and the start button sends the
 * whole program as JSON to the preparing screen.
 */
package com.syretra.ou7.screen.training.item

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.models.training.Exercises
import com.syretra.ou7.models.training.TrainingItem
import com.syretra.ou7.screen.base.BaseActivityWithPlayerViewModel
import com.syretra.ou7.screen.dialogs.InternetErrorDialog
import com.syretra.ou7.screen.training.item.adapter.TrainingItemAdapter
import com.syretra.ou7.screen.training.item.playback.prepare.TrainingPreparingActivity
import com.syretra.ou7.screen.training.item.preview.OnVideoItemClickListener
import com.syretra.ou7.screen.training.item.preview.TrainingItemPreviewActivity
import com.syretra.ou7.screen.utils.view.RoundedSquareProgressBar
import com.syretra.ou7.utils.addImageToView

/**
 * Screen for one training. It passes itself to the exercise adapter as its
 * OnVideoItemClickListener, so row clicks arrive in onClick.
 */
class TrainingItemActivity : BaseActivityWithPlayerViewModel<TrainingItemViewModel>(),
    OnVideoItemClickListener {

    private var toolbar: Toolbar? = null
    private var appBarLayout: AppBarLayout? = null

    private var logo: ImageView? = null

    private var nameToolbar: TextView? = null

    private var name: TextView? = null
    private var detail: TextView? = null
    private var detailTitle: TextView? = null

    private var activity: TextView? = null

    private var time: TextView? = null

    private var level: TextView? = null

    private var downloadText: TextView? = null
    private var downloadProgress: RoundedSquareProgressBar? = null

    private var start: Button? = null
    private var download: Button? = null

    private var back: ImageButton? = null

    private var list: RecyclerView? = null

    override lateinit var viewModel: TrainingItemViewModel

    /**
     * Built with this activity as its listener. It is nulled in onDestroy, so every use goes
     * through a safe call.
     */
    private var exercisesAdapter: TrainingItemAdapter? = TrainingItemAdapter(this)

    /**
     * Blocks repeated taps on start. It is cleared after the first launch and set again in
     * onResume, so two quick taps open the preparing screen only once.
     */
    private var isStarted = true

    /**
     * Drops every view and adapter reference before the base teardown, so the activity no longer
     * refers to the old layout.
     */
    override fun onDestroy() {
        toolbar = null
        appBarLayout = null
        logo = null
        name = null
        nameToolbar = null
        detail = null
        detailTitle = null
        activity = null
        time = null
        level = null
        downloadText = null
        downloadProgress = null
        start = null
        download = null
        back = null
        list = null
        exercisesAdapter = null
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The observers below reach views only through safe calls. LiveData delivers to them only
        // once the activity is started, which is after the findViewById calls further down.
        setContentView(R.layout.activity_training_item)

        viewModel = ViewModelProvider(this).get(TrainingItemViewModel::class.java).apply {
            getInternetError().observe(this@TrainingItemActivity) {
                // A null error value is ignored; any other value opens the internet error dialog.
                if (it != null) onInternetError()
            }
            program.observe(this@TrainingItemActivity) {
                name?.text = it.name ?: ""
                nameToolbar?.text = it.name ?: ""
                detail?.text = it.description ?: ""
                // A null or empty description hides the text instead of leaving a blank gap.
                detail?.visibility = if (it.description.isNullOrEmpty()) View.GONE else View.VISIBLE
                activity?.text = it.activity ?: ""
                time?.text = it.time ?: ""
                level?.text = it.levelText ?: ""
                // The program's exercise list replaces the adapter's items; the cast expects it to
                // be a mutable list.
                exercisesAdapter?.itemList = it.exercises as MutableList<Exercises>
                logo?.let { view ->
                    addImageToView(it.image, view, context = this@TrainingItemActivity)
                }
            }
            loadingProgress.observe(this@TrainingItemActivity) {
                downloadProgress?.setProgress(it)
                // For a progress of 42, the text reads the download_persent string followed by "
                // 42%".
                downloadText?.text = resources.getString(R.string.download_persent)+" $it%"
            }
            // A null state is skipped. Each state shows only one of three things, the download
            // button, the progress bar with its text, or the start button, and hides the rest.
            downloadingState.observe(this@TrainingItemActivity) {it?.let {state ->
                when(state){
                    DownloadingState.NEED_LOADING -> {
                        downloadProgress?.visibility = View.GONE
                        downloadText?.visibility = View.GONE
                        download?.visibility = View.VISIBLE
                        start?.visibility = View.GONE
                    }
                    DownloadingState.IN_PROCESS -> {
                        downloadProgress?.visibility = View.VISIBLE
                        downloadText?.visibility = View.VISIBLE
                        // This fixed text stays until the next progress value overwrites it with a
                        // percentage.
                        downloadText?.text = resources.getString(R.string.downloadingt)
                        download?.visibility = View.GONE
                        start?.visibility = View.GONE
                    }
                    DownloadingState.IS_LOADED -> {
                        downloadProgress?.visibility = View.GONE
                        downloadText?.visibility = View.GONE
                        download?.visibility = View.GONE
                        start?.visibility = View.VISIBLE
                    }
                }
            }
            }
        }

        super.onCreate(savedInstanceState)

        // Missing extras fall back to -1 for both the program id and the category id; onRetry
        // repeats this same request.
        viewModel.getTrainings(
            intent.getIntExtra("extra_id", -1),
            intent.getIntExtra("extra_category_id", -1)
        )

        toolbar = findViewById(R.id.toolbar)
        appBarLayout = findViewById(R.id.app_bar)
        // Show the title in the toolbar once the app bar is mostly collapsed
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            if (verticalOffset < -900) {
                // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
                // collapses. An offset of -950 swaps the large name for the toolbar name, and -100
                // swaps it back.
                name?.visibility = View.GONE
                nameToolbar?.visibility = View.VISIBLE
            } else {
                name?.visibility = View.VISIBLE
                nameToolbar?.visibility = View.GONE
            }
        })
        // These lookups come after the offset listener is added, and the listener reads the views
        // only when the bar moves.
        nameToolbar = findViewById(R.id.name_toolbar)
        name = findViewById(R.id.name)
        logo = findViewById(R.id.logo)
        detail = findViewById(R.id.detail)
        detailTitle = findViewById(R.id.detail_title)
        activity = findViewById(R.id.activity)
        time = findViewById(R.id.time)
        level = findViewById(R.id.level)
        downloadText = findViewById(R.id.download_text)
        downloadProgress = findViewById(R.id.download_progress)
        back = findViewById(R.id.back)
        download = findViewById(R.id.download)
        start = findViewById(R.id.start)
        list = findViewById(R.id.root)

        back?.setOnClickListener { onBackPressed() }
        // Asks the ViewModel to fetch all exercises; the resulting state and progress come back
        // through the observers above.
        download?.setOnClickListener { viewModel.loadAllExercises() }
        // Passes the current program value, which is still null if loading has not delivered one
        // yet.
        start?.setOnClickListener { if (isStarted) {
            openTrainingPreparingActivity(viewModel.program.value)
            isStarted = false
        }}
        list?.let {
            it.layoutManager =
                LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.adapter = exercisesAdapter
        }
    }

    /**
     * Serialises the training with Gson into the extra_training string extra, then plays the
     * slide-in animation for the new screen.
     */
    private fun openTrainingPreparingActivity(training: TrainingItem?) {
        val intent = Intent(this, TrainingPreparingActivity::class.java)
        val trainingJson = Gson().toJson(training)
        intent.putExtra("extra_training", trainingJson)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row when the screen comes back, and re-arms the start button for another
        // launch.
        exercisesAdapter?.notifyDataSetChanged()
        isStarted = true
    }

    override fun onInternetError() {
        InternetErrorDialog.displayInternetErrorDialog(supportFragmentManager, null, false)
    }

    /**
     * Shows the clicked row's preview_progress view, then looks up the exercise at that position
     * in the current program.
     */
    override fun onClick(position: Int, view: View) {
        view.findViewById<ImageView>(R.id.preview_progress)?.visibility = View.VISIBLE
        // Takes the url of the first video. With no program, no videos or no url, the url falls
        // back to an empty string, and the image does the same.
        val url = viewModel.program.value?.exercises?.get(position)?.video?.firstOrNull()?.url ?: ""
        val image = viewModel.program.value?.exercises?.get(position)?.image ?: ""
        openTrainingItemPreviewActivity(
            url = url,
            image = image,
            view
        )
    }

    private fun openTrainingItemPreviewActivity(url: String, image: String, view: View) {
        val intent = Intent(this, TrainingItemPreviewActivity::class.java)
        intent.putExtra("extra_url", url)
        intent.putExtra("extra_image", image)
        // The row's preview_progress view becomes the shared element, paired with the transition
        // name view_name_header_image for the scene transition.
        val pair =
            Pair(view.findViewById<View>(R.id.preview_progress), "view_name_header_image")
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pair)
        ActivityCompat.startActivity(this, intent, options.toBundle())
    }

    /**
     * Re-runs the first load with the same intent extras after an internet error.
     */
    override fun onRetry() {
        viewModel.getTrainings(
            intent.getIntExtra("extra_id", -1),
            intent.getIntExtra("extra_category_id", -1)
        )
    }

    /**
     * The exit animation is applied right after finishing, so any close that goes through finish
     * plays it.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }

}
