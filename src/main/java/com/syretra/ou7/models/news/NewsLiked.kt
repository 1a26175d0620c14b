/*
 * Gson model pairing a news id with its liked flag.
 */
package com.syretra.ou7.models.news

import com.google.gson.annotations.SerializedName

class NewsLiked(
    @SerializedName("news_id") var newsId:Int,
    var liked:Boolean,
)
