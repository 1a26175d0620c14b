/*
 * Holds a program author's identifier, full name, avatar and phone as mutable properties.
 */
package com.syretra.ou7.models.training

data class CustomProgramAuthor(
        var id: Int,
        var name: String,
        var surname: String,
        var avatar: String,
        var phone: String
)
