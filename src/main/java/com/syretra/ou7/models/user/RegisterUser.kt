package com.syretra.ou7.models.user

import com.google.gson.annotations.SerializedName

/**
 * Gson writes googleAccountId as provider_user_id and type as provider_type; type is sent as 2
 * unless set; a null type is left out.
 */
data class RegisterUser(
        var email: String? = null,
        var phone: String? = null,
        var code: String? = null,
        var name: String? = null,
        var surname: String? = null,
        var sex: Int? = null,
        var height: Int? = null,
        var birthday: Long? = null,
        var activity: Int? = null,
        var weight: Int? = null,
        var avatar: String? = null,
        @SerializedName("provider_user_id")
        var googleAccountId: String? = null,
        @SerializedName("provider_type")
        var type: Int? = UserLinkedAccountType.GOOGLE.type
)
