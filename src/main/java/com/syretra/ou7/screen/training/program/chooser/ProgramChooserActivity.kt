/*
 * Shows the trainings of one category as a list grouped by level and returns the chosen training,
 * with a chosen time, to the caller. onCreate asks the view model to load the category id read
 * from the launching intent, and each list the view model publishes is pushed into the adapter.
 * Tapping a row stores its position and opens a time dialog. Accepting a time serializes the
 * training at that position with Gson, writes it and the time into the launching intent, and
 * finishes with RESULT_OK.
 */
package com.syretra.ou7.screen.training.program.chooser

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.models.training.TrainingListItem
import com.syretra.ou7.screen.base.BaseActivityWithBannerViewModel
import com.syretra.ou7.screen.training.program.chooser.time.TimeChooserDialog
import com.syretra.ou7.screen.training.program.chooser.time.TimeChooserListener
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class ProgramChooserActivity : BaseActivityWithBannerViewModel<ProgramChooserViewModel>(),
    OnItemClickListener, TimeChooserListener {
    override lateinit var viewModel: ProgramChooserViewModel
    /**
     * Created with the activity as its click listener, so the observer and the RecyclerView share
     * this one adapter instance.
     */
    private var baseAdapter: ProgramChooserAdapter? = ProgramChooserAdapter(this)
    private var list: RecyclerView? = null
    /**
     * Index into the adapter list, which also counts level header rows; it stays null until a row
     * is tapped.
     */
    private var selectedPosition: Int? = null
    private var close: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_program_chooser)
        val vm = ViewModelProvider(this).get(ProgramChooserViewModel::class.java)
        vm.trainingList.observe(this, Observer {
            // Only a mutable list is handed to the adapter; anything else becomes an empty list
            baseAdapter?.itemList = (it as? MutableList<TrainingListItem>) ?: mutableListOf()
        })
        // The category id is -1 when the launching intent carries none.
        vm.getAllTraining(intent.getIntExtra("extra_category_id", -1))
        viewModel = vm
        super.onCreate(savedInstanceState)
        close = findViewById(R.id.close)
        close?.setOnClickListener {
            finish()
        }

        list = findViewById(R.id.root)
        list?.let {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.adapter = baseAdapter
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }

    override fun onRetry() {
        viewModel.getAllTraining(intent.getIntExtra("extra_category_id", -1))
    }

    override fun onClick(position: Int) {
        selectedPosition = position
        val dialog = TimeChooserDialog()
        dialog.listener = this
        dialog.show(supportFragmentManager, dialog.tag)
    }

    override fun onAccept(time: Int) {
        // If no row was tapped first, nothing is returned and the activity stays open.
        selectedPosition?.let {
            intent.putExtra("extra_training_time", time)
            intent.putExtra(
                "extra_training",
                Gson().toJson(viewModel.trainingList.value?.get(it))
            )
            // Carries back the position the caller supplied, or -1 if it supplied none.
            intent.putExtra("extra_position", intent.getIntExtra("extra_position", -1))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
