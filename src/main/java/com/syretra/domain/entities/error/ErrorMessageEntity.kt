package com.syretra.domain.entities.error

import androidx.annotation.Keep

/**
 * The error message carried by ErrorEntity; it may be absent
 */
@Keep
class ErrorMessageEntity(
    var message: String?
)
