/*
 * Callback that receives the tracking option tapped in the chooser dialog.
 */
package com.syretra.ou7.screen.training.custom.chooser

import com.syretra.ou7.models.training.CustomTrainingTracking

interface CustomTypeChooserListener {
    fun onTypeChoosed(tracking: CustomTrainingTracking)
}
