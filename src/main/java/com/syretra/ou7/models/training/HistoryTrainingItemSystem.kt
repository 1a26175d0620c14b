package com.syretra.ou7.models.training

/**
 * A system (video) training done on a day, as shown in the activity tab's training history.
 */
class HistoryTrainingItemSystem(
    var id: Int?,
    var categoryId: Int?,
    var name: String?,
    var image: String?,
    var time: String?,
    var kcall: String?,
    var level: String?,
    override var date: Long?
) : HistoryTrainingItemBase(HistoryTrainingItemType.SYSTEM, date) {
    /**
     * date mirrors startTime, as in HistoryTrainingItemCustom.
     */
    constructor(training: CustomProgramTraining) : this(
        training.training?.id,
        training.training?.categoryId,
        training.training?.name,
        training.training?.image,
        training.training?.time,
        training.training?.activity,
        training.training?.levelText,
        training.startTime
    )
}
