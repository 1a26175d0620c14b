/*
 * Holds a complaint about one marathon, given by id and type code, with an optional comment.
 */
package com.syretra.ou7.models.marathon

import com.google.gson.annotations.SerializedName

data class ChallengeComplain(
    @SerializedName("marathon_id")
    var marathonId: Int,
    @SerializedName("complaint_type")
    var complaintType: Int,
    var comment: String?
)
