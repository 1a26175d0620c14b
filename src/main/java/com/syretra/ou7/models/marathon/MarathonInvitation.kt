/*
 * Pairs a marathon id, serialized by Gson as marathon_id, with phone numbers.
 */
package com.syretra.ou7.models.marathon

import com.google.gson.annotations.SerializedName

data class MarathonInvitation(
        @SerializedName("marathon_id")
        var marathonId: Int,
        var phones: List<String>

)
