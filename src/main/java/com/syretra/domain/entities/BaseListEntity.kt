package com.syretra.domain.entities

import androidx.annotation.Keep

/**
 * Wraps a page of list data together with the current and the last page numbers
 */
@Keep
class BaseListEntity<T>(
    var data: List<T>? = null,
    var currentPage: Int,
    var lastPage: Int
)
