/*
 * Mutable data class holding an id, an active flag, a position and a name.
 */
package com.syretra.ou7.models.music

data class MusicRadioCategory(
    var id:Int,
    var active:Boolean,
    var position:Int,
    var name:String
)
