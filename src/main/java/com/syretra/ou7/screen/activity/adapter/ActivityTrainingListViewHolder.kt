/*
 * Binds the training history section: a titled vertical list of past trainings that is hidden when
 * there are none. The adapter is built once per holder and receives the list on every bind. A tap
 * on a row forwards only its position to OnTrainingClickListener, so the receiver must index the
 * same list it passed to bind.
 */
package com.syretra.ou7.screen.activity.adapter

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.syretra.ou7.R
import com.syretra.ou7.models.training.HistoryTrainingItemBase
import com.syretra.ou7.screen.activity.adapter.listeners.OnTrainingClickListener
import com.syretra.ou7.screen.activity.adapter.viewholder.ActivityTrainingHistoryViewHolder
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class ActivityTrainingListViewHolder(itemView: View, var onTrainingClickListener: OnTrainingClickListener) :
    BaseViewHolder<List<HistoryTrainingItemBase>>(itemView) {
    private var title: TextView? = null
    private var list: RecyclerView? = null
    private var root: ConstraintLayout? = null

    /**
     * Use BaseAdapter(fixed behaviours and callback) and ActivityTrainingHistoryViewHolder(contains logic)
     * @see BaseAdapter
     * @see ActivityTrainingHistoryViewHolder
     * */
    private var dataAdapter: BaseAdapter<HistoryTrainingItemBase, ActivityTrainingHistoryViewHolder> =
        BaseAdapter(R.layout.item_training_history, { view -> ActivityTrainingHistoryViewHolder(view) }, object :
            OnItemClickListener {
            override fun onClick(position: Int) {
                onTrainingClickListener.onTrainingClick(position)
            }
        })


    fun bind(listData: List<HistoryTrainingItemBase>) {
        root = itemView.findViewById(R.id.root)
        title = itemView.findViewById(R.id.title)
        title?.text = itemView.resources.getString(R.string.training)
        // An empty list hides the root, title and list together, and a non-empty one shows them
        // again, which matters when the holder is recycled.
        root?.isVisible = listData.isNotEmpty()
        title?.isVisible = listData.isNotEmpty()
        list = itemView.findViewById(R.id.list_view)
        list?.isVisible = listData.isNotEmpty()
        (list?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        dataAdapter.itemList = listData
        list?.apply {
            layoutManager = LinearLayoutManager(itemView.context)
            adapter = dataAdapter
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }
    }
}
