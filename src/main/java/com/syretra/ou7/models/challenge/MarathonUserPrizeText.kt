/*
 * Gson model for a congratulations title and body, read from top and bottom.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName

class MarathonUserPrizeText(
    @SerializedName("top") var congratsTitle: String?,
    @SerializedName("bottom") var congratsBody: String?
)
