/*
 * Lets the user pick a training category from a list and then a start time, and hands both back to
 * the calling screen. The view model loads the categories and publishes them through LiveData,
 * which refills the adapter. Tapping a row stores its position and opens a TimeChooserDialog with
 * this activity as its listener. When a time is accepted, onAccept reads the stored position,
 * writes the result extras, and finishes with RESULT_OK.
 */
package com.syretra.ou7.screen.training.program.chooser.category

import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syretra.ou7.R
import com.syretra.ou7.models.training.TrainingCategoryItem
import com.syretra.ou7.screen.base.BaseActivityWithBannerViewModel
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.training.program.chooser.time.TimeChooserDialog
import com.syretra.ou7.screen.training.program.chooser.time.TimeChooserListener
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class ProgramChooserCategoryActivity: BaseActivityWithBannerViewModel<ProgramChooserCategoryViewModel>(), OnItemClickListener,
    TimeChooserListener {
    override lateinit var viewModel: ProgramChooserCategoryViewModel
    private  var close: ImageView? = null
    /**
     * Row index from the last tap; it stays null until a row is clicked, and onAccept does nothing
     * while it is null.
     */
    private var selectedPosition: Int? = null
    private  var baseAdapter: BaseAdapter<TrainingCategoryItem, ProgramChooserCategoryViewHolder>? = null
    private  var list: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_program_chooser)
        viewModel = ViewModelProvider(this).get(ProgramChooserCategoryViewModel::class.java)
        // baseAdapter is still null here, but LiveData only delivers to observers that are at
        // least STARTED, so by then the adapter below has been created.
        viewModel.trainingListItem.observe(this, Observer {
            baseAdapter?.itemList = it.toMutableList()
        })
        // The fetch starts before the list views exist; the result reaches them only through the
        // observer above.
        viewModel.getAllTrainingByCategory()
        super.onCreate(savedInstanceState)
        close = findViewById(R.id.close)
        close?.setOnClickListener{ finish() }
        baseAdapter = BaseAdapter(R.layout.item_program_chooser_category,
            {itemView -> ProgramChooserCategoryViewHolder(itemView) },  this)
        list = findViewById(R.id.root)
        list?.layoutManager = LinearLayoutManager(list?.context, RecyclerView.VERTICAL, false)
        list?.adapter = baseAdapter
    }

    override fun onRetry() {
        viewModel.getAllTrainingByCategory()
    }


    /**
     * The position is kept in a field because the dialog reports only the chosen time, not the
     * row.
     */
    override fun onClick(position: Int) {
        selectedPosition = position
        val timeChooserDialog = TimeChooserDialog()
        timeChooserDialog.listener = this
        timeChooserDialog.show(supportFragmentManager, timeChooserDialog.tag)
    }

    override fun onAccept(startTime: Int) {
        selectedPosition?.let {
            intent.putExtra("extra_training_time", startTime)
            // The category is sent as a Gson JSON string, taken from the current LiveData list at
            // the stored position.
            intent.putExtra("extra_training", Gson().toJson(viewModel.trainingListItem.value?.get(it)))
            // Copies the caller's own extra_position back into the result, or -1 if the caller did
            // not send one.
            intent.putExtra("extra_position", intent.getIntExtra("extra_position", -1))
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Overridden so the slide-out animation runs on every exit, both from the close button and
     * after a time is accepted.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }
}
