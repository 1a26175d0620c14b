/*
 * Binds the period row: a tab strip for week, month and year above a horizontal list of activity
 * data. Each bind rebuilds the tabs from the adapter's selected index, restyles their labels and
 * reattaches the listener that reports a period change through StatisticPeriodClickListeners. The
 * inner list adapter is created once per holder, and only its items are replaced on each bind.
 */
package com.syretra.ou7.screen.statistic.adapter

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.syretra.ou7.R
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.screen.activity.adapter.viewholder.ActivityDataViewHolder
import com.syretra.ou7.screen.base.BaseAdapter
import com.syretra.ou7.screen.base.BaseViewHolder

class StatisticPeriodViewHolder(
    itemView: View, val periodClickListeners: StatisticPeriodClickListeners
) : BaseViewHolder<List<*>>(itemView) {

    private var tabView: TabLayout? = null
    private var list: RecyclerView? = null
    /**
     * Kept for the life of the holder, so rebinding swaps the items instead of building a new
     * adapter.
     */
    private var dataAdapter =
        BaseAdapter(R.layout.item_activity_data, {
            ActivityDataViewHolder(it)
        })

    fun bind(listData: List<UserActivityData>, periodSelectedItem: Int) {
        tabView = itemView.findViewById(R.id.tab_view)
        tabView?.run {

            // Reports the tab layout's current selection when a tab is unselected. The listener of
            // an earlier bind goes first, so one tap reports once.
            clearOnTabSelectedListeners()
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tabView?.let {
                        val position = it.selectedTabPosition
                        periodClickListeners.onPeriodClick(position)
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

            })

            // The second addTab argument selects a tab: periodSelectedItem 1 selects only the
            // month tab, and a value outside 0 to 2 makes none of the three calls request a
            // selection.
            this.removeAllTabs()
            addTab(
                newTab().setText(this.resources.getText(R.string.week)),
                periodSelectedItem == 0
            )
            addTab(
                newTab().setText(this.resources.getText(R.string.month)),
                periodSelectedItem == 1
            )
            addTab(
                newTab().setText(this.resources.getText(R.string.year)),
                periodSelectedItem == 2
            )


            // The first child of the TabLayout holds one view per tab; each tab view's TextView
            // children get mixed case, the pixel size from the dimension resource and the bold
            // font.
            val vg = this.getChildAt(0) as ViewGroup

            for (j in 0 until vg.childCount) {
                val vgTab = vg.getChildAt(j) as ViewGroup
                val tabChildCount = vgTab.childCount
                for (i in 0 until tabChildCount) {
                    // Each child is restyled inside its own try, so a child that throws is skipped
                    // and the loop goes on with the next one.
                    try {
                        val tabViewChild = vgTab.getChildAt(i)
                        if (tabViewChild is TextView) {
                            tabViewChild.isAllCaps = false
                            tabViewChild.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                this.resources.getDimension(R.dimen.statistic_tab_view_text_size))
                            tabViewChild.typeface =
                                ResourcesCompat.getFont(itemView.context, R.font.gilroy_bold)
                        }
                    } catch (e: Exception) {
                    }
                }
            }

        }

        list = itemView.findViewById(R.id.list_data)

        dataAdapter?.itemList = listData
        list?.let { list ->
            list.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            list.adapter = dataAdapter
            list.isNestedScrollingEnabled = false
            list.setHasFixedSize(true)
        }
    }
}
