/*
 * Gson model saying whether a tournament's result was viewed, keyed by tournament_id.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName

class MarathonUserStateViewed(
    @SerializedName("result_viewed") var viewed: Boolean,
    @SerializedName("tournament_id") var id: Int
)
