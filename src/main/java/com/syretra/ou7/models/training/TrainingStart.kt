/*
 * Request body for starting a training: Gson writes start_time, extra_device and player_on under
 * snake_case keys, and platform defaults to 1.
 */
package com.syretra.ou7.models.training

import com.google.gson.annotations.SerializedName

class TrainingStart(@SerializedName("start_time")var start_time: Long?,
                         @SerializedName("extra_device")var extraDevice: String?,
                         @SerializedName("player_on")var playerOn: Boolean,
                         var platform: Int = 1)
