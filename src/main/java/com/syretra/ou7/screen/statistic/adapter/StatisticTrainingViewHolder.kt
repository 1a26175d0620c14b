/*
 * Binds the training row: a vertical list of past trainings whose taps are forwarded, by position,
 * to StatisticTrainingClickListeners. The holder is itself the click listener of its
 * TrainingHistoryAdapter, which is created once and gets a new item list on each bind.
 */
package com.syretra.ou7.screen.statistic.adapter

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.HistoryTrainingItem
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.profile.history.training.TrainingHistoryAdapter
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class StatisticTrainingViewHolder(
    itemView: View,
    private val trainingClickListeners: StatisticTrainingClickListeners
) : BaseViewHolder<List<*>>(itemView), OnItemClickListener {

    private val historyAdapter = TrainingHistoryAdapter(this)

    private var mainView: LinearLayout? = null
    private var list: RecyclerView? = null

    override fun onClick(position: Int) {
        trainingClickListeners.onTrainingClick(position)
    }

    fun bind(listTraining: MutableList<HistoryTrainingItem>) {
        historyAdapter.itemList = listTraining

        mainView = itemView.findViewById(R.id.main_view)
        // INVISIBLE rather than GONE, so an empty history still keeps the row's space.
        mainView?.visibility = if (listTraining.isEmpty()) View.INVISIBLE else View.VISIBLE

        list = itemView.findViewById(R.id.training_history)

        list?.let {
            it.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
            it.adapter = historyAdapter
        }

    }
}
