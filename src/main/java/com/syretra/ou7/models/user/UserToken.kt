/*
 * Holds a token's type, body and expiry time, read from the JSON key expires_at.
 */
package com.syretra.ou7.models.user

import com.google.gson.annotations.SerializedName

class UserToken (
    var type: String,
    var body: String,
    @SerializedName("expires_at")
    var expiresAt: Long
)
