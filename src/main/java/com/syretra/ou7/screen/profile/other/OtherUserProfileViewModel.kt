/*
 * Holds the loaded user for the profile screen as LiveData and starts the repository request,
 * sending failures to the base class's error handling.
 */
package com.syretra.ou7.screen.profile.other

import androidx.lifecycle.MutableLiveData
import com.syretra.ou7.base.App
import com.syretra.ou7.models.activity.UserActivityData
import com.syretra.ou7.models.user.User
import com.syretra.ou7.models.user.UserProfileAchievement
import com.syretra.ou7.screen.base.BaseViewModel

class OtherUserProfileViewModel : BaseViewModel() {
    var id: Int? = null
    private var repository = App.networkComponent.otherUserProfileRepository()

    var user = MutableLiveData<User>()
    var activity = MutableLiveData<List<UserActivityData>>()
    var achievement = MutableLiveData<List<UserProfileAchievement>>()

    fun getUser(id: Int) {
        // The id is kept so the screen can later open the achievement list for the same user.
        this.id = id
        // Progress stays on until the activity's user observer clears it.
        setProgress(true)
        repository.getUser(
            id,
            { user.value = it },
            { onErrorWithInternetCheck(it) }
        )
    }

}
