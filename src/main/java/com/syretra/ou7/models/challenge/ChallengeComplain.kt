/*
 * Complaint against a marathon, with a complaint type code and an optional comment.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName

class ChallengeComplain(@SerializedName("marathon_id") var marathonId: Int, @SerializedName("complaint_type") var complaintType: Int, var comment: String?)
