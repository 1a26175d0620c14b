/*
 * Groups an id, a training item and optional exercise details. The single constructor sets all
 * three.
 */
package com.syretra.ou7.models.training

class SystemTrainingRestores {
    var id: Int = 0
    var training: TrainingItem
    var details: SystemTrainingDetails? = null

    constructor(id: Int, training: TrainingItem, details: SystemTrainingDetails?) {
        this.id = id
        this.training = training
        this.details = details
    }


}
