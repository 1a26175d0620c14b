/*
 * Models a news item with its id, uri, image, active flag, timestamps, optional texts, categories,
 * body blocks and like data.
 */
package com.syretra.domain.entities.news

import androidx.annotation.Keep
import com.syretra.ou7.models.news.NewsLike

/**
 * Keeps the class from being removed or renamed when the build shrinks code.
 */
@Keep
/**
 * A news item
 */
class NewsEntity (
    var id: Int,
    var uri: String,
    var image: String,
    var active: Boolean,
    var name: String?,
    var source: String?,
    var description: String?,
    var createdAt: Long,
    var publishAt: Long?,
    var category: List<NewsCategoryEntity>?,
    var body: List<NewsBodyEntity>?,
    var likes: NewsLike?
)
