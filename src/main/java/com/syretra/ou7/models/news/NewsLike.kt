/*
 * Gson model: like count and whether the user is among likers.
 */
package com.syretra.ou7.models.news

import com.google.gson.annotations.SerializedName

class NewsLike (
    var count: Int,
    @SerializedName("user_in_list") var like: Boolean
)
