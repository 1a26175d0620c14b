/*
 * Wraps one UserMarathonPush under a single non-null field named data.
 */
package com.syretra.ou7.models.push

data class UserMarathonPushBaseResponse(var data: UserMarathonPush)
