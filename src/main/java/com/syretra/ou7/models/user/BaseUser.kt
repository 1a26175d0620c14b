/*
 * Shared user profile fields plus display initials, taken from the first letters of name and
 * surname or, without a surname, from the first two space-separated words of name.
 */
package com.syretra.ou7.models.user

open class BaseUser {
    var avatar: String? = null
    var email: String? = null
    var phone: String? = null
    var settings: UserSetting? = null
    var verified: Boolean = false
    var id: Int = -1

    var name: String? = ""
    var surname: String? = ""

    fun getInitials(): String {
        var initial = ""

        // A null or empty surname falls back to splitting name, so name "Ann Lee" gives "AL", and
        // a null name gives "".
        if (surname.isNullOrEmpty())
            initial = getInitialsFromName()
        else
            initial = (name?.firstOrNull() ?: "").toString() + (surname?.firstOrNull() ?: "").toString()

        return initial
    }

    fun getInitialsFromName(): String {
        var initial = ""
        val name = name?.split(" ") ?: listOf()

        initial = if (name.isNotEmpty()) (name[0].firstOrNull() ?: "").toString() else ""

        if (name.size > 1)
            initial += (name[1].firstOrNull() ?: "").toString()

        return initial
    }
}
