package com.syretra.domain.entities.news

import androidx.annotation.Keep

/**
 * Category tag of a news item; name and description may be absent
 */
@Keep
class NewsCategoryEntity(
    var id: Int,
    var active: Boolean,
    var name: String?,
    var description: String?
)
