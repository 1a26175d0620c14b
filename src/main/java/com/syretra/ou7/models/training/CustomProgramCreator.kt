/*
 * Holds a program name, "NAME" unless the caller gives one, and its creator trainings.
 */
package com.syretra.ou7.models.training

class CustomProgramCreator(
    var name: String = "NAME",
    var program: List<CustomProgramCreatorTraining>
)
