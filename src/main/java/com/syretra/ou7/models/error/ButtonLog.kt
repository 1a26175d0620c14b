/*
 * Open Gson model of a single button click, with its click time and target.
 */
package com.syretra.ou7.models.error

import com.google.gson.annotations.SerializedName

open class ButtonLog(
        var type: Int,
        var layout: String,
        @SerializedName("click_time") var time: Long,
        @SerializedName("target_id") var targetId: Int
)
