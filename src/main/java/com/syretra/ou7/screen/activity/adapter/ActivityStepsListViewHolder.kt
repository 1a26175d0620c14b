/*
 * Binds a horizontal row of small daily step rings under a date header and lets the user select a
 * past day. bind refreshes the current time, formats it into the header, hands the list to a
 * lazily built BaseAdapter and sets up the RecyclerView. A click on an item compares that item's
 * day against the same `today` to decide whether it may be selected, then marks it and reports the
 * position through OnStepsClickListener.
 */
package com.syretra.ou7.screen.activity.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.syretra.ou7.R
import com.syretra.ou7.models.activity.UserActivitySmallRing
import com.syretra.ou7.screen.activity.adapter.listeners.OnStepsClickListener
import com.syretra.ou7.screen.activity.adapter.viewholder.ActivityRingWeekViewHolder
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.screen.utils.NewWidthItemDecoration
import com.syretra.ou7.screen.utils.listeners.OnItemClickListener
import com.syretra.ou7.utils.getLanguageCode
import com.syretra.ou7.utils.getLanguageCodeAllCaps
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * ViewHolder for step list.
 * Base view holder implement necessary logic.
 * @see BaseViewHolder
 * */
class ActivityStepsListViewHolder constructor(
    itemView: View,
    var width: Int,
    var onStepsClickListener: OnStepsClickListener
) : BaseViewHolder<List<UserActivitySmallRing>>(itemView) {
    private var list: RecyclerView? = null
    private var dateText: TextView? = null
    /**
     * Day, full month name and year, localized by the app language code; used only for the header
     * text.
     */
    private val formatter = SimpleDateFormat("dd MMMM, yyyy", Locale(getLanguageCode()))
    /**
     * Clock fixed at GMT+5, set at construction and replaced on every bind, so clicks compare
     * against the time of the last bind.
     */
    private var today = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps())).time

    /**
     * Use BaseAdapter(fixed behaviours and callback) and ActivityRingWeekViewHolder(contains logic)
     * @see BaseAdapter
     * @see ActivityRingWeekViewHolder
     * */
    private val dataAdapter: BaseAdapter<UserActivitySmallRing, ActivityRingWeekViewHolder> by lazy {
        BaseAdapter(R.layout.item_activity_step_week, { view -> ActivityRingWeekViewHolder(view) }, object :
            OnItemClickListener {
            override fun onClick(position: Int) {
                //if old day is selected.
                val day = dataAdapter.itemList?.get(position)?.day ?: (today.time / 1000).toInt()
                // Only days strictly before the current instant are selectable: with today at
                // 1700000000, a day of 1699913600 passes, while a day equal to or after it does
                // nothing.
                if (day < (today.time / 1000)) {
                    // Exactly one item ends up selected, the clicked one; every other item is
                    // cleared.
                    dataAdapter.itemList?.forEachIndexed { index, userActivitySmallRing ->
                        userActivitySmallRing.isSelected = index == position
                    }
                    dataAdapter.notifyDataSetChanged()
                    onStepsClickListener.onStepClick(position)
                }
            }
        })
    }


    fun bind(listData: List<UserActivitySmallRing>) {
        today =
            Calendar.getInstance(TimeZone.getTimeZone("GMT+5"), Locale(getLanguageCode(), getLanguageCodeAllCaps())).time
        dateText = itemView.findViewById(R.id.data)
        dateText?.text = formatter.format(today)
        list = itemView.findViewById(R.id.list_data)
        // bind can run many times on one holder, so the decoration is added only when none exists
        // yet, keeping spacing from stacking.
        if (list?.itemDecorationCount == 0) list?.addItemDecoration(NewWidthItemDecoration(itemView.context, width))
        (list?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        dataAdapter.itemList = listData

        list?.apply {
            layoutManager = LinearLayoutManager(
                itemView.context,
                LinearLayoutManager.HORIZONTAL, false
            )
            adapter = dataAdapter
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }
        list?.scrollToPosition(7)
    }
}
