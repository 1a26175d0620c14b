/*
 * Request body that accepts or declines the marathon with the given id.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName

class ChallengeAction(@SerializedName("marathon_id") var marathonId: Int, var accept: Boolean)
