package com.syretra.ou7.models

import com.google.gson.annotations.SerializedName

/**
 * created_at stays a raw nullable string, and no date parsing happens here. The 410 banner body
 * also carries target_id (topicId), banner and link, as BannerMarathon does.
 */
data class Banner(
    var id: Int,
    var type: Int,
    var created_at: String?,
    var content: BannerContent,
    @SerializedName("target_id") var topicId: Int?,
    var banner: String?,
    var link: String?,
)
