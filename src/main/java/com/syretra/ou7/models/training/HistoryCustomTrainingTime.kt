package com.syretra.ou7.models.training

/**
 * Total time in seconds of the user's custom trainings of one type.
 */
class HistoryCustomTrainingTime(
    var type: Int,
    var result: Int?
)
