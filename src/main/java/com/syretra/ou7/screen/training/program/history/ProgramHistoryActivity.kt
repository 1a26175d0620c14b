/*
 * Screen that lists custom program history. onCreate inflates the layout, subscribes to the view
 * model's training list and starts loading, then builds the adapter and the RecyclerView. Each
 * emitted list replaces the adapter's items, and onRetry repeats the same request.
 */
package com.syretra.ou7.screen.training.program.history

import android.os.Bundle
import android.widget.ImageView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syretra.ou7.R
import com.syretra.ou7.models.training.CustomProgramTraining
import com.syretra.ou7.screen.base.BaseActivityWithBannerViewModel
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.training.program.ProgramViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class ProgramHistoryActivity :
    BaseActivityWithBannerViewModel<ProgramHistoryViewModel>(),
    OnItemClickListener {
    override lateinit var viewModel: ProgramHistoryViewModel

    private var list: RecyclerView? = null
    private var back: ImageView? = null
    private lateinit var historyAdapter : BaseAdapter<CustomProgramTraining, ProgramViewHolder>
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_program_history)
        viewModel = ViewModelProvider(this).get(ProgramHistoryViewModel::class.java).apply {
            // The observer first fires once the activity is started, which is after onCreate has
            // assigned historyAdapter, so the lateinit field is set before it is read.
            training.observe(this@ProgramHistoryActivity) {
                historyAdapter.itemList = it
            }
        }
        viewModel.getHistory()
        // Rows are built with ProgramViewHolder from item_custom_program, and row clicks go to
        // this activity's onClick.
        historyAdapter = BaseAdapter(R.layout.item_custom_program,::ProgramViewHolder, this@ProgramHistoryActivity)

        back = findViewById<ImageView?>(R.id.back).apply {
            this?.setOnClickListener {
                onBackPressed()
            }
        }
        list = findViewById<RecyclerView?>(R.id.root)?.apply {
            this.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
            this.adapter = historyAdapter
        }
        super.onCreate(savedInstanceState)
    }

    override fun onRetry() {
        viewModel.getHistory()
    }



    override fun finish() {
        super.finish()
        // This is applied after finish so that the closing transition uses these slide animations
        // instead of the default ones.
        overridePendingTransition(R.anim.slide_out_for_previous, R.anim.slide_out_left)
    }

    override fun onClick(position: Int) {
    }


}
