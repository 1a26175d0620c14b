/*
 * Holds a playback id and kind, both of which may be null.
 */
package com.syretra.ou7.models.music

class PlayParams(val id: String?, val kind: String?)
