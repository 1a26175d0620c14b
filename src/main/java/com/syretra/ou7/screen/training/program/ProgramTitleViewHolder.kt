/*
 * Fills a progress row with the number of performed trainings and the program's duration in days,
 * using getPluralsDays to choose the resource for the day word that follows the number.
 */
package com.syretra.ou7.screen.training.program

import android.view.View
import android.widget.TextView
import com.syretra.ou7.R
import com.syretra.ou7.models.training.CustomProgramTraining
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.getPluralsDays

class ProgramTitleViewHolder(view: View): BaseViewHolder<CustomProgramTraining>(view) {

    var performed: TextView? = null
    var duration: TextView? = null

    override fun bind(item: CustomProgramTraining, position: Int) {
        // Views are looked up again on every bind, and the fields are reassigned each time.
        performed = itemView.findViewById(R.id.performed)
        // The tren string is appended directly after the count, while the day word below is
        // separated by a space.
        performed?.text = item.performed.toString() + itemView.resources.getString(R.string.tren)
        duration = itemView.findViewById(R.id.duration)
        duration?.text = item.duration.toString() + " " + itemView.resources.getString(getPluralsDays(item.duration))
    }

}
