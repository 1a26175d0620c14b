/*
 * Gson model for one block of a news article body, where the nullable fields hold whatever content
 * the block carries and getType turns the raw integer code into a NewsType.
 */
package com.syretra.ou7.models.news

import com.google.gson.annotations.SerializedName

class NewsBody(
    var type: Int,
    var text: String?,
    var image: NewsImage?,
    var secondImage: String?,
    var video: String?,
    @SerializedName("image_caption") var imageCaption: String?,
    @SerializedName("video_caption") var videoCaption: String?,
) {
    fun getType(): NewsType {
        return createFrom(type)
    }

    /**
     * Codes 1 to 9 match the numbers stored on NewsType; any other code, such as 0 or 10, falls
     * back to TEXT instead of failing.
     */
    private fun createFrom(type: Int): NewsType {
        return when (type) {
            1 -> NewsType.TEXT
            2 -> NewsType.IMAGE
            3 -> NewsType.VIDEO
            4 -> NewsType.TITLE
            5 -> NewsType.QUOTE
            6 -> NewsType.DOUBLE_IMAGE
            7 -> NewsType.IMAGE_H
            8 -> NewsType.IMAGE_V
            9 -> NewsType.FOOTER
            else -> NewsType.TEXT
        }
    }
}
