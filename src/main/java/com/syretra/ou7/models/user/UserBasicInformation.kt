/*
 * Holds one user's identity together with a numeric result and its type code, and turns them into
 * display text. The resultType code picks how the result is printed and which plurals helper
 * labels it. Initials come from name and surname, or only from the words of name when surname is
 * blank.
 */
package com.syretra.ou7.models.user

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.utils.getPluralsDistances
import com.syretra.ou7.utils.getPluralsKCal
import com.syretra.ou7.utils.getPluralsSteps
import com.syretra.ou7.utils.getPluralsTrainings

class UserBasicInformation (
    var id: Int,
    var name: String?,
    var surname: String?,
    var phone: String,
    var avatar: String?,
    var result: Float?,
    var position: Int?,
    var place: Int?,
    var resultType: Int?,
    var isSelected: Boolean = false,
    var isInApp: Boolean = false,
    @SerializedName("is_active")
    var isActive: Boolean = false,
    var verified: Boolean = false
) {
    /**
     * Placeholder instance with id -1, a name of one space and no result.
     */
    constructor() : this(-1, " ", "", "", null, null, null, null, null, false)

    constructor(phone: String) : this(-1, " ", "", phone, null, null, null, null, null, false)

    fun getResultString(): String {
        return when(resultType){
            // Type 3 keeps the float text, so 2.5 prints "2.5". Other types truncate, so 2.9
            // prints "2". A null result prints the text "null".
            3 -> result.toString()
            else -> result?.toInt().toString()
        }
    }

    /**
     * Returns the Int from the plurals helper chosen by resultType. A null result counts as 0, and
     * unknown types use the steps helper, as type 1 does.
     */
    fun getResultDescString(): Int{

        val t = when(resultType){
            1 -> {
                getPluralsSteps(result?.toInt() ?: 0)
            }
            2 -> {
                getPluralsTrainings(result?.toInt() ?: 0)
            }
            3 -> {
                // The type 3 helper takes no count.
                getPluralsDistances()
            }
            4 -> {
                getPluralsKCal(result?.toInt() ?: 0)
            }
            else -> {
                getPluralsSteps(result?.toInt() ?: 0)
            }
        }

        return t
    }

    fun getInitials(): String {
        // With a surname, the first letters of name and surname are joined, so "Anna" and "Lee"
        // give "AL". A null name adds nothing.
        return if (surname.isNullOrEmpty()) {
            getInitialsFromName()
        } else {
            val name = name?.firstOrNull()?.toString() ?: ""
            val surname = surname?.firstOrNull()?.toString() ?: ""
            name + surname
        }
    }

    fun getInitialsFromName(): String {
        // The placeholder name of one space splits into two empty strings, which gives empty
        // initials.
        val split = name?.split(" ") ?: listOf()

        val first = if (split.isNotEmpty()) split[0].firstOrNull()?.toString() ?: "" else ""
        // The second word counts only when there are three or more words, so "Anna Maria Lee"
        // gives "AM" while "Anna Lee" gives "A".
        val middle = if (split.size > 2) split[1].firstOrNull()?.toString() ?: "" else ""
        return "$first$middle"
    }
}
