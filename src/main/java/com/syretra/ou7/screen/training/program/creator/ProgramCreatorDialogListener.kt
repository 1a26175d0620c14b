/*
 * Callback that hands the trainings chosen in a dialog back to its host.
 */
package com.syretra.ou7.screen.training.program.creator

import com.syretra.ou7.models.training.CustomProgramCreatorTraining

interface  ProgramCreatorDialogListener{
    fun onApplyClick(selectedList: List<CustomProgramCreatorTraining>)
}
