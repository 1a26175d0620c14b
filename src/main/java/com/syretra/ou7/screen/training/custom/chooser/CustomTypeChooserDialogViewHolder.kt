/*
 * Binds one tracking option to a list row by showing its localized label. The private mapping
 * gives every tracking value its own string resource.
 */
package com.syretra.ou7.screen.training.custom.chooser

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.syretra.ou7.R
import com.syretra.ou7.models.training.CustomTrainingTracking
import com.syretra.ou7.screen.base.BaseViewHolder

class CustomTypeChooserDialogViewHolder(itemView: View) : BaseViewHolder<CustomTrainingTracking>(itemView) {
     var name: TextView?=null

    override fun bind(item: CustomTrainingTracking, position: Int) {
        super.bind(item, position)

        // The TextView is looked up again on every bind rather than cached once.
        name = itemView.findViewById(R.id.name)
        name?.let { it.text = itemView.resources.getString(getNormByTrackingType(item))}

    }

    @StringRes
    private fun getNormByTrackingType(item: CustomTrainingTracking): Int {
        // The when has no else branch, so a new tracking value must get its own case here.
        return when (item) {
            CustomTrainingTracking.WITHOUT_PURPOSE -> R.string.norm_without_purpose
            CustomTrainingTracking.ROUND -> R.string.norm_round
            CustomTrainingTracking.DISTANCE -> R.string.norm_distanse
            CustomTrainingTracking.TIME -> R.string.norm_time
            CustomTrainingTracking.KCAL -> R.string.norm_kcal
            CustomTrainingTracking.STEPS -> R.string.norm_steps

        }
    }
}
