/*
 * Holds one mutable uri string and nothing else.
 */
package com.syretra.ou7.models.marathon

data class MarathonSlack(
        var uri: String
)
