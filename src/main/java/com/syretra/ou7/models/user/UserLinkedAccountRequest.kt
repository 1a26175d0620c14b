/*
 * Carries a provider type, a provider user id and an optional email for linking an account;
 * providerId maps to the JSON key provider_user_id.
 */
package com.syretra.ou7.models.user

import com.google.gson.annotations.SerializedName

class UserLinkedAccountRequest (
    @SerializedName("provider_type")
    var providerType: Int,
    @SerializedName("provider_user_id")
    var providerId: String,
    @SerializedName("provider_email")
    var email: String?
)
