/*
 * Binds a row that embeds a vertical list of meals. Its adapter is created once in init, and each
 * meal tap is forwarded by position to onMealClickListener. bind gives the adapter the new meal
 * list and reattaches it on each rebind.
 */
package com.syretra.ou7.screen.nutrition.main.adapter

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.syretra.ou7.R
import com.syretra.ou7.models.nutrition.Meal
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.nutrition.main.adapter.listeners.OnMealClickListener
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener

class MealListViewHolder(
    itemView: View,
    var onMealClickListener: OnMealClickListener
) : BaseViewHolder<List<Any>>(itemView) {

    private var list: RecyclerView? = null
    private var dataAdapter: BaseAdapter<Meal, MealItemViewHolder>? = null

    init {
        dataAdapter = BaseAdapter(R.layout.item_nutrition_meal, { v ->
            MealItemViewHolder(v)
        }, object : OnItemClickListener {

            // The position is passed on as is; mapping it back to a Meal is left to the listener.
            override fun onClick(position: Int) {
                onMealClickListener.onMealClick(position)
            }

        })
    }

    fun bind(listData: List<Meal>) {
        val params = itemView.layoutParams as? RecyclerView.LayoutParams
        list = itemView?.findViewById(R.id.list)
        itemView.layoutParams = params
        (list?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        dataAdapter?.itemList = listData
        list?.apply {
            // A new LinearLayoutManager is set on every bind. Nested scrolling is off so that the
            // outer list handles scrolling while this inner list sits inside it.
            layoutManager = LinearLayoutManager(itemView.context)
            adapter = dataAdapter
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }
    }
}
