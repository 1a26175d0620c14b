package com.syretra.ou7.models.training

/**
 * A media item of a training.
 */
data class TrainingMedia(
    var id : Int?,
    var destination : Int,
    var name : String?,
    var extension : String?,
    var duration : String?,
    var size : Int?,
    var url : String?
)
