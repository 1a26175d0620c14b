/*
 * Holds the list of tracks that JsonSource fills from the media store.
 */
package com.syretra.ou7.player.media2.library

class JsonCatalog {
    var music: List<JsonMusic> = ArrayList()
}
