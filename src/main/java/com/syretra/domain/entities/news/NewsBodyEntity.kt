package com.syretra.domain.entities.news

import androidx.annotation.Keep
import com.syretra.ou7.models.news.NewsImage

/**
 * Every field but type is nullable, so readers must null-check each one.
 */
@Keep
/**
 * One block of a news body; type tells which of the other fields are used
 */
class NewsBodyEntity (
    var type: Int,
    var text: String?,
    var image: NewsImage?,
    var secondImage: String?,
    var video: String?,
    var imageCaption: String?,
    var videoCaption: String?
)
