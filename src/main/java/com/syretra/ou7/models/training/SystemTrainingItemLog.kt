/*
 * Wraps the list of log entries for a system training.
 */
package com.syretra.ou7.models.training

class SystemTrainingItemLog(
    var items: List<SystemTrainingItemLogItem>
)
