package com.syretra.ou7.models

/**
 * created_at stays a raw nullable string, and no date parsing happens here.
 */
data class Banner(
    var id: Int,
    var type: Int,
    var created_at: String?,
    var content: BannerContent,
)
