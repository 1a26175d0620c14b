/*
 * Describes one linked provider account by type code and email, using snake_case JSON keys.
 */
package com.syretra.ou7.models.user

import com.google.gson.annotations.SerializedName

class UserLinkedAccount (
    @SerializedName("provider_type")
    var providerType: Int,
    @SerializedName("provider_email")
    var providerEmail: String
)
