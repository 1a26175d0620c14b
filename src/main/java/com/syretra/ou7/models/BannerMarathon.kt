/*
 * Banner entry whose JSON target_id fills topicId, with an optional banner string and link.
 */
package com.syretra.ou7.models

import com.google.gson.annotations.SerializedName

class BannerMarathon(

    val id: Int,

    @SerializedName("target_id")
    var topicId: Int,

    var type: Int,

    var banner: String?,

    var link: String?
)
