package com.syretra.domain.entities

import androidx.annotation.Keep
import com.syretra.domain.entities.error.ErrorEntity

/**
 * data has no default, so callers supply it even when error is set.
 */
@Keep
/**
 * Wraps data returned by a data source together with an optional error
 */
data class BaseEntity<T>(
    var data: T,
    var error: ErrorEntity?
)
