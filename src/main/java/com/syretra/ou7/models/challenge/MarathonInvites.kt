/*
 * Wraps a list of integer ids under the single property ids.
 */
package com.syretra.ou7.models.challenge

class MarathonInvites(
    var ids: List<Int>
)
