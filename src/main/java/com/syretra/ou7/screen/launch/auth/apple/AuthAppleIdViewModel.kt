/*
 * Fetches the current user from ProfileRepository, moves the birthday to a fixed time of day and
 * saves the user in App.prefs, then signals the activity through refreshUser. On error the
 * progress indicator is cleared; on success it is left for the next screen.
 */
package com.syretra.ou7.screen.launch.auth.apple

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.user.User
import com.syretra.ou7.screen.base.BaseViewModel
import com.syretra.ou7.screen.profile.main.ProfileRepository
import java.util.Calendar
import java.util.TimeZone

class AuthAppleIdViewModel : BaseViewModel() {

    private var repository: ProfileRepository = App.networkComponent.profileRepository()

    var refreshUser = MutableLiveData<Boolean>()

    fun getUser() {
        setProgress(true)
        // The user is saved before refreshUser turns true, so the screens that open next read the
        // stored user.
        repository.getUser(
            onResult = { data ->
                refreshUser(data)
                refreshUser.postValue(true)
            },
            onError = {
                onErrorWithInternetCheck(it)
                setProgress(false)
            }
        )
    }

    private fun refreshUser(user: User) {
        // Birthday seconds become the same date at 05:00:00 GMT+5, which is 00:00 UTC. For
        // example, 86399 (04:59:59 on Jan 2 in GMT+5) becomes 86400, while 0 stays 0.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5"))
        user.settings?.apply {
            calendar.timeInMillis = birthday * 1000
        }
        calendar.set(Calendar.HOUR_OF_DAY, 5)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        user.settings?.apply {
            birthday = calendar.timeInMillis / 1000
        }
        App.prefs.saveUser(user)
    }
}
