/*
 * Artwork details for a playlist; width defaults to 0 when the constructor omits it.
 */
package com.syretra.ou7.models.music

class ArtworkPlayListAppleMusic(val bgColor: String?, val url: String?, val width: Int = 0)
