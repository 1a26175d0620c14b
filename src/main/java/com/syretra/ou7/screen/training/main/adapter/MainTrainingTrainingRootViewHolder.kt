/*
 * Binds the main training screen row that shows training categories in a horizontal nested list.
 * bind feeds the categories to a BaseAdapter kept for the holder's lifetime and wires a "more"
 * button. It also hides the section title when there are no categories. Item taps forward their
 * position, and the more button makes a separate call, both to onTrainingClickListener.
 */
package com.syretra.ou7.screen.training.main.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.TrainingCategoryItem
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class MainTrainingTrainingRootViewHolder(itemView: View, var onTrainingClickListener: OnTrainingClickListener) :
    BaseViewHolder<List<*>>(itemView) {

    private var list: RecyclerView? = null
    private val adapterTrainingItem = BaseAdapter<TrainingCategoryItem, TrainingCategoryViewHolder>(R.layout.item_training_category,
        { TrainingCategoryViewHolder(it) }, object : OnItemClickListener {
            override fun onClick(position: Int) {
                onTrainingClickListener.onItemTrainingClick(position)
            }

        })
    private var moreTrainingButton: TextView? = null
    private var titleTraining: TextView? = null

    fun bind(trainingCategories: List<TrainingCategoryItem>) {
        list = itemView.findViewById(R.id.list_training)
        list?.apply {
            adapterTrainingItem.itemList = trainingCategories
            // A new horizontal, non-reversed layout manager is set on every bind, replacing the
            // previous one.
            layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            adapter = adapterTrainingItem
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }

        moreTrainingButton = itemView.findViewById(R.id.more_training)
        moreTrainingButton?.setOnClickListener { onTrainingClickListener.onMoreTrainingClick() }
        titleTraining = itemView.findViewById(R.id.title_training)
        // An empty list hides only the title; the list and the more button keep their visibility.
        titleTraining?.visibility = if(trainingCategories.isEmpty()) View.GONE else View.VISIBLE
    }

}
