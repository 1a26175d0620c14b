/*
 * Gson model for a marathon's participant list, with the current user's activity, score and sorry
 * text, plus formatting of the remaining-participant count.
 */
package com.syretra.ou7.models.challenge

import com.google.gson.annotations.SerializedName
import com.syretra.ou7.models.user.UserBasicInformation

class MarathonUsers(
    var users: List<UserBasicInformation>,
    var count: Int,
    @SerializedName("current_user_is_active") var isActive: Boolean,
    @SerializedName("current_user_result") var score: Int?,
    @SerializedName("sorry_text") var sorryText: MarathonSorryText?
) {
    /**
     * Shows count minus three as "+N", or below one thousand as-is; from one thousand up, as
     * "+X.Yk" rounded at the tens digit, so 1283 gives 1280, hence 13 hundreds and "+1.3k".
     */
    fun getCount(): String {
        val finalCount = count - 3
        return if (finalCount < 1000)
            "+$finalCount"
        else {
            // Thousands with one decimal, rounded by the tens digit
            var result = finalCount / 100
            val number = (finalCount % 100 - finalCount % 10) / 10
            if (number >= 5)
                result += 1
            "+${result / 10.0f}k"
        }
    }
}
