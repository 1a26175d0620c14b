/*
 * Sends an APPLE link-account request for the given id through ProfileRepository. On success, it
 * saves the returned user with a normalized birthday, posts true to added, and clears progress. On
 * failure, it passes the error to onErrorWithInternetCheck and clears progress.
 */
package com.syretra.ou7.screen.profile.edit_auth.apple

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.user.User
import com.syretra.ou7.models.user.UserLinkedAccountRequest
import com.syretra.ou7.models.user.UserLinkedAccountType
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.profile.main.ProfileRepository
import java.util.Calendar
import java.util.TimeZone

class EditAppleIdViewModel : BaseViewModel() {

    private var repository: ProfileRepository = App.networkComponent.profileRepository()

    var added = MutableLiveData<Boolean>()

    fun addAppleAccount(id: String) {
        val request = UserLinkedAccountRequest(
            UserLinkedAccountType.APPLE.type,
            id,
            null
        )
        repository.addAccount(request, { result ->
            refreshUser(result)
            // postValue, unlike setValue, may be called off the main thread, which covers whatever
            // thread the repository calls back on.
            added.postValue(true)
            setProgress(false)
        }, {
            onErrorWithInternetCheck(it)
            setProgress(false)
        })
    }

    // Stores the user with the birthday normalized to 05:00:00 in GMT+5
    private fun refreshUser(result: User) {
        val calendarDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"))
        result.settings?.birthday?.let {
            // The birthday is in seconds and the calendar takes milliseconds. For example, 86399
            // is 04:59:59 on 1970-01-02 in GMT+5, and it becomes 05:00:00 that day, which is
            // 86400.
            val correctDate = it * 1000
            calendarDate.timeInMillis = correctDate
        }
        calendarDate.set(Calendar.HOUR_OF_DAY, 5)
        calendarDate.set(Calendar.MINUTE, 0)
        calendarDate.set(Calendar.SECOND, 0)



        // A null birthday stays null, and the calendar's current-time value is discarded.
        if (result.settings?.birthday != null) result.settings?.birthday = calendarDate.timeInMillis / 1000


        App.prefs.saveUser(result)
    }


}
