/*
 * Prize reward details, where Gson fills prizeName from name and prizeImage from image.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName

class MarathonUserPrizeReward(
    var id: Int?,
    @SerializedName("name") var prizeName: String?,
    @SerializedName("image") var prizeImage: String?
)
