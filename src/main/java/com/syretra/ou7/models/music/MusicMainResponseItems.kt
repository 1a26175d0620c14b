/*
 * Mutable data class that groups a list of MusicMainItems under an integer type and a name.
 */
package com.syretra.ou7.models.music

data class MusicMainResponseItems(
    var type:Int,
    var name:String,
    var items: List<MusicMainItems>
)
