/*
 * Shows the marathon's participant count as a "+" label in the date_users_count view, and writes
 * counts of 1000 and up in thousands.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.adapter.view_holder

import android.view.View
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.challenge.MarathonStartedItem
import com.syretra.ou7.screen.base.BaseViewHolder

class MarathonStartedUsersViewHolder(itemView: View) : BaseViewHolder<MarathonStartedItem>(itemView) {

    var usersCount: TextView? = null

    fun bind(count: Int) {
        usersCount = itemView.findViewById(R.id.date_users_count)
        usersCount?.text = getCount(count)
    }

    // "+N" below 1000, otherwise thousands rounded to one decimal, e.g. "+1.5k"
    fun getCount(count: Int): String {
        var str = "+"

        if (count < 1000)
            str += "$count"
        else {
            // count / 100 keeps whole hundreds, and the tens digit decides rounding: 1550 gives 15
            // with tens 5, so 16 and "+1.6k". 1549 gives "+1.5k". Float division makes 10000 show
            // as "+10.0k".
            val result = count / 100
            val round = if (
                (count % 100 - count % 10) / 10 >= 5
            ) result + 1 else result

            str += "${round.toFloat() / 10}k"
        }
        return str

    }
}
