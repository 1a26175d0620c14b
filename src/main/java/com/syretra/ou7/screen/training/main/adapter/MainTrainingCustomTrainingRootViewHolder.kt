/*
 * Binds the custom-training row of the main training screen, which shows a nested two-column grid.
 * bind looks up the row's views by id on every call. It then hands the given list to a BaseAdapter
 * that this holder creates once and reuses across binds. A tap on a grid cell reaches the
 * adapter's OnItemClickListener, which forwards only the cell position to onTrainingClickListener.
 * The receiver must therefore map that position back to the list it supplied.
 */
package com.syretra.ou7.screen.training.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.CustomTrainingItem
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.training.main.custom.MainCustomTrainingViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class MainTrainingCustomTrainingRootViewHolder(
    itemView: View,
    var onTrainingClickListener: OnCustomTrainingClickListener
) :
    BaseViewHolder<List<*>>(itemView) {

    private var list: RecyclerView? = null
    /**
     * Built once per holder, so each bind swaps its itemList instead of making a new adapter.
     * Clicks report positions within that list.
     */
    private val adapterCustomTraining = BaseAdapter<CustomTrainingItem, MainCustomTrainingViewHolder>(R.layout.item_training_custom, { MainCustomTrainingViewHolder(it) }, object : OnItemClickListener{
        override fun onClick(position: Int) {
            onTrainingClickListener.onItemCustomTrainingClick(position)
        }

    })
    private var watchImage: ImageView? = null
    private var trainingWatch: ConstraintLayout? = null
    private var watchTitle: TextView? = null
    private var trainingLogo: ImageView? = null
    private var trainingName: TextView? = null
    private var trainingDiscipline: TextView? = null
    private var trainingTarget: TextView? = null
    private var target: TextView? = null
    private var trainingTime: TextView? = null
    private var trainingHeartRate: TextView? = null
    private var trainingHeartKcal: TextView? = null
    private var trainingSeekBar: SeekBar? = null

    fun bind(customTrainings: List<CustomTrainingItem>){
        watchTitle = itemView.findViewById(R.id.title_custom_training_watch)
        watchImage = itemView.findViewById(R.id.custom_training_watch_watch)
        trainingWatch = itemView.findViewById(R.id.custom_training_watch)

        trainingLogo = itemView.findViewById(R.id.training_logo)
        trainingName = itemView.findViewById(R.id.training_name)
        trainingDiscipline = itemView.findViewById(R.id.training_discipline)
        trainingTarget = itemView.findViewById(R.id.training_target)
        target = itemView.findViewById(R.id.target)
        trainingTime = itemView.findViewById(R.id.training_time)
        trainingHeartRate = itemView.findViewById(R.id.heart_rate)
        trainingHeartKcal = itemView.findViewById(R.id.kcal)
        trainingSeekBar = itemView.findViewById(R.id.training_seek_bar)


        list = itemView.findViewById(R.id.list_custom_training)
        list?.apply {
            adapterCustomTraining.itemList = customTrainings
            // Two columns per row, so five items lay out as three rows with the last row half
            // filled.
            layoutManager = GridLayoutManager(itemView.context, 2)
            adapter = adapterCustomTraining
            // Nested scrolling is turned off so scroll gestures go to the outer list rather than
            // to this grid.
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }
    }

}
