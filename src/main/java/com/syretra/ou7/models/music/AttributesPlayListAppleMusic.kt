/*
 * Descriptive attributes of an Apple Music playlist. Every field is nullable, and artwork,
 * description and play parameters are nested types.
 */
package com.syretra.ou7.models.music

class AttributesPlayListAppleMusic(
    val artwork: ArtworkPlayListAppleMusic?,
    val curatorName: String?,
    val description: DescriptionPlayListAppleMusic?,
    val lastModifiedDate: String?,
    val name: String?,
    val playParams: PlayParams?,
    val playlistType: String?,
    val url: String?
)
