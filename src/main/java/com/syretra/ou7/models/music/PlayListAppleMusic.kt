/*
 * Wraps a list of playlist data entries and exposes only the first one.
 */
package com.syretra.ou7.models.music

class PlayListAppleMusic(var data: List<PlayListDataAppleMusic>?) {
    /**
     * Null when data is null or empty; otherwise element 0, so a list of three entries yields the
     * first.
     */
    val playList: PlayListDataAppleMusic?
        get() {
            return if (data != null && data!!.isNotEmpty()) {
                data!![0]
            } else {
                null
            }
        }

}
