/*
 * Callback that receives the chosen types and levels when the dialog applies or resets.
 */
package com.syretra.ou7.screen.training.filter

import com.syretra.ou7.models.training.Filters

interface TrainingFilterDialogListener {
    fun onApplyClick(filter: Filters)
}
