/*
 * Mutable holder for a URL with integer seek and state values.
 */
package com.syretra.ou7.models.training

class PlayingUrl(

    var url: String,
    var seek: Int,
    var state: Int,
)
