/*
 * A music list item with optional metadata, an optional radio category and a list of songs;
 * appleMusicId is read from the JSON key apple_music_id.
 */
package com.syretra.ou7.models.music

import com.google.gson.annotations.SerializedName

class MusicMainItems(
    var id: Int?,
    var position: Int?,
    var author: String?,
    var uri: String?,
    var cover: String?,
    @SerializedName("apple_music_id") var appleMusicId: String?,
    var name: String?,
    var popular: Boolean?,
    var category: MusicRadioCategory?,
    var songs: List<Song>
) {

    /**
     * Builds an item that has only a name: every other field is null and the songs list is empty
     * but mutable.
     */
    constructor(name: String) : this(null, null, null, null, null, null, name, null, null, mutableListOf())

}
