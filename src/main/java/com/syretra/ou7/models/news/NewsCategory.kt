/*
 * Holds a news category's id, active flag, and nullable name and description, compared by value.
 */
package com.syretra.ou7.models.news

data class NewsCategory(
    var id: Int,
    var active: Boolean,
    var name: String?,
    var description: String?
)
