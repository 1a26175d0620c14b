/*
 * Holds a total count alongside a list of custom training time entries.
 */
package com.syretra.ou7.models.training

class HistoryTrainingsTimes(
    var total: Int,
    var items: List<HistoryCustomTrainingTime>,
)
