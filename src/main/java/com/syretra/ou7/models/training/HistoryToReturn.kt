/*
 * Bundles non-null lists of history items and custom history items together.
 */
package com.syretra.ou7.models.training

class HistoryToReturn(
    var listItems : List<HistoryTrainingItem>,
    var listCustom : List<HistoryCustomTrainingItem>
)
