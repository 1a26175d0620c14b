/*
 * Holds a list of tracks plus its link; both fields may be null.
 */
package com.syretra.ou7.models.music

class TracksAppleMusic(val data: List<TrackAppleMusic>?, val href: String?)
