/*
 * Pairs a marathon id, keyed as marathon_id, with an accept flag.
 */
package com.syretra.ou7.models.marathon

import com.google.gson.annotations.SerializedName

data class MarathonAction(@SerializedName("marathon_id") var marathonId:Int, var accept:Boolean)
