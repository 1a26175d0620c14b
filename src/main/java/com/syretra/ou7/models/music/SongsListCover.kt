package com.syretra.ou7.models.music

/**
 * Wraps a song list so it can travel as JSON in the "extra_song" intent extra.
 */
class SongsListCover(var songs: List<Song>?)
