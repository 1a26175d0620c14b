/*
 * Holds per-device state for a training. Every field defaults to null or false.
 */
package com.syretra.ou7.models.training

data class TrainingDeviceDetails(
    var training_id: Int? = null,
    var isPlayed: Boolean? = null,
    var history: HistoryCustomTrainingItem? = null,
    var isFinished: Boolean = false,
    var isProcessingComplete: Boolean = false
)
