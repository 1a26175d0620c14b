package com.syretra.domain.entities.error

import androidx.annotation.Keep

/**
 * error may be null, so an ErrorEntity need not carry a message.
 */
@Keep
/**
 * Just an object with an error field
 */
class ErrorEntity(
    var error: ErrorMessageEntity?
)
