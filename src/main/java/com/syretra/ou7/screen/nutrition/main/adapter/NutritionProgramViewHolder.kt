/*
 * Fills the program summary card from a nullable NutritionProgramDataUI and looks up its views on
 * every bind. The whole card is hidden when no program is set, and name and kcal fall back to
 * empty text on null.
 */
package com.syretra.ou7.screen.nutrition.main.adapter

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.syretra.ou7.R
import com.syretra.ou7.models.nutrition.NutritionProgramDataUI
import com.syretra.ou7.screen.base.BaseViewHolder
import com.syretra.ou7.utils.createHourTimeFromSecond

class NutritionProgramViewHolder(itemView : View) : BaseViewHolder<List<Any>>(itemView) {


    private var kcal : TextView? = null
    private var main : ConstraintLayout? = null
    private var name : TextView? = null
    private var time : TextView? = null
    private var type : TextView? = null

    fun bind(item : NutritionProgramDataUI?){

        main = itemView.findViewById(R.id.main)
        name = itemView.findViewById(R.id.name)
        type = itemView.findViewById(R.id.type)
        kcal = itemView.findViewById(R.id.kcal)
        time = itemView.findViewById(R.id.time)

        main?.visibility = if (item == null ) View.GONE else View.VISIBLE
        name?.text = item?.name ?: ""
        kcal?.text = item?.kcal ?: ""
        // The interval is formatted by createHourTimeFromSecond and followed by a space and the
        // localized hours string. The helper is called even when item is null, while the card is
        // hidden.
        time?.text = createHourTimeFromSecond(item?.admissionInterval) + " " +  itemView.resources.getString(R.string.hours)


    }
}
