/*
 * Drives a fixed three-row statistics screen: row 0 shows period tabs with activity data, row 1
 * shows a weekday picker with day totals, and row 2 shows training history. The adapter owns the
 * data and selection state for all three rows and hands each row's share to its view holder on
 * bind, while taps flow back through the three listener interfaces passed in. Assigning
 * listTraining is the only change that refreshes its row by itself; the other fields reach the
 * screen on the next bind of their row.
 */
package com.syretra.ou7.screen.statistic.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.models.statistic.StatisticByWeekdays
import com.syretra.ou7.models.training.HistoryTrainingItem
import com.syretra.ou7.screen.base.BaseViewHolder
import java.util.Calendar

class StatisticMainAdapter(
    private val periodClickListeners: StatisticPeriodClickListeners,
    private val weekClickListeners: StatisticWeekClickListeners,
    private val trainingClickListeners: StatisticTrainingClickListeners
) :
    RecyclerView.Adapter<BaseViewHolder<List<*>>>() {

    var periodSelectedItem: Int = 0
    var listData = mutableListOf<UserActivityData>()

    /**
     * Index into the seven weekday tabs, with Monday at 0, so the default of 1 starts on Tuesday.
     */
    var weekSelectedItem: Int = 1
    var listWeek: MutableList<StatisticByWeekdays> = mutableListOf()
    var date: Calendar? = null

    var listTraining: MutableList<HistoryTrainingItem> = mutableListOf()
        set(value) {
            field = value
            // Row 2 is the training list, so only that row is rebound.
            notifyItemChanged(2)
        }

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can inflate it directly and
     * pick the holder from it.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> R.layout.item_statistic_period_list
            1 -> R.layout.item_statistic_week_list
            else -> R.layout.item_statistic_training_list
        }
    }

    override fun getItemCount(): Int = 3

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<List<*>> {
        val v = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_statistic_period_list -> {
                StatisticPeriodViewHolder(v, periodClickListeners)
            }
            R.layout.item_statistic_week_list -> {
                StatisticWeekViewHolder(v, weekClickListeners)
            }
            else -> StatisticTrainingViewHolder(v, trainingClickListeners)
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<List<*>>,
        position: Int
    ) {
        when (position) {
            0 -> {
                (holder as? StatisticPeriodViewHolder)?.bind(
                    listData,
                    periodSelectedItem
                )
            }
            1 -> {
                (holder as? StatisticWeekViewHolder)?.bind(
                    listWeek,
                    weekSelectedItem,
                    date
                )
            }
            2 -> {
                (holder as? StatisticTrainingViewHolder)?.bind(
                    listTraining
                )
            }
        }
    }


}
