/*
 * Pairs a training item with its player-side counterpart as one value.
 */
package com.syretra.ou7.models.training

class SimpleTrainings(
    var trainingItem: TrainingItem,
    var trainingItemForPlayer: TrainingItemForPlayer
)
