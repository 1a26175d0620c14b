/*
 * Gson model saying whether a marathon's result was viewed, keyed by marathon_id.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName

class UserStateViewed(
    var viewed: Boolean,
    @SerializedName("marathon_id") var id: Int
)
