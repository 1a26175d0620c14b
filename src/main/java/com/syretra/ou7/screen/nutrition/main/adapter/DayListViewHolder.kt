/*
 * Binds a row that shows today's date above a horizontal strip of NutritionDay items. The holder
 * builds its own BaseAdapter once, in init. A tap on a clickable day makes that day the only
 * selected one and reports its position to onDayClickListener. bind runs on each rebind: it looks
 * up the views again, attaches the width decoration only once, hands the adapter the new list and
 * scrolls to later days when the selection is past the first seven.
 */
package com.syretra.ou7.screen.nutrition.main.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.syretra.ou7.R
import com.syretra.ou7.models.nutrition.NutritionDay
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.nutrition.main.adapter.listeners.OnDayClickListener
import com.syretra.ou7.screen.utils.NewWidthItemDecoration
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DayListViewHolder(
    itemView: View,
    var width: Int,
    var onDayClickListener: OnDayClickListener
) :
    BaseViewHolder<List<Any>>(itemView)  {

    private var list: RecyclerView? = null

    private var dataAdapter: BaseAdapter<NutritionDay, NutritionDayViewHolder>? = null
    private var dateText: TextView? = null

    /**
     * Captured when the holder is created, so the date shown is the creation-time date on every
     * later bind.
     */
    private var today: Date = Calendar.getInstance(Locale(getLanguageCode(), getLanguageCodeAllCaps())).time

    private val formatter = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))

    init {
        dataAdapter = BaseAdapter(R.layout.item_activity_step_week, { v ->
            NutritionDayViewHolder(v)
        }, object : OnItemClickListener {

            override fun onClick(position: Int) {
                // Taps on days whose isClickable is not true change nothing and fire no callback.
                if (dataAdapter?.itemList?.get(position)?.isClickable == true) {
                    dataAdapter?.apply {
                        // Each day object is mutated in place and then passed back as a new
                        // mutable list. For example, tapping position 2 leaves only index 2 with
                        // isSelected true.
                        itemList = itemList?.mapIndexed { index, day ->
                            day.apply {
                                isSelected = index == position
                            }
                        }?.toMutableList() ?: mutableListOf()
                    }

                    onDayClickListener.onDayClick(position)
                }
            }

        })
    }

    fun bind(listData: List<NutritionDay>) {
        dateText = itemView?.findViewById(R.id.data)
        dateText?.text = formatter.format(today)

        list = itemView?.findViewById(R.id.list_data)
        // This guard stops a new decoration from stacking up each time a recycled view is bound.
        if (list?.itemDecorationCount == 0) list?.addItemDecoration(NewWidthItemDecoration(itemView.context, width))
        (list?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false


        dataAdapter?.itemList = listData
        list?.apply {
            layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = dataAdapter
            isNestedScrollingEnabled = false
            setHasFixedSize(true)

            // If nothing is selected, indexFirst returns -1 and no scroll happens.
            val selectedIndex = listData.indexOfFirst { it.isSelected }
            // Positions 0 to 6 form the first seven days. A selected index of 3 leaves the scroll
            // as it is, while an index of 9 scrolls to position 7.
            if (selectedIndex > 6) {
                scrollToPosition(7)
            }
        }
    }
}
