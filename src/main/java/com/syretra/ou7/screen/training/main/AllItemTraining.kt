/*
 * Holds an optional weather list, a custom-training history list and a training value together in
 * one mutable data class.
 */
package com.syretra.ou7.screen.training.main

import com.syretra.ou7.models.training.HistoryCustomTrainingItem
import com.syretra.ou7.models.training.WeatherItem

data class AllItemTraining(
    var weather: List<WeatherItem>?,
    var customTraining: List<HistoryCustomTrainingItem>,
    var training: TrainingPlusProgram
)
