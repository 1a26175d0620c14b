package com.syretra.backend

/** Jobs H1 to H6: music, radio, playlists, Apple Music. */
fun musicRoutes(b: Backend) {
}
