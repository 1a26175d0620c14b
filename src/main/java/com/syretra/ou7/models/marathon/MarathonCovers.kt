/*
 * Holds one marathon cover; isSelected is a local flag defaulting to false.
 */
package com.syretra.ou7.models.marathon

data class MarathonCovers(
        var id: Int,
        var name: String,
        var url: String,
        var active: Boolean,
        var isSelected:Boolean = false
)
