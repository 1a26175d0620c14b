/*
 * Holds one mutable link string for sharing.
 */
package com.syretra.ou7.models.marathon

data class MarathonShareLink(
        var link: String
)
