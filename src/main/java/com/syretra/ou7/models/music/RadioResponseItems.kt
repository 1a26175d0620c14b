/*
 * Data class pairing an id and a nullable name with a stations list of MusicMainItems.
 */
package com.syretra.ou7.models.music

data class RadioResponseItems(
    var id:Int,
    var name:String?,
    var stations: List<MusicMainItems>
)
