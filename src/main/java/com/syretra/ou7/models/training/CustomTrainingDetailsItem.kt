/*
 * Pairs an optional Int name with an optional String value.
 */
package com.syretra.ou7.models.training

class CustomTrainingDetailsItem(
    var name: Int?,
    var value: String?
)
