package com.syretra.ou7.models.auth

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.models.user.UserLinkedAccountType

/**
 * Fields are serialized as provider_user_id and provider_type. The type defaults to Google.
 */
class AuthId(@SerializedName("provider_user_id") var id: String, var email: String?, @SerializedName("provider_type") var type: Int = UserLinkedAccountType.GOOGLE.type)
