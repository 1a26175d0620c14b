package com.syretra.ou7.models.google

/**
 * The application that recorded a Google Fit session.
 */
class GoogleSessionsApplication(
    var packageName: String,
    var version: String? = null
)
