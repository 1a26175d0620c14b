/*
 * Attributes of an Apple Music track. Artwork is non-null and reuses the playlist artwork type,
 * numeric fields default to 0, and isrc defaults to null.
 */
package com.syretra.ou7.models.music

class AttributesTrackAppleMusic(
    val artwork: ArtworkPlayListAppleMusic,
    val artistName: String?,
    val composerName: String?,
    val discNumber: Int? = 0,
    val durationInMillis: Long = 0,
    val isrc: String? = null,
    val name: String?,
    val releaseDate: String?,
    val trackNumber: Int = 0,
    val url: String?
)
