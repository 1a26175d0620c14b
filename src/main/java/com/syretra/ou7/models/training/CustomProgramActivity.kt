/*
 * Groups one custom program's schedule, author, and nullable history and future training lists.
 */
package com.syretra.ou7.models.training

/**
 * Data class copy is shallow, so copies share the same mutable lists.
 */
data class CustomProgramActivity(
        // Schedule
        var schedule: CustomProgramSchedule,
        // History
        var history: MutableList<CustomProgramTraining>?,
        // Future
        var future: MutableList<CustomProgramTraining>?,
        // Author
        var author: CustomProgramAuthor
)
