/*
 * Wraps a list of CustomTrainingItemLogItem entries in one object.
 */
package com.syretra.ou7.models.training

class CustomTrainingItemLog(
    var items: List<CustomTrainingItemLogItem>
)
