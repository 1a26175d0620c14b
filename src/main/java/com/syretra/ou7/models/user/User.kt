/*
 * Full user profile extending BaseUser with a token, statistics, achievements and linked accounts;
 * the helper methods look up linked accounts by provider type.
 */
package com.syretra.ou7.models.user

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.models.activity.UserActivityData

class User(var token: UserToken?,
           @SerializedName("code_for_delete")var codeForDelete: String?,
           var statistic: UserStatisticByWeekdaysItem?,
           var achievements: List<UserProfileAchievement>,
           var statisticList: List<UserActivityData>?,
           @SerializedName("linked_accounts")var linkedAccounts: List<UserLinkedAccount>?
) : BaseUser() {

    fun appleAccount(): String? {
        // Returns the providerEmail of the first Apple-linked entry, or null when there is no such
        // entry or linkedAccounts is null.
        return linkedAccounts?.firstOrNull { it.providerType == UserLinkedAccountType.APPLE.type }?.providerEmail
    }

    fun googleAccount(): String? {
        return linkedAccounts?.firstOrNull { it.providerType == UserLinkedAccountType.GOOGLE.type }?.providerEmail
    }

    fun haveAppleAccount(): Boolean {
        // A null linkedAccounts counts as having no Apple account.
        return linkedAccounts?.any { it.providerType == UserLinkedAccountType.APPLE.type } ?: false
    }

    fun haveGoogleAccount(): Boolean {
        return linkedAccounts?.any { it.providerType == UserLinkedAccountType.GOOGLE.type } ?: false
    }
}
