/*
 * Invites a list of phone numbers to the marathon identified by marathonId.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName

class ChallengeInvitation(@SerializedName("marathon_id") var marathonId: Int, var phones: List<String>)
