package com.syretra.ou7.models.training

/**
 * A pause during a custom training, in milliseconds; end stays null while the pause lasts.
 */
class PausePeriod(
    var start: Long,
    var end: Long? = null
)
