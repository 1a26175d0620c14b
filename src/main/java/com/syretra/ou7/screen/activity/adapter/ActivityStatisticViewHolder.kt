/*
 * Shows the statistics row, whose only job is to forward a tap on its button to
 * onStatisticClickListener.onButtonClick.
 */
package com.syretra.ou7.screen.activity.adapter

import android.view.View
import android.widget.Button

import com.syretra.ou7.R
import com.syretra.ou7.screen.activity.adapter.listeners.OnStatisticClickListener
import com.syretra.ou7.screen.base.BaseViewHolder

class ActivityStatisticViewHolder(itemView: View, private val onStatisticClickListener: OnStatisticClickListener): BaseViewHolder<List<*>>(itemView) {
    private var statistic: Button? = null

    /**
     * Looks the button up and sets a new listener on each call, replacing the one from the
     * previous bind.
     */
    fun bind() {
        statistic = itemView.findViewById(R.id.statistic)
        statistic?.setOnClickListener {
            onStatisticClickListener.onButtonClick()
        }
    }
}
