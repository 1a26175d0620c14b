/*
 * Pairs nullable lists of custom history items and system trainings in one holder.
 */
package com.syretra.ou7.models.training

class HistoryOfTrainingByDay(
    var custom: List<HistoryCustomTrainingItem>?,
    var system: List<HistoryTrainingTraining>?,

)
