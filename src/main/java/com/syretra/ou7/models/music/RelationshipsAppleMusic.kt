/*
 * Links a playlist entry to its tracks collection, which may be null.
 */
package com.syretra.ou7.models.music

class RelationshipsAppleMusic(val tracks: TracksAppleMusic?)
