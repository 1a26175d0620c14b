/*
 * Lists the days of a marathon calendar in a vertical RecyclerView fed by
 * MarathonCalendarViewModel. onCreate sets up the observer, inflates the layout, binds the views
 * and then asks the view model to load the marathon given by the id extra. Each emitted list
 * replaces the adapter's items. The adapter reports taps back through this activity as its click
 * listener, which opens either a text detail screen or a training screen.
 */
package com.syretra.ou7.screen.challenge.marathon.calendar

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.syretra.ou7.R
import com.syretra.ou7.base.App
import com.syretra.ou7.models.challenge.MarathonCalendarMainItem
import com.syretra.ou7.screen.base.BaseActivityWithViewModel
import com.syretra.ou7.screen.challenge.marathon.calendar.adapter.MarathonCalendarMainItemAdapter
import com.syretra.ou7.screen.challenge.marathon.calendar.adapter.MarathonCalendarMainItemClickListener
import com.syretra.ou7.screen.training.item.TrainingItemActivity

class MarathonCalendarActivity
    : BaseActivityWithViewModel<MarathonCalendarViewModel>(), MarathonCalendarMainItemClickListener {
    override fun onClick(title: String, desc: String) {
        val intent = Intent(this, MarathonCalendarItemActivity::class.java)
        intent.putExtra(App.const.extraTitle, title)
        intent.putExtra(App.const.extraText, desc)
        startActivity(intent)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(MarathonCalendarViewModel::class.java)
        // The observer is attached before the layout exists; this works because programAdapter is
        // created with the activity, and each emission hands it a new mutable copy of the list.
        viewModel.marathonCalendar.observe(this, Observer { list : List<MarathonCalendarMainItem> ->
            programAdapter.itemList = list.toMutableList()
        })

        setContentView(R.layout.activity_marathon_calendar)
        // setContentView comes before super.onCreate, so the layout is already inflated when
        // BaseActivityWithViewModel.onCreate runs.
        super.onCreate(savedInstanceState)

        bind()
        // A missing id extra reaches the view model as -1.
        viewModel.getMarathonCalendar(intent.getIntExtra(App.const.extraId, -1))
    }

    override fun onInternetError() {

    }

    override lateinit var viewModel: MarathonCalendarViewModel

    private var back: ImageView? = null
    private var emptyPlaceholder: ConstraintLayout? = null
    private var selectContainer: ConstraintLayout? = null
    private var sheetBehavior: BottomSheetBehavior<*>? = null
    // Passing this makes the activity receive both onClick and openTrainingItemActivity from the
    // adapter.
    private var programAdapter : MarathonCalendarMainItemAdapter = MarathonCalendarMainItemAdapter(this)
    private var list: RecyclerView? = null

    fun bind() {
        back = findViewById(R.id.back)
        back?.setOnClickListener {
            finish()
        }

        emptyPlaceholder = findViewById(R.id.empty_placeholder)
        sheetBehavior = selectContainer?.let { BottomSheetBehavior.from(it) }
        sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

        emptyPlaceholder = findViewById(R.id.empty_placeholder)
        emptyPlaceholder = findViewById(R.id.empty_placeholder)
        list = findViewById<RecyclerView>(R.id.root)?.apply {
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = programAdapter
        }
    }

    override fun openTrainingItemActivity(id: Int?, categoryId: Int?) {
        val intent = Intent(this, TrainingItemActivity::class.java)
        intent.putExtra(App.const.extraId, id)
        intent.putExtra(App.const.extraCategoryId, categoryId)
        // Started for a result with request code 79, followed by a slide-in transition.
        startActivityForResult(intent, 79)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_for_previous)
    }
}
