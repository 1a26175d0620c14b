/*
 * Carries a single accept flag for a marathon.
 */
package com.syretra.ou7.models.challenge

class MarathonAccept(
    var accept: Boolean
)
