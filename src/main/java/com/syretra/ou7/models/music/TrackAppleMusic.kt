/*
 * One Apple Music track with nullable attributes, link, id and type.
 */
package com.syretra.ou7.models.music

class TrackAppleMusic(
    val attributes: AttributesTrackAppleMusic?,
    val href: String?,
    val id: String?,
    val type: String?
)
