/*
 * Prize tier with an optional place and point range from for_place, min_point and max_point, plus
 * its MarathonPrizeV2 items.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName

class MarathonPrizeV2Details(
    @SerializedName("for_place") var place: Int?,
    @SerializedName("min_point") var min: Int?,
    @SerializedName("max_point") var max: Int?,
    var items: List<MarathonPrizeV2>
)
