/*
 * Pairs a User with a MarathonItems value, both required and non-null.
 */
package com.syretra.ou7.models.push

import com.syretra.ou7.models.marathon.MarathonItems
import com.syretra.ou7.models.user.User

data class UserMarathonPush(var user: User, var marathon: MarathonItems)
