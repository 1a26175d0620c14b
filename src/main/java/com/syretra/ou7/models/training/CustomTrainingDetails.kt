/*
 * Pairs an Int type code with a Float value for one logged detail.
 */
package com.syretra.ou7.models.training

class CustomTrainingDetails(
    var type: Int,
    var value: Float
)
