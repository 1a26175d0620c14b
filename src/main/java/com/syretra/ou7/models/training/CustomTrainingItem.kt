/*
 * Holds one custom training option: Int type, name, image and bg, plus a time string.
 */
package com.syretra.ou7.models.training

class CustomTrainingItem(
    var type: Int,
    var name: Int,
    var time: String,
    var image: Int,
    var bg: Int
)
