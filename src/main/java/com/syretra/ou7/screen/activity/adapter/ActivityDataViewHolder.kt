/*
 * One row of the activity list that shows UserActivityData entries in a nested two-column grid. On
 * each bind it finds the inner RecyclerView, gives the new list to its own BaseAdapter and
 * attaches that adapter with a fresh layout manager.
 */
package com.syretra.ou7.screen.activity.adapter

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.syretra.ou7.R
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder

class ActivityDataViewHolder(itemView: View) : BaseViewHolder<List<*>>(
    itemView
) {

    private var list: RecyclerView? = null
    /**
     * The fully qualified name points to the grid cell holder in the viewholder package, which has
     * the same simple name as this class.
     */
    private var dataAdapter: BaseAdapter<UserActivityData, com.syretra.ou7.screen.activity.adapter.viewholder.ActivityDataViewHolder>? =
        BaseAdapter(R.layout.item_activity_data_for_grid, {
            com.syretra.ou7.screen.activity.adapter.viewholder.ActivityDataViewHolder(it)
        })

    fun bind(listData: List<UserActivityData>) {
        list = itemView.findViewById(R.id.list)
        (list?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        dataAdapter?.itemList = listData
        list?.apply {
            layoutManager = GridLayoutManager(itemView.context, 2)
            adapter = dataAdapter
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }
    }

}
