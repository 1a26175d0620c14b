/*
 * Holds one complaint reason: an id, its text, and a warning text read from text_warning.
 */
package com.syretra.ou7.models.marathon

import com.google.gson.annotations.SerializedName

data class ChallengeComplainReason(
    var id: Int,
    var text: String,
    @SerializedName("text_warning")
    var textWarning: String
)
