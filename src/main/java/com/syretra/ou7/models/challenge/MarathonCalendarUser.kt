/*
 * User's calendar standing, where Gson maps the is_success and is_active keys and the other fields
 * keep their property names.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName

class MarathonCalendarUser(
    var result: Int,
    var points: Int,
    @SerializedName("is_success") var isSuccess: Boolean,
    var state: Boolean,
    @SerializedName("is_active") var isActive: Boolean
)
