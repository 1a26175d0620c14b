package com.syretra.ou7.models

/**
 * this class created for serialize error data
 */
data class ErrorResponseMessage (
    var message: String?
)
