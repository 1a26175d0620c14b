/*
 * Record of one system training with its date and a done flag.
 */
package com.syretra.ou7.models.training

class HistoryTraining (
    var date: Long,
    var done: Boolean,
    var training : HistoryTrainingTraining
)
