/*
 * Complaint reason option with an id, display text and warning text.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName

class ChallengeComplainReason(var id: Int, var text: String, @SerializedName("text_warning") var textWarning: String)
