/*
 * Holds one program entry's data; only image may be null, and all fields stay reassignable.
 */
package com.syretra.ou7.models.program

data class ItemProgram(
    var id: Int,
    var time: String,
    var active: Boolean,
    var image: String?,
    var activity: String,
    var name: String,
    var level: Int
)
