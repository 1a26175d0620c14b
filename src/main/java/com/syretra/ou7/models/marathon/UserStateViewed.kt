/*
 * Pairs a viewed flag with an id read from the JSON key marathon_id.
 */
package com.syretra.ou7.models.marathon

import com.google.gson.annotations.SerializedName

data class UserStateViewed(
    var viewed: Boolean,
    @SerializedName("marathon_id") var id: Int
)
